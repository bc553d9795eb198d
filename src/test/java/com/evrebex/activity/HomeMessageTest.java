/*
 * Tests of the main screen's home and message tabs against the local BackendServer. Each test
 * signs in its own phone number so that its records and messages start empty, posts data through
 * the same upload calls the app's forms use, then opens FragmentMainActivity on a tab and checks
 * the rows, alerts and started screens. The helpers wait through AppRunner.settle until both
 * fragments' worker threads have ended, because a request still running can share HttpUtil's
 * status with the next one.
 */
package com.evrebex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.common.UserPrefs;

import com.evrebex.AppRunner;
import com.evrebex.activity.message.MessageFragment;
import com.evrebex.activity.home.HomeFragment;
import com.evrebex.R;
import com.evrebex.activity.common.AdActivity;
import com.evrebex.activity.xnjc.XNJCTypeActivity;
import com.evrebex.activity.xnjc.XNJC_RequirePayActivity;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.message.NoDispMsgData;
import com.evrebex.model.user.TXData;
import com.evrebex.model.utils.DataAdd;
import com.evrebex.model.utils.KeyValue;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.net.user.UserDataApi;
import com.evrebex.upload.DataUploader;
import com.evrebex.upload.RecordQuery;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home tab (HomeFragment: the user's records) and the messages tab (MessageFragment: the user's messages), on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeMessageTest {
    /**
     * Set by signIn and read by record, answer and the checks, so every test calls signIn first.
     */
    private BackendServer backend;
    private String token, brand;

    /**
     * Signs in with password abc123 and adds one brand and model to the server; the value addModel
     * returns is kept in brand for record().
     */
    private UserPrefs signIn(String phone) throws Exception {
        backend = AppRunner.server();
        token = AppRunner.signIn(phone, "abc123");
        brand = backend.addModel("三一", "SY75C", "7.5");
        UserPrefs session = new UserPrefs(RuntimeEnvironment.getApplication());
        session.setBanner(true);   // ads off unless a test turns them on
        return session;
    }

    /** A new record posted as the valuation form does; returns its DetectTID. */
    private String record(String serial, String hours, String estimated) {
        XNJCMBData d = new XNJCMBData();
        d.setJQXLH(serial);
        d.setEqTypeNew("1");
        d.setBrandNew(brand);
        d.setModelNew("SY75C");
        d.setFTime("2015");
        d.setWHoursNew(hours);
        d.setPHeight("7.5");
        d.setEstimated(estimated);
        d.setCID(ApiConfig.deptCode);
        d.setLocation("");
        // The reply is status and body joined by "@#"; the assertion shows the body as its message
        // when the status is not 201.
        String[] res = RecordQuery.submitXnjcmb(d, token).split("@#");
        assertEquals(res[1], "201", res[0]);
        // The DetectTID in the reply body identifies the record in the later server checks and
        // intents.
        return JsonParser.parseString(res[1]).getAsJsonObject().get("DetectTID").getAsString();
    }

    /** One team's answers posted as the inspection items screen does. */
    private void answer(String tid, String team) {
        // A single answer, field C1 set to N, is posted for the given team, and the upload must be
        // accepted with 201.
        KeyValue kv = new KeyValue();
        kv.setField("C1");
        kv.setValue("N");
        DataAdd a = new DataAdd();
        a.setDetectTID(tid);
        a.setClassID("1");
        a.setTeam(team);
        a.setCID(ApiConfig.deptCode);
        a.setKeyandvalue(Collections.singletonList(kv));
        String res = DataUploader.uploadDataAdd(a, token);
        assertTrue(res, res.startsWith("201@#"));
    }

    private String finished(String serial, String hours) {
        // With both teams 10 and 20 answered the row shows 待支付; with only team 10 it shows 待上车项检测,
        // as the status test checks.
        String tid = record(serial, hours, "N");
        answer(tid, "10");
        answer(tid, "20");
        return tid;
    }

    private static AppCompatActivity open(int tab) throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), FragmentMainActivity.class.getName());
        // Tab 0 sends no CurrIndex extra, so the home tab comes from the activity's default; any
        // other tab is passed as CurrIndex.
        if (tab != 0) intent.putExtra("CurrIndex", tab);
        return (AppCompatActivity) AppRunner.start(intent);
    }

    /** The list's row views once it holds this many rows. */
    private static List<View> rows(AppCompatActivity main, int count) {
        ListView list = (ListView) main.findViewById(R.id.lv);
        // Waits first for the row count with no MessageFragment thread running, then for
        // HomeFragment's threads to end, so no request is left to take the status of a later one.
        assertTrue("rows: " + count, AppRunner.settle(MessageFragment.class, () -> list.getAdapter() != null && list.getAdapter().getCount() == count)
                && AppRunner.settle(HomeFragment.class, () -> true));
        List<View> rows = laidOut(list);
        // Every row of the adapter must also have been laid out as a view, which the tall layout
        // in laidOut ensures.
        assertEquals(count, rows.size());
        return rows;
    }

    /** The list's rows, laid out as on a tall screen. */
    private static List<View> laidOut(ListView list) {
        // An exact 4000 px height makes the ListView create a view for every row, since it only
        // creates views for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The text of the first row's view, or "" while the list shows none. */
    private static String first(AppCompatActivity main, int id) {
        List<View> rows = laidOut((ListView) main.findViewById(R.id.lv));
        return rows.isEmpty() ? "" : text(rows.get(0), id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        // Returns the first object whose key equals value.
        for (int i = 0; i < list.size(); i++) if (value.equals(list.get(i).getAsJsonObject().get(key).getAsString())) return list.get(i).getAsJsonObject();
        return null;
    }

    private static Intent tap(View row, Class<?> expected) {
        // The tap goes to the row's R.id.ll view, and the screen it starts must appear within 5
        // seconds.
        row.findViewById(R.id.ll).performClick();
        Intent next = AppRunner.nextStarted(5000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeListsTheUsersRecordsDeletesOneOnTheServerAndOpensTheMenuOnTap() throws Exception {
        String phone = "13900005211";
        signIn(phone);
        String first = record("SN-A", "1200", "N");
        String second = record("SN-B", "800", "N");
        AppCompatActivity main = open(0);
        // SN-A is posted before SN-B and rows come newest first, so SN-B is row 0.
        List<View> rows = rows(main, 2);
        assertEquals("SN-B", text(rows.get(0), R.id.jqxlh_tv));
        // The six texts of row 0, joined with spaces, must match what record() posted: type 1
        // shown as 挖掘机, hours 800, year 2015 and the status of a record with no answers.
        assertEquals("挖掘机 三一 SY75C 800 2015 待机查项检测", text(rows.get(0), R.id.sblx_tv) + " " + text(rows.get(0), R.id.pp_tv) + " "
                + text(rows.get(0), R.id.xh_tv) + " " + text(rows.get(0), R.id.gzxs_tv) + " " + text(rows.get(0), R.id.ccsj_tv)
                + " " + text(rows.get(0), R.id.status_tv));
        assertEquals("SN-A", text(rows.get(1), R.id.jqxlh_tv));

        record("SN-C", "10", "N");   // entered meanwhile: only a reload from the server shows it
        rows.get(0).findViewById(R.id.btnDelete).performClick();
        // The delete is checked on the server: the record stays there, with Display set to N.
        assertTrue(AppRunner.idleUntil(() -> "N".equals(find(backend.records(phone), "DetectTID", second).get("Display").getAsString()), 10000));
        // The list then reloads from the server, so the newer SN-C comes first and the deleted
        // SN-B is gone, leaving SN-C and SN-A.
        assertTrue(AppRunner.idleUntil(() -> "SN-C".equals(first(main, R.id.jqxlh_tv)), 10000));
        rows = rows(main, 2);
        assertEquals("SN-C", text(rows.get(0), R.id.jqxlh_tv));
        assertEquals("SN-A", text(rows.get(1), R.id.jqxlh_tv));

        // A record with no answers opens XNJCTypeActivity with the record, the deptCode as CID and
        // ClassId 1.
        Intent menu = tap(rows.get(1), XNJCTypeActivity.class);
        assertEquals(first, ((XNJCMBData) menu.getSerializableExtra("XNJCMBData")).getDetectTID());
        assertEquals(ApiConfig.deptCode, menu.getStringExtra("CID"));
        assertEquals("1", menu.getStringExtra("ClassId"));
    }

    @Test
    public void statusPriceAndHoursTextsFollowTheRecordAndATapOpensMenuOrPay() throws Exception {
        String phone = "13900005212";
        signIn(phone);
        // Hours of -1 here and empty hours on T20 both show 不详 in the row; Estimated Y on T10
        // shows the yg view.
        record("T10", "-1", "Y");
        answer(record("T20", "", "N"), "10");
        finished("UNPAID", "3000");
        String paid = finished("PAID", "3000");
        // After markPaid the PAID row shows 已支付 and its price view shows the server's ListPrice
        // followed by 万.
        backend.markPaid(paid);
        AppCompatActivity main = open(0);
        List<View> rows = rows(main, 4);   // newest first: PAID, UNPAID, T20, T10

        View t10 = rows.get(3), t20 = rows.get(2), unpaid = rows.get(1), paidRow = rows.get(0);
        assertEquals("T10 待机查项检测 不详", text(t10, R.id.jqxlh_tv) + " " + text(t10, R.id.status_tv) + " " + text(t10, R.id.gzxs_tv));
        assertTrue(shows(t10, R.id.yg));
        assertEquals("T20 待上车项检测 不详", text(t20, R.id.jqxlh_tv) + " " + text(t20, R.id.status_tv) + " " + text(t20, R.id.gzxs_tv));
        // T20 has only team 10 answered, so it shows 待上车项检测 with neither yg nor lljg.
        assertTrue(!shows(t20, R.id.yg) && !shows(t20, R.id.lljg));
        assertEquals("UNPAID 待支付 3000", text(unpaid, R.id.jqxlh_tv) + " " + text(unpaid, R.id.status_tv) + " " + text(unpaid, R.id.gzxs_tv));
        assertTrue(!shows(unpaid, R.id.lljg));
        String price = find(backend.records(phone), "DetectTID", paid).get("ListPrice").getAsString();
        assertEquals("PAID 已支付 " + price + "万", text(paidRow, R.id.jqxlh_tv) + " " + text(paidRow, R.id.status_tv) + " " + text(paidRow, R.id.jg_tv));
        assertTrue(shows(paidRow, R.id.lljg));

        // An unpaid finished record opens the pay screen; a paid one opens XNJCTypeActivity with
        // its DetectTID.
        tap(unpaid, XNJC_RequirePayActivity.class);
        assertEquals(paid, ((XNJCMBData) tap(paidRow, XNJCTypeActivity.class).getSerializableExtra("XNJCMBData")).getDetectTID());
    }

    @Test
    public void adOpensAboutTwoSecondsAfterOpeningUnlessAdsAreOff() throws Exception {
        UserPrefs session = signIn("13900005213");
        // Banner false is what turns the ad on for the home tab.
        session.setBanner(false);
        long opened = System.currentTimeMillis();
        AppCompatActivity main = open(0);
        Intent ad = AppRunner.nextStarted(10000);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // The ad must start no sooner than 2000 ms after the screen was opened.
        assertTrue(System.currentTimeMillis() - opened >= 2000);
        assertTrue(AppRunner.idleUntil(() -> main.findViewById(R.id.msg).getVisibility() == View.VISIBLE, 10000));   // no records

        session.setBanner(true);
        open(0);
        // With ads off, nothing starts within 4 seconds.
        assertNull(AppRunner.nextStarted(4000));
    }

    @Test
    public void messagesListTheUsersMessagesAndDeleteHidesOneOnTheServer() throws Exception {
        String phone = "13900005214";
        signIn(phone);
        finished("M1", "100");
        // finished() makes the server log a message for the phone; its Direction and JPTime are
        // what the row must show.
        JsonObject logged = backend.messages(phone).get(0).getAsJsonObject();
        AppCompatActivity main = open(1);
        List<View> rows = rows(main, 1);
        assertEquals(logged.get("Direction").getAsString(), text(rows.get(0), R.id.content));
        assertTrue(text(rows.get(0), R.id.content).contains("已检测完成"));
        assertEquals(logged.get("JPTime").getAsString(), text(rows.get(0), R.id.contime));

        finished("M2", "100");   // a new message meanwhile: only a reload from the server shows it
        rows.get(0).findViewById(R.id.btnDelete).performClick();
        // The delete counts as done once the server holds one message and it is not the deleted
        // one.
        assertTrue(AppRunner.idleUntil(() -> backend.messages(phone).size() == 1
                && !logged.get("ID").equals(backend.messages(phone).get(0).getAsJsonObject().get("ID")), 10000));
        String now = backend.messages(phone).get(0).getAsJsonObject().get("Direction").getAsString();
        // The list then reloads and shows the remaining message's Direction.
        assertTrue(AppRunner.idleUntil(() -> now.equals(first(main, R.id.content)), 10000));
        assertEquals(1, rows(main, 1).size());
    }

    @Test
    public void withdrawalMessageComesFirstAGoneMessageAlertsAndAnEmptyListShowsTheHint() throws Exception {
        String phone = "13900005215";
        signIn(phone);
        // A paid record plus an accepted withdrawal of 5 gives two messages; the withdrawal one is
        // row 0 and shows the amount as 5.00元.
        backend.markPaid(finished("W1", "100"));
        TXData cash = new TXData();
        cash.setAmount("5");
        assertTrue(UserDataApi.uploadTxData(cash, token).startsWith("201@#"));
        JsonArray logged = backend.messages(phone);
        AppCompatActivity main = open(1);
        List<View> rows = rows(main, 2);
        assertTrue(text(rows.get(0), R.id.content).startsWith("已收到您的提现申请：5.00元"));

        NoDispMsgData elsewhere = new NoDispMsgData();   // deleted on another device meanwhile
        elsewhere.setID(logged.get(0).getAsJsonObject().get("ID").getAsString());
        assertTrue(DataUploader.uploadNoDispMsg(elsewhere, token).startsWith("201@#"));
        rows.get(0).findViewById(R.id.btnDelete).performClick();
        AlertDialog alert = AppRunner.alert(null);
        // Deleting the message already hidden on the server brings an alert; index 1 takes the
        // second visible text of its window, which must be 消息不存在.
        assertEquals("消息不存在", AppRunner.texts(alert.getWindow().getDecorView()).split("\n")[1]);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // After the alert closes, the list reloads from the server with only the withdrawal
        // message.
        rows = rows(main, 1);
        rows.get(0).findViewById(R.id.btnDelete).performClick();
        // Deleting the last message empties the server's list, and the tab then shows the msg view
        // over an empty adapter.
        assertTrue(AppRunner.idleUntil(() -> backend.messages(phone).size() == 0, 10000));
        assertTrue(AppRunner.idleUntil(() -> main.findViewById(R.id.msg).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, ((ListView) main.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void aRefusedSessionShowsTheServersMessageInsteadOfRecords() throws Exception {
        String phone = "13900005216";
        signIn(phone);
        // With the tokens revoked every request is refused, so the home tab must show the server's
        // refusal in an alert and never set an adapter on the list.
        backend.revokeTokens(phone);
        AppCompatActivity main = open(0);
        AlertDialog alert = AppRunner.alert(null);
        assertTrue(alert.isShowing());
        assertEquals("已拒绝为此请求授权。", AppRunner.texts(alert.getWindow().getDecorView()).split("\n")[1]);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(((ListView) main.findViewById(R.id.lv)).getAdapter());
        // The tab loads twice on opening: the other request, with the refused token, ends here and not in the next test.
        assertTrue(AppRunner.settle(HomeFragment.class, () -> true));
    }

    @Test
    public void anAlertClosedWithTheBackKeyLetsTheTabsNextAlertShow() throws Exception {
        String phone = "13900005218";
        signIn(phone);
        backend.revokeTokens(phone);
        AlertDialog alert = null;
        for (int tab = 0; tab < 2; tab++) {   // home, then messages
            ActivityController<FragmentMainActivity> main = Robolectric.buildActivity(FragmentMainActivity.class,
                    new Intent().putExtra("CurrIndex", tab)).setup();
            (alert = AppRunner.alert(alert)).cancel();   // the back key
            main.pause().stop().restart().start().resume();   // back from another screen: the tab loads again
            // After the cancel, the tab's reload must still be able to show a fresh alert.
            assertNotNull(alert = AppRunner.alert(alert));
        }
    }

    @Test
    public void theHomeTabLeftAtOnceShowsNeitherItsAnswerNorTheAd() throws Exception {
        String phone = "13900005217";
        // Ads are on here, so the last check also covers the ad the home tab would start.
        signIn(phone).setBanner(false);
        backend.revokeTokens(phone);
        open(1);   // the home tab comes first and is left at once
        AlertDialog alert = AppRunner.alert(null);
        // Waiting for HomeFragment's threads to end makes sure its answer has come back before the
        // checks: the alert must carry the message tab's refusal, and no ad may start within 3
        // seconds.
        assertTrue(AppRunner.settle(HomeFragment.class, () -> true));
        assertEquals("已拒绝为此请求授权。", AppRunner.texts(alert.getWindow().getDecorView()).split("\n")[1]);
        assertNull(AppRunner.nextStarted(3000));
    }
}
