/*
 * Runs the WeChat Pay step for a detection record. Tapping the pay button asks WxPayReporter for
 * prepay parameters on a background thread, and handler turns the reply into a PayReq sent through
 * the WeChat API. The payment outcome arrives as a broadcast, and MyWXPayBroadcastReceiver stores
 * its ErrCode in errCode. onResume reads that field: code 0 marks the record paid and opens
 * PDFViewActivity, while -1 and -2 only show a toast. initViews must come before initData, which
 * labels the button and registers the receiver.
 */
package com.evrebex.activity.xnjc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.activity.pdf.PDFViewActivity;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.model.wxpay.PayParaData;
import com.evrebex.payreport.WxPayReporter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用微信支付
 */
public class XNJC_ZFSelectActivity extends BaseActivity {

    TextView titleText;//标题

    Bundle extras;
    XNJCMBData data;
    String cid;
    String classId;
    String team;

    Button payButton;

    IWXAPI wxApi;
    MyWXPayBroadcastReceiver wxPayReceiver;
    IntentFilter receiverFilter;

    /**
     * Written only by the receiver and read in onResume; while it is null or empty, onResume skips
     * the result switch.
     */
    String errCode;//错误代码
    PayParaData payParams;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            // The reply is expected as a status and a body joined by "@#". For example,
            // "200@#{json}" gives results[0]="200" and the JSON in results[1]; any other status
            // shows results[1] as a toast. dismissProgress runs first, so the dialog closes on
            // both outcomes.
            String[] results = msg.obj.toString().split("@#");
            switch (msg.what) {
                case 1:
                    if ("200".equals(results[0]
                            .toString())) {
                        try {
                            // getString throws JSONException when a key is missing, in which case
                            // no request is sent and only the trace is printed.
                            JSONObject json = new JSONObject(results[1]);
                            PayReq req = new PayReq();
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.nonceStr = json.getString("noncestr");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            req.extData = "app data";
                            wxApi.sendReq(req);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        showShortToast(results[1]);

                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        payButton = (Button) findViewById(R.id.btn_tj);
    }

    @Override
    protected void initData() {
        // Created before the click handler can fire, because handler needs it to send the PayReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        extras = getIntent().getExtras();
        data=(XNJCMBData) extras.getSerializable("XNJCMBData");
        cid = extras.getString("CID");
        classId = extras.getString("ClassId");
        team=data.getTeam();

        titleText.setText("确认支付");
        // The amount from data fills the label, e.g. an amount of 100 gives a label ending in
        // ￥100元.
        payButton.setText(String.format("确认支付￥%s元", data.getAmount()));

        wxPayReceiver = new MyWXPayBroadcastReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.excavtordetection.mywxpayreceiver");
        registerReceiver(wxPayReceiver, receiverFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnjc_select_pay);
        initViews();
        initData();

        //点击确认支付
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payParams = new PayParaData();
                payParams.setTID("PriceDetect");//方案代码
                payParams.setDetectTID(data.getDetectTID());
                showProgress("亲，正在跳转微信支付，有可能时间长，请稍等...");

                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The call is made off the main thread, and its string result travels as
                        // message 1, the only what value handler acts on.
                        String jsonStr = WxPayReporter.reportPay(payParams);
                        handler.sendMessage(handler.obtainMessage(1, jsonStr));
                    }
                });
                myThread.start();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning true stops the default back handling from also running after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while this
        // screen is in the foreground.
        unregisterReceiver(wxPayReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wxPayReceiver = new MyWXPayBroadcastReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.excavtordetection.mywxpayreceiver");
        registerReceiver(wxPayReceiver, receiverFilter);

        if (!TextUtils.isEmpty(errCode)) {
            // The code is trimmed and parsed as an int, so " 0 " takes the success branch; any
            // value other than 0, -1 or -2 falls to default and does nothing.
            switch (Integer.parseInt(errCode.trim())) {
                case 0:
                    showShortToast("支付结果：成功！");
                    // The record is marked paid before it is bundled, so PDFViewActivity receives
                    // the updated object together with Team.
                    data.setPaid("Y");
                    Bundle bd = new Bundle();
                    bd.putSerializable("XNJCMBData",data);
                    bd.putString("CID", cid);
                    bd.putString("ClassId", classId);
                    bd.putString("Team", team);
                    navigateTo(PDFViewActivity.class, bd);
                    finish();
                    break;
                case -1:
                    showShortToast("支付结果：失败！");
                    break;
                case -2:
                    showShortToast("支付结果：用户取消！");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A non-static inner class, so onReceive can write the enclosing activity's errCode; it
     * expects an ErrCode string in the intent extras.
     */
    public class MyWXPayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bd = intent.getExtras();
            errCode = bd.getString("ErrCode");
        }
    }
}
