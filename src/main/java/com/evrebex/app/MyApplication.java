/*
 * At process start, creates the UserPrefs session from the application context and initializes the
 * JPush SDK.
 */
package com.evrebex.app;

import app.common.UserPrefs;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {

    UserPrefs session;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new UserPrefs(this);

        JPushInterface.init(this);
    }
}
