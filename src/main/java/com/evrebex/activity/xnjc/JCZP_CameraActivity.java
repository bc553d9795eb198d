/*
 * Shows the photo slots for one detection task in a grid, lets the user take a photo for a slot
 * with the camera app, uploads each photo as soon as it is taken, and submits the task once every
 * required slot has an image. Storage permission gates loadPhotoList, which builds photos from an
 * asset list, copies saved image paths from PhotoDao onto it and derives requiredPhotos. A grid
 * tap stores the slot ID in currentPhotoId, then camera permission leads to launchCamera and
 * onActivityResult request 11, which starts a background multipart upload. Both upload threads
 * post "code@#text" strings to messageHandler: what 1 for the final submit, what 2 for a single
 * photo.
 */
package com.evrebex.activity.xnjc;

import app.net.HttpUtil;
import app.net.UploadFile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.adapter.common.PhotoAdapter;
import com.evrebex.config.ApiConfig;
import com.evrebex.database.PhotoDao;
import com.evrebex.model.utils.DetectPhoto;
import com.evrebex.model.utils.PhotoData;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.upload.DataUploader;
import com.evrebex.upload.JsonArrayLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.bither.util.NativeUtil;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import view.DragView;

public class JCZP_CameraActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Static, so it is shared by all instances; it holds the latest capture decoded at reduced
     * size and is recycled by recycleBitmap before the next capture and on destroy.
     */
    static Bitmap bitmap; //照片
    /**
     * Static slot ID set on grid click and read by launchCamera for the file name, by
     * onActivityResult for the FileColumn field, and by handler case 2 to find the slot.
     */
    static String currentPhotoId;
    ArrayList<PhotoData> photos;//所有拍照项
    ArrayList<PhotoData> uploadedPhotos;//已有的检测照片
    ArrayList<PhotoData> requiredPhotos;//必要检测照片
    GridView gridView;
    PhotoAdapter photoAdapter;
    PhotoData selectedPhoto;
    /**
     * Holds the record built for a just-uploaded photo; set back to null once its database insert
     * returns a positive row ID.
     */
    PhotoData photo;
    PhotoDao photoDatabase;
    TextView titleText;
    String cid, classId;
    Bundle extras;
    XNJCMBData taskData;
    Button submitButton;              //保存按钮
    String photoPath;//当前照片存储的完整路径
    String storageRoot;//内存根目录，拍摄的照片先存入到这个目录下，提交后删除
    String photoDir;
    /**
     * Per-task folder storageRoot/photoTempDir/DetectTID/; captures for this task are written here
     * and a successful submit deletes its files and the folder.
     */
    String taskDir;

    /**
     * Filled on the UI thread in onActivityResult and read by the upload thread; a new map is made
     * for each capture.
     */
    Map<String, String> formParams;
    Map<String, UploadFile> formFiles;

    DragView dragView;

    private IWXAPI wxApi;

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        submitButton = (Button) findViewById(R.id.btn_tj);
        gridView = (GridView) findViewById(R.id.gv);

        dragView= (DragView) findViewById(R.id.wxshare);
    }

    /**
     * 微信分享
     */
    private void shareToWeChat(int type) {
        // init web page object
        WXWebpageObject webPage = new WXWebpageObject();
        // The shared link is ApiConfig.photosUrl with the task's DetectTID appended.
        webPage.webpageUrl = ApiConfig.photosUrl +taskData.getDetectTID();

        // init message
        WXMediaMessage message = new WXMediaMessage(webPage);
        message.title = "魔估照片分享";
        message.description = "魔估可以帮助您将拍摄的挖掘机照片分享给朋友";

        // send the message
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = message;
        // Type 0 targets a chat and 1 the timeline; any other value leaves scene unset.
        switch (type){
            case 0:    //发送到聊天界面
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1:    //发送到朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                break;
        }
        wxApi.sendReq(req);
    }

    /**
     * Returns the current millisecond count as text, prefixed by type when type is not null, e.g.
     * "webpage" followed by the millis, so calls in different milliseconds get different IDs.
     */
    private String buildTransactionId(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("JCZP_CameraActivity", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    protected void initData() {

        //微信分享
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(JCZP_CameraActivity.this, "YOUR_WECHAT_APP_ID", true);

        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // The extras must carry XNJCMBData, CID and ClassId; taskData is needed by every folder
        // path and request below.
        extras = getIntent().getExtras();
        taskData = (XNJCMBData) extras.getSerializable("XNJCMBData");
        cid = extras.getString("CID");
        classId = extras.getString("ClassId");
        // storageRoot is set in onCreate before initData runs, so this path is complete here.
        taskDir = storageRoot + File.separator + ApiConfig.photoTempDir + File.separator + taskData.getDetectTID() + File.separator;//submit empties it, also when no photo was taken since the screen opened
        titleText.setText(getString(R.string.label_jczp) + "拍照");
        // The grid is filled only once storage permission is held, through
        // requestStoragePermission and loadPhotoList.
        requestStoragePermission();

        /**
         * 微信分享
         */
        dragView.setVisibility(View.GONE);
        // The share button starts hidden; its click asks for confirmation before sharing to a
        // chat.
        dragView.setOnDragViewClickListener(new DragView.OnDragViewClickListener() {
            @Override
            public void onDragViewClick() {
                new AlertDialog.Builder(JCZP_CameraActivity.this).setTitle("提示").setMessage("确认拍过照片，否则分享的时候就会有问题，继续？").setCancelable(false)
                        .setNegativeButton(getString(R.string.msg_dlgCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setPositiveButton(getString(R.string.msg_dlgOk), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                shareToWeChat(0);
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("JCZP_CameraActivity", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Only a permanent denial opens the settings dialog; an ordinary denial is just logged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    /**
     * EasyPermissions calls this again once request code 123 is granted, so the camera opens
     * without another tap.
     */
    @AfterPermissionGranted(123)
    private void requestCameraPermission() {
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            // Have permission, do the thing!
            launchCamera();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    123, Manifest.permission.CAMERA);
        }
    }

    /**
     * Makes sure photoTempDir and the task folder exist, then asks the camera app to write the
     * full image to taskDir plus currentPhotoId.jpg, e.g. slot "A1" gives A1.jpg; the result comes
     * back to onActivityResult under request code 11.
     */
    private void launchCamera() {
        String filename = JCZP_CameraActivity.currentPhotoId + ".jpg";
        photoDir = storageRoot + File.separator + ApiConfig.photoTempDir + File.separator;
        File cameraFileDir = new File(photoDir);
        if (!cameraFileDir.exists()) {//如果目录不存在
            cameraFileDir.mkdirs();
        }

        // Gives the same folder that initData computed for this task.
        taskDir = photoDir + taskData.getDetectTID() + File.separator;
        File taskFileDir = new File(taskDir);
        if (!taskFileDir.exists()) {//如果目录不存在
            taskFileDir.mkdirs();
        }

        // Retaking a slot reuses its file name, so the new capture overwrites the earlier file.
        photoPath = taskDir + filename;
        File file = new File(photoPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // 从文件中创建uri
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 11);
        } else {
            Uri uri = FileProvider.getUriForFile(JCZP_CameraActivity.this, "com.evrebex.fileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 11);
        }
    }



    /**
     * EasyPermissions re-runs this once request 124 grants both permissions, which then opens the
     * database and loads the list.
     */
    @AfterPermissionGranted(124)
    private void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permissions)) {//如果已授权
            // Have permission, do the thing!

            photoDatabase = new PhotoDao(this);
            loadPhotoList();

        } else {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                    124, permissions);
        }
    }

    /**
     * Must run on the main thread because it sets the grid adapter. Reads this task's saved
     * photos, loads the slot list, copies each saved image path onto the first slot with the same
     * ID and collects required slots that still lack an image.
     */
    private void loadPhotoList() {//需要在主线程运行
        photoDatabase.open();
        uploadedPhotos = photoDatabase.queryPhotos(taskData.getDetectTID());
        photoDatabase.close();
        try {
            // Only classId 1 loads a slot list, from the jcpz.json asset.
            switch (Integer.parseInt(classId)) {
                case 1:
                    photos = JsonArrayLoader.load(new InputStreamReader(getAssets().open("jcpz.json")));
                    break;
            }

            // A saved row with ID "X" gives its image path to the slot whose ID is "X"; saved IDs
            // matching no slot are ignored.
            if (uploadedPhotos.size() != 0) {  //将已有的检测照片赋值到photos
                for (int i = 0; i < uploadedPhotos.size(); i++) {
                    for (int j = 0; j < photos.size(); j++) {
                        if (photos.get(j).getID().equals(uploadedPhotos.get(i).getID())) {
                            photos.get(j).setImagePath(uploadedPhotos.get(i).getImagePath());
                            break;
                        }
                    }
                }
            }
            // Example: slots A (Required "Y", no image), B ("Y", saved image) and C ("N") give
            // requiredPhotos = [A]; submit is refused while this list is non-empty.
            requiredPhotos = new ArrayList<>();
            for (PhotoData photo : photos) {
                if ("Y".equals(photo.getRequired())) {
                    if (TextUtils.isEmpty(photo.getImagePath())) {
                        requiredPhotos.add(photo);//添加到requiredPhotos
                    }
                }
            }

            photoAdapter = new PhotoAdapter(this, photos);
            gridView.setAdapter(photoAdapter);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the UI thread once every required slot has an image; the request runs on a worker
     * thread and its outcome reaches messageHandler as what 1.
     */
    private void submitPhotos() {//UI线程
        showProgress(getString(R.string.msg_submit));
        new Thread(new Runnable() {
            @Override
            public void run() {
                DetectPhoto detectPhoto = new DetectPhoto(taskData.getEqTypeNew(), taskData.getDetectTID(), cid);
                String result = DataUploader.uploadDetectPhoto(detectPhoto, getAuthToken());
                messageHandler.sendMessage(messageHandler.obtainMessage(1, result));
            }
        }).start();
    }

    /**
     * Runs on the thread that created the activity, so it may touch views; each message obj is
     * split on "@#" into a response code and text.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            // Limit -1 keeps empty trailing parts, so "201@#" gives ["201", ""] and results[1]
            // exists.
            String[] results = msg.obj.toString().split("@#", -1);
            switch (msg.what) {
                case 1: //返回确认是否保存成功
                    // Only code 201 counts as success.
                    if ("201".equals(results[0])) {  //提交成功
                        showShortToast(getString(R.string.msg_submit_success));
                        //删除photo目录
                        File taskFolder = new File(taskDir);
                        if (taskFolder.exists()) {
                            if (taskFolder.isDirectory()) {
                                String[] fileNames = taskFolder.list();
                                for (int i = 0; i < fileNames.length; i++) {
                                    File file = new File(taskDir + fileNames[i]);
                                    if (file.isFile()) {
                                        file.delete();
                                    }
                                }
                            }
                            taskFolder.delete();
                        }

                        finish();
                    } else {   //保存失败

                        String msgCode = getString(R.string.msg_failure_code);
                        String msgInfo = getString(R.string.msg_failure_info);
                        String errorInfo = results[1];

                        String dlgTitle = getString(R.string.msg_jinggao);
                        String dlgMsg = getString(R.string.msg_submit_failure)
                                + "\n" + msgCode + "：" + results[0]
                                + "\n" + msgInfo + "：" + errorInfo;
                        new AlertDialog.Builder(JCZP_CameraActivity.this).setTitle(dlgTitle).setMessage(dlgMsg)
                                .setNegativeButton(getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    }
                    break;
                case 2: //拍单张照，返回确认是否保存成功

                    try {
                        // On 201 the slot keeps its new image path and leaves requiredPhotos; the
                        // inner loop breaks right after remove, so the list is not iterated after
                        // it changes.
                        if ("201".equals(results[0])) {  //上传成功
                            //从requiredPhotos中去除已经上传的照片
                            for (int i = 0; i < photos.size(); i++) {
                                if (currentPhotoId.equals(photos.get(i).getID())) {
                                    for (PhotoData photo : requiredPhotos) {
                                        if (currentPhotoId.equals(photo.getID())) {
                                            requiredPhotos.remove(photo);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            photoAdapter.notifyDataSetChanged();

                            // The slot's earlier row was deleted in onActivityResult, so this
                            // insert leaves one row per slot, keyed by a fresh random UUID.
                            photoDatabase.open();
                            String photoId = UUID.randomUUID().toString();
                            photo = new PhotoData(currentPhotoId, "", photoPath);
                            long result = photoDatabase.insertPhoto(photoId, taskData.getDetectTID(), photo);
                            photoDatabase.close();
                            if (result > 0) { //相片成功写入数据库
                                photo = null;
                            }

                            showShortToast("照片上传成功");

                        } else {
                            //返回不成功
                            for (int i = 0; i < photos.size(); i++) {
                                if (currentPhotoId.equals(photos.get(i).getID())) {
                                    photos.get(i).setImagePath(null);
                                    break;
                                }
                            }
                            photoAdapter.notifyDataSetChanged();
                            //显示返回信息
                            if (!"0".equals(results[0])) { //不为0，发生错误
                                String dlgTitle = getString(R.string.msg_jinggao);
                                String dlgMsg = "照片上传失败，请稍后再试"
                                        + "\n返回代码：" + results[0]
                                        + "\n错误信息：" + results[1];
                                new AlertDialog.Builder(JCZP_CameraActivity.this).setTitle(dlgTitle).setMessage(dlgMsg)
                                        .setNegativeButton(getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                            } else {
                                showLongToast(results[1]);
                            }
                        }
                    } catch (Exception ex) {
                        showShortToast(ex.getLocalizedMessage());
                    }

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with RESULT_OK is handled; a cancelled capture changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {// 哪一个请求

                case 11: //如果是拍照得到的照片
                    try {
                        showProgress("上传中...");
                        //显示照片
                        BitmapFactory.Options bitmapOpt = new BitmapFactory.Options();
                        // inSampleSize 2 halves each side, so a 4000x3000 photo decodes as
                        // 2000x1500, a quarter of the pixels.
                        bitmapOpt.inSampleSize = 2;//两分之一原图大小
                        bitmap = BitmapFactory.decodeFile(photoPath, bitmapOpt);

                        NativeUtil.a(bitmap, 80, photoPath, true);

                        // The grid shows the new image before the upload finishes; a failed upload
                        // clears it again in messageHandler case 2.
                        for (int i = 0; i < photos.size(); i++) {
                            if (JCZP_CameraActivity.currentPhotoId.equals(photos.get(i).getID())) {
                                photos.get(i).setImagePath(photoPath);
                                photoAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        // The slot's old row is removed before uploading, so a failed upload
                        // leaves no saved path for it.
                        photoDatabase.open();
                        photoDatabase.deletePhoto(taskData.getDetectTID(), currentPhotoId);
                        photoDatabase.close();
                        //显示照片结束

                        //上传单张照片
                        formParams = new HashMap<>();
                        formParams.put("ClassID", taskData.getEqTypeNew());
                        formParams.put("DetectTID", taskData.getDetectTID());
                        formParams.put("LocalFileName", "aaa");
                        formParams.put("FileColumn", currentPhotoId);
                        formParams.put("CID", cid);
                        formFiles = new HashMap<>();
                        formFiles.put("file", new UploadFile(photoPath));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // responseCode is a static HttpUtil field read right after the
                                    // call and joined to the reply as "code@#text", the format
                                    // messageHandler splits.
                                    HttpUtil.authToken = getAuthToken();
                                    String result = HttpUtil.sendMultipart(ApiConfig.putDetectPhotoUrl, "POST", formParams, formFiles, 8000, 55000);
                                    result = HttpUtil.responseCode + "@#" + result;
                                    messageHandler.sendMessage(messageHandler.obtainMessage(2, result));
                                } catch (Exception ex) {
                                    // Failures use the same format with the exception message as
                                    // text, so case 2 treats them like a failed reply.
                                    String result = HttpUtil.responseCode + "@#" + ex.getMessage();
                                    messageHandler.sendMessage(messageHandler.obtainMessage(2, result));
                                }
                            }
                        }).start();
                        //上传单张照片结束
                    } catch (Exception ex) {
                        // A failure before the worker starts hides the progress dialog here, since
                        // messageHandler is never reached.
                        dismissProgress();
                        showLongToast(ex.getMessage());
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jcphoto);
        // Must be set before initData, which builds taskDir from it.
        storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();//当前内存存储根目录
        initViews();
        initData();

        // A tap recycles the previous bitmap, records the slot, then goes through camera
        // permission to the camera.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                recycleBitmap();//回收图片

                selectedPhoto = photos.get(position);
                currentPhotoId = selectedPhoto.getID();

                requestCameraPermission();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a network and an empty requiredPhotos; the button is disabled
                // before the request so it cannot be sent twice.
                if (isNetworkAvailable()) {
                    // 上传
                    if (requiredPhotos.size() != 0) {
                        showShortToast("有必拍照片未拍");
                    } else {
                        submitButton.setEnabled(false);
                        submitPhotos();
                    }
                } else {
                    showLongToast(getString(R.string.error_msg_reqnonetwork));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        recycleBitmap();//回收图片
        super.onDestroy();
    }

    /**
     * Does nothing when no bitmap is held, and drops the static reference after recycling.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen on the key-down event only.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-runs the matching @AfterPermissionGranted method once all its
        // permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
