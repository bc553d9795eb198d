/*
 * Signs a user in with a phone number and password. initData prefills both fields from the session
 * and wires the buttons; a login click first requires a set of runtime permissions, then reads the
 * device id, checks the network and the input, and runs LoginRequest on a background thread. That
 * thread posts the raw server reply to loginHandler, which on the main thread splits it into a
 * status and a payload. On status 200 it stores credentials, token, device id and login time in
 * the session and moves to WelcomeActivity; otherwise it shows the payload in a dialog.
 */
package com.evrebex.activity.user;

import app.common.DeviceInfo;
import app.common.Validator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrebex.R;
import com.evrebex.activity.WelcomeActivity;
import com.evrebex.activity.base.BaseNoMSFActivity;
import com.evrebex.model.user.LoginStatusData;
import com.evrebex.model.user.LoginUserData;
import com.evrebex.net.user.UserAuthApi;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseNoMSFActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private EditText userNameEdit;// 用户名输入框
    private EditText passwordEdit;// 密码输入框

    private ImageView clearUserNameIcon;// 清空用户名按钮

    private ImageView clearPasswordIcon;// 清空密码按钮

    private Button loginButton;// 登录按钮

    private Button registerButton;

    private Button rePasswordButton;

    private boolean loginPending = false;

    /**
     * Captured by validateInput right before the request thread starts; LoginRequest sends these
     * values and loginHandler stores the same ones in the session, so later edits to the fields
     * are ignored.
     */
    private String phone;//手机号
    private String password;//密码

    String deviceId;
    DeviceInfo deviceIdProvider;

    private CheckBox rememberCheckBox;

    /**
     * Created on the main thread, so the login reply is handled there. The reply must be a status
     * and a payload joined by @#, for example 200@#{...}, because results[1] is read on both
     * branches: as LoginStatusData JSON on status 200 and as the dialog message otherwise.
     */
    Handler loginHandler = new Handler() {

        public void handleMessage(Message msg) {

            // The progress dialog from attemptLogin is dismissed before the switch, so it closes
            // for any message.
            dismissProgress();
            switch (msg.what) {

                // 登录请求完成标记
                case 1:

                    String[] results = msg.obj.toString().split("@#");
                    if ("200".equals(results[0])) {

                        LoginStatusData loginStatus = new Gson().fromJson(results[1], LoginStatusData.class);
                        //session
                        getSession().setLoginId(phone);
                        getSession().setPassword(password);
                        getSession().setToken(loginStatus.getAccess_token());    //token
                        getSession().setDeviceId(deviceId);
                        getSession().setLoggedIn(true);

                        // Auto-login is set to true on every successful login, whatever the state
                        // of the check box.
                        getSession().setAutoLogin(true);

                        // Stores the login time as text in year-month-day hour:minute:second form,
                        // using the device's default time zone.
                        String loginCode = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                        getSession().setLoginTime(loginCode);

                        showShortToast("登录成功");

                        navigateTo(WelcomeActivity.class);  //登录成功去欢迎首页
                        // Finishing removes the login screen from the back stack, so back from
                        // WelcomeActivity does not return here.
                        finish();
                    } else {

                        final String title = LoginActivity.this.getString(R.string.msg_tishi);
                        final String msgStr = results[1];
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this).setTitle(title)
                                .setMessage(msgStr).setNegativeButton(LoginActivity.this.getString(R.string.msg_dlgGB),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                        builder.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initViews() {

        loginButton = (Button) findViewById(R.id.login_submit);
        userNameEdit = (EditText) findViewById(R.id.Login_UserName);
        passwordEdit = (EditText) findViewById(R.id.Login_Password);
        clearUserNameIcon = (ImageView) findViewById(R.id.imageView_Username);
        clearPasswordIcon = (ImageView) findViewById(R.id.imageView_Password);
        rememberCheckBox = (CheckBox) findViewById(R.id.zdlogin);
        registerButton = (Button) findViewById(R.id.registBtn0);
        rePasswordButton = (Button) findViewById(R.id.repswBtn);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void initData() {

        deviceIdProvider = new DeviceInfo(this);

        loginButton.setOnClickListener(this);
        clearUserNameIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        rePasswordButton.setOnClickListener(this);

        // Prefills the fields with what the last successful login or password reset stored in the
        // session.
        userNameEdit.setText(getSession().getLoginId());
        passwordEdit.setText(getSession().getPassword());
    }

    // 判断输入正确性
    public boolean validateInput() {

        // Copies both fields into phone and password as a side effect, then stops at the first
        // problem with one toast: phone format first, then an empty password. The password is not
        // trimmed, so a value made of spaces passes this check.
        boolean validate = false;
        phone = userNameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (!Validator.isValidPhone(phone)) {

            showShortToast(getString(R.string.error_msg_loginRegister_phoneno));
        } else if ("".equals(password)) {

            showShortToast("请输入密码");
        } else {

            validate = true;
        }

        return validate;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.login_submit:

                attemptLogin();
                break;
            case R.id.registBtn0:

                navigateTo(RegisterActivity.class);
                break;
            case R.id.repswBtn:

                navigateTo(RePasswordActivity.class);
                break;
            case R.id.imageView_Username:

                userNameEdit.setText("");
                break;
            case R.id.imageView_Password:

                passwordEdit.setText("");
                break;
            default:

                break;
        }
    }

    private void attemptLogin() {

        // All six permissions must be held before login goes on; if any is missing they are
        // requested under code 120, and since onPermissionsGranted is empty the user has to tap
        // login again after granting.
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {

            //get device id
            deviceId = deviceIdProvider.getDeviceId();

            // 判断是否有网络
            if (!isNetworkAvailable()) {
                // The network check runs before validateInput, so an offline user sees only the
                // network toast.
                showShortToast(getString(R.string.error_msg_reqnonetwork));
                return;
            }

            if (validateInput()) {

                showProgress("正在登录...");
                new Thread(new LoginRequest()).start();
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.prompt_we_need_permission),
                    120, perms);
        }
    }

    /**
     * 执行登录连接方法
     */
    class LoginRequest implements Runnable {

        /**
         * Runs on the thread started by attemptLogin and hands the reply string to loginHandler as
         * what 1, the only message case it acts on.
         */
        @Override
        public void run() {

            String result = UserAuthApi.login(new LoginUserData(phone, password));
            loginHandler.sendMessage(loginHandler.obtainMessage(1, result));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
