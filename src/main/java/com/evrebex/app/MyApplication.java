package com.evrebex.app;

import app.common.UserPrefs;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {

    UserPrefs analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = new UserPrefs(this);

        JPushInterface.init(this);
    }
}
