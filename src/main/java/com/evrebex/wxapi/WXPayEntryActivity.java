/*
 * Receives results from the WeChat SDK. onCreate, and onNewIntent for any later intent, hands the
 * intent to IWXAPI.handleIntent, which calls back into onReq or onResp here. onResp shows a result
 * message, broadcasts the error code and then closes the activity.
 */
package com.evrebex.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.evrebex.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    IWXAPI wxApi;
    TextView resultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_result);
        resultView = (TextView) findViewById(R.id.tvresult);
        // wxApi is created only here, so onNewIntent depends on onCreate having run first.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);//必须调用，否则收不到回调
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent rather than the launching
        // one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override//微信发送的请求将回调到onReq方法
    public void onReq(BaseReq baseReq) {
    }

    @Override//发送到微信请求的响应结果
    public void onResp(BaseResp baseResp) {
        // Codes other than -2, -1 and 0 match no case and leave the text unchanged, but the
        // broadcast below is still sent for them.
        switch (baseResp.errCode) {
            case -2:
                resultView.setText("支付结果：用户取消！");
                break;
            case -1:
                resultView.setText("支付结果：失败！"+ baseResp.errStr);
                break;
            case 0:
                resultView.setText("支付结果：成功！");
                break;
        }
        //发广播
        Intent intentBroadCast = new Intent();
        // Appending "" turns the int into a String (for example -2 becomes "-2"), so receivers
        // read a String extra and must parse it themselves.
        intentBroadCast.putExtra("ErrCode",baseResp.errCode+"");//为Intent填充数据
        intentBroadCast.setAction("com.excavtordetection.mywxpayreceiver");
        sendBroadcast(intentBroadCast);
        Log.i("GB", "++++++"+baseResp.errCode);

        finish();//接收完响应后就退出该Activity
    }
}
