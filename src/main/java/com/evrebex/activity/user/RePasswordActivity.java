/*
 * Resets a forgotten password using an SMS code. The get-code button checks the network and phone
 * number and runs CodeRequest on a background thread; the submit button checks permissions, device
 * id, network and all form fields, then runs ResetRequest. Both threads post their raw reply to
 * resultHandler, which on the main thread splits it on @# into a status and a message. Status 201
 * on a code reply starts a 60-second countdown that keeps the get-code button disabled, and 201 on
 * a reset saves phone and new password to the session and returns to LoginActivity. Any other
 * status shows the message in a dialog.
 */
package com.evrebex.activity.user;

import app.common.DeviceInfo;
import app.common.Validator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrebex.R;
import com.evrebex.activity.base.BaseNoMSFActivity;
import com.evrebex.model.user.RegisterData;
import com.evrebex.model.user.YZMData;
import com.evrebex.net.user.UserAuthApi;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 忘记密码界面
 */
public class RePasswordActivity extends BaseNoMSFActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    EditText phoneEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    EditText codeEdit;

    Button submitButton;
    Button getCodeButton;

    /**
     * Filled on the main thread by validateInput or requestCode just before a request thread
     * starts, then read by that thread and by resultHandler.
     */
    String phone;
    String password;
    String confirmPassword;
    String code;

    String deviceId;
    DeviceInfo deviceIdProvider;

    /**
     * Held so onDestroy can cancel it; each successful code reply replaces it with a new 60-second
     * timer.
     */
    private CodeCountDownTimer countDownTimer;

    /**
     * Created on the main thread, so both request threads' replies are handled there; what 1
     * carries the reset reply and what 2 the code reply. Each reply is split on @# before the
     * switch, and results[1] is read in every branch except a successful code reply, so the server
     * text must contain the separator.
     */
    Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {

            dismissProgress();
            String[] results = msg.obj.toString().split("@#");
            switch (msg.what) {

                // 修改密码结果
                case 1:

                    if ("201".equals(results[0])) {

                        // Storing the phone and new password lets LoginActivity prefill both
                        // fields when it opens next.
                        getSession().setLoginId(phone);
                        getSession().setPassword(password);

                        showShortToast(results[1]);
                        navigateTo(LoginActivity.class);    //成功后去登录
                        finish();

                    } else {

                        showAlert(results[1]);
                    }
                    break;

                // 验证码结果
                case 2:

                    if ("201".equals(results[0])) {

                        showLongToast("验证码已发送至" + phone + "请注意查收");
                        // 60 * 1000 ms in total with a tick every 1000 ms; the timer starts only
                        // after the server confirms the code was sent, so a failed request leaves
                        // the button usable.
                        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
                        countDownTimer.start();
                    } else {

                        showAlert(results[1]);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the message with a close button whose listener is empty, so the dialog only dismisses.
     */
    private void showAlert(String msg) {

        final String title = this.getString(R.string.msg_tishi);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(msg).setNegativeButton(this.getString(R.string.msg_dlgGB),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

        builder.show();
    }

    // 修改密码
    private void requestReset() {

        // The same six permissions as login are required; if any is missing they are requested
        // under code 120, and since onPermissionsGranted is empty the user must tap submit again.
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {

            //get device id
            deviceId = deviceIdProvider.getDeviceId();

            // 判断是否有网络
            if (!isNetworkAvailable()) {
                showShortToast(getString(R.string.error_msg_reqnonetwork));
                return;
            }

            if (validateInput()) {

                showProgress("修改中...");
                new Thread(new ResetRequest()).start();
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.prompt_we_need_permission),
                    120, perms);
        }
    }

    // 获取短信验证码
    private void requestCode() {

        // 判断是否有网络
        if (!isNetworkAvailable()) {
            showShortToast(getString(R.string.error_msg_reqnonetwork));
            return;
        } else {

            // Only the network and the trimmed phone number are checked before requesting a code;
            // unlike a reset, no permissions or device id are needed.
            phone = phoneEdit.getText().toString().trim();
            if (!Validator.isValidPhone(phone)) {

                showShortToast(getString(R.string.error_msg_loginRegister_phoneno));
            } else {

                showProgress("获取中...");
                new Thread(new CodeRequest()).start();
            }
        }
    }

    // 判断输入正确性
    private boolean validateInput() {

        // Trims all four fields and stops at the first failing check with one toast, in this
        // order: empty phone, phone format, empty password, password rules, mismatched
        // confirmation, empty code. The confirmation is compared after trimming, so "  abc" and
        // "abc" count as equal.
        boolean validate = false;
        phone = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();

        // An empty phone is checked first so it gets its own message instead of the format error.
        if ("".equals(phone)) {

            showShortToast(getString(R.string.error_msg_reg_username));
        } else if (!Validator.isValidPhone(phone)) {

            showShortToast(getString(R.string.error_msg_loginRegister_phoneno));
        } else if ("".equals(password)) {

            showShortToast(getString(R.string.error_msg_reg_password));
        } else if (!Validator.isValidPassword(password)) {

            showShortToast(getString(R.string.error_msg_loginRegister_password1));
        } else if (!confirmPassword.equals(password)) {

            showShortToast(getString(R.string.error_msg_Register_lcpassword));
        } else if ("".equals(code)) {

            showShortToast(getString(R.string.error_msg_reg_checkcode));
        } else {

            validate = true;
        }

        return validate;
    }

    @Override
    protected void initViews() {

        phoneEdit = (EditText) findViewById(R.id.ed_reg_username);
        passwordEdit = (EditText) findViewById(R.id.ed_reg_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.ed_reg_second_password);
        codeEdit = (EditText) findViewById(R.id.ed_yzm);

        submitButton = (Button) findViewById(R.id.btn_Reg_button);
        getCodeButton = (Button) findViewById(R.id.btnhq);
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

        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_Reg_button:

                requestReset();
                break;
            case R.id.btnhq:

                requestCode();
                break;
            default:

                break;
        }
    }

    class ResetRequest implements Runnable {

        @Override
        public void run() {

            // Sends phone, new password, device id and code wrapped in RegisterData, and posts the
            // reply as what 1.
            String result = UserAuthApi.resetPassword(new RegisterData(phone, password, deviceId, code));
            resultHandler.sendMessage(resultHandler.obtainMessage(1, result));
        }
    }

    class CodeRequest implements Runnable {

        @Override
        public void run() {

            // Posts the reply as what 2, which starts the countdown when the status is 201.
            String result = UserAuthApi.sendResetCode(new YZMData(phone));
            resultHandler.sendMessage(resultHandler.obtainMessage(2, result));
        }
    }

    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Disables the button on every tick and shows whole seconds left; for example, 42500 ms
         * left reads 42秒, since integer division drops the fraction.
         */
        public void onTick(long millisUntilFinished) {

            getCodeButton.setEnabled(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        public void onFinish() {

            getCodeButton.setText(getString(R.string.login_reg_yzm_hq));
            getCodeButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repassword);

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

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no further tick or finish call touches getCodeButton
        // after the activity is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
}
