/*
 * Checks where the launch screen leads, run under Robolectric against the stub backend. It goes to
 * the main screen or to login depending on the stored session, its login time and whether the
 * server still honours its token. When the server publishes another version, it shows an update
 * prompt that downloads and installs the package. Each test signs in through AppRunner, then
 * launch() reports the class of the next started activity, or updateAsked() waits for the prompt.
 * Tests that publish 2.0 put 1.0 back in a finally block, so the published version is restored
 * even when an assertion fails.
 */
package com.evrebex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.UserPrefs;

import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.activity.user.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch (WelcomeActivity): login age, version check and update, push alias, revoked session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * These are milliseconds. The long factor makes HOUR and every product built from it long, so
     * back-dated times such as 8 * DAY are computed in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;

    /**
     * Runs WelcomeActivity through its whole setup, then waits up to 10 s for the activity it
     * starts next. It returns that class name, or null when nothing was started in time.
     */
    private static String launch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = AppRunner.nextStarted(10000);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Launches, with another version published, and returns the update dialog that the app shows. */
    private static AlertDialog updateAsked() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Fails the test unless some alert dialog shows within 10 s; the latest one is returned so
        // the test can read its title and press its buttons.
        assertTrue(AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static UserPrefs session() {
        // Makes a new UserPrefs over the application on each call, used between launches to read
        // what the app stored and to change it.
        return new UserPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchRegistersTheDevicesAliasAndOpensTheMainScreenAfter3s() throws Exception {
        BackendServer server = AppRunner.server();
        AppRunner.signIn("13900001101", "abc123");
        // Taken before launch, so the whole launch, up to the main screen being started, must take
        // at least 3000 ms.
        long t0 = System.currentTimeMillis();
        assertEquals(FragmentMainActivity.class.getName(), launch());
        assertTrue(System.currentTimeMillis() - t0 >= 3000);

        // Expects exactly one registration for the phone, carrying the device id, the mobile and a
        // 36-character alias of lowercase hex digits and underscores that the app also kept in the
        // session.
        JsonArray regs = server.pushRegistrations("13900001101");
        assertEquals(1, regs.size());
        JsonObject reg = regs.get(0).getAsJsonObject();
        assertEquals("860000000000001", reg.get("DeviceId").getAsString());
        assertEquals("13900001101", reg.get("Mobile").getAsString());
        assertTrue(reg.get("JPushAlias").getAsString().matches("[0-9a-f_]{36}"));
        assertEquals(reg.get("JPushAlias").getAsString(), session().getJPushAlias());
    }

    @Test
    public void theNextLaunchFindsThisDevicesAliasAndKeepsIt() throws Exception {
        BackendServer server = AppRunner.server();
        AppRunner.signIn("13900001102", "abc123");
        assertEquals(FragmentMainActivity.class.getName(), launch());
        String alias = session().getJPushAlias();
        // Emptying the stored alias makes the second launch obtain it again. It must come back the
        // same, and the server must still hold a single registration, not a second one.
        session().setJPushAlias("");

        assertEquals(FragmentMainActivity.class.getName(), launch());
        assertEquals(alias, session().getJPushAlias());
        JsonArray regs = server.pushRegistrations("13900001102");
        assertEquals(1, regs.size());
        assertEquals(alias, regs.get(0).getAsJsonObject().get("JPushAlias").getAsString());
    }

    @Test
    public void loginIsAskedWithoutAutoLoginOrAfterMoreThan7Days() throws Exception {
        AppRunner.server();
        // There is no sign-in yet, so there is no auto-login and the launch goes to login.
        assertEquals(LoginActivity.class.getName(), launch());

        AppRunner.signIn("13900001103", "abc123");
        // The login time is stored as local date-time text in this pattern; eight days back goes
        // past the limit.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        session().setLoginTime(format.format(new Date(System.currentTimeMillis() - 8 * DAY)));
        assertEquals(LoginActivity.class.getName(), launch());

        // Whole days count: 7 days 23 hours is still 7 days.
        session().setLoginTime(format.format(new Date(System.currentTimeMillis() - 7 * DAY - 23 * HOUR)));
        assertEquals(FragmentMainActivity.class.getName(), launch());
    }

    @Test
    public void anotherPublishedVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        BackendServer server = AppRunner.server();
        AppRunner.signIn("13900001104", "abc123");
        server.publishVersion("2.0");
        try {
            AlertDialog ask = updateAsked();
            assertEquals("软件版本更新", shadowOf(ask).getTitle().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // When the latest dialog is no longer the prompt, the progress dialog has replaced it.
            assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != ask, 10000));
            assertTrue(!ask.isShowing());
            // The bar is taken before the install intent arrives and checked afterwards, when the
            // download should have reached at least 99.
            ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.progress);
            Intent install = AppRunner.nextStarted(10000);
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent points at the downloaded file through the app's file provider,
            // with the package-archive type and a read grant for the installer.
            assertEquals("content://com.evrebex.fileprovider/external/EvreBex/mogu.apk", install.getDataString());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertTrue(bar.getProgress() >= 99);

            File apk = new File(Environment.getExternalStorageDirectory(), "EvreBex/mogu.apk");
            assertArrayEquals(server.apkBytes(), Files.readAllBytes(apk.toPath()));
            // The update path is expected to register no push alias.
            assertTrue(server.pushRegistrations("13900001104").size() == 0);
        } finally {
            server.publishVersion("1.0");
        }
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
        BackendServer server = AppRunner.server();
        AppRunner.signIn("13900001106", "abc123");
        server.publishVersion("2.0");
        try {
            AlertDialog ask = updateAsked();
            server.publishVersion("1.0");   // the package the answer named is gone: its download fails
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != ask, 10000));
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog must close by itself once the download fails, before the failure
            // toast is read from its tips_msg view.
            assertTrue(AppRunner.idleUntil(() -> !progress.isShowing(), 10000));
            assertEquals("下载失败，请检查网络状态", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText());
        } finally {
            server.publishVersion("1.0");
        }
    }

    @Test
    public void aRevokedSessionGoesBackToLogin() throws Exception {
        BackendServer server = AppRunner.server();
        AppRunner.signIn("13900001105", "abc123");
        // With the server's tokens for the phone revoked, the stored session no longer leads to
        // the main screen.
        server.revokeTokens("13900001105");
        assertEquals(LoginActivity.class.getName(), launch());
    }
}
