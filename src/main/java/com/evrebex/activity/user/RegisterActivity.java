/*
 * Registration screen. It collects phone, password, confirmation, real name and a yzm code, and
 * checks them locally. It then sends either a yzm request or a registration request on a
 * background thread. Each worker posts the raw reply to the shared handler with what 1 (register)
 * or 2 (yzm), and the handler splits it on "@#" into a status and a message. Input values are
 * copied into instance fields before a worker starts, because the workers read those fields rather
 * than the views. A successful yzm request starts a 60-second countdown that locks the yzm button.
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
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseNoMSFActivity;
import com.evrebex.model.user.RegisterData;
import com.evrebex.model.user.YZMData;
import com.evrebex.net.user.UserAuthApi;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class RegisterActivity extends BaseNoMSFActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Trimmed input values. They are filled on the UI thread by validateInputs or requestYzm, then
     * read later by the worker threads and the handler.
     */
    String phone, password, confirmPassword;
    String realName;
    String yzmCode;
    /**
     * Read from deviceIdProvider only after every requested permission is held.
     */
    String deviceId;
    DeviceInfo deviceIdProvider;
    EditText etUsername;
    EditText etPassword;
    EditText etConfirmPassword;
    EditText etRealName;
    EditText etYzm;
    TextView tvServiceDetail;
    Button btnRegister;
    Button btnGetYzm;
    TextView tvAgreement;
    /**
     * Disclaimer markup, rendered through Html.fromHtml into the agreement dialog's text view.
     */
    String disclaimerHtml="<!doctype html><html lang=\"en\"><head><meta charset=\"UTF-8\"></meta><title></title></head><body><div><p><strong>免责声明</strong></p><p>1、本APP生成的估价数据以用户填写的设备信息及设备现状的真实性为前提，若用户填写信息有误将直接影响估价数据，相关责任自行承担</p><p>2、本APP生成的估价数据只供参考之用，不作为设备转让价款成交的决定性影响因素。用户使用本估价数据进而引发的各种经济纠纷跟本APP无关</p></div></body></html>";

    /**
     * Shows a server or validation message in a dialog whose single button just dismisses it.
     */
    private void showMessageDialog(String msg) {

        String title=getString(R.string.msg_tishi);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();

    }

    /**
     * Created during construction on the UI thread, so replies posted by the worker threads are
     * handled there and may touch views. The reply is split as "status@#text": "201@#OK" gives
     * results {"201","OK"}, and status 201 counts as success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog was shown before either worker started, so it is closed for
            // every reply, success or not.
            dismissProgress();
            String[] results = msg.obj.toString().split("@#");
            switch (msg.what) {
                case 1:
                    if ("201".equals(results[0])) {
                        // Stores the credentials in the session so the login screen can use them,
                        // then replaces this screen with the login screen.
                        getSession().setLoginId(phone);
                        getSession().setPassword(password);
                        showShortToast(results[1]);
                        navigateTo(LoginActivity.class);
                        finish();
                    } else
                        showMessageDialog(results[1]);

                    break;

                case 2:
                    if ("201".equals(results[0])) {
                        showLongToast("验证码已发送至"+phone+"请注意查收");
                        // Cancels any running countdown first, so two timers never update the
                        // button at once.
                        if (yzmTimer != null) yzmTimer.cancel();
                        // 60000 ms in total with a 1000 ms interval, giving one update per second
                        // for a minute.
                        yzmTimer = new YzmCountDownTimer(60000, 1000);
                        yzmTimer.start();
                    } else {
                        showMessageDialog(results[1]);
                    }

                    break;
                default:
                    break;
            }
        }
    };
    private YzmCountDownTimer yzmTimer;
    /**
     * Builds the disclaimer dialog from the activity_textview layout. tvAgreement is reassigned
     * each time the dialog opens.
     */
    private void showAgreement(){

        LayoutInflater inflater = LayoutInflater.from(RegisterActivity.this);
        View agreementLayout = inflater.inflate(R.layout.activity_textview, null);
        tvAgreement=(TextView)agreementLayout.findViewById(R.id.tvWeb);
        tvAgreement.setText(Html.fromHtml(disclaimerHtml));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("使用条款说明").setView(agreementLayout);
        builder.setNegativeButton(getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builder.create().show();
    }
    @Override
    protected void initViews() {
        etUsername = (EditText) findViewById(R.id.ed_reg_username);
        etPassword = (EditText) findViewById(R.id.ed_reg_password);
        etConfirmPassword = (EditText) findViewById(R.id.ed_reg_second_password);
        etRealName = (EditText) findViewById(R.id.ed_reg_realname);
        etYzm = (EditText) findViewById(R.id.ed_yzm);
        tvServiceDetail= (TextView) findViewById(R.id.service_detail);

        btnRegister = (Button) findViewById(R.id.btn_Reg_button);
        btnGetYzm = (Button) findViewById(R.id.btnhq);
    }

    @Override
    protected void initData() {
        // Created here but queried only in startRegister.
        deviceIdProvider = new DeviceInfo(this);
        btnRegister.setOnClickListener(this);
        btnGetYzm.setOnClickListener(this);
        tvServiceDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Reg_button:
                startRegister();
                break;
            case R.id.btnhq:
                requestYzm();
                break;
            case R.id.service_detail:
                showAgreement();
                break;
            default:
                break;
        }

    }

    /**
     * Registration proceeds only when all six permissions are held. Otherwise it asks for them
     * with request code 120 and returns. Because onPermissionsGranted does nothing, the user must
     * tap register again after granting.
     */
    private void startRegister() {
        final int RC_CAPTURE = 120;
        String[] perms = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            deviceId = deviceIdProvider.getDeviceId();
            if (isNetworkAvailable() == false) {
                showShortToast(getString(R.string.error_msg_reqnonetwork));
                return;
            }
            if (!validateInputs()) {
                return;
            }

            //没有访问网络时不要弹出等待框，也不要启动线程
            showProgress("注册中...");
            // The worker reads deviceId and the fields that validateInputs just filled.
            new Thread(new RegisterActivity.RegisterRequestTask()).start();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString( R.string.prompt_we_need_permission),
                    RC_CAPTURE, perms);
        }
    }

    /**
     * Only the phone is checked here. It is stored in phone, where YzmRequestTask and the
     * handler's success toast read it.
     */
    private void requestYzm() {
        if (isNetworkAvailable() == false) {
            showShortToast(getString(R.string.error_msg_reqnonetwork));
            return;
        } else {
            phone = etUsername.getText().toString().trim();
            if (!Validator.isValidPhone(phone)) {
                showShortToast(getString(R.string.error_msg_loginRegister_phoneno));
                return;
            }
            showProgress("获取中...");
            new Thread(new RegisterActivity.YzmRequestTask()).start();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast. For example, a
     * valid phone with an empty password reports only the password error. Returns true only when
     * every check passes.
     */
    private boolean validateInputs() {
        // 检查手机号的合法性
        boolean isValid = false;
        phone = etUsername.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        realName = etRealName.getText().toString().trim();
        yzmCode = etYzm.getText().toString().trim();
        if (!Validator.isValidPhone(phone)) {
            showShortToast(getString(R.string.error_msg_loginRegister_phoneno));
        } else if ("".equals(password)) {
            showShortToast(getString(R.string.error_msg_reg_password));
        } else if (!Validator.isValidPassword(password)) {
            showShortToast(getString(R.string.error_msg_loginRegister_password1));
        } else if (!confirmPassword.equals(password)) {
            showShortToast(getString(R.string.error_msg_Register_lcpassword));
        } else if ("".equals(realName)) {
            showShortToast(getString(R.string.error_msg_register_realname));
        } else if ("".equals(yzmCode)) {
            showShortToast(getString(R.string.error_msg_reg_checkcode));
        } else isValid = true;
        return isValid;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initViews();
        initData();
        // The agreement dialog appears every time the activity is created, including after a
        // recreation.
        showAgreement();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer update the button of a destroyed activity.
        if (yzmTimer != null) yzmTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * Runs on a worker thread and passes the result of UserAuthApi.register to handler as what 1.
     */
    class RegisterRequestTask implements Runnable {

        @Override
        public void run() {
            RegisterData data = new RegisterData(phone, password, deviceId, realName, yzmCode);
            String json = UserAuthApi.register(data);
            handler.sendMessage(handler.obtainMessage(1, json));
        }
    }

    /**
     * Same pattern for the yzm request, replying as what 2.
     */
    class YzmRequestTask implements Runnable {

        @Override
        public void run() {
            YZMData data = new YZMData(phone);
            String json = UserAuthApi.sendVerificationCode( data);
            handler.sendMessage(handler.obtainMessage(2, json));
        }
    }
    public class YzmCountDownTimer extends CountDownTimer {

        public YzmCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnGetYzm.setText(getString(R.string.login_reg_yzm_hq));
            btnGetYzm.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetYzm.setEnabled(false);
            // Shows the whole seconds left: 45300 ms gives "45秒". The button stays disabled until
            // onFinish restores its label and enables it.
            btnGetYzm.setText(String.valueOf(millisUntilFinished / 1000) + "秒");
        }
    }


}
