/*
 * Shows the report PDF for the XNJCMBData passed in the launching intent, downloading it first
 * when no cached copy exists, and lets the user send the cached file through the WeChat SDK.
 * onCreate resolves the external storage root, binds the views and runs initData, which only calls
 * prepareReport once the storage permissions are held. prepareReport builds the cache path from
 * the serial returned by getJQXLH and either renders the file at once or starts a background
 * download. The download thread writes the file and posts progress and completion messages to
 * progressHandler, which updates the bar and renders the file on the main thread. onDestroy
 * deletes the cache directory again.
 */
package com.evrebex.activity.pdf;

import android.Manifest;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.pdf.PDFView;
import com.pdf.b.a_2;
import com.pdf.b.b;
import com.pdf.b.c;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PDFViewActivity extends BaseActivity implements a_2, b, c, EasyPermissions.PermissionCallbacks {

    PDFView pdfView;
    TextView titleText;
    ProgressBar progressBar;

    ImageButton shareButton;

    Bundle extras;
    XNJCMBData reportData;

    /**
     * Set in onCreate before initData runs, because initData may call prepareReport synchronously
     * and every cache path is built from this root.
     */
    String storageDir;
    String fileName;
    String reportDir;
    String pdfDir;
    /**
     * Full path of the cached report, root/<photoTempDir>/pdf/<serial>.pdf; it stays null until
     * prepareReport has run, which the share button relies on.
     */
    String pdfPath;
    String reportUrl;

    Thread downloadThread;
    int downloadProgress;

    @Override
    protected void initViews() {

        pdfView = (PDFView) findViewById(R.id.pdfView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        titleText = (TextView) findViewById(R.id.title_text);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        switch (requestCode) {

            case 124:

                prepareReport();
                break;
            default:
        }
    }

    @Override
    protected void initData() {

        extras = getIntent().getExtras();
        // The intent must carry extras holding a serializable XNJCMBData under this key; its
        // serial names the cached file and its detect id completes the download URL.
        reportData = (XNJCMBData) extras.getSerializable("XNJCMBData");

        titleText.setText("魔估报告");

        // Both storage permissions are needed because the report is cached on external storage;
        // request code 124 is the one onPermissionsGranted maps to prepareReport.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {

            prepareReport();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                    124, perms);
        }

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pdfPath is null until prepareReport has run, for example while the permission
                // request is still pending, so the null check must come before the existence
                // check.
                if (pdfPath != null && new File(pdfPath).exists()) {

                    shareToWeixin(0);
                } else {
                    showShortToast("报告不存在");
                }
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);

        storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        initViews();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * This activity implements c, b and a_2, so each cast picks which overload of a receives it.
     */
    private void showPdf(File file) {

        pdfView.a(file)
                .a(1)
                .a((c) this)
                .a((b) this)
                .a((a_2) this)
                .c(false)
                .b(true)
                .a(true)
                .a();
    }

    @Override
    public void a(int page) {
    }

    @Override
    public void a(int currentPage, int totalPage) {
    }

    @Override
    public void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * Created and registered in initData before the share button is wired; shareToWeixin assumes
     * it is non-null.
     */
    private IWXAPI wxApi;

    /**
     * Wraps the cached PDF path in a file message titled with the serial and sends it through
     * wxApi. Flag 0 targets a chat session and 1 the timeline; any other value leaves req.scene
     * unset. The transaction string is the current time in milliseconds, so clicks at different
     * milliseconds get different ids.
     */
    private void shareToWeixin(int flag) {

        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = pdfPath;

        final WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = fileObject;

        mediaMessage.title = "分享序列号" + reportData.getJQXLH() + " 的估价";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        switch (flag) {

            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        wxApi.sendReq(req);
    }

    /**
     * Creates the cache directories if they are missing, then either renders the file already at
     * pdfPath or shows the progress bar and starts a download. Any file found at that path is
     * shown as is, with no size or content check.
     */
    private void prepareReport() {

        fileName = reportData.getJQXLH() + ".pdf";
        reportDir = storageDir + File.separator + ApiConfig.photoTempDir + File.separator;
        File rdir = new File(reportDir);
        if (!rdir.exists()) {

            // mkdir creates only this last level, while the pdf level below uses mkdirs, which
            // also creates missing parents.
            rdir.mkdir();
        }

        pdfDir = reportDir + "pdf" + File.separator;
        File pdir = new File(pdfDir);
        if (!pdir.exists()) {

            pdir.mkdirs();
        }

        pdfPath = pdfDir + fileName;

        File file = new File(pdfPath);
        if (!file.exists()) {

            progressBar.setVisibility(View.VISIBLE);
            startDownload();
        } else {

            progressBar.setVisibility(View.GONE);
            showPdf(new File(pdfPath));
        }
    }

    /**
     * Appends getDetectTID directly to ApiConfig.reportUrl, so the base must already end where the
     * id begins, then runs downloadTask on a new thread to keep network and file I/O off the main
     * thread.
     */
    private void startDownload() {

        reportUrl = ApiConfig.reportUrl + reportData.getDetectTID();
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    // 下载报告PDF到pdfPath，并通过progressHandler通知进度和完成
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(reportUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.addRequestProperty("RequestVerificationToken", "YOUR_REQUEST_VERIFICATION_TOKEN");
                conn.addRequestProperty("Authorization", "bearer " + getAuthToken());
                conn.connect();
                int filesize = conn.getContentLength();

                InputStream input = conn.getInputStream();
                File dir = new File(pdfDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File file = new File(pdfPath);
                FileOutputStream out = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int readCount = 0;
                int readCountSum = 0;
                // Each read posts a progress message; when read returns -1 at end of stream, the
                // completion message is posted and the loop exits, so completion always follows
                // the last write. Example: with a size header of 2048 and 1024-byte reads, the
                // first read gives (1024 / 2048) * 100 = 50 and the second gives 100.
                while (true) {
                    readCount = input.read(bytes);
                    readCountSum += readCount;
                    // Casting to float before dividing keeps the fraction; integer division would
                    // give 0 until the whole file had arrived.
                    downloadProgress = (int) (((float) readCountSum / filesize) * 100);
                    progressHandler.sendEmptyMessage(1);
                    if (readCount <= 0) {
                        progressHandler.sendEmptyMessage(2);
                        break;
                    }
                    out.write(bytes, 0, readCount);
                }
                out.close();
                input.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                // Errors are shown on the main thread because showAlert builds UI. If the
                // exception text contains the report URL, as for an error raised while opening the
                // response stream, the user gets the report-not-ready-or-unpaid message; otherwise
                // the raw exception text is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (ioe.toString().indexOf(reportUrl) != -1) {

                            showAlert("亲，报告有可能未生成或您还未付款", true, PDFViewActivity.this);
                        } else {

                            showAlert(ioe.toString(), true, PDFViewActivity.this);
                        }
                    }
                });
            }
        }
    };

    /**
     * Created during construction on the main thread, so handleMessage runs there; what 1 copies
     * downloadProgress into the bar and what 2 hides the bar and renders the file at pdfPath.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(downloadProgress);
                    break;
                case 2:
                    progressBar.setVisibility(View.GONE);
                    showPdf(new File(pdfPath));
                    break;
            }
        }
    };

    /**
     * Deletes the plain files directly inside pdfDir and then the directory, since File.delete
     * does not remove a non-empty directory; subdirectories are not descended into. Returns at
     * once when prepareReport never ran and pdfDir is still null.
     */
    private void deleteCache() {
        if (pdfDir == null) {
            return;
        }
        File file = new File(pdfDir);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] files = file.list();
                for (int i = 0; i < files.length; i++) {
                    File subfile = new File(pdfDir + files[i]);
                    if (subfile.isFile()) {
                        subfile.delete();
                    }
                }
            }
            file.delete();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Because the cache is cleared here, a later visit normally finds no file and downloads
        // the report again.
        deleteCache();
    }
}
