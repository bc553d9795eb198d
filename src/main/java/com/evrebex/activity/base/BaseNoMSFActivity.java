/*
 * Base class for activities that open without a login check. onCreate registers the activity with
 * ActivityStack, builds a UserPrefs session and prepares a loading dialog, and onDestroy hands the
 * activity to ActivityStack.finishActivity. It offers the same navigation, toast, progress and
 * network helpers as BaseActivity, but it copies no token or ids into fields and has its own
 * static toast. getSession is protected here, so only subclasses can read the session.
 */
package com.evrebex.activity.base;

import app.common.CustomToast;
import app.common.LoadingDialog;
import app.common.NetworkUtils;
import app.common.UserPrefs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.evrebex.R;
import com.evrebex.app.ActivityStack;

/**
 * 不检查登录状态的Activity的基类
 * Activity的公共方法、属性放到该类里面
 */
public abstract class BaseNoMSFActivity extends AppCompatActivity {

    /**
     * Built in onCreate and null before then.
     */
    UserPrefs session;

    /*
       共用toast对象, 避免不断地创建对象
     */
    private static CustomToast toast;

    /**
     * Created in onCreate and rebuilt by showProgress after dismissProgress clears it.
     */
    private LoadingDialog progressDialog = null;

    /**
     * 开启新的activity
     * @param clazz  即将要开启的activity
     */
    protected void navigateTo(Class<?> clazz) {
        // A null bundle means no extras are added.
        navigateTo(clazz, null);
    }

    /**
     * 开启新的activity
     * @param clazz  即将要开启的activity
     * @param bundle bundle
     */
    protected void navigateTo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }


    /**
     * 初始化view
     */
    protected abstract void initViews();

    /**
     * 信息显示
     * @param text 显示的内容
     */
    protected void showLongToast(String text) {
        // The static toast keeps the duration from whichever call created it; later calls only
        // change its text and show it again.
        if (toast != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                toast.cancel();
            }
        } else {
            toast = CustomToast.makeText(getApplication().getBaseContext(), text, Toast.LENGTH_LONG);
        }

        toast.show();
        toast.setText(text);
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 消息显示
     * @param text 显示的内容
     */
    protected void showShortToast(String text) {
        // Short duration applies only if this call creates the shared toast.
        if (toast != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                toast.cancel();
            }
        } else {
            toast = CustomToast.makeText(getApplication().getBaseContext(), text, Toast.LENGTH_SHORT);
        }

        toast.show();
        toast.setText(text);
    }

    /**
     * 取消进度条
     */
    protected void dismissProgress() {
        // Clearing the field forces a new dialog on the next showProgress.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * 显示进度条
     * @param msg 显示的内容
     */
    protected void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }

        progressDialog.setMessage(msg);
        progressDialog.show();
    }


    //判断网络连接是否可用
    protected boolean isNetworkAvailable() {
        // The check uses the application's base context rather than this activity.
        Context context = getApplication().getBaseContext();

        return NetworkUtils.isNetworkAvailable(context);
    }

    protected UserPrefs getSession() {return this.session;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and handed to finishActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);

        // Session manager
        session = new UserPrefs(this);

        // Pre-built so the first showProgress reuses it.
        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStack.getInstance().finishActivity(this);
    }



    /**
     * These lifecycle overrides only call super.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
