/*
 * Splash screen that decides where the app goes at launch through a chain of background requests.
 * Their results return to msgHandler as "code@#payload" strings. onCreate sends a user without
 * auto-login, or with a login older than seven days, to LoginActivity; otherwise it fetches the
 * app version (message 3). A matching version leads to a query on whether this device is
 * registered for push (message 1), and a missing record or empty alias triggers registerDevice
 * (message 2). Once an alias is stored in the session, message 0 waits three seconds and opens
 * FragmentMainActivity, while an authorization-refusal text in any failed response returns to
 * login.
 */
package com.evrebex.activity;

import app.common.CacheHelper;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrebex.R;
import com.evrebex.activity.base.BaseNoMSFActivity;
import com.evrebex.activity.user.LoginActivity;
import com.evrebex.api.client.JPushRequest;
import com.evrebex.api.client.ServerRequest;
import com.evrebex.model.utils.AppData;
import com.evrebex.model.utils.jpush.JPushData;
import com.evrebex.model.utils.jpush.JPushRegData;
import com.evrebex.update.AppUpdater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

// 功能描述： 启动页
public class WelcomeActivity extends BaseNoMSFActivity {


    /**
     * registerDevice writes regData and newAlias before its request thread starts. Message 2 reads
     * newAlias again when the result arrives, so the stored alias matches the one sent.
     */
    JPushRegData regData;
    CacheHelper appInfo;
    String newAlias;
    AppUpdater apkUpdater;
    /**
     * Message codes: 0 is the delayed entry to the main screen, 1 the device-registration query
     * result, 2 the registration post result and 3 the version check result. Each result string is
     * split on "@#" into a status code and then a payload or error text.
     */
    Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //延迟3秒后进入app首页
                case 0:
                    // The three-second wait runs on its own thread so the handler's thread is not
                    // blocked.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                navigateTo(FragmentMainActivity.class);
                                finish();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                case 1://启动时，查询当前设备是否注册
                {//用大括号隔离各case的局部变量
                    String requestJPushRegResult = msg.obj.toString();
                    String[] messages = requestJPushRegResult.split("@#");
                    // Only status "200" counts as success here. Otherwise messages[1] holds error
                    // text: the authorization-refusal text sends the user to login, and any other
                    // text is shown as a toast.
                    if ("200".equals(messages[0])) {
                        ArrayList<JPushData> jpushData = JPushRequest.parseJPushDataList(messages[1]);
                        // Only the first record is used. An empty list and an empty alias both
                        // lead to a fresh registration, whose result comes back as message 2.
                        if (jpushData.size() == 0) {
                            registerDevice();
                        } else {
                            JPushData jPushData = jpushData.get(0);
                            if (TextUtils.isEmpty(jPushData.getJPushAlias())) {
                                registerDevice();
                            } else {
                                // Stores the server's alias in the session, where
                                // FragmentMainActivity reads it to apply to JPush.
                                getSession().setJPushAlias(jPushData.getJPushAlias());
                                //通过消息0延迟3秒后进入首页
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        msgHandler.sendEmptyMessage(0);

                                    }
                                }).start();

                            }
                        }
                    } else {
                        if ("已拒绝为此请求授权。".equals(messages[1])) {
                            navigateTo(LoginActivity.class);
                            finish();
                        } else {
                            showShortToast(messages[1]);
                        }
                    }
                }
                break;


                case 2://注册设备
                {//用大括号隔离各case的局部变量
                    String postJPushRegResult = msg.obj.toString();
                    String[] messages = postJPushRegResult.split("@#");
                    // Registration success is status "201", not "200".
                    if ("201".equals(messages[0])) {
                        // newAlias was set in registerDevice before the request started, so it holds
                        // the alias that was just sent.
                        getSession().setJPushAlias(newAlias);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                msgHandler.sendEmptyMessage(0);

                            }
                        }).start();
                    } else {
                        if ("已拒绝为此请求授权。".equals(messages[1])) {
                            navigateTo(LoginActivity.class);
                            finish();
                        } else {
                            showShortToast(messages[1]);
                        }
                    }
                }
                break;
                case 3://版本检测
                {
                    String requestStatusResult = msg.obj.toString();
                    String[] messages = requestStatusResult.split("@#");
                    if ("200".equals(messages[0])) {
                        ArrayList<AppData> appDatas = ServerRequest.parseAppDataList(messages[1]);
                        // An empty version list ends the chain here with no navigation.
                        if (appDatas.size() != 0) {
                            AppData ad = appDatas.get(0);
                            //版本不一致时提示更新
                            if (!appInfo.getVersionName().equals(ad.getAPIVersion())) {
                                apkUpdater = new AppUpdater(WelcomeActivity.this, ad.getAPIVersionAddr());
                                apkUpdater.show();
                            } else {
                                //最新版本，启动注册
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the session's device id, login id and token; the
                                        // result comes back as message 1.
                                        String requestJPushRegResult = JPushRequest.queryJPushDevice(getSession().getDeviceId(), getSession().getLoginId(), getSession().getToken());
                                        msgHandler.sendMessage(msgHandler.obtainMessage(1, requestJPushRegResult));
                                    }
                                }).start();

                            }
                        }
                    } else {
                        if ("已拒绝为此请求授权。".equals(messages[1])) {
                            navigateTo(LoginActivity.class);
                            finish();
                        } else {
                            showShortToast(messages[1]);
                        }
                    }
                }
                break;
                default:
                break;
            }
        }
    };
    private void registerDevice() {
        regData = new JPushRegData();
        regData.setUserCode(getSession().getLoginId());
        regData.setDeviceId(getSession().getDeviceId());
        //每次生成新的UUID作为别名
        newAlias = UUID.randomUUID().toString();
        newAlias = newAlias.replace("-", "_");
        regData.setNewId(newAlias);
        // Device type is the model and OS release joined by a space; DeviceTypeS is fixed at "A".
        regData.setDeviceType(Build.MODEL + " " + Build.VERSION.RELEASE);
        regData.setDeviceTypeS("A");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String postJPushRegResult = JPushRequest.postJPushRegistration(regData, getSession().getToken());
                msgHandler.sendMessage(msgHandler.obtainMessage(2, postJPushRegResult));
            }
        }).start();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        appInfo = new CacheHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        initData();
        // The launch flag is cleared before any branch, so it is reset whether or not the user
        // goes on to login.
        getSession().setLaunchFlag(false);
        boolean isLoggedIn = getSession().isAutoLogin();
        if (!isLoggedIn) {//不是一键免密登录
            navigateTo(LoginActivity.class);
            finish();
        } else {
            java.util.Date sessionStartTime = null;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            try {
                sessionStartTime = df.parse(getSession().getLoginTime());
                //登录超过七天需要重新登录
                double dateDiff = 0;
                // Long division gives whole days elapsed; adding 0.5 and casting back to long
                // drops the half again. For example, 7 days 23 hours gives 7 and the session
                // stays, while 8 days gives 8 and forces login.
                dateDiff = (curDate.getTime() - sessionStartTime.getTime()) / (24 * 60 * 60 * 1000) + 0.5d;
                if ((long) dateDiff > 7) {
                    navigateTo(LoginActivity.class);
                    finish();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String requestStatusResult = ServerRequest.fetchVersion(getSession().getToken());
                            msgHandler.sendMessage(msgHandler.obtainMessage(3, requestStatusResult));
                        }
                    }).start();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


}
