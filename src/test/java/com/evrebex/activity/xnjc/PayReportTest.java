/*
 * Tests the fee payment and the report under Robolectric, with a stub WeChat factory and the stub
 * backend. finishedRecord takes a record through both teams' answers, built from the c1.json
 * checklist, and keeps the fee the server returns. answerWeChat plays out the round trip to
 * WeChat: the click, the entry activity and then the pause and resume of the pay screen. The
 * report tests grant or deny storage through onRequestPermissionsResult with code 124, then check
 * the PDF view, sharing and cleanup. The static helpers are not private, so they can be called
 * from outside this class.
 */
package com.evrebex.activity.xnjc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.UserPrefs;

import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.activity.pdf.PDFViewActivity;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.utils.DataAdd;
import com.evrebex.model.utils.KeyValue;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.upload.DataUploader;
import com.evrebex.upload.JsonArrayLoader;
import com.pdf.PDFView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static com.evrebex.AppRunner.idleUntil;
import static com.evrebex.activity.xnjc.PhotoTest.STORAGE;
import static com.evrebex.activity.xnjc.PhotoTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying the report fee (XNJC_RequirePayActivity, XNJC_ZFSelectActivity) and the report (PDFViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class PayReportTest {

    @Test
    public void paidFeeLeadsToTheReport() throws Exception {
        BackendServer server = AppRunner.server();
        XNJCMBData record = finishedRecord("13900041101");
        Activity require = AppRunner.start(screen(XNJC_RequirePayActivity.class, record));
        // The pay screen shows the fee that finishedRecord received from the server.
        assertEquals("30.00", ((TextView) require.findViewById(R.id.zfjr)).getText().toString());
        require.findViewById(R.id.btn_tj).performClick();
        Intent select = AppRunner.nextStarted(10000);
        assertEquals(XNJC_ZFSelectActivity.class.getName(), select.getComponent().getClassName());
        // The require screen closes itself as soon as it hands over to the selection screen.
        assertTrue(require.isFinishing());

        ActivityController<XNJC_ZFSelectActivity> pay = Robolectric.buildActivity(XNJC_ZFSelectActivity.class, select).setup();
        Button payButton = pay.get().findViewById(R.id.btn_tj);
        assertEquals("确认支付￥30.00元", payButton.getText().toString());
        // The stub factory answers paid only while this flag is set, and the finally block resets
        // it so later tests see the unpaid default.
        WXAPIFactory.setPaid(true);
        try {
            // The billing step marks the record paid on the server before WeChat answers, so the
            // check that follows finds it paid.
            answerWeChat(pay, payButton, () -> server.markPaid(record.getDetectTID()));
        } finally {
            WXAPIFactory.setPaid(false);
        }
        PayReq order = WXAPIFactory.getLastPayRequest();
        assertEquals("YOUR_WX_APP_ID", order.appId);
        assertTrue(order.prepayId, order.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", order.packageValue);
        // The order's signature must be 32 upper-case hex digits, and its prepay id must start
        // with wx.
        assertTrue(order.sign, order.sign.matches("[0-9A-F]{32}"));
        assertEquals("支付结果：成功！", toast());
        Intent report = AppRunner.nextStarted(10000);
        assertEquals(PDFViewActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the record with Paid set to Y.
        assertEquals("Y", ((XNJCMBData) report.getSerializableExtra("XNJCMBData")).getPaid());
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void unpaidOrRefusedOrderStaysOnThePayScreen() throws Exception {
        // WeChat answers unpaid: the screen says so and stays
        ActivityController<XNJC_ZFSelectActivity> pay = payScreen(finishedRecord("13900041102"));
        // With the paid flag off and nothing billed, WeChat's answer reads as cancelled by the
        // user.
        answerWeChat(pay, pay.get().findViewById(R.id.btn_tj), () -> { });
        assertEquals("支付结果：用户取消！", toast());
        assertFalse(pay.get().isFinishing());
        // No new screen starts within 500 ms.
        assertNull(AppRunner.nextStarted(500));

        // the pay server refuses an unfinished record: its message is shown and WeChat is not asked
        PayReq before = WXAPIFactory.getLastPayRequest();
        // This record has not been through the checklists, so the pay server refuses it.
        ActivityController<XNJC_ZFSelectActivity> early = payScreen(PhotoTest.newRecord("13900041103"));
        early.get().findViewById(R.id.btn_tj).performClick();
        assertTrue(idleUntil(() -> "检测尚未完成，不能支付".equals(toast()), 10000));
        assertSame(before, WXAPIFactory.getLastPayRequest());
        assertNull(AppRunner.nextStarted(500));
    }

    @Test
    public void paidReportIsShownSharedAndRemovedOnClose() throws Exception {
        XNJCMBData record = finishedRecord("13900041201");
        AppRunner.server().markPaid(record.getDetectTID());
        record.setPaid("Y");
        ActivityController<PDFViewActivity> report = Robolectric.buildActivity(PDFViewActivity.class, screen(PDFViewActivity.class, record)).setup();
        PDFViewActivity screen = report.get();
        // The screen asks for storage with request code 124 as it starts.
        assertEquals(124, shadowOf(screen).getLastRequestedPermission().requestCode);
        allowStorage(screen);
        PDFView pdf = screen.findViewById(R.id.pdfView);
        assertTrue(idleUntil(() -> pdf.getPageCount() > 0, 10000));
        assertEquals("魔估报告", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
        screen.findViewById(R.id.btn_share).performClick();
        SendMessageToWX.Req share = WXAPIFactory.getLastShareRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        // The share title and the file name both come from the serial number, which is SN followed
        // by the phone.
        assertEquals("分享序列号SN13900041201 的估价", share.message.title);
        File file = new File(((WXFileObject) share.message.mediaObject).filePath);
        assertEquals("SN13900041201.pdf", file.getName());
        // PDFBox counts the pages of the shared file, and that count must match what the viewer
        // shows.
        try (PDDocument doc = PDDocument.load(file)) {
            assertEquals(doc.getNumberOfPages(), pdf.getPageCount());
        }
        // The screen handles the back key itself, so onKeyDown returns true.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        report.pause().stop().destroy();
        // Destroying the screen removes the folder that held the shared file.
        assertFalse(file.getParentFile().exists());
    }

    @Test
    public void unpaidReportIsRefusedAndNothingIsShared() throws Exception {
        XNJCMBData record = finishedRecord("13900041202");
        Activity screen = AppRunner.start(screen(PDFViewActivity.class, record));
        allowStorage(screen);
        // An unpaid record gets the alert saying the report may not exist or is unpaid, and the
        // viewer stays empty.
        assertTrue(idleUntil(() -> PhotoTest.alert().equals("亲，报告有可能未生成或您还未付款"), 10000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, ((PDFView) screen.findViewById(R.id.pdfView)).getPageCount());
        screen.findViewById(R.id.btn_share).performClick();
        assertEquals("报告不存在", toast());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Closing that alert with its negative button also closes the screen.
        assertTrue(idleUntil(screen::isFinishing, 5000));
    }

    @Test
    public void refusedStorageLeavesNoReportToShareAndTheScreenCloses() throws Exception {
        XNJCMBData record = finishedRecord("13900041203");
        ActivityController<PDFViewActivity> report = Robolectric.buildActivity(PDFViewActivity.class, screen(PDFViewActivity.class, record)).setup();
        // Denying both storage permissions leaves no report file, so share shows 报告不存在.
        report.get().onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        report.get().findViewById(R.id.btn_share).performClick();
        assertEquals("报告不存在", toast());
        report.pause().stop().destroy();
    }

    /** A record taken through both teams' checklists as the inspection screen submits them, with the fee it returns. */
    static XNJCMBData finishedRecord(String phone) throws Exception {
        XNJCMBData record = PhotoTest.newRecord(phone);
        // The token is read from the app's UserPrefs.
        String token = new UserPrefs(RuntimeEnvironment.getApplication()).getToken();
        for (String team : new String[]{"10", "20"}) {
            // The checklist items of each team come from the c1.json asset, and every item ID is
            // answered 正常, so no fault box is sent.
            JSONArray items = JsonArrayLoader.load(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("c1.json")), team);
            List<KeyValue> answers = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                KeyValue answer = new KeyValue();
                answer.setField(items.getJSONObject(i).getString("ID"));
                answer.setValue("正常");
                answers.add(answer);
            }
            DataAdd add = new DataAdd();
            add.setDetectTID(record.getDetectTID());
            add.setClassID(record.getEqTypeNew());
            add.setTeam(team);
            add.setCID(ApiConfig.deptCode);
            add.setKeyandvalue(answers);
            String[] reply = DataUploader.uploadDataAdd(add, token).split("@#");
            assertEquals(reply[1], "201", reply[0]);
            // Only the reply to team 20, the last team, is read for the fee.
            if (team.equals("20")) record.setAmount(new JSONObject(reply[1]).getString("Amount"));
        }
        return record;
    }

    static Intent screen(Class<? extends Activity> type, XNJCMBData record) {
        // The record itself is passed, not a copy, together with the department code and class id
        // from ApiConfig.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("XNJCMBData", record)
                .putExtra("CID", ApiConfig.deptCode).putExtra("ClassId", String.valueOf(ApiConfig.classId));
    }

    static ActivityController<XNJC_ZFSelectActivity> payScreen(XNJCMBData record) {
        return Robolectric.buildActivity(XNJC_ZFSelectActivity.class, screen(XNJC_ZFSelectActivity.class, record)).setup();
    }

    /** Taps pay; WeChat comes to the front (the pay screen pauses), answers through WXPayEntryActivity, and goes. */
    static void answerWeChat(ActivityController<XNJC_ZFSelectActivity> pay, View payButton, Runnable billing) throws Exception {
        // The pay click must start WXPayEntryActivity within 10 seconds. The billing step runs
        // before that entry screen is started.
        payButton.performClick();
        Intent wechat = AppRunner.nextStarted(10000);
        assertEquals("com.evrebex.wxapi.WXPayEntryActivity", wechat.getComponent().getClassName());
        billing.run();
        pay.pause();
        Activity entry = AppRunner.start(wechat);
        // The entry screen finishes as soon as it has started.
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming the pay screen after the looper has run mirrors the return from WeChat, and the
        // tests read the resulting toast after this.
        pay.resume();
    }

    static void allowStorage(Activity screen) {
        // Granting the permission alone does not call back the screen, so the result with code 124
        // is delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }
}
