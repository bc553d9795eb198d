/*
 * Receives broadcasts from the JPush SDK and branches on the intent action. Registration ids,
 * custom messages, incoming notifications, rich-push callbacks and connection changes are only
 * logged, while a tapped notification brings up FragmentMainActivity. Nothing is stored between
 * calls: each broadcast is handled on its own, and onReceive hands the extras bundle to the two
 * private helpers.
 */
package com.evrebex.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evrebex.activity.FragmentMainActivity;

public class MyJPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras can be null for an intent without extras. The branches that read bundle rely
        // on it being present, while the connection-change branch reads from the intent directly.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d("JPush", "[MyJPushReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyJPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            logNotification(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[MyJPushReceiver] 用户点击打开了通知");
            openMainActivity(context, bundle);//打开自定义的Activity

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[MyJPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyJPushReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            // Any action not matched above is only logged, so adding a new action to handle means
            // adding a branch before this else.
            Log.d("JPush", "[MyJPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 用户点击打开通知
     * @param context 上下文
     * @param bundle extras
     */
    private void openMainActivity(Context context, Bundle bundle) {
        bundle.getString(JPushInterface.EXTRA_EXTRA);
        Bundle dataBundle=new Bundle();
        // Tells FragmentMainActivity which page to show; that activity decides what index 1
        // selects.
        dataBundle.putInt("CurrIndex",1);

        //打开自定义的Activity
        Intent i = new Intent(context, FragmentMainActivity.class);
        i.putExtras(dataBundle);
        // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP closes any
        // screens above an existing FragmentMainActivity in the task instead of stacking a second
        // copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    //接收极光推送出来的消息
    private void logNotification(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);//接收通知标题
        String msg = bundle.getString(JPushInterface.EXTRA_ALERT);//接收通知内容
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);//接收设置的附加信息
        Log.d("JPush", " title : " + title);
        Log.d("JPush", "message : " + msg);
        Log.d("JPush", "extras : " + extra);
    }

}
