/*
 * Offers an app update through two dialogs, downloads the package on a background thread, and
 * hands the file to the system installer. show() opens the confirm dialog, and its button opens
 * the progress dialog, which inflates the bar and only then starts the download. The worker thread
 * never touches views. It stores progress in a field and posts numbered messages to updateHandler,
 * which redraws the bar, installs, or reports failure on its own thread.
 */
package com.evrebex.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.common.CustomToast;

import com.evrebex.R;
import com.evrebex.config.ApiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdater {

    private Context context;
    private String updateMessage = "有最新的软件包，亲快下载吧！";
    private String downloadUrl;

    /**
     * Built once from external storage, so the download thread and installApk always write and
     * read the same apkPath.
     */
    private static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + ApiConfig.appDirName + File.separator;
    private static final String apkPath = downloadDir + "mogu.apk";

    /**
     * Written by the download thread and read by the handler on message 1.
     */
    private int progress;

    private ProgressBar progressBar;
    private Dialog progressDialog;
    private Dialog confirmDialog;
    private Thread downloadThread;
    private boolean downloading = false;

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs AppUpdater. That thread has to be the UI thread for the dialog and bar updates.
     * Message 1 redraws the bar, 2 installs, and 3 dismisses the progress dialog and shows a
     * toast.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    installApk();
                    break;
                case 3:
                    progressDialog.dismiss();
                    CustomToast.makeText(context, "下载失败，请检查网络状态", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {

                URL url = new URL(downloadUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                int length = conn.getContentLength();

                InputStream is = conn.getInputStream();

                // mkdir creates only the last directory level, so its parent must already exist.
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdir();
                }

                File apkFile = new File(apkPath);

                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;

                byte[] buf = new byte[1024];

                do {
                    int numread = is.read(buf);
                    // read returns -1 at the end of the stream, and the clamp keeps that from
                    // lowering the count. Example: after 512 of 2048 bytes, progress is
                    // 512/2048*100 = 25.
                    count += Math.max(numread, 0);
                    progress = (int) (((float) count / length) * 100);

                    updateHandler.sendEmptyMessage(1);
                    // A non-positive read is treated as the end of the data: the install message
                    // is queued and the loop stops.
                    if (numread <= 0) {
                        updateHandler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (true);

                fos.close();
                is.close();
            } catch (MalformedURLException e) {

                // Both failure kinds reach the user only through message 3; the exception itself
                // is just printed.
                e.printStackTrace();
                updateHandler.sendEmptyMessage(3);
            } catch (IOException e) {
                e.printStackTrace();
                updateHandler.sendEmptyMessage(3);
            }
        }
    };


    public AppUpdater(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMessage);

        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog();
            }
        });

        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新");

        View view = LayoutInflater.from(context).inflate(
                R.layout.update_progress, null);
        // Assigned before startDownload so that the bar exists when the first progress message
        // arrives.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        builder.setView(view);

        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        startDownload();
    }

    private void startDownload() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private void installApk() {
        File apkfile = new File(apkPath);
        // Returns without doing anything if no file was written.
        if (!apkfile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Below Android N a file URI is passed directly. From N onward a FileProvider content URI
        // is needed, together with the read grant so the installer can open the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
        }
        else{
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context,"com.evrebex.fileprovider", apkfile);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        // Ends the app's own process right after the installer is launched.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void show() {
        showUpdateDialog();
    }
}
