/*
 * Drives the inspection-photo screen under Robolectric against the stub backend, and checks the
 * local photo store it writes to. Each screen test posts a fresh record through newRecord, opens
 * the screen with photoScreen, and answers its storage request with grant. It then taps grid slots
 * and plays the camera with shoot, which writes a JPEG where the app asked and returns OK. Uploads
 * are read back from the server, and local rows through records, which opens its own PhotoDao each
 * time, so the screen and the test share the store on disk. Toasts and alerts are read from the
 * latest one shown, so each check must follow the action that raised it.
 */
package com.evrebex.activity.xnjc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.evrebex.AppRunner;
import com.evrebex.R;
import com.evrebex.config.ApiConfig;
import com.evrebex.database.PhotoDao;
import com.evrebex.model.utils.PhotoData;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.upload.RecordQuery;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

import static com.evrebex.AppRunner.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inspection photos (JCZP_CameraActivity), and the local photo records (PhotoDao) it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * The test answers the storage request with this same array, so its order must match the
     * screen's request for the assertArrayEquals to hold.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Native graphics lets Bitmap encode and decode real pixels, so the size of the uploaded JPEG
     * can be measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs
    public void requiredPhotosAreTakenUploadedKeptAndSubmitted() throws Exception {
        BackendServer server = AppRunner.server();
        XNJCMBData record = newRecord("13900041001");
        String tid = record.getDetectTID();
        // Starting the screen asks for storage first; the grid only gets its adapter once code 124
        // is answered as granted.
        Activity screen = AppRunner.start(photoScreen(record));
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertEquals(124, ask.requestCode);
        assertArrayEquals(STORAGE, ask.requestedPermissions);
        grant(screen);

        GridView grid = screen.findViewById(R.id.gv);
        // Eight slots; the first label is red and the fifth black, and taking only the first four
        // is enough for submit to succeed later.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("整机左前方", label(grid, 0).getText().toString());
        assertEquals(Color.RED, label(grid, 0).getCurrentTextColor());
        assertEquals(Color.BLACK, label(grid, 4).getCurrentTextColor());

        // Submitting with no photos is refused at once with a toast.
        screen.findViewById(R.id.btn_tj).performClick();
        assertEquals("有必拍照片未拍", toast());
        // This first tap is not repeated in the loop below, because once the camera permission is
        // answered the camera opens for slot 0.
        tap(screen, 0);   // the camera needs its permission first
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The grant is recorded in the shadow application before the result callback, so the
        // screen's own permission check passes when it reacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        for (int i = 0; i < 4; i++) {
            // A fresh variable per pass, so the lambda below captures the expected count; for
            // example, the third pass waits for 3 rows.
            int taken = i + 1;
            if (i > 0) tap(screen, i);
            shoot(screen);
            // Each upload must be stored locally before the next tap, since the wait counts rows
            // for this task.
            assertTrue(idleUntil(() -> records(tid).size() == taken, 10000));
            assertEquals("照片上传成功", toast());
        }
        Map<String, byte[]> uploaded = server.detectPhotos(tid);
        // Slots 0 to 3 are uploaded under the keys P01 to P04.
        assertEquals("[P01, P02, P03, P04]", uploaded.keySet().toString());
        Bitmap sent = BitmapFactory.decodeByteArray(uploaded.get("P03"), 0, uploaded.get("P03").length);
        assertEquals(200, sent.getWidth());   // half the camera's 400 x 300, compressed again as a JPEG
        assertEquals(150, sent.getHeight());
        screen.finish();

        // Reopening with the same record rebuilds the grid from the local rows: slots 0 to 3 get a
        // path and slots 4 to 7 stay empty.
        Activity again = AppRunner.start(photoScreen(record));
        GridView restored = again.findViewById(R.id.gv);
        for (int i = 0; i < 8; i++) {
            assertEquals("item " + i, i < 4, ((PhotoData) restored.getAdapter().getItem(i)).getImagePath() != null);
        }
        // Every photo of the task sits in one directory; a successful submit deletes it, closes
        // the screen and sets PhotoFinsh to Y on the server.
        File taskDir = new File(((PhotoData) restored.getAdapter().getItem(0)).getImagePath()).getParentFile();
        assertTrue(taskDir.isDirectory());
        again.findViewById(R.id.btn_tj).performClick();
        assertTrue(idleUntil(again::isFinishing, 10000));
        assertEquals("提交成功", toast());
        assertEquals("Y", server.records("13900041001").get(0).getAsJsonObject().get("PhotoFinsh").getAsString());
        assertFalse(taskDir.exists());
    }

    /**
     * Rows are kept per task id and come back in insertion order; an insert returns a positive row
     * id, and -1 when the first key repeats (g3 again), whatever the other fields are.
     */
    @Test
    public void photoRecordsAreKeptPerTask() {
        PhotoDao dao = new PhotoDao(RuntimeEnvironment.getApplication());
        dao.open();
        assertTrue(dao.insertPhoto("g1", "T1", new PhotoData("P01", "", "/x/T1/P01.jpg")) > 0);
        dao.insertPhoto("g2", "T1", new PhotoData("P02", "", "/x/T1/P02.jpg"));
        dao.insertPhoto("g3", "T2", new PhotoData("P01", "", "/x/T2/P01.jpg"));
        assertEquals(-1, dao.insertPhoto("g3", "T2", new PhotoData("P05", "", "/x/T2/P05.jpg")));
        dao.close();

        PhotoDao other = new PhotoDao(RuntimeEnvironment.getApplication());   // the file outlives the connection
        other.open();
        List<PhotoData> t1 = other.queryPhotos("T1");
        assertEquals(2, t1.size());
        assertEquals("P01", t1.get(0).getID());
        assertEquals("/x/T1/P01.jpg", t1.get(0).getImagePath());
        // Only the row matching both the task and the photo id is removed, so P02 moves to the
        // front.
        other.deletePhoto("T1", "P01");
        assertEquals("P02", other.queryPhotos("T1").get(0).getID());
        assertEquals(1, other.queryPhotos("T1").size());
        assertEquals(1, other.queryPhotos("T2").size());
        assertEquals(0, other.queryPhotos("T3").size());
        // deleteAll clears every task, not only the one just queried.
        other.deleteAll();
        assertEquals(0, other.queryPhotos("T2").size());
        other.close();
    }

    @Test
    public void refusedPermissionUploadAndSubmitLeaveThePhotosUnsent() throws Exception {
        BackendServer server = AppRunner.server();
        XNJCMBData record = newRecord("13900041002");

        // storage refused: no grid, and a permanent refusal points to the app's settings
        Activity refused = AppRunner.start(photoScreen(record));
        // Both storage permissions are denied, so the grid adapter is never set and the dialog
        // points the user to the app's settings.
        refused.onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(((GridView) refused.findViewById(R.id.gv)).getAdapter());
        assertEquals("Permissions required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        refused.finish();

        // a cancelled camera sends nothing; an upload the server refuses leaves the item empty and unrecorded
        XNJCMBData unknown = new Gson().fromJson(new Gson().toJson(record), XNJCMBData.class);
        // Appending 9 gives a task id the server has no record for, so the upload is refused with
        // 400.
        unknown.setDetectTID(record.getDetectTID() + "9");
        Activity screen = AppRunner.start(photoScreen(unknown));
        // Granting the camera together with storage lets the first tap open the camera without a
        // permission prompt.
        grant(screen, Manifest.permission.CAMERA);
        GridView grid = screen.findViewById(R.id.gv);
        tap(screen, 0);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(((PhotoData) grid.getAdapter().getItem(0)).getImagePath());   // a photo taken is shown at once
        takePhoto(screen, 1);
        // The alert is polled, because the upload answers asynchronously; alert returns "" until a
        // dialog exists.
        assertTrue(idleUntil(() -> alert().startsWith("照片上传失败，请稍后再试\n返回代码：400\n"), 10000));
        assertTrue(alert(), alert().contains("检测记录不存在"));
        assertNull(((PhotoData) grid.getAdapter().getItem(1)).getImagePath());
        // Nothing reached the server under the original task, and nothing was stored locally under
        // the unknown one.
        assertTrue(server.detectPhotos(record.getDetectTID()).isEmpty());
        assertEquals(0, records(unknown.getDetectTID()).size());
        // With no local rows, submit is still refused before reaching the server.
        screen.findViewById(R.id.btn_tj).performClick();
        assertEquals("有必拍照片未拍", toast());
        screen.finish();

        // local records without uploads on the server: the submit is refused and shown
        PhotoDao dao = new PhotoDao(RuntimeEnvironment.getApplication());
        dao.open();
        // Four rows under unique keys point to a file that does not exist; the screen counts them
        // as taken, so submit reaches the server, which has no uploads for this task.
        for (int i = 1; i <= 4; i++) dao.insertPhoto("g" + i + record.getDetectTID(), record.getDetectTID(), new PhotoData("P0" + i, "", "/none.jpg"));
        dao.close();
        Activity stale = AppRunner.start(photoScreen(record));
        stale.findViewById(R.id.btn_tj).performClick();
        assertTrue(idleUntil(() -> alert().startsWith("提交失败"), 10000));
        assertEquals("提交失败\n返回代码：400\n错误信息：该检测还没有上传照片", alert());
        // On a refused submit the screen stays open and the server keeps PhotoFinsh at N.
        assertFalse(stale.isFinishing());
        assertEquals("N", server.records("13900041002").get(0).getAsJsonObject().get("PhotoFinsh").getAsString());
    }

    /** A record posted as the new-valuation screen posts it, read back from the server. */
    static XNJCMBData newRecord(String phone) throws Exception {
        // Signs in first; the token returned is what submitXnjcmb posts with.
        BackendServer server = AppRunner.server();
        String token = AppRunner.signIn(phone, "abc123");
        XNJCMBData data = new XNJCMBData();
        data.setCustName(phone);
        data.setCustMobile(phone);
        data.setJQXLH("SN" + phone);
        data.setEqTypeNew("1");
        data.setBrandNew(server.addModel("三一", "SY75C", "7.5"));
        data.setModelNew("SY75C");
        data.setFTime("2015");
        data.setWHoursNew("3000");
        data.setPHeight("7.5");
        data.setCID(ApiConfig.deptCode);
        // The reply has the form "code@#body".
        String[] reply = RecordQuery.submitXnjcmb(data, token).split("@#");
        // The body is the assertion message, so a failure shows the server's reply; 201 means the
        // record was created.
        assertEquals(reply[1], "201", reply[0]);
        // The DetectTID in the reply must be that of the newest record the server holds for this
        // phone.
        assertEquals(new JSONObject(reply[1]).getString("DetectTID"), server.records(phone).get(0).getAsJsonObject().get("DetectTID").getAsString());
        // The server's copy is returned, so fields it fills, such as the task id and Team, are
        // available to photoScreen.
        return new Gson().fromJson(server.records(phone).get(0), XNJCMBData.class);
    }

    /** The photo screen as the detection menu opens it. */
    static Intent photoScreen(XNJCMBData record) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), JCZP_CameraActivity.class)
                .putExtra("XNJCMBData", record).putExtra("CID", ApiConfig.deptCode)
                .putExtra("ClassId", String.valueOf(ApiConfig.classId)).putExtra("Team", record.getTeam());
    }

    /** The user allows storage (answering the screen's request) and the camera. */
    static void grant(Activity screen, String... more) {
        // Permissions are granted in the shadow before the callback, so the screen's later checks
        // pass; more may be empty.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(more);
        screen.onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Opens the camera for a slot and completes the shot; the camera permission must already be
     * granted.
     */
    static void takePhoto(Activity screen, int position) throws Exception {
        tap(screen, position);
        shoot(screen);
    }

    /**
     * A null view is passed and the position doubles as the row id.
     */
    static void tap(Activity screen, int position) {
        ((GridView) screen.findViewById(R.id.gv)).performItemClick(null, position, position);
    }

    /** The camera the app started writes a 400 x 300 JPEG to the file the app names and answers OK. */
    static void shoot(Activity screen) throws Exception {
        // Takes the most recent camera launch; it must be the image-capture action with request
        // code 11.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(11, camera.requestCode);
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // content://<authority>/external/<path>
        assertEquals("com.evrebex.fileprovider", output.getAuthority());
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Result data is null: the app must read the photo from the file it named, not from the
        // intent.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    static TextView label(GridView grid, int position) {
        // Builds a fresh row view from the adapter to read the label's text and colour without
        // laying out the grid.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.gvdesc);
    }

    /**
     * Opens and closes a PhotoDao per call, so the test never holds a connection while the screen
     * writes.
     */
    static List<PhotoData> records(String tid) {
        PhotoDao dao = new PhotoDao(RuntimeEnvironment.getApplication());
        dao.open();
        try {
            return dao.queryPhotos(tid);
        } finally {
            dao.close();
        }
    }

    /** The message of the latest alert, or "". */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" rather than null when there is no dialog or message, so callers can call
        // startsWith while polling.
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** The text of the latest toast (the app's CustomToast keeps it in its own view). */
    static String toast() {
        // Returns null when no toast has been shown yet.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }
}
