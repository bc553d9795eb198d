/*
 * Tests the mine tab of FragmentMainActivity and the screens its menu opens. These cover profile
 * editing with cascading region spinners, avatar capture and crop, income stats, the paged
 * valuation list, the invite screen with its QR code, contact details and settings. Every test
 * signs in on the stub backend through AppRunner and reads or changes server state through
 * AppRunner.server() and WalletTest.record. The static helpers build an activity and let
 * AppRunner.settle run until a condition on its loaded views holds. They also fill and read fields
 * and spinners, read the app's toast text and click views by their text. Media serves the
 * media-store authority from a list of paths.
 */
package com.evrebex.activity.mine;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.Switch;
import app.common.UserPrefs;
import cn.jpush.android.api.JPushInterface;
import com.evrebex.activity.user.LoginActivity;
import com.evrebex.database.PhotoDao;
import com.evrebex.model.utils.PhotoData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.time.Duration;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.activity.FragmentMainActivity;
import com.evrebex.activity.fragment.mine.MineFragment;
import com.evrebex.activity.wallet.WalletTest;
import com.evrebex.activity.xnjc.XNJCTypeActivity;
import com.evrebex.activity.xnjc.XNJC_RequirePayActivity;
import com.evrebex.api.client.AssetDataLoader;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.user.SelfData;
import com.evrebex.model.utils.SSXData;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.net.user.UserDataApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab and the screens its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** The device's media store as the app (targetSdk 27) sees it: image rows by file path (_data), inserted with their path. */
    public static class Media extends ContentProvider {
        /**
         * Row ids are the list index plus one, so the first inserted path is row 1 and its uri
         * ends in /1.
         */
        final List<String> paths = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the rows whose id is the uri's last segment or whose path equals the first
         * selection argument. After one insert of a path p, both .../media/1 and a query on the
         * images collection with args {p} return the row (1, p). A collection uri ends in media,
         * which matches no id, so only the path can select there.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data"});
            for (int i = 0; i < paths.size(); i++)
                if (uri.getLastPathSegment().equals(String.valueOf(i + 1)) || args != null && paths.get(i).equals(args[0])) rows.addRow(new Object[]{i + 1, paths.get(i)});
            return rows;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Stores only the _data column. The returned uri carries the new row's id, which is
            // the list's size after adding.
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Deletes and updates touch no row and report zero rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static <T extends Activity> T open(Class<T> screen, Predicate<T> until) {
        // Built through setup, so the activity is created, started and resumed. AppRunner.settle
        // is then given the screen class and the condition, and the test fails if settle returns
        // false.
        T a = Robolectric.buildActivity(screen).setup().get();
        assertTrue(AppRunner.settle(screen, () -> until.test(a)));
        return a;
    }

    static SelfInfoActivity selfInfo() {
        // The screen counts as loaded once the name field shows the profile's name.
        return open(SelfInfoActivity.class, a -> text(a, R.id.info_username).length() > 0);
    }

    static FragmentMainActivity mineTab(Predicate<FragmentMainActivity> until) {
        new UserPrefs(RuntimeEnvironment.getApplication()).setBanner(true);   // no ad screen over the tabs
        // CurrIndex 4 opens the mine tab; settle runs until the given condition on the main
        // activity holds.
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, new Intent().putExtra("CurrIndex", 4)).setup().get();
        assertTrue(AppRunner.settle(MineFragment.class, () -> until.test(main)));
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the whole text at once rather than typing it key by key.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        // The app's toasts carry their message in a view with id tips_msg; this reads the latest
        // toast's message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    /** Chooses the item with this text in the spinner, as from its drop-down. */
    static void choose(Activity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        // Every position whose item prints as the text is selected, so the last match wins and no
        // match leaves the selection unchanged. Idling the main looper then lets queued
        // main-thread work, such as the selection callback and the cascade it starts, run.
        for (int i = 0; i < s.getCount(); i++) if (item.equals(String.valueOf(s.getItemAtPosition(i)))) s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(Activity a, int... ids) {
        // Joins the fields with single spaces, a spinner giving its selected item. Empty fields
        // leave adjacent spaces, e.g. a chosen province with city and area still empty gives the
        // province name followed by two spaces.
        return Arrays.stream(ids).mapToObj(id -> a.findViewById(id) instanceof Spinner ? ((Spinner) a.findViewById(id)).getSelectedItem() + ""
                : text(a, id)).collect(Collectors.joining(" "));
    }

    static boolean clickText(View v, String text) {
        // Searches depth first and clicks the first TextView whose text equals the given text
        // exactly, returning that click's result. It returns false when no view matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Writes a JPEG picture to the file, with padding after the image's end (a larger file of the same picture). */
    static void jpeg(File file, int width, int height, int padding) throws Exception {
        // Creates the parent folders, so the target folders need not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Compresses a blank ARGB bitmap at quality 100. The zero bytes written after it lie
            // past the JPEG's end, so decoders read the same picture while the file grows by
            // exactly padding bytes. For example, 400 * 1024 puts the gallery picture over 300 KB.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.write(new byte[padding]);
        }
    }

    static String size(byte[] image) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding only the bounds reads width and height without allocating the pixels; the
        // result reads as width x height, e.g. 400x300.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    static String ssx(List<SSXData> list) {
        // Each entry prints as ID:Value, with entries joined by spaces. An entry with an empty ID
        // and value prints as a lone colon, which is why every loaded list starts with ':'.
        return list.stream().map(d -> d.getID() + ":" + d.getValue()).collect(Collectors.joining(" "));
    }

    @Test
    public void mineTabShowsTheProfileAndItsMenuOpensTheScreens() throws Exception {
        String phone = "13916000101", token = AppRunner.signIn(phone, "abc123");
        FragmentMainActivity main = mineTab(m -> text(m, R.id.loginName).length() > 0);
        assertEquals("测试用户", text(main, R.id.loginName));
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) main.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        ListView menu = main.findViewById(R.id.lv);
        Class<?>[] screens = {SelfInfoActivity.class, SelfSRTJActivity.class, SelfGujiaListActivity.class,
                SelfYQHYActivity.class, AboutUSDescActivity.class, SettingsActivity.class};
        assertEquals(screens.length, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each row view is made fresh from the adapter and clicked at position i with id i,
            // firing the list's item listener as a tap would. The next started activity must be
            // the i-th screen in order.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            assertEquals(screens[i].getName(), AppRunner.nextStarted(1000).getComponent().getClassName());
        }
        SelfData nameless = new SelfData();
        nameless.setTrueName("");
        // A profile with an empty true name is uploaded straight through UserDataApi with the
        // session token, and that is what the tab then finds.
        UserDataApi.uploadSelfData(nameless, token);
        assertEquals(phone, text(mineTab(m -> text(m, R.id.loginName).length() > 0), R.id.loginName));   // no name: the login id
    }

    @Test
    public void myInfoLoadsTheProfileAndSavesIt() throws Exception {
        String phone = "13916000103";
        AppRunner.signIn(phone, "abc123");
        SelfInfoActivity info = selfInfo();
        assertEquals("测试用户", text(info, R.id.info_username));
        type(info, R.id.info_phone, "13800138000");
        type(info, R.id.info_wechat, "wx01");
        type(info, R.id.info_QQ, "10001");
        info.findViewById(R.id.lady).performClick();
        choose(info, R.id.info_nation, "中国");
        choose(info, R.id.info_province, "山东省");
        choose(info, R.id.info_city, "济宁市");
        choose(info, R.id.info_area, "汶上县");
        type(info, R.id.info_address, "建设路1号");
        info.findViewById(R.id.save_self_info).performClick();
        assertTrue(AppRunner.settle(SelfInfoActivity.class, info::isFinishing));
        assertEquals("提交成功...", toast());
        // The server keeps the chosen regions as codes: country 0000 and the province, city and
        // county codes from the asset. The lady button is kept as F, and the detailed address goes
        // to County1.
        JsonObject saved = AppRunner.server().profile(phone);
        assertEquals("测试用户 F 13800138000 wx01 10001 0000 370000 370800 370830 建设路1号", Stream.of("TrueName", "Sex",
                "Mobile2", "WeChat", "QQ", "Country", "Province", "City", "County", "County1").map(f -> saved.get(f).getAsString()).collect(Collectors.joining(" ")));

        SelfInfoActivity again = selfInfo();   // the saved regions selected down the cascade
        assertEquals("测试用户 13800138000 wx01 10001 中国 山东省 济宁市 汶上县 建设路1号", texts(again, R.id.info_username, R.id.info_phone,
                R.id.info_wechat, R.id.info_QQ, R.id.info_nation, R.id.info_province, R.id.info_city, R.id.info_area, R.id.info_address));
        assertTrue(((RadioButton) again.findViewById(R.id.lady)).isChecked());
    }

    @Test
    public void regionListsCascadeFromTheAsset() {
        // Region lists come from the app's asset. One level takes the country code and lists its
        // provinces, two levels a province's cities and three levels a city's districts, each list
        // led by an empty entry.
        AssetDataLoader regions = new AssetDataLoader(RuntimeEnvironment.getApplication());
        assertEquals(": 110000:北京市 320000:江苏省 370000:山东省", ssx(regions.loadSsxOneLevel("0000")));
        assertEquals(": 370100:济南市 370800:济宁市", ssx(regions.loadSsxTwoLevels("0000", "370000")));
        assertEquals(": 370811:任城区 370830:汶上县", ssx(regions.loadSsxThreeLevels("0000", "370000", "370800")));
        // codes that are not each other's parent and child leave only the empty first entry
        assertEquals(":", ssx(regions.loadSsxOneLevel("370000")));
        assertEquals(":", ssx(regions.loadSsxTwoLevels("0000", "370800")));
        assertEquals(":", ssx(regions.loadSsxThreeLevels("0000", "320000", "370800")));
        assertEquals(":", ssx(regions.loadSsxTwoLevels("0000", "")));
    }

    @Test
    public void myInfoChecksItsFieldsInOrderAndShowsTheServersRefusal() throws Exception {
        String phone = "13916000105";
        AppRunner.signIn(phone, "abc123");
        SelfInfoActivity info = selfInfo();
        // Clicking save returns true when the button has a listener, and then the latest toast is
        // read. The checks are met one by one, so each save shows the message of the first field
        // still missing or wrong; a name of one space is refused like an empty one, and so is a
        // ten-digit phone.
        Supplier<String> save = () -> info.findViewById(R.id.save_self_info).performClick() ? toast() : null;
        type(info, R.id.info_username, " ");
        assertEquals("请输入姓名", save.get());
        type(info, R.id.info_username, "张三");
        type(info, R.id.info_phone, "1380013800");
        assertEquals("请输入正确的手机号", save.get());
        type(info, R.id.info_phone, "13800138000");
        assertEquals("请选择省份", save.get());
        choose(info, R.id.info_province, "山东省");
        assertEquals("请选择城市", save.get());
        choose(info, R.id.info_city, "济宁市");
        assertEquals("请选择区/县", save.get());
        choose(info, R.id.info_area, "汶上县");
        assertEquals("请输入详细地址", save.get());
        type(info, R.id.info_address, "中山路2号");
        choose(info, R.id.info_province, "江苏省");   // another province: its cities, none chosen
        assertEquals("江苏省  ", texts(info, R.id.info_province, R.id.info_city, R.id.info_area));
        assertEquals("请选择城市", save.get());
        choose(info, R.id.info_city, "徐州市");
        choose(info, R.id.info_area, "丰县");
        // None of the refused saves reached the server: the profile still has no province.
        assertFalse(AppRunner.server().profile(phone).has("Province"));

        // With the token revoked, the next save gets the server's refusal, shown as an alert with
        // its message while the screen stays open.
        AppRunner.server().revokeTokens(phone);
        save.get();
        assertTrue(AppRunner.settle(SelfInfoActivity.class, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("已拒绝为此请求授权。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(info.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs
    public void newAvatarFromCameraOrGalleryIsCompressedCroppedUploadedAndShownOnTheMineTab() throws Exception {
        String phone = "13916000106";
        AppRunner.signIn(phone, "abc123");
        // Registers Media under the media authority, so the app's MediaStore queries and inserts
        // land in its path list. The storage and camera permissions are granted so no request
        // interrupts the flow.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SelfInfoActivity info = selfInfo();
        info.findViewById(R.id.modify_img).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File head = new File(Environment.getExternalStorageDirectory(), "ExcavatorPhotoTemp/Photo/head.jpg");
        assertEquals(FileProvider.getUriForFile(info, "com.evrebex.fileprovider", head), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        jpeg(head, 800, 600, 0);   // the camera's picture
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(head), crop.getParcelableExtra("output"));
        assertEquals("400x300", size(java.nio.file.Files.readAllBytes(head.toPath())));   // read at half size, recompressed
        // The crop is asked of media row 1, with head.jpg as its output, a square 1:1 aspect and a
        // 200x200 result.
        assertEquals("content://media/external/images/media/1", crop.getData().toString());
        assertEquals("[1, 1, 200, 200]", Stream.of("aspectX", "aspectY", "outputX", "outputY").map(crop.getExtras()::get).collect(Collectors.toList()).toString());
        jpeg(head, 200, 200, 0);   // the crop's square
        // The crop's result makes the app upload head.jpg as the new face and finish the info
        // screen. The server's Face names the stored photo, which keeps the 200x200 size.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(AppRunner.settle(SelfInfoActivity.class, info::isFinishing));
        String face = AppRunner.server().profile(phone).get("Face").getAsString();
        assertEquals("200x200", size(AppRunner.server().photo(face)));
        ImageView avatar = mineTab(m -> text(m, R.id.loginName).length() > 0).findViewById(R.id.image);
        // The mine tab then loads the avatar through Glide, so its image view ends up holding a
        // GlideDrawable.
        assertTrue(AppRunner.idleUntil(() -> avatar.getDrawable() instanceof GlideDrawable, 10000));

        // from the gallery: a picture over 300 KB is recompressed into head.jpg for the crop, the picture left as it is
        info = selfInfo();
        info.findViewById(R.id.modify_img).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getAction() + " " + gallery.getData());
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg");
        jpeg(picture, 640, 480, 400 * 1024);
        long original = picture.length();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        // The picked picture becomes a media row through the content resolver, and its uri is what
        // the gallery result hands back.
        Uri picked = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked file keeps its length. The copy in head.jpg is under 300 KB at the full
        // 640x480, unlike the camera route that halved it, and the crop again names row 1 and
        // writes back into head.jpg.
        assertEquals(original, picture.length());
        assertTrue(head.length() < 300 * 1024);
        assertEquals("640x480", size(java.nio.file.Files.readAllBytes(head.toPath())));
        crop = shadowOf(info).getNextStartedActivity();
        assertEquals("content://media/external/images/media/1", crop.getData().toString());
        assertEquals(Uri.fromFile(head), crop.getParcelableExtra("output"));
    }

    @Test
    public void incomeStatsShowTheIncomeAndTheReferrals() throws Exception {
        // The later sign-in's token belongs to the referrer. The referred account and one paid
        // valuation of the referrer's give the income and the referral count shown as 6.00 and 1.
        AppRunner.signIn("13916000182", "abc123");
        String token = AppRunner.signIn("13916000181", "abc123");
        AppRunner.server().refer("13916000181", "13916000182");
        AppRunner.server().markPaid(WalletTest.record(token, 2));
        SelfSRTJActivity stats = open(SelfSRTJActivity.class, a -> text(a, R.id.tjr).length() > 0);
        assertEquals("6.00 1", texts(stats, R.id.srtj, R.id.tjr));
    }

    /** A finger drawn slowly over the list from one height to another, held, then lifted. */
    static void drag(ListView list, int from, int to) {
        // Twenty moves come 20 ms apart in equal steps, e.g. from 400 to 0 they go 380, 360, ...
        // 0. The move at 1000 ms at the same height holds the finger still before the lift, and
        // the up comes 10 ms later.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 20; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, 100, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the frames that lay the list out
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The list's adapter wraps the data adapter together with the pull-to-refresh header, so
        // the rows are read from the wrapped one, each as its DetectTID.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(((XNJCMBData) adapter.getItem(i)).getDetectTID());
        return rows;
    }

    static String tap(ListView list, int row) {
        int position = row + 1;   // below the pull-to-refresh header
        // Clicks through the full adapter at the shifted position. The started intent must carry
        // the tapped row's XNJCMBData, and its target class is returned.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Intent next = AppRunner.nextStarted(1000);
        assertEquals(rows(list).get(row), ((XNJCMBData) next.getSerializableExtra("XNJCMBData")).getDetectTID());
        return next.getComponent().getClassName();
    }

    @Test
    public void myValuationsArePagedRefreshedAndOpenTheMenuOrThePayScreen() throws Exception {
        String token = AppRunner.signIn("13916000191", "abc123");
        List<String> made = new ArrayList<>();
        // Inserting at the front keeps made newest first. Of eleven valuations the nine oldest
        // have status 0 and the two newest status 2, of which made[0] is then marked paid.
        for (int i = 0; i < 11; i++) made.add(0, WalletTest.record(token, i < 9 ? 0 : 2));   // newest first
        AppRunner.server().markPaid(made.get(0));
        ListView list = open(SelfGujiaListActivity.class, a -> a.listView.getCount() > 2).findViewById(R.id.lv);
        // The first page shows the ten newest valuations.
        assertEquals(made.subList(0, 10), rows(list));
        for (int i = 0; i < 8 && list.getLastVisiblePosition() < list.getCount() - 1; i++) drag(list, 400, 0);   // to the end: the next page
        // Reaching the end loads page 2, after which the list holds all eleven in order.
        assertTrue(AppRunner.settle(SelfGujiaListActivity.class, () -> rows(list).size() > 10));
        assertEquals(made, rows(list));

        // A twelfth, unfinished valuation is added before the refresh, so page 1 is now it
        // followed by the nine next newest. The three rows checked are then the new one, the paid
        // one and the unpaid one.
        made.add(0, WalletTest.record(token, 0));
        for (int i = 0; i < 5 && list.getFirstVisiblePosition() > 0; i++) drag(list, 10, 600);   // back to the top
        drag(list, 10, 600);   // and pulled down: page 1 again, in place of all
        assertTrue(AppRunner.settle(SelfGujiaListActivity.class, () -> rows(list).size() == 10));
        assertEquals(made.subList(0, 10), rows(list));
        assertEquals(XNJCTypeActivity.class.getName(), tap(list, 0));           // not finished
        assertEquals(XNJCTypeActivity.class.getName(), tap(list, 1));           // finished and paid
        assertEquals(XNJC_RequirePayActivity.class.getName(), tap(list, 2));    // finished, not paid
    }

    @Test
    public void myValuationsPullThatTheServerRefusesEnds() throws Exception {
        // One valuation gives the list a row. After the tokens are revoked, the pull-down is
        // refused, the refreshing header is hidden again and the refusal shows as a toast.
        String phone = "13916000192";
        WalletTest.record(AppRunner.signIn(phone, "abc123"), 0);
        ListView list = open(SelfGujiaListActivity.class, a -> a.listView.getCount() > 2).findViewById(R.id.lv);
        AppRunner.server().revokeTokens(phone);
        drag(list, 10, 600);   // pulled down: refused, and the header goes back
        assertTrue(AppRunner.settle(SelfGujiaListActivity.class, () -> list.findViewById(R.id.refreshing).getVisibility() == View.GONE));
        assertEquals("已拒绝为此请求授权。", toast());
    }

    @Test
    public void inviteShowsTheReferralsAndTheQrOfTheLinkAndSharesItThroughWeChat() throws Exception {
        // The invite link is the referral url followed by the inviting phone.
        String phone = "13916000201", link = ApiConfig.regRefUrl + phone;
        AppRunner.signIn("13916000202", "abc123");
        AppRunner.signIn(phone, "abc123");
        AppRunner.server().refer(phone, "13916000202");
        SelfYQHYActivity invite = open(SelfYQHYActivity.class, a -> text(a, R.id.tvnum).length() > 0 && a.qrBitmap != null);
        assertEquals("1", text(invite, R.id.tvnum));
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // The QR image's pixels are read as ARGB and decoded with ZXing's QR reader; the text must
        // be the link.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        invite.findViewById(R.id.self_yqhy).performClick();
        // Without the com.tencent.mm package, the share stops at a toast.
        assertEquals("亲，您未安装微信", toast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        ComponentName home = new ComponentName(weChat.packageName, "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installing the package with a launcher activity makes it count as installed and
        // launchable.
        shadowOf(invite.getPackageManager()).installPackage(weChat);
        shadowOf(invite.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(invite.getPackageManager()).addIntentFilterForActivity(home, launcher);
        invite.findViewById(R.id.self_yqhy).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(link, ((TextView) dialog.findViewById(R.id.tvWeb)).getText().toString());
        // Confirming copies the link to the clipboard as a uri, starts that launcher activity and
        // closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals(home, shadowOf(invite).getNextStartedActivity().getComponent());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void contactUsShowsHowToReachTheCompany() throws Exception {
        AppRunner.signIn("13916000211", "abc123");
        AboutUSDescActivity contact = open(AboutUSDescActivity.class, a -> true);
        assertEquals("联系我们", text(contact, R.id.title_text));
        // The description must open with a phone line of digits and dashes and an email line; the
        // string itself is given as the failure message.
        assertTrue(text(contact, R.id.about_desc), text(contact, R.id.about_desc).matches("(?s)客服电话：[-0-9]+\n客服邮箱：\\S+@\\S+\n.*"));
    }

    @Test
    public void settingsKeepThePushChoiceOpenAboutAndLogOut() throws Exception {
        AppRunner.signIn("13916000221", "abc123");
        UserPrefs session = new UserPrefs(RuntimeEnvironment.getApplication());
        SettingsActivity settings = open(SettingsActivity.class, a -> true);
        Switch push = settings.findViewById(R.id.gbmsg);
        int[] at = new int[2];
        push.getLocationInWindow(at);
        // The switch's right edge must lie inside the window, i.e. the switch is laid out in full;
        // the message gives its left position and width.
        assertTrue(at[0] + " + " + push.getWidth(), at[0] + push.getWidth() <= settings.getWindow().getDecorView().getWidth());   // shown whole
        assertFalse(push.isChecked());
        // Push starts off; switching it on must save the setting and leave push running.
        push.performClick();
        assertTrue(session.isMsgEnabled() && !JPushInterface.isPushStopped(settings));
        // Stopping push outside the setting shows that reopening settings, with the setting on,
        // resumes it.
        JPushInterface.stopPush(settings);
        settings = open(SettingsActivity.class, a -> true);   // opened again: on, and push resumed
        assertTrue(((Switch) settings.findViewById(R.id.gbmsg)).isChecked() && !JPushInterface.isPushStopped(settings));
        settings.findViewById(R.id.gbmsg).performClick();
        assertTrue(!session.isMsgEnabled() && JPushInterface.isPushStopped(settings));

        settings.findViewById(R.id.about).performClick();
        // Settings starts the about screen, which must show the installed version name.
        Activity about = AppRunner.start(shadowOf(settings).getNextStartedActivity());
        assertEquals(AboutUsActivity.class, about.getClass());
        assertTrue(AppRunner.texts(about.getWindow().getDecorView()).contains("版本号：" + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName));

        settings.findViewById(R.id.exit).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出登录"));
        // Logging out starts login, finishes settings and the about screen, and clears the token
        // and the logged-in and auto-login flags.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing() && about.isFinishing());
        assertEquals("", session.getToken());
        assertFalse(session.isLoggedIn() || session.isAutoLogin());
    }

    @Test
    public void settingsClearLocalPhotosOnlyWhenConfirmedAndCloseTheAppThroughTheExitDialog() throws Exception {
        AppRunner.signIn("13916000222", "abc123");
        // One photo file in the photo temp folder and its database row under detection D1 make up
        // the cache that is to be cleared.
        File temp = new File(Environment.getExternalStorageDirectory(), ApiConfig.photoTempDir), shot = new File(temp, "Photo/D1_01.jpg");
        jpeg(shot, 8, 8, 0);
        PhotoDao photos = new PhotoDao(RuntimeEnvironment.getApplication());
        photos.open();
        photos.insertPhoto("g1", "D1", new PhotoData("01", "正面", shot.getPath()));
        SettingsActivity settings = open(SettingsActivity.class, a -> true);
        settings.findViewById(R.id.qchc).performClick();   // no storage permission yet: asked for, nothing asked of the user
        // Without storage permission the click only asks for it, with request code 124, and shows
        // no confirmation.
        assertEquals(124, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The negative button comes first: at the top of the next pass the file and row must still
        // be there. Only the positive button then removes the folder and the rows.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(shot.exists() && photos.queryPhotos("D1").size() == 1);
            settings.findViewById(R.id.qchc).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!temp.exists() && photos.queryPhotos("D1").isEmpty());
        assertEquals("清除" + temp.getPath() + "/缓存文件成功", toast());
        photos.close();

        settings.findViewById(R.id.exit).performClick();
        // The option to close the app is named after the app and leads to the same exit
        // confirmation text.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭" + settings.getString(R.string.app_name)));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确认退出应用吗", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) exit).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // not confirmed: the JVM would end
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing() || settings.isFinishing());
    }
}
