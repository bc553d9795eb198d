/*
 * Drives the new-valuation tab of the main screen and the unlisted-model form against the stub
 * backend, plus the BrandModelLoader both take their brand and model choices from. Each tab test
 * signs in through openTab, which opens the main activity on tab index 2 and waits until the tab
 * holds its brand/model JSON. pick plays the list-picker activity and hands its result back to the
 * host by hand, and fill sets the hours, the year and the four remaining spinners. Outcomes are
 * read from the latest toast, the next started activity, or the newest record the server stored,
 * read back through fields.
 */
package com.evrebex.activity.xnjcmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.activity.FragmentMainActivity;
import com.evrebex.activity.xnjc.JCItemActivity;
import com.evrebex.activity.xnjc.XNJC_MB_WXH_AddActivity;
import com.evrebex.api.client.BrandModelLoader;
import com.evrebex.model.utils.wjj.PP1Data;
import com.evrebex.model.utils.wjj.XH1Data;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.common.UserPrefs;
import stubserver.BackendServer;
import view.EditTextListView;

import static com.evrebex.AppRunner.idleUntil;
import static com.evrebex.AppRunner.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-valuation tab and the unlisted-model form, with the brand/model list they read. */
@RunWith(RobolectricTestRunner.class)
public class NewValuationTest {

