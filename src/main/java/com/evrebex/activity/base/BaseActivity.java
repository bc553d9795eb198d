/*
 * Base class for activities that need a signed-in user. In onCreate it registers the activity with
 * ActivityStack, builds a UserPrefs session and copies the token, login id and SIM id from it into
 * fields. If the user is not logged in, it opens LoginActivity and finishes; if the stored login
 * time is more than seven whole days old, it opens LoginActivity without finishing. Subclasses
 * also get navigation helpers, one toast shared by every instance, a reusable loading dialog, an
 * alert and a network check, and onDestroy hands the activity to ActivityStack.finishActivity.
 */
package com.evrebex.activity.base;

import app.common.CustomToast;
import app.common.LoadingDialog;
import app.common.NetworkUtils;
import app.common.UserPrefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.evrebex.R;
import com.evrebex.activity.user.LoginActivity;
import com.evrebex.app.ActivityStack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 需要登录的Activity的基类
 * Activity的公共方法、属性放到该类里面
 */
public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Built in onCreate, so it is null until then; getSession returns this same object.
     */
    UserPrefs session;

    /**
     * These three are copied from the session once in onCreate, so they keep the values read at
     * that moment.
     */
    protected String simId;
    protected String loginId;
    protected String authToken;

    /*
       共用toast对象, 避免不断地创建对象
     */
    private static CustomToast toast;

    /**
     * Created in onCreate. dismissProgress sets it to null and the next showProgress builds a new
     * one.
     */
    private LoadingDialog progressDialog = null;

    /**
     * 开启新的activity
     * @param clazz  即将要开启的activity
     */
    protected void navigateTo(Class<?> clazz) {
        // Passing a null bundle means the started activity gets no extras.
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
        // The toast is static, so whichever toast call first creates it fixes the duration. If
        // showShortToast ran first, this call still shows a short toast and only swaps the text.
        // Before Ice Cream Sandwich an existing toast is cancelled before it is shown again.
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
     * 显示alert对话框
     * @param info 显示的内容
     * @param close 点击关闭时是否结束当前activity
     * @param context context
     */
    public void showAlert(String info,final boolean close,Context context){
        // The dialog is built on the context argument, not necessarily this activity. The only
        // button finishes this activity when close is true; when close is false its listener does
        // nothing.
        final String tishi = this.getString(R.string.msg_tishi);
        new AlertDialog.Builder(context).setTitle(tishi).setMessage(info)
                .setNegativeButton(BaseActivity.this.getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(close){
                            BaseActivity.this.finish();
                            dialog.dismiss();
                        }

                    }
                })
                .show();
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
        // Clearing the reference makes the next showProgress create a fresh dialog instead of
        // reusing a dismissed one.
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
        // Reuses the dialog made in onCreate unless dismissProgress has cleared it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }

        progressDialog.setMessage(msg);
        progressDialog.show();
    }


    //判断网络连接是否可用
    protected boolean isNetworkAvailable() {
        // Uses the application's base context rather than this activity.
        Context context = getApplication().getBaseContext();

        return NetworkUtils.isNetworkAvailable(context);
    }

    public String getAuthToken(){
        return this.authToken;
    }

    public String getLoginId(){
        return this.loginId;
    }

    public UserPrefs getSession() {return this.session;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the login checks, so an activity that finishes right away is still
        // added to the stack.
        ActivityStack.getInstance().addActivity(this);

        // Session manager
        session = new UserPrefs(this);

        // Read once here; later changes in UserPrefs are not seen through these fields.
        authToken = session.getToken();
        loginId = session.getLoginId();
        simId = session.getSimId();

        // Pre-built so that showProgress can run without first creating a dialog.
        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);

        // 在这里重定向未登录的用户到登录页面
        if(!session.isLoggedIn()){
            // finish() after starting the login screen takes this activity off the back stack, so
            // back does not return to it.
            navigateTo(LoginActivity.class);
            this.finish();
        }else{

            // 登录超过7天则跳转到登录页面
            try{
                // The stored login time must match this pattern. A ParseException is only printed,
                // and the activity stays open.
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date now = new Date(System.currentTimeMillis());
                Date time = format.parse(session.getLoginTime());
                long longTime = time.getTime();
                long longNow = now.getTime();
                // The subtraction and the divisions are long integer math, so the day count is
                // truncated, and the added 0.5 is dropped again by the cast. For example, 7 days
                // 23 hours gives 7, then 7.5, then 7; 8 days gives 8.
                long value = (long) ((longNow - longTime)/1000/60/60/24 + 0.5);
                // Only 8 or more whole days triggers the redirect. This activity is not finished
                // here, unlike the not-logged-in branch.
                if(value > 7L){
                    navigateTo(LoginActivity.class);
                }
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with addActivity in onCreate.
        ActivityStack.getInstance().finishActivity(this);
    }



    /**
     * This and the following lifecycle overrides only call super.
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
