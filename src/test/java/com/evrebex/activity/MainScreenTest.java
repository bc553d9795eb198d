/*
 * Exercises FragmentMainActivity's bottom navigation, its CurrIndex extra, the message badge, the
 * back-key exit dialog, and the JPush alias and stopped state. It also covers the push receiver's
 * handling of received and opened notifications. signIn stores a session with setBanner(true) so
 * the main screen opens without an ad screen, and open() starts the main activity with optional
 * extras through AppRunner.start. assertTab and shown wait for the fragment in R.id.main_container
 * before checking it, because a fragment change after a start or click is not done at once.
 * clickTab taps an item view inside the navigation's menu view.
 */
package com.evrebex.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import app.common.UserPrefs;

import cn.jpush.android.api.JPushInterface;

import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.activity.fragment.mine.MineFragment;
import com.evrebex.activity.home.HomeFragment;
import com.evrebex.activity.message.MessageFragment;
import com.evrebex.activity.wallet.WalletFragment;
import com.evrebex.activity.xnjcmb.XnjcMbAddFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (FragmentMainActivity: tabs, badge, CurrIndex, exit dialog, JPush alias and push state) and the push receiver (MyJPushReceiver). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * These are parallel arrays: index i pairs a bottom-navigation item id with the fragment class
     * that item shows, e.g. index 1 is item_msg with MessageFragment. Tests name tabs by this
     * index.
     */
    private static final int[] ITEMS = {R.id.item_home, R.id.item_msg, R.id.item_newgj, R.id.item_qianbao, R.id.item_mine};
    private static final Class<?>[] TABS = {HomeFragment.class, MessageFragment.class, XnjcMbAddFragment.class,
            WalletFragment.class, MineFragment.class};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in with ads off, so no ad screen comes in between. */
    private UserPrefs signIn(String phone) throws Exception {
        AppRunner.signIn(phone, "abc123");
        // The returned prefs let a test change further settings, such as push or the alias, before
        // opening the main screen.
        UserPrefs session = new UserPrefs(app);
        session.setBanner(true);
        return session;
    }

    private static AppCompatActivity open(Intent extras) throws Exception {
        // A null argument means no extras; a given intent is changed in place, its target set to
        // FragmentMainActivity.
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClassName(RuntimeEnvironment.getApplication(), FragmentMainActivity.class.getName());
        return (AppCompatActivity) AppRunner.start(intent);
    }

    private static Fragment shown(AppCompatActivity main) {
        // Waits up to 10 s for any fragment. The wait's result is ignored, so null comes back if
        // none appeared.
        AppRunner.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) != null, 10000);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void assertTab(AppCompatActivity main, int index) {
        // Waiting for the expected class first keeps a fragment still being replaced from failing
        // the check. The assertion message is the fragment actually shown.
        AppRunner.idleUntil(() -> TABS[index].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_container)), 10000);
        assertTrue(String.valueOf(shown(main)), TABS[index].isInstance(shown(main)));
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.bottom_navigation);
        // The selected navigation item must agree with the fragment, so a tab opened from code
        // also has to move the selection.
        assertEquals(ITEMS[index], nav.getSelectedItemId());
    }

    private static void clickTab(AppCompatActivity main, int index) {
        // The navigation's first child is its menu view, whose children are the item views in menu
        // order. Clicking one goes through the same listener as a tap.
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.bottom_navigation);
        ((BottomNavigationMenuView) nav.getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void launchReachesTheMainScreenWhichSendsTheAliasAndSwitchesAllTabs() throws Exception {
        String phone = "13900005201";
        BackendServer backend = AppRunner.server();
        signIn(phone);
        // The package's launcher intent starts the welcome screen. Its next started activity must
        // be the main screen, which is then started in turn.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppRunner.start(launch);
        Intent next = AppRunner.nextStarted(10000);
        assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
        AppCompatActivity main = (AppCompatActivity) AppRunner.start(next);

        String alias = backend.pushRegistrations(phone).get(0).getAsJsonObject().get("JPushAlias").getAsString();
        // The alias the server recorded during launch must reach JPush once the main screen runs.
        assertTrue(AppRunner.idleUntil(() -> alias.equals(JPushInterface.getAlias()), 10000));
        assertTab(main, 0);
        // The order visits every other tab and ends on home, so switching back to index 0 after
        // the others is also checked.
        for (int index : new int[]{1, 2, 3, 4, 0}) {
            clickTab(main, index);
            assertTab(main, index);
        }
    }

    @Test
    public void openedNotificationStartsTheMainScreenOnMessagesAndOthersStartNothing() throws Exception {
        signIn("13900005202");
        // The broadcast carries the package name as its category plus JPush's title, alert and
        // extra fields. A received notification must start nothing within 500 ms.
        Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "估价").putExtra(JPushInterface.EXTRA_ALERT, "检测完成")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{}");
        app.sendBroadcast(received);
        assertNull(AppRunner.nextStarted(500));

        // The same notification, opened, must start the main screen on the messages tab. The
        // new-task flag is needed because a receiver starts it outside any activity.
        app.sendBroadcast(new Intent(received).setAction(JPushInterface.ACTION_NOTIFICATION_OPENED));
        Intent next = AppRunner.nextStarted(5000);
        assertNotNull(next);
        assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTab((AppCompatActivity) AppRunner.start(next), 1);
    }

    @Test
    public void currIndexOpensItsTabAndOpeningMessagesHidesTheBadge() throws Exception {
        signIn("13900005203");
        // CurrIndex 3 opens the wallet tab directly.
        AppCompatActivity main = open(new Intent().putExtra("CurrIndex", 3));
        assertTab(main, 3);

        View badge = main.findViewById(R.id.tv_msg_count);
        assertEquals(View.GONE, badge.getVisibility());
        badge.setVisibility(View.VISIBLE);   // nothing in the app shows it yet
        // Another tab leaves the badge as it is; only the messages tab hides it.
        clickTab(main, 4);
        assertTab(main, 4);
        assertEquals(View.VISIBLE, badge.getVisibility());
        clickTab(main, 1);
        assertTab(main, 1);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void backKeyAsksBeforeExitingAndCancelKeepsTheScreen() throws Exception {
        signIn("13900005204");
        AppCompatActivity main = open(null);
        shown(main);
        // A back key down on the main screen shows the exit confirmation instead of finishing the
        // activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains("确认退出应用吗"));
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // the positive one ends the JVM
        assertTrue(AppRunner.idleUntil(() -> !dialog.isShowing(), 5000));
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushFollowsTheSettingAndNoAliasIsSentWhenTheSessionHasNone() throws Exception {
        UserPrefs session = signIn("13900005205");
        // With messages switched off, opening the main screen stops JPush, sets no alias and shows
        // the toast for a missing alias, since this session has none stored.
        session.setMsgEnabled(false);
        open(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JPushInterface.isPushStopped(app));
        assertNull(JPushInterface.getAlias());
        assertEquals("别名不存在\n", AppRunner.texts(ShadowToast.getLatestToast().getView()));

        session.setMsgEnabled(true);
        // With messages on and an alias stored in the session, that alias reaches JPush and push
        // runs again.
        session.setJPushAlias("alias_5205");
        open(null);
        assertTrue(AppRunner.idleUntil(() -> "alias_5205".equals(JPushInterface.getAlias()), 10000));
        assertFalse(JPushInterface.isPushStopped(app));
    }
}
