/*
 * Robolectric tests drive the login, registration and password-reset screens against the stub
 * backend returned by AppRunner.server(). setUp fixes the phone's device id, and the static
 * helpers type into fields, click and drain the main looper, and read back toasts, alert messages
 * and the next started activity. Accounts a test depends on are created directly through
 * UserAuthApi, using the SMS code read back from the stub server, before any screen is driven.
 * Each test uses its own phone numbers, and several helpers must be called in order because they
 * consume or compare state left by earlier calls.
 */
package com.evrebex.activity.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.common.UserPrefs;

import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.activity.WelcomeActivity;
import com.evrebex.api.client.ServerRequest;
import com.evrebex.model.user.LoginUserData;
import com.evrebex.model.user.RegisterData;
import com.evrebex.model.user.YZMData;
import com.evrebex.net.user.UserAuthApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login (LoginActivity), registration (RegisterActivity) and password reset (RePasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * Set as the shadow TelephonyManager's device id, and then expected both in the saved login
     * session and as the account's SIMID after registration.
     */
    private static final String DEVICE = "860000000001101";
    /**
     * Granted all at once by grant(); a test that skips grant sees login ask for READ_PHONE_STATE
     * first.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Stub backend from which tests read the SMS code it issued and the stored account record for
     * a phone.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the server handle and the fixed device
        // id in place.
        server = AppRunner.server();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
    }

    /**
     * Grants every permission in PERMS on the shadow application; permission checks pass only
     * after this call.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
    }

    /**
     * Registers outside the UI: sendVerificationCode makes the server issue a code, smsCode reads
     * it back, and register must answer with the "201@#" status prefix.
     */
    private void register(String phone, String password) {
        UserAuthApi.sendVerificationCode(new YZMData(phone));
        assertTrue(UserAuthApi.register(new RegisterData(phone, password, "", "张三", server.smsCode(phone))).startsWith("201@#"));
    }

    /**
     * The id must name an EditText in the given activity, or the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String field(Activity a, int id) {
        // Also works on EditText fields, because EditText extends TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // Idling the main looper runs work posted by the click before the caller asserts.
        a.findViewById(id).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    /** The latest toast's text; clears it, so that a check that shows none is caught. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // The toast must carry a custom view containing tips_msg; a plain toast would make this
        // lookup fail.
        TextView text = t.getView().findViewById(R.id.tips_msg);
        String shown = text.getText().toString();
        // If no new toast is shown, getLatestToast returns this same object, so the next call
        // yields "" instead of the old message.
        text.setText("");
        return shown;
    }

    /** Waits for an alert other than the given one (and than the progress dialog) and returns its message. */
    private static String alert(AlertDialog before) {
        AlertDialog alert = AppRunner.alert(before);
        // Fails the test when no new alert appears.
        assertNotNull(alert);
        return shadowOf(alert).getMessage().toString();
    }

    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String startedClass(Activity a) {
        Intent next = started(a);
        // Returns null when the activity started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Types the form's fields (phone, password, confirmation, code; real name when the form has one), then submits. */
    private static void submit(Activity a, String phone, String password, String confirm, String name, String code) {
        type(a, R.id.ed_reg_username, phone);
        type(a, R.id.ed_reg_password, password);
        type(a, R.id.ed_reg_second_password, confirm);
        // Reset tests pass null here to skip the real-name field.
        if (name != null) type(a, R.id.ed_reg_realname, name);
        type(a, R.id.ed_yzm, code);
        click(a, R.id.btn_Reg_button);
    }

    /** Asks for a code and checks the button's 60 s countdown. */
    private static void requestCode(Activity a, String phone) {
        type(a, R.id.ed_reg_username, phone);
        click(a, R.id.btnhq);
        Button button = a.findViewById(R.id.btnhq);
        // The code request answers asynchronously, so this polls for up to 10000 ms until the
        // button disables.
        assertTrue(AppRunner.idleUntil(() -> !button.isEnabled(), 10000));
        assertEquals("验证码已发送至" + phone + "请注意查收", toast());
        // Either 59 or 60 is accepted, since one tick may already have passed.
        assertTrue(button.getText().toString().matches("(59|60)秒"));
        // idleFor advances Robolectric's clock, so 30 s later the countdown reads 29 or 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.getText().toString().matches("(29|30)秒"));
        assertFalse(button.isEnabled());
        // Another 31 s makes 61 s in all, past the 60 s countdown, so the button re-enables with
        // its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    // ---------------------------------------------------------------- login

    @Test
    public void loginKeepsTheSessionAndGoesToLaunch() throws Exception {
        // The account exists before the screen opens, so only the login path is exercised.
        register("13900001120", "abc123");
        grant();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.Login_UserName, "13900001120");
        type(login, R.id.Login_Password, "abc123");
        click(login, R.id.login_submit);

        // Waits up to 10000 ms for the activity started after the server's reply.
        Intent next = AppRunner.nextStarted(10000);
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("登录成功", toast());
        UserPrefs session = new UserPrefs(login);
        assertEquals("13900001120", session.getLoginId());
        assertEquals("abc123", session.getPassword());
        assertEquals(DEVICE, session.getDeviceId());
        assertTrue(session.isLoggedIn() && session.isAutoLogin());
        // The stored login time uses the pattern yyyy-MM-dd HH:mm:ss and must lie within the last
        // minute.
        long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(session.getLoginTime()).getTime();
        assertTrue(age >= 0 && age < 60000);
        // The saved token must be accepted by the server, which answers fetchVersion with the
        // "200@#" prefix.
        assertTrue(ServerRequest.fetchVersion(session.getToken()).startsWith("200@#"));
    }

    @Test
    public void loginChecksItsFieldsPermissionsAndShowsTheServersMessage() throws Exception {
        register("13900001121", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.Login_UserName, "13900001121");
        type(login, R.id.Login_Password, "abc123");
        click(login, R.id.login_submit);   // no permissions yet: they are asked for, nothing is sent
        // The first permission requested is READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(login).getAction());
        // Nothing is started within 500 ms, so no login request went through.
        assertNull(AppRunner.nextStarted(500));

        grant();
        ConnectivityManager net = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the app refuses before validating fields.
        shadowOf(net).setActiveNetworkInfo(null);
        click(login, R.id.login_submit);
        assertEquals("网络不可用，请检查网络设置", toast());
        // The original network is restored so the later submits reach their field checks and the
        // server.
        shadowOf(net).setActiveNetworkInfo(online);

        // Ten digits fail the phone check.
        type(login, R.id.Login_UserName, "1390000112");
        click(login, R.id.login_submit);
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.Login_UserName, "13900001121");
        type(login, R.id.Login_Password, "");
        click(login, R.id.login_submit);
        assertEquals("请输入密码", toast());

        // A wrong password passes local checks and is rejected by the server, whose message
        // appears in an alert.
        type(login, R.id.Login_Password, "abc124");
        click(login, R.id.login_submit);
        assertEquals("用户名或密码不正确", alert(null));
        assertNull(started(login));
        // The session token stays empty after a failed login.
        assertEquals("", new UserPrefs(login).getToken());
    }

    @Test
    public void loginClearsItsFieldsAndLinksToRegisterAndReset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.Login_UserName, "13900001122");
        type(login, R.id.Login_Password, "abc123");
        // The username clear icon empties only the username field.
        click(login, R.id.imageView_Username);
        assertEquals("", field(login, R.id.Login_UserName));
        assertEquals("abc123", field(login, R.id.Login_Password));
        click(login, R.id.imageView_Password);
        assertEquals("", field(login, R.id.Login_Password));

        click(login, R.id.registBtn0);
        assertEquals(RegisterActivity.class.getName(), startedClass(login));
        click(login, R.id.repswBtn);
        assertEquals(RePasswordActivity.class.getName(), startedClass(login));
    }

    // ---------------------------------------------------------------- register

    @Test
    public void registrationSendsTheCodeRegistersAndRemembersTheAccountForLogin() throws Exception {
        grant();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The terms dialog is shown as soon as the activity is set up.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals("使用条款说明", shadowOf(terms).getTitle().toString());
        terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling processes the dismissal before isShowing is checked.
        shadowOf(reg.getMainLooper()).idle();
        assertFalse(terms.isShowing());

        requestCode(reg, "13900001130");
        // The code is read back from the server after requestCode made the screen ask for it.
        submit(reg, "13900001130", "abc123", "abc123", "李四", server.smsCode("13900001130"));
        Intent next = AppRunner.nextStarted(10000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("注册成功", toast());
        JsonObject account = server.account("13900001130");
        assertEquals("abc123", account.get("Password").getAsString());
        assertEquals("李四", account.get("UserRealName").getAsString());
        assertEquals(DEVICE, account.get("SIMID").getAsString());

        // Starting the intent shows a login form prefilled with the new account's phone and
        // password.
        Activity login = AppRunner.start(next);
        assertEquals("13900001130", field(login, R.id.Login_UserName));
        assertEquals("abc123", field(login, R.id.Login_Password));
    }

    @Test
    public void registrationChecksItsFieldsInOrder() throws Exception {
        grant();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.service_detail);   // the terms link shows them again
        // Two dialogs: the terms shown on setup plus the one reopened by the link.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A number starting with 2 is refused before any code is requested.
        type(reg, R.id.ed_reg_username, "2390000113");
        click(reg, R.id.btnhq);
        assertEquals("请输入正确的手机号", toast());
        // Each row fixes the previous row's fault and breaks the next rule, so the toast names the
        // first check that fails; the fifth row shows that a single space counts as no name.
        String[][] cases = {
                {"1390000113", "abc123", "abc123", "李四", "123456", "请输入正确的手机号"},
                {"13900001131", "", "", "李四", "123456", "请输入密码"},
                {"13900001131", "abcdef", "abcdef", "李四", "123456", "密码须为6位以上小写字母和数字的组合"},
                {"13900001131", "abc123", "abc124", "李四", "123456", "两次输入的密码不一致"},
                {"13900001131", "abc123", "abc123", " ", "123456", "请输入真实姓名"},
                {"13900001131", "abc123", "abc123", "李四", "", "请输入验证码"},
        };
        for (String[] c : cases) {
            submit(reg, c[0], c[1], c[2], c[3], c[4]);
            assertEquals(c[5], toast());
        }
        assertNull(AppRunner.nextStarted(500));
        // No account was created for the number used by every case.
        assertNull(server.account("13900001131"));
    }

    @Test
    public void registrationShowsTheServersMessageForAWrongCodeOrAKnownPhone() throws Exception {
        grant();
        register("13900001132", "abc123");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        type(reg, R.id.ed_reg_username, "13900001132");
        click(reg, R.id.btnhq);
        // A code request for an already registered phone gets the server's message in an alert
        // shown over the terms dialog.
        assertEquals("该手机号已注册", alert(terms));
        // The button stays enabled because no countdown started.
        assertTrue(((Button) reg.findViewById(R.id.btnhq)).isEnabled());

        // Kept so the next alert() waits for a newer alert rather than returning this one.
        AlertDialog known = ShadowAlertDialog.getLatestAlertDialog();
        UserAuthApi.sendVerificationCode(new YZMData("13900001133"));
        String code = server.smsCode("13900001133");
        // Picks a code that surely differs from the issued one: 000001 when the server issued
        // 000000, otherwise 000000.
        submit(reg, "13900001133", "abc123", "abc123", "李四", code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码不正确", alert(known));
        assertNull(started(reg));
        assertNull(server.account("13900001133"));
    }

    // ---------------------------------------------------------------- reset password

    @Test
    public void passwordResetGoesToLoginWhereTheNewPasswordWorks() throws Exception {
        grant();
        register("13900001140", "abc123");
        RePasswordActivity reset = Robolectric.buildActivity(RePasswordActivity.class).setup().get();
        requestCode(reset, "13900001140");
        // null skips the real-name field, which the reset form fills without.
        submit(reset, "13900001140", "xyz789", "xyz789", null, server.smsCode("13900001140"));
        Intent next = AppRunner.nextStarted(10000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("密码修改成功", toast());

        Activity login = AppRunner.start(next);
        assertEquals("13900001140", field(login, R.id.Login_UserName));
        assertEquals("xyz789", field(login, R.id.Login_Password));
        click(login, R.id.login_submit);
        next = AppRunner.nextStarted(10000);
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The old password no longer logs in once the reset has succeeded.
        assertFalse(UserAuthApi.login(new LoginUserData("13900001140", "abc123")).startsWith("200@#"));
    }

    @Test
    public void passwordResetChecksItsFieldsAndShowsTheServersMessage() throws Exception {
        grant();
        register("13900001141", "abc123");
        RePasswordActivity reset = Robolectric.buildActivity(RePasswordActivity.class).setup().get();
        // Unlike registration, an empty phone gets its own message, and "abc12", only five
        // characters, fails the password rule.
        String[][] cases = {
                {"", "abc123", "abc123", "123456", "请输入手机号"},
                {"1390000114", "abc123", "abc123", "123456", "请输入正确的手机号"},
                {"13900001141", "", "", "123456", "请输入密码"},
                {"13900001141", "abc12", "abc12", "123456", "密码须为6位以上小写字母和数字的组合"},
                {"13900001141", "abc123", "abc1234", "123456", "两次输入的密码不一致"},
                {"13900001141", "abc123", "abc123", "", "请输入验证码"},
        };
        for (String[] c : cases) {
            submit(reset, c[0], c[1], c[2], null, c[3]);
            assertEquals(c[4], toast());
        }
        assertNull(AppRunner.nextStarted(500));

        type(reset, R.id.ed_reg_username, "13900001142");
        click(reset, R.id.btnhq);
        // An unregistered phone gets the server's refusal when it asks for a code.
        assertEquals("该手机号尚未注册", alert(null));
        AlertDialog unknown = ShadowAlertDialog.getLatestAlertDialog();
        UserAuthApi.sendResetCode(new YZMData("13900001141"));
        String code = server.smsCode("13900001141");
        // Same code trick as in registration: a code guaranteed different from the one the server
        // issued.
        submit(reset, "13900001141", "xyz789", "xyz789", null, code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码不正确", alert(unknown));
        assertNull(started(reset));
        // The stored password is still the original after the failed reset.
        assertEquals("abc123", server.account("13900001141").get("Password").getAsString());
    }
}