    @Test
    public void newValuationSubmitsTheRecordAndOpensInspectionItems() throws Exception {
        BackendServer server = AppRunner.server();
        // addModel returns the brand value the server stores as BrandNew, which is compared below.
        String brand = server.addModel("三一T31", "SY215C", "21.5");
        XnjcMbAddFragment tab = openTab("13900031001", false);
        View root = tab.getView();
        Spinner type = root.findViewById(R.id.sp_sblx);
        // The equipment type is fixed and the spinner is disabled.
        assertEquals("挖掘机", type.getSelectedItem().toString());
        assertFalse(type.isEnabled());
        assertEquals(5, ((Spinner) root.findViewById(R.id.sp_jccd)).getCount());

        // The confirm button saves the map-confirmed flag in the preferences and shows the rl
        // layout.
        root.findViewById(R.id.btn_qr).performClick();
        assertTrue(new UserPrefs(RuntimeEnvironment.getApplication()).getGujia());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl).getVisibility());

        pick(tab.getActivity(), root.findViewById(R.id.sp_pp), "三一T31");
        pick(tab.getActivity(), root.findViewById(R.id.sp_xh), "SY215C");
        // A model with a known tonnage fills the tonnage field and locks it.
        EditText tons = root.findViewById(R.id.edt_dw);
        assertEquals("21.5", tons.getText().toString());
        assertFalse(tons.isEnabled());
        fill(root, "3500", "2016");
        ((EditText) root.findViewById(R.id.edt_khmc)).setText("王工");
        ((EditText) root.findViewById(R.id.edt_khsj)).setText("13800138000");
        // A fix with error code 0 puts only the street address into the place field.
        tab.onLocationChanged(location("科技园路1号"));
        assertEquals("科技园路1号", ((TextView) root.findViewById(R.id.edt_jcdd)).getText().toString());

        root.findViewById(R.id.btn_tj).performClick();
        Intent items = nextStarted(10000);
        assertEquals(JCItemActivity.class.getName(), items.getComponent().getClassName());
        XNJCMBData sent = (XNJCMBData) items.getSerializableExtra("XNJCMBData");
        assertEquals("10", items.getStringExtra("Team"));
        // The server record holds the typed and picked values; Location joins province, city,
        // district and address with semicolons, and the items screen gets Team "10".
        assertEquals(sent.getDetectTID() + "|" + brand + "|SY215C|21.5|挖掘机|施工工地|广东省;深圳市;南山区;科技园路1号|王工|13800138000",
                fields(server, "13900031001", "DetectTID", "BrandNew", "ModelNew", "PHeight", "EqType", "OtherInfo1", "Location", "CustName", "CustMobile"));
    }

    @Test
    public void formChecksFieldsInOrderAndThePickersKeepBrandAndModelTogether() throws Exception {
        BackendServer server = AppRunner.server();
        server.addModel("徐工T31", "XE60", "");
        server.addModel("徐工T31", "XE370", "37");
        String other = server.addModel("柳工T31", "CLG922", "22");
        XnjcMbAddFragment tab = openTab("13900031002", false);
        View root = tab.getView();
        View submit = root.findViewById(R.id.btn_tj);
        EditText tons = root.findViewById(R.id.edt_dw);

        // Without a brand, the unlisted-model button is refused with a toast instead of opening
        // the form.
        root.findViewById(R.id.sp_xh_ts).performClick();
        assertEquals("亲，品牌必选，并确保型号确实没有", toast());
        ((EditText) root.findViewById(R.id.edt_khsj)).setText("1380013800");
        refused(submit, "请输入正确的客户手机号");
        ((EditText) root.findViewById(R.id.edt_khsj)).setText("13800138000");
        refused(submit, "请选择品牌");
        pick(tab.getActivity(), root.findViewById(R.id.sp_pp), "徐工T31");
        refused(submit, "请选择型号");
        pick(tab.getActivity(), root.findViewById(R.id.sp_xh), "XE60");   // no known tonnage: typed
        assertTrue(tons.isEnabled());
        refused(submit, "请输入吨位");
        // Picking a model with tonnage 37 replaces the typed field, fills it and locks it again.
        pick(tab.getActivity(), root.findViewById(R.id.sp_xh), "XE370");
        assertEquals("37", tons.getText().toString());
        assertFalse(tons.isEnabled());
        refused(submit, "请输入工作小时");
        ((EditText) root.findViewById(R.id.edt_gzxs)).setText("1200");
        ((EditText) root.findViewById(R.id.edt_ccsj)).setText("15");
        refused(submit, "请输入正确的出厂年份，如2015");
        ((EditText) root.findViewById(R.id.edt_ccsj)).setText("2015");
        String[] missing = {"请选择检测场地", "请选择平时工况", "请选择使用强度", "请选择设备整体外观"};
        int[] spinners = {R.id.sp_jccd, R.id.sp_pscgx, R.id.sp_pscsy, R.id.sp_sbztwg};
        // Each spinner left at index 0 is refused in this order; selecting it moves the refusal on
        // to the next.
        for (int i = 0; i < spinners.length; i++) {
            refused(submit, missing[i]);
            select(root, spinners[i]);
        }

        // another brand drops the model chosen under the first one
        pick(tab.getActivity(), root.findViewById(R.id.sp_pp), "柳工T31");
        // The model field is emptied when the brand changes, so submit asks for a model again.
        assertEquals("", ((TextView) root.findViewById(R.id.sp_xh)).getText().toString());
        refused(submit, "请选择型号");
        root.findViewById(R.id.sp_xh_ts).performClick();
        Intent unlisted = nextStarted(5000);
        assertEquals(XNJC_MB_WXH_AddActivity.class.getName(), unlisted.getComponent().getClassName());
        // The unlisted form gets both the brand value and its name.
        assertEquals(other, unlisted.getStringExtra("PP"));
        assertEquals("柳工T31", unlisted.getStringExtra("PPDESC"));

        // a refused submit shows the server's message and lets the user submit again
        pick(tab.getActivity(), root.findViewById(R.id.sp_xh), "CLG922");
        // With the tokens revoked, the server refuses the submit, so no record is stored.
        server.revokeTokens("13900031002");
        submit.performClick();
        AlertDialog refusal = AppRunner.alert(null);
        assertEquals("已拒绝为此请求授权。", shadowOf(refusal).getMessage().toString());
        // The submit button is usable again after the refusal.
        assertTrue(submit.isEnabled());
        assertEquals(0, server.records("13900031002").size());
        refusal.cancel();   // closed with the back key: the next refusal shows as well
        submit.performClick();
        // After the first refusal dialog is cancelled, a second submit must show an alert again.
        assertNotNull(AppRunner.alert(refusal));
    }

    @Test
    public void confirmedLocationOpensTheMapAndOnlyGoodFixesBecomeTheRecordsPlace() throws Exception {
        BackendServer server = AppRunner.server();
        server.addModel("卡特T31", "320GC", "20");
        // Passing true saves the map as already confirmed, so ll is hidden and rl shown from the
        // start.
        XnjcMbAddFragment tab = openTab("13900031003", true);
        View root = tab.getView();
        assertEquals(View.GONE, root.findViewById(R.id.ll).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl).getVisibility());

        // A good fix with an empty address, then a failed fix whose code and message are shown in
        // a toast.
        tab.onLocationChanged(location(""));
        AMapLocation failed = new AMapLocation("gps");
        failed.setErrorCode(12);
        failed.setErrorInfo("缺少定位权限");
        tab.onLocationChanged(failed);
        assertTrue(toast(), toast().startsWith("定位失败,12: 缺少定位权限"));

        pick(tab.getActivity(), root.findViewById(R.id.sp_pp), "卡特T31");
        pick(tab.getActivity(), root.findViewById(R.id.sp_xh), "320GC");
        fill(root, "800", "2019");
        ((android.widget.CheckBox) root.findViewById(R.id.chk_yugu)).setChecked(true);
        root.findViewById(R.id.btn_tj).performClick();
        assertEquals(JCItemActivity.class.getName(), nextStarted(10000).getComponent().getClassName());
        // Only the good fix counts, so Location is province;city;district with no street; the
        // checked box sends Estimated as Y.
        assertEquals("广东省;深圳市;南山区|Y", fields(server, "13900031003", "Location", "Estimated"));
    }

    @Test
    public void unlistedModelFormSubmitsTheTypedModelAndOpensInspectionItems() throws Exception {
        BackendServer server = AppRunner.server();
        String brand = server.addModel("山河T31", "SWE70", "7");
        XnjcMbAddFragment tab = openTab("13900031004", false);
        View root = tab.getView();
        pick(tab.getActivity(), root.findViewById(R.id.sp_pp), "山河T31");
        root.findViewById(R.id.sp_xh_ts).performClick();
        // The form is started from the intent the tab launched, so it carries the brand picked
        // there.
        XNJC_MB_WXH_AddActivity form = (XNJC_MB_WXH_AddActivity) AppRunner.start(nextStarted(5000));
        View screen = form.getWindow().getDecorView();
        assertEquals("山河T31", ((TextView) form.findViewById(R.id.sp_pp)).getText().toString());
        assertEquals("挖掘机", ((Spinner) form.findViewById(R.id.sp_sblx)).getSelectedItem().toString());
        ((EditText) form.findViewById(R.id.edt_xh)).setText("SWE80E");
        ((EditText) form.findViewById(R.id.edt_dw)).setText("8");
        ((EditText) form.findViewById(R.id.edt_gl)).setText("46");
        ((EditText) form.findViewById(R.id.edt_khmc)).setText("李工");
        ((EditText) form.findViewById(R.id.edt_khsj)).setText("13900139000");
        // The form uses the same view ids as the tab, so fill works on its decor view.
        fill(screen, "2000", "2018");
        form.findViewById(R.id.btn_tj).performClick();

        Intent items = nextStarted(10000);
        assertEquals(JCItemActivity.class.getName(), items.getComponent().getClassName());
        assertEquals("10", items.getStringExtra("Team"));
        // The form closes itself once the items screen is opened.
        assertTrue(form.isFinishing());
        XNJCMBData sent = (XNJCMBData) items.getSerializableExtra("XNJCMBData");
        // The typed model and tonnage are sent as ModelNew and PHeight, and the typed power as
        // OtherInfo.
        assertEquals(sent.getDetectTID() + "|" + brand + "|SWE80E|8|46|李工|13900139000",
                fields(server, "13900031004", "DetectTID", "BrandNew", "ModelNew", "PHeight", "OtherInfo", "CustName", "CustMobile"));
    }

    @Test
    public void unlistedModelFormChecksTypedFieldsTakesAnotherBrandAndShowsRefusals() throws Exception {
        BackendServer server = AppRunner.server();
        String first = server.addModel("临工T31", "E6150F", "15");
        String other = server.addModel("龙工T31", "LG6060", "6");
        AppRunner.signIn("13900031005", "abc123");
        // The form is opened directly with a brand value and name in its extras, as the tab would
        // pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XNJC_MB_WXH_AddActivity.class)
                .putExtra("CID", "1").putExtra("ClassId", "1").putExtra("PP", first).putExtra("PPDESC", "临工T31");
        Activity form = AppRunner.start(intent);
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));   // brand list loaded
        View submit = form.findViewById(R.id.btn_tj);
        // Each typed field is refused in order until it is filled: model, tonnage, power, hours,
        // then year.
        refused(submit, "请输入型号");
        ((EditText) form.findViewById(R.id.edt_xh)).setText("LG6065");
        refused(submit, "请输入吨位");
        ((EditText) form.findViewById(R.id.edt_dw)).setText("6.5");
        refused(submit, "请输入功率");
        ((EditText) form.findViewById(R.id.edt_gl)).setText("36");
        refused(submit, "请输入工作小时");
        ((EditText) form.findViewById(R.id.edt_gzxs)).setText("900");
        refused(submit, "请输入正确的出厂年份，如2015");
        ((EditText) form.findViewById(R.id.edt_ccsj)).setText("2020");
        refused(submit, "请选择检测场地");

        // fill sets the hours and year again and sets the four spinners, so only the brand changes
        // before submit.
        fill(form.getWindow().getDecorView(), "900", "2020");
        // A brand picked inside the form replaces the one it was opened with.
        pick(form, form.findViewById(R.id.sp_pp), "龙工T31");
        submit.performClick();
        assertEquals(JCItemActivity.class.getName(), nextStarted(10000).getComponent().getClassName());
        assertEquals(other, fields(server, "13900031005", "BrandNew"));

        // With the tokens revoked, submitting from a fresh form is refused; the form stays open
        // and the server still holds only the first record.
        server.revokeTokens("13900031005");
        Activity again = AppRunner.start(intent);
        ((EditText) again.findViewById(R.id.edt_xh)).setText("LG6065");
        ((EditText) again.findViewById(R.id.edt_dw)).setText("6.5");
        ((EditText) again.findViewById(R.id.edt_gl)).setText("36");
        fill(again.getWindow().getDecorView(), "900", "2020");
        again.findViewById(R.id.btn_tj).performClick();
        assertEquals("已拒绝为此请求授权。", shadowOf(AppRunner.alert(null)).getMessage().toString());
        assertTrue(again.findViewById(R.id.btn_tj).isEnabled());
        assertFalse(again.isFinishing());
        assertEquals(1, server.records("13900031005").size());
    }

    @Test
    public void brandModelLoaderReadsBrandsAndTheChosenBrandsModels() throws Exception {
        BackendServer server = AppRunner.server();
        String brand = server.addModel("沃尔沃T31", "EC210D", "21");
        server.addModel("沃尔沃T31", "EC60D", "");
        String token = AppRunner.signIn("13900031006", "abc123");
        // fetchBrandModels answers "code@#json"; the JSON part is what both load methods parse.
        String[] reply = BrandModelLoader.fetchBrandModels(token).split("@#");
        assertEquals("200", reply[0]);
        BrandModelLoader loader = new BrandModelLoader(RuntimeEnvironment.getApplication());
        ArrayList<PP1Data> brands = loader.loadBrands(reply[1]);
        // The first brand entry is an empty placeholder.
        assertEquals("", brands.get(0).getBrand());
        boolean listed = false;
        for (PP1Data b : brands) listed |= brand.equals(b.getBrandValue()) && "沃尔沃T31".equals(b.getBrand());
        assertTrue(listed);
        // The model list also begins with an empty entry ("/"), and an empty tonnage stays empty.
        assertEquals("/|EC210D/21|EC60D/", models(loader.loadModels(brand, reply[1])));
        // A brand name given where a brand value is expected finds no models, leaving only the
        // empty entry.
        assertEquals("/", models(loader.loadModels("沃尔沃T31", reply[1])));   // matched by BrandValue, not name
        String json = "[{\"BrandValue\":\"X1\",\"Brand\":\"A\",\"Models\":[{\"Model\":\"M1\",\"PHeight\":null}]},"
                + "{\"BrandValue\":\"X1\",\"Brand\":\"A2\",\"Models\":[{\"Model\":\"M2\",\"PHeight\":\"3\"}]}]";
        // the first brand with that value only; a null tonnage comes as "null", which the forms treat as unknown
        assertEquals("/|M1/null", models(loader.loadModels("X1", json)));

        server.revokeTokens("13900031006");
        // After revocation the same call returns 401 with the server's message.
        assertEquals("401@#已拒绝为此请求授权。", BrandModelLoader.fetchBrandModels(token));
    }

    // ------------------------------------------------------------------ helpers

    private static XnjcMbAddFragment openTab(String phone, boolean mapConfirmed) throws Exception {
        // Signs in before the main activity starts, so the tab loads its data with a valid
        // session.
        AppRunner.signIn(phone, "abc123");
        UserPrefs session = new UserPrefs(RuntimeEnvironment.getApplication());
        session.setBanner(true);   // no ad screen from the home tab shown first
        session.setGujia(mapConfirmed);
        // CurrIndex 2 opens the main activity on the valuation tab.
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class,
                new Intent().putExtra("CurrIndex", 2)).setup().get();
        XnjcMbAddFragment[] tab = new XnjcMbAddFragment[1];
        // Polls until the tab is attached and its JSON has loaded; the array lets the lambda store
        // the fragment it found.
        assertTrue(idleUntil(() -> (tab[0] = (XnjcMbAddFragment) main.getSupportFragmentManager()
                .findFragmentByTag("fragment_tag_gj")) != null && tab[0].dataJson != null, 10000));
        return tab[0];
    }

    /** Taps the picker field, filters the list to the name and picks its first row; hands the result back. */
    static void pick(Activity host, View field, String name) {
        field.performClick();
        // The picker must be the activity the field just started.
        Intent intent = nextStarted(5000);
        assertEquals(EditTextListView.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run started activities, so the picker is built from the same
        // intent.
        EditTextListView picker = Robolectric.buildActivity(EditTextListView.class, intent).setup().get();
        ((EditText) picker.findViewById(R.id.edt_filter)).setText(name);
        ListView list = picker.findViewById(R.id.lv_items);
        // The first row after filtering is clicked, which must finish the picker.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result goes back to the host with the original intent, then the main looper
        // is idled so the host's handling runs.
        shadowOf(host).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Sets hours and year, then picks index 1 on the four spinners the form checks last.
     */
    static void fill(View root, String hours, String year) {
        ((EditText) root.findViewById(R.id.edt_gzxs)).setText(hours);
        ((EditText) root.findViewById(R.id.edt_ccsj)).setText(year);
        for (int id : new int[]{R.id.sp_jccd, R.id.sp_pscgx, R.id.sp_pscsy, R.id.sp_sbztwg}) select(root, id);
    }

    static void select(View root, int spinner) {
        ((Spinner) root.findViewById(spinner)).setSelection(1);
        // Idling the main looper lets the spinner's selection listener run before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A successful fix (error code 0) in one fixed district; only the street address varies.
     */
    static AMapLocation location(String address) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        fix.setDistrict("南山区");
        fix.setAddress(address);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        return fix;
    }

    private static String models(ArrayList<XH1Data> list) {
        StringBuilder out = new StringBuilder();
        // Each entry is "model/tonnage", joined with '|'; the empty placeholder gives "/".
        for (XH1Data m : list) out.append(out.length() > 0 ? "|" : "").append(m.getModel()).append('/').append(m.getPHeight());
        return out.toString();
    }

    /** Submits and expects the form to refuse with the message. */
    static void refused(View submit, String message) {
        // Reads the latest toast, so the message must be shown synchronously by the click.
        submit.performClick();
        assertEquals(message, toast());
    }

    /** The newest record's values of the keys, '|'-joined. */
    static String fields(BackendServer server, String phone, String... keys) {
        // get(0) is taken as the newest record, matching the javadoc.
        JsonObject record = server.records(phone).get(0).getAsJsonObject();
        StringBuilder out = new StringBuilder();
        for (String key : keys) out.append(out.length() > 0 ? "|" : "").append(record.get(key).getAsString());
        return out.toString();
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
    }
}
