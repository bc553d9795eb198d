/*
 * Shows the signed-in user's income and referrer count. The statistics are fetched on a worker
 * thread and posted as "status@#body" to a main-thread handler, which parses the body into
 * SRTJData records and fills the two text views.
 */
package com.evrebex.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.model.user.SRTJData;
import com.evrebex.net.user.UserDataApi;

import java.util.ArrayList;

public class SelfSRTJActivity extends BaseActivity {
    TextView titleText;
    TextView incomeText;
    TextView referrerText;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgress();
            // Without a limit, split drops trailing empty strings; the first element is the
            // status, the second the body.
            String[] strArray = msg.obj.toString().split("@#");
            switch (msg.what) {
                case 1:
                    if (("200").equals(strArray[0])) {
                        ArrayList<SRTJData> data = UserDataApi.parseSRTJData(strArray[1]);//读取收入统计
                        if (data.size() != 0) {
                            // Each record overwrites both views, so with several records the last
                            // one is what stays displayed.
                            for (SRTJData srtjData : data) {
                                incomeText.setText(srtjData.getIncome());
                                referrerText.setText(srtjData.getReferencerNum());
                            }
                        }

                    } else {
                        showShortToast(strArray[1]);
                    }
                    break;
            }
        }
    };

    /**
     * The fetch runs off the main thread; its raw result reaches the handler as what=1.
     */
    private void loadIncome() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataApi.requestIncome(getAuthToken());
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.title_text);
        incomeText = findViewById(R.id.srtj);
        referrerText = findViewById(R.id.tjr);
    }

    @Override
    protected void initData() {
        titleText.setText("收入统计");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfsrtj);
        // Views are bound before initData sets the title, and the fetch starts last so the handler
        // finds the views ready.
        initViews();
        initData();
        loadIncome();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
