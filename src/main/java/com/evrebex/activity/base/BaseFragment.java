/*
 * Base class for fragments. In onCreate it keeps the host activity, builds a UserPrefs session
 * from it, copies the token, login id and SIM id, and creates a loading dialog. Navigation,
 * dialogs, toasts and the network check all go through the stored host activity, so these helpers
 * work only after onCreate has run. Unlike BaseActivity, it does no login checks, and its static
 * toast is a separate object from the activity classes' toasts.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.evrebex.R;

/**
 *  fragment的基类fragment
 */
public class BaseFragment extends Fragment {

    /**
     * Set from getActivity() in onCreate. Every helper below dereferences it.
     */
    FragmentActivity activity;

    UserPrefs session;

    /*
       共用toast对象, 避免不断地创建对象
     */
    private static CustomToast toast;

    // 进度条
    private LoadingDialog progressDialog = null;

    /**
     * Copied once in onCreate; later changes in the session do not reach these fields.
     */
    String authToken;
    String loginId;
    String simId;

    public String getAuthToken(){
        return this.authToken;
    }

    /**
     * 开启新的activity
     * @param clazz  即将要开启的activity
     */
    protected void navigateTo(Class<?> clazz) {
        navigateTo(clazz, null);
    }

    /**
     * 开启新的activity
     * @param clazz  即将要开启的activity
     * @param bundle bundle
     */
    protected void navigateTo(Class<?> clazz, Bundle bundle) {
        // The intent is built and started through the host activity, not the fragment.
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        activity.startActivity(intent);
    }

    /**
     * 显示进度条
     * @param msg 显示的内容
     */
    protected void showProgress(String msg) {
        // Reuses the dialog made in onCreate unless dismissProgress has cleared it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity, R.style.CustomProgressDialog);
        }

        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public String getLoginId(){
        return this.loginId;
    }

    /**
     * 信息显示
     * @param text 显示的内容
     */
    protected void showLongToast(String text) {
        // If a toast already exists, devices before Ice Cream Sandwich cancel it first; newer ones
        // call show again on the same object with the new text.
        if (toast != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                toast.cancel();
            }
        } else {
            // One static toast is shared by all fragments, built with the application's context
            // so that it keeps no host activity. Its duration comes from the first call, and
            // later calls only replace the text.
            toast = CustomToast.makeText(activity.getApplication().getBaseContext(), text, Toast.LENGTH_LONG);
        }

        toast.show();
        toast.setText(text);
    }

    public UserPrefs getSession() {return this.session;}

    /**
     * 消息显示
     * @param text 显示的内容
     */
    protected void showShortToast(String text) {
        // LENGTH_SHORT applies only if this call is the one that creates the shared toast.
        if (toast != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                toast.cancel();
            }
        } else {
            toast = CustomToast.makeText(activity.getApplication().getBaseContext(), text, Toast.LENGTH_SHORT);
        }

        toast.show();
        toast.setText(text);
    }

    //判断网络连接是否可用
    protected boolean isNetworkAvailable() {

        // Passes the host activity itself, whereas the activity base classes pass the
        // application's base context.
        return NetworkUtils.isNetworkAvailable(activity);
    }

    /**
     * 取消进度条
     */
    protected void dismissProgress() {
        // Nulling the field makes the next showProgress build a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * This and the remaining lifecycle overrides other than onCreate only call super.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity() returns the host here.
        activity = getActivity();

        // Session manager
        session = new UserPrefs(getActivity());

        authToken = session.getToken();
        loginId = session.getLoginId();
        simId = session.getSimId();

        // Pre-built so showProgress can reuse it.
        progressDialog = new LoadingDialog(activity, R.style.CustomProgressDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
