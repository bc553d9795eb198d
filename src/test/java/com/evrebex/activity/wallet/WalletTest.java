/*
 * Tests the wallet tab of the main screen under Robolectric against the stub backend. The static
 * record helper builds a valuation record through the same upload calls the app uses. A test marks
 * that record paid on the server, opens the main screen on the wallet tab and reads the four
 * figures it shows. Withdrawals go through the shared withdraw helper, which handles the confirm
 * dialog and then the server's answer alert. After each withdrawal the tests check the server's
 * frozen amount, balance and messages.
 */
package com.evrebex.activity.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.activity.FragmentMainActivity;
import com.evrebex.activity.home.HomeFragment;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.utils.DataAdd;
import com.evrebex.model.utils.KeyValue;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.upload.DataUploader;
import com.evrebex.upload.RecordQuery;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The exact alert text for an accepted withdrawal; tests compare it with equals, so any change
     * to the app's wording fails them.
     */
    private static final String SENT = "亲，您的提现申请提交成功，请耐心等待审核通过，稍后款项会汇入指定账户";

    /**
     * A valuation record of the user made through the app's own calls (new record as the form sends it, then the
     * answers of as many teams as asked, as JCItemActivity sends them). Two teams finish it. Returns its DetectTID.
     */
    public static String record(String token, int teams) throws Exception {
        BackendServer server = AppRunner.server();
        XNJCMBData form = new XNJCMBData();
        // addModel registers the brand, model and tonnage on the stub server, and its return value
        // is what the form carries as the new brand.
        form.setBrandNew(server.addModel("三一", "SY75C", "7"));
        form.setModelNew("SY75C");
        form.setPHeight("7");
        form.setCID(ApiConfig.deptCode);
        // The reply has the form "status@#body". made[0] is the status and made[1] the body, which
        // is also the assertion message, so a failure prints the server's reply.
        String[] made = RecordQuery.submitXnjcmb(form, token).split("@#");
        assertEquals(made[1], "201", made[0]);
        // Every team answer below is tied to the record by this DetectTID taken from the JSON
        // body.
        String tid = JsonParser.parseString(made[1]).getAsJsonObject().get("DetectTID").getAsString();
        // Teams are numbered in tens. With teams = 2 the loop sends team 10 and then team 20, each
        // with one field named after it (F10, F20). With teams = 0 it sends nothing, and the
        // record stays unfinished.
        for (int team = 10; team <= teams * 10; team += 10) {
            KeyValue answer = new KeyValue();
            answer.setField("F" + team);
            answer.setValue("N");
            DataAdd add = new DataAdd();
            add.setDetectTID(tid);
            add.setTeam(String.valueOf(team));
            add.setCID(ApiConfig.deptCode);
            add.setKeyandvalue(Collections.singletonList(answer));
            // Each answer must be accepted with 201, so a refused team fails here rather than
            // leaving a half-finished record behind.
            assertTrue(DataUploader.uploadDataAdd(add, token).startsWith("201@#"));
        }
        return tid;
    }


    /**
     * CurrIndex 3 opens the main screen on the wallet tab. settle waits until WalletFragment has
     * put text in the income field, so the figures are not read while still empty.
     */
    private static FragmentMainActivity wallet() {
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class,
                new Intent().putExtra("CurrIndex", 3)).setup().get();
        assertTrue(AppRunner.settle(WalletFragment.class, () -> ((TextView) main.findViewById(R.id.srtj)).length() > 0));
        return main;
    }

    /**
     * Joins the four fields in a fixed order with single spaces, so one string such as "6.00 6.00
     * 6.00 0.00" checks them all at once.
     */
    private static String figures(FragmentMainActivity main) {
        return IntStream.of(R.id.srtj, R.id.edt_tx, R.id.edt_jy, R.id.edt_dj)
                .mapToObj(id -> ((TextView) main.findViewById(id)).getText()).collect(Collectors.joining(" "));
    }

    /**
     * Reads the frozen amount the stub server holds for the phone, not the figure the screen
     * shows.
     */
    private static String frozen(String phone) throws Exception {
        return AppRunner.server().income(phone).get("Frozen").getAsString();
    }

    /** Confirms the withdrawal of the amount in the field; returns the answer's alert text, read and closed. */
    private static String withdraw(FragmentMainActivity main) {
        main.findViewById(R.id.btn_tj).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，是否确定提现？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's answer counts as arrived once a different alert has replaced the confirm
        // dialog.
        assertTrue(AppRunner.settle(WalletFragment.class, () -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        answer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // closed: the next alert may show
        // Idling the main looper lets the dismissal finish, so the next call that looks for the
        // latest alert does not see this one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(answer).getMessage().toString();
    }

    @Test
    public void walletShowsTheFiguresAndSendsTheWithdrawal() throws Exception {
        String phone = "13915000001";
        AppRunner.server().markPaid(record(AppRunner.signIn(phone, "abc123"), 2));   // a 30 yuan report: 6 yuan commission
        FragmentMainActivity main = wallet();
        // A single paid record makes income, withdrawable and balance equal, and nothing is frozen
        // yet.
        assertEquals("6.00 6.00 6.00 0.00", figures(main));   // income, withdrawable (the amount), balance, frozen
        assertEquals(SENT, withdraw(main));
        // Withdrawing the whole amount moves all 6.00 into Frozen and leaves the DPI figure at
        // zero on the server.
        assertEquals("6.00", frozen(phone));
        assertEquals("0.00", AppRunner.server().income(phone).get("DPI").getAsString());
        assertTrue(AppRunner.server().messages(phone).toString().contains("已收到您的提现申请：6.00元"));
    }

    @Test
    public void withdrawalsUnderFiveAreRefusedAndTheServersAnswersShown() throws Exception {
        String phone = "13915000002";
        AppRunner.server().markPaid(record(AppRunner.signIn(phone, "abc123"), 2));
        FragmentMainActivity main = wallet();
        TextView amount = main.findViewById(R.id.edt_tx);
        // An empty field, non-numeric text and 4.99 all get the same under-five alert, and none of
        // them reaches the frozen figure.
        for (String under : new String[]{"", "abc", "4.99"}) {
            amount.setText(under);
            assertEquals(under, "亲，提现金额不足，满5元及5的倍数可以提现，目前无法提现", withdraw(main));
        }
        assertEquals("0.00", frozen(phone));
        amount.setText("5");
        assertEquals(SENT, withdraw(main));
        assertEquals("5.00", frozen(phone));
        // After 5.00 is frozen only 1.00 is left, so a second 5 passes the screen's own check but
        // is refused by the server with its own text.
        assertEquals("提现金额超出可提现金额", withdraw(main));   // 1.00 left
        assertEquals("5.00", frozen(phone));

        AppRunner.server().revokeTokens(phone);   // the home tab tells of it first, then the wallet tab
        // A fresh main screen opens without CurrIndex, so the home tab shows first and raises its
        // alert about the revoked token.
        main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertTrue(AppRunner.settle(HomeFragment.class, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.item_qianbao).performClick();
        // Switching to the wallet tab must raise a newer alert than the home one, carrying the
        // server's refusal text.
        assertTrue(AppRunner.settle(WalletFragment.class, () -> ShadowAlertDialog.getLatestAlertDialog() != home));
        assertEquals("已拒绝为此请求授权。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anAlertClosedWithTheBackKeyLetsTheNextOneShow() throws Exception {
        // This user has no records, so an amount of 1 is below the limit.
        AppRunner.signIn("13915000004", "abc123");
        FragmentMainActivity main = wallet();
        ((TextView) main.findViewById(R.id.edt_tx)).setText("1");
        main.findViewById(R.id.btn_tj).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling the answer alert, instead of pressing one of its buttons, must still let the
        // next withdraw attempt show a fresh alert.
        AppRunner.alert(confirm).cancel();   // the back key
        assertEquals("亲，提现金额不足，满5元及5的倍数可以提现，目前无法提现", withdraw(main));
    }

    @Test
    public void aWithdrawalAnswerAfterTheTabIsLeftShowsNothing() throws Exception {
        AppRunner.signIn("13915000003", "abc123");
        FragmentMainActivity main = wallet();
        ((TextView) main.findViewById(R.id.edt_tx)).setText("5");   // more than the user has: the server refuses it
        main.findViewById(R.id.btn_tj).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (confirm.isShowing()) shadowOf(Looper.getMainLooper()).runOneTask();   // the request is under way
        main.findViewById(R.id.item_mine).performClick();
        // Running the pending transactions takes the wallet fragment off the screen before the
        // answer is processed.
        main.getSupportFragmentManager().executePendingTransactions();
        // A condition that is always true only lets work queued for WalletFragment run to its end.
        assertTrue(AppRunner.settle(WalletFragment.class, () -> true));
        // No newer alert appeared, so the late answer was dropped.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == confirm);
    }
}
