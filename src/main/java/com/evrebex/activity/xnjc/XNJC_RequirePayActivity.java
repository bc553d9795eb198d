/*
 * Shows the device details and payment amount of one detection record passed in through the
 * intent, then moves on to XNJC_ZFSelectActivity after the submit button is tapped. onCreate must
 * call initViews before initData, because initData writes into the views that initViews looks up.
 * The click starts a thread that sleeps 1500 ms and then posts message 0 to handler, which runs on
 * the main thread, closes the progress dialog and forwards the same extras.
 */
package com.evrebex.activity.xnjc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.model.utils.wjj.XNJCMBData;

/**
 * 需要支付
 */
public class XNJC_RequirePayActivity extends BaseActivity {
    TextView titleText;//标题

    /**
     * Filled in initData from the launching intent; CID and ClassId are passed on unchanged.
     */
    Bundle extras;
    XNJCMBData data;
    String cid;
    String classId;
    String team;

    TextView serialNumberView;//机器序列号
    TextView equipmentTypeView;//设备类型
    TextView brandView;//品牌
    TextView modelView;//型号
    TextView heightView;//高度
    TextView amountView;//支付金额

    Button submitButton;

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);

        serialNumberView = (TextView) findViewById(R.id.jqxlh_tv);
        equipmentTypeView = (TextView) findViewById(R.id.sblx_tv);
        brandView = (TextView) findViewById(R.id.pp_tv);
        modelView = (TextView) findViewById(R.id.xh_tv);
        heightView = (TextView) findViewById(R.id.dw_tv);
        amountView = (TextView) findViewById(R.id.zfjr);

        submitButton = (Button) findViewById(R.id.btn_tj);
    }

    @Override
    protected void initData() {
        extras = getIntent().getExtras();
        // The XNJCMBData extra must be present, since its getters are called right after for team
        // and every text field.
        data=(XNJCMBData) extras.getSerializable("XNJCMBData");
        cid = extras.getString("CID");
        classId = extras.getString("ClassId");
        team=data.getTeam();

        titleText.setText("需要支付");

        serialNumberView.setText(data.getJQXLH());
        equipmentTypeView.setText(data.getEqType());
        brandView.setText(data.getBrand());
        modelView.setText(data.getModelNew());
        heightView.setText(data.getPHeight());
        amountView.setText(data.getAmount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnjc_yqzf);
        initViews();
        initData();

        //去支付
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress("去支付");

                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The pause runs off the main thread so the progress dialog stays
                            // responsive; an interrupt only prints the trace and sends no message.
                            Thread.sleep(1500);
                            handler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                myThread.start();
            }
        });
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it binds to the
     * main looper and handleMessage can touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgress();
                    Bundle bd = new Bundle();
                    bd.putSerializable("XNJCMBData",data);
                    bd.putString("CID", cid);
                    bd.putString("ClassId", classId);
                    navigateTo(XNJC_ZFSelectActivity.class,bd);
                    // Finishing here means going back from the payment screen does not return to
                    // this one.
                    finish();
                    break;
            }
        }
    };
}
