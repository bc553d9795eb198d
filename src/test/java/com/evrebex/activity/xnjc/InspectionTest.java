/*
 * Tests the inspection checklist screen (JCItemActivity) and the detection menu (XNJCTypeActivity)
 * against the stub backend. newRecord creates records through the app's own submit call.
 * Checklists are filled by walking the views under ll0: each radio button is matched to its item
 * header, and fault check boxes are toggled by their text. The tests check the validation toasts,
 * the answers stored on the server, the hand-off from team 10 to team 20 and then to the pay
 * screen, and the help pages. The menu tests check that its entries follow the record's status,
 * team and paid flag. Every screen receives a Gson copy of the record, so changes a screen makes
 * never reach the test's own object.
 */
package com.evrebex.activity.xnjc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.activity.pdf.PDFViewActivity;
import com.evrebex.activity.webview.WebViewActivity;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.upload.RecordQuery;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

import static com.evrebex.AppRunner.idleUntil;
import static com.evrebex.AppRunner.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inspection checklists of the two teams and the detection menu. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

    @Test
    public void bothTeamsChecklistsGoToThePayScreenWithTheFee() throws Exception {
        BackendServer server = AppRunner.server();
        XNJCMBData record = newRecord("13900032001", "20");
        Activity items = AppRunner.start(itemsIntent(record, "10"));
        // The header fields echo the brand, model and tonnage the record was created with.
        assertEquals("机查项", text(items, R.id.title_text));
        assertEquals("徐工T32", text(items, R.id.pp_tv));
        assertEquals("XE200", text(items, R.id.xh_tv));
        assertEquals("20", text(items, R.id.dw_tv));
        String shown = AppRunner.texts(items.findViewById(R.id.ll0));
        for (String header : new String[]{"发动机", "液压系统", "动臂及斗杆", "履带及行走", "漏油", "驱动轮齿磨损"})
            assertTrue(shown, shown.contains(header));
        // There are four items with two choices each, giving eight radio buttons, and twelve fault
        // boxes spread over the items.
        assertEquals(8, views(items, RadioButton.class).size());
        assertEquals(12, views(items, CheckBox.class).size());

        answerAll(items, "正常");
        // Only the second item (液压系统) is switched to 故障, and exactly one of its fault boxes is
        // ticked.
        answer(items, "液压系统", "故障");
        tick(items, "油管渗漏");
        items.findViewById(R.id.btn_tj).performClick();
        Intent next = nextStarted(10000);
        assertEquals(JCItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20", next.getStringExtra("Team"));
        Map<String, String> answers = server.answers(record.getDetectTID());
        assertEquals(16, answers.size());   // 4 answers and every fault box, ticked or not
        // A ticked box is stored as Y and an unticked one as N, under item codes such as JC02_1
        // and JC02_2 that follow the item code JC02.
        assertEquals("正常 故障 Y N", answers.get("JC01") + " " + answers.get("JC02") + " " + answers.get("JC02_1") + " " + answers.get("JC02_2"));

        Activity second = AppRunner.start(next);
        assertEquals("上车项", text(second, R.id.title_text));
        assertTrue(AppRunner.texts(second.findViewById(R.id.ll0)).contains("启动性能"));
        assertFalse(AppRunner.texts(second.findViewById(R.id.ll0)).contains("发动机"));
        answerAll(second, "正常");
        second.findViewById(R.id.btn_tj).performClick();
        Intent pay = nextStarted(10000);
        assertEquals(XNJC_RequirePayActivity.class.getName(), pay.getComponent().getClassName());
        // The second team's submit marks the record 检测完成 on the server before the pay screen
        // opens.
        assertEquals("检测完成", server.records("13900032001").get(0).getAsJsonObject().get("DStatus").getAsString());
        // The pay screen shows the fee the server set for this record.
        assertEquals("50.00", text(AppRunner.start(pay), R.id.zfjr));
    }

    @Test
    public void answerRulesHelpPagesAndARefusedTeam() throws Exception {
        XNJCMBData record = newRecord("13900032002", "8");
        Activity items = AppRunner.start(itemsIntent(record, "10"));
        View submit = items.findViewById(R.id.btn_tj);
        // With nothing chosen, the first failing rule is the first item's missing answer.
        submit.performClick();
        assertEquals("发动机必须选一项", toast());
        answerAll(items, "正常");
        // A fault box ticked under an item answered 正常 is refused.
        tick(items, "冒黑烟");
        submit.performClick();
        assertEquals("发动机选择了非故障项，那么故障项就不应选择", toast());
        answer(items, "发动机", "故障");
        // tick toggles, so clicking the same box again unticks it.
        tick(items, "冒黑烟");   // untick
        answer(items, "履带及行走", "故障");
        tick(items, "支重轮漏油");
        // The engine is now 故障 with no box ticked, so the rule for that item fails, even though
        // 履带及行走 is valid.
        submit.performClick();
        assertEquals("发动机选择了故障，那么故障项至少选一项", toast());

        // Help buttons come in layout order, one for each item, so index 1 belongs to the second
        // item, 液压系统.
        List<ImageButton> help = views(items, ImageButton.class);
        assertEquals(4, help.size());
        help.get(1).performClick();
        Intent page = nextStarted(5000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("液压系统", page.getStringExtra("MSG"));
        WebView web = AppRunner.start(page).findViewById(R.id.webview);
        assertEquals("file:///android_asset/jc02.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset throws if jc02.html is not packaged, so this checks that the page the
        // screen loads really exists.
        RuntimeEnvironment.getApplication().getAssets().open("jc02.html").close();

        // the same team sent from a second screen after the first one went through is refused
        Activity stale = AppRunner.start(itemsIntent(record, "10"));
        tick(items, "漏油");
        submit.performClick();
        // Once 漏油 is ticked as well, the first screen's submit goes through and moves on to team
        // 20.
        assertEquals("20", nextStarted(10000).getStringExtra("Team"));
        answerAll(stale, "正常");
        stale.findViewById(R.id.btn_tj).performClick();
        String alert = shadowOf(AppRunner.alert(null)).getMessage().toString();
        // The alert carries both the HTTP status and the server's text refusing a team that is
        // already done.
        assertTrue(alert, alert.contains("400") && alert.contains("该组已检测完成或不是当前待检测组"));
        assertTrue(stale.findViewById(R.id.btn_tj).isEnabled());
        // After the refusal the stale screen stays open with submit enabled, so the user can still
        // act on it.
        assertFalse(stale.isFinishing());
    }

    @Test
    public void detectionMenuOpensTheChecklistOfTheRecordsTeam() throws Exception {
        XNJCMBData record = newRecord("13900032003", "12");
        Activity menu = AppRunner.start(menuIntent(record));
        // A fresh record waiting for team 10 shows the team-10 checklist entry and the photo
        // entry.
        assertEquals("[机查项检测, 检测照片]", entries(menu).toString());
        tap(menu, 0);
        Intent items = nextStarted(5000);
        assertEquals(JCItemActivity.class.getName(), items.getComponent().getClassName());
        assertEquals("10", items.getStringExtra("Team"));
        assertEquals(record.getDetectTID(), ((XNJCMBData) items.getSerializableExtra("XNJCMBData")).getDetectTID());
        // The menu closes itself once it has opened the checklist.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void detectionMenuEntriesFollowStatusTeamAndPaid() throws Exception {
        AppRunner.server();
        AppRunner.signIn("13900032004", "abc123");
        XNJCMBData record = new XNJCMBData();
        record.setDetectTID("T32");
        // The record is built locally and never submitted, since the menu only reads its fields.
        record.setDStatus("待第20组检测");
        record.setTeam("20");
        Activity menu = AppRunner.start(menuIntent(record));
        // A status waiting for team 20 turns the first entry into the team-20 checklist.
        assertEquals("[上车项检测, 检测照片]", entries(menu).toString());
        tap(menu, 0);
        assertEquals("20", nextStarted(5000).getStringExtra("Team"));

        record.setDStatus("检测完成");
        record.setTeam("");
        record.setPaid("N");
        menu = AppRunner.start(menuIntent(record));
        // A finished but unpaid record offers only the photo entry, and that entry opens the
        // camera screen.
        assertEquals("[检测照片]", entries(menu).toString());
        tap(menu, 0);
        assertEquals(JCZP_CameraActivity.class.getName(), nextStarted(5000).getComponent().getClassName());

        record.setPaid("Y");
        menu = AppRunner.start(menuIntent(record));
        // Paying adds the report entry after the photo entry.
        assertEquals("[检测照片, 魔估报告]", entries(menu).toString());
        tap(menu, 1);
        assertEquals(PDFViewActivity.class.getName(), nextStarted(5000).getComponent().getClassName());

        record.setDStatus("");
        // An empty status leaves the menu with no entries at all.
        assertEquals("[]", entries(AppRunner.start(menuIntent(record))).toString());
    }

    // ------------------------------------------------------------------ helpers

    /** A record entered through the app's own submit, as the new-valuation tab sends it. */
    private static XNJCMBData newRecord(String phone, String tons) throws Exception {
        BackendServer server = AppRunner.server();
        String token = AppRunner.signIn(phone, "abc123");
        XNJCMBData data = new XNJCMBData();
        data.setJQXLH("SN" + phone);
        data.setEqTypeNew("1");
        data.setBrandNew(server.addModel("徐工T32", "XE200", tons));
        data.setModelNew("XE200");
        data.setPHeight(tons);
        data.setFTime("2016");
        data.setWHoursNew("3000");
        data.setEstimated("N");
        // The reply has the form "status@#body", and the body holds the DetectTID and the team the
        // server assigned.
        String[] reply = RecordQuery.submitXnjcmb(data, token).split("@#");
        assertEquals(reply[1], "201", reply[0]);
        JSONObject created = new JSONObject(reply[1]);
        data.setDetectTID(created.getString("DetectTID"));
        data.setTeam(created.getString("Team"));
        // These fields are filled locally in the form the screens expect. For team 10 the status
        // becomes 待第10组检测.
        data.setEqType("挖掘机");
        data.setBrand("徐工T32");
        data.setDStatus("待第" + data.getTeam() + "组检测");
        return data;
    }

    /**
     * The screen gets a copy of the record, so what it changes never reaches the test's record or
     * another screen.
     */
    private static Intent itemsIntent(XNJCMBData record, String team) {
        return new Intent(RuntimeEnvironment.getApplication(), JCItemActivity.class).putExtra("XNJCMBData", copy(record))
                .putExtra("Team", team).putExtra("CID", "0").putExtra("ClassId", "1");
    }

    private static Intent menuIntent(XNJCMBData record) {
        return new Intent(RuntimeEnvironment.getApplication(), XNJCTypeActivity.class)
                .putExtra("XNJCMBData", copy(record))
                .putExtra("CID", "0").putExtra("ClassId", "1");
    }

    /** Each screen gets its own copy, as a parcelled extra would give it. */
    private static XNJCMBData copy(XNJCMBData record) {
        // A round trip through Gson copies every field Gson serialises into a new object.
        return new Gson().fromJson(new Gson().toJson(record), XNJCMBData.class);
    }

    private static List<String> entries(Activity menu) {
        ListView list = menu.findViewById(R.id.lv);
        List<String> titles = new ArrayList<>();
        // Each row view is built from the adapter and all its texts are gathered and trimmed, so
        // the list's contents are read without scrolling.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(AppRunner.texts(list.getAdapter().getView(i, null, list)).trim());
        return titles;
    }

    private static void tap(Activity menu, int row) {
        ListView list = menu.findViewById(R.id.lv);
        // The row number is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Ticks the answer of one item (its header text) on the checklist. */
    private static void answer(Activity items, String item, String choice) {
        for (RadioButton b : views(items, RadioButton.class)) {
            TextView header = (TextView) ((ViewGroup) headerOf(b)).getChildAt(0);
            // A button is clicked only when both its header and its own text match, so equal
            // choice texts under other items are left alone.
            if (header.getText().toString().equals(item) && b.getText().toString().equals(choice)) b.performClick();
        }
    }

    /** The header bar above the radio group that holds the button. */
    private static View headerOf(RadioButton b) {
        // The code expects the layout to nest each button inside a radio group inside a block,
        // with the header bar as the block's previous sibling in the container.
        View block = (View) b.getParent().getParent();
        ViewGroup container = (ViewGroup) block.getParent();
        return container.getChildAt(container.indexOfChild(block) - 1);
    }

    private static void answerAll(Activity items, String choice) {
        // This clicks every radio button with the given text, which means one button for each
        // item.
        for (RadioButton b : views(items, RadioButton.class)) if (b.getText().toString().equals(choice)) b.performClick();
    }

    private static void tick(Activity items, String fault) {
        // Clicking toggles the box, so calling this twice on the same text unticks it again.
        for (CheckBox c : views(items, CheckBox.class)) if (c.getText().toString().equals(fault)) c.performClick();
    }

    private static <T extends View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The search starts at ll0 and is depth-first in child order, so results follow the order
        // of the layout.
        collect(activity.findViewById(R.id.ll0), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The toast uses a custom layout with its text in tips_msg, and the method gives null when
        // no toast has been shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
    }
}
