/*
 * Test helpers that run the app's screens under Robolectric against a local BackendServer reached
 * through the JVM http proxy. server() must come first: it starts the one shared server, sets the
 * proxy and clears FileProvider's cached roots; signIn builds on it to leave a logged-in session
 * in UserPrefs. idleUntil polls a condition while running the main looper, settle also waits until
 * no thread runs the screen's code, and alert, nextStarted and follow wait for dialogs and started
 * activities. texts and savePng read back what a screen shows.
 */
package com.evrebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.common.LoadingDialog;
import app.common.UserPrefs;

import com.evrebex.model.user.LoginStatusData;
import com.evrebex.model.user.LoginUserData;
import com.evrebex.model.user.RegisterData;
import com.evrebex.model.user.YZMData;
import com.evrebex.net.user.UserAuthApi;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric as the system would, against the backend stand-in reached through the http proxy. */
public class AppRunner {
    /**
     * Started once and reused by every later call in the same JVM.
     */
    private static BackendServer server;

    /**
     * Starts the backend stand-in once and points the JVM's http proxy at it. Also drops the storage roots that
     * FileProvider keeps from an earlier test, as Robolectric gives each test a storage folder of its own.
     */
    public static synchronized BackendServer server() throws IOException {
        // Started with 0; the proxy then uses whatever port the server reports.
        if (server == null) server = BackendServer.start(0);
        // Set on every call, not only the first, so they are back in place even if something
        // changed them since.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            // sCache is a private static of FileProvider read by reflection; if it cannot be found
            // every call fails with IllegalStateException.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * Registers the phone on the stand-in through the app's own calls (code, registration, login) and keeps the session
     * as LoginActivity does, so that a test can start behind the login. Returns the session's token.
     */
    public static String signIn(String phone, String password) throws IOException {
        BackendServer backend = server();
        // The order matters: the code must be requested before backend.smsCode can report it, and
        // registration before login. Registration's own answer is not checked; a failed one shows
        // up as a login without status 200.
        UserAuthApi.sendVerificationCode(new YZMData(phone));
        UserAuthApi.register(new RegisterData(phone, password, "", "测试用户", backend.smsCode(phone)));
        // login answers status and body joined by "@#": status 200 leaves the token JSON in
        // login[1], any other status leaves the message, which is thrown as an IOException.
        String[] login = UserAuthApi.login(new LoginUserData(phone, password)).split("@#");
        if (!"200".equals(login[0])) throw new IOException(login[1]);
        UserPrefs session = new UserPrefs(RuntimeEnvironment.getApplication());
        session.setLoginId(phone);
        session.setPassword(password);
        session.setToken(new Gson().fromJson(login[1], LoginStatusData.class).getAccess_token());
        session.setDeviceId("860000000000001");
        session.setLoggedIn(true);
        session.setAutoLogin(true);
        session.setLoginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return session.getToken();
    }

    /** Runs the main looper and lets worker threads go on until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // A condition that already holds returns after one idle; the deadline is tested only after
        // the check, so one last check still runs once time is up. With 10000 ms and 50 ms sleeps
        // the loop runs about 200 rounds.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /**
     * Runs the main looper until the condition holds and no worker thread of the screen is still running: the app's
     * requests share HttpUtil's status, so one still under way can take another's.
     */
    public static boolean settle(Class<?> screen, BooleanSupplier condition) {
        // The condition is tested first, so the thread scan only runs once it holds.
        boolean done = idleUntil(() -> {
            if (!condition.getAsBoolean()) return false;
            // A thread counts as the screen's while any frame's class name starts with the
            // screen's class name, which also covers inner and anonymous classes such as
            // HomeFragment$1.
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack) if (frame.getClassName().startsWith(screen.getName())) return false;
            return true;
        }, 10000);
        // One more idle after the wait runs what those threads posted to the main looper as they
        // ended.
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /** The app's latest alert once one other than the given one shows (the progress dialog is none), or null. */
    public static AlertDialog alert(AlertDialog before) {
        // before is compared by identity, so passing the last alert waits for a newer one and
        // passing null takes any; a LoadingDialog as the latest alert keeps the wait going.
        return idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000) ? ShadowAlertDialog.getLatestAlertDialog() : null;
    }

    /** The next activity the app started, or null when it starts none within the time. */
    public static Intent nextStarted(long millis) {
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled; getNextStartedActivity
        // takes each intent off the queue, so each is returned only once.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Starts the activity of the intent through its whole start-up, as the system would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the name in the intent's component, so the intent must name an
        // Activity class explicitly; setup() then drives it through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Follows the screens the app starts from the given one until it starts no other within the time. */
    public static Activity follow(Activity activity, long millis) throws ClassNotFoundException {
        // Each started screen replaces the previous one: with A starting B and B starting nothing,
        // it returns B after waiting millis once more.
        for (Intent next = nextStarted(millis); next != null; next = nextStarted(millis)) {
            activity = start(next);
        }
        return activity;
    }

    /** The texts the screen shows, in view order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only the view's own visibility is checked, so a visible text view inside a hidden parent
        // is still listed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
    public static void savePng(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, so 480 by 800 is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480, height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        // Measuring and laying out at that exact size before drawing makes the picture fill the
        // bitmap even when nothing laid the window out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
