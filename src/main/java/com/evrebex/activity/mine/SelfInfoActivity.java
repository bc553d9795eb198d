/*
 * Edits the signed-in user's profile: name, sex, phone, WeChat, QQ, a four-level region and a
 * street address, plus an avatar photo. onCreate binds the views, wires the listeners and fetches
 * the profile on a worker thread. The shared handler receives both the fetch result and the save
 * results. Picking a region drives a cascade in which each spinner's listener fills the next
 * level. The avatar flows from the camera (request 1) or the gallery (request 0) through the crop
 * (request 2) to a multipart upload. headPath is the working file path shared by those steps.
 */
package com.evrebex.activity.mine;

import app.common.ImageLoader;
import app.common.Validator;
import app.net.HttpUtil;
import app.net.UploadFile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.api.client.AssetDataLoader;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.user.SelfData;
import com.evrebex.model.utils.SSXData;
import com.evrebex.net.user.UserDataApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bither.util.NativeUtil;

import pub.devrel.easypermissions.EasyPermissions;

import view.ActionSheetDialog;
import de.hdodenhof.circleimageview.CircleImageView;

public class SelfInfoActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks {
    /**
     * Plain form values copied from the edit fields by readInputs just before validation. sex is
     * set by the radio listener or from the loaded profile instead.
     */
    String name;
    String sex;
    String mobile;
    String wechat;
    String qq;

    /**
     * Starts non-empty, so the country check in validateInput passes even before the country
     * listener has fired. The other region codes stay null until a spinner selection or the saved
     * profile sets them.
     */
    String countryCode = "0000";
    String provinceCode;
    String cityCode;
    String countyCode;
    String addressDetail;

    /**
     * Holds a decoded image between a pick and its crop. It is recycled on the next avatar tap and
     * in onDestroy.
     */
    Bitmap bitmap;
    AssetDataLoader regionRepository;
    ImageLoader imageLoader;
    SelfData selfData;

    /**
     * External storage root, set in onCreate. prepareImageDir builds appDir, photoDir and headPath
     * from it, so it must be set before any photo action.
     */
    String storageRoot;
    String appDir;
    String photoDir;
    /**
     * This is the working image path. After a gallery pick of 300 KB or less it is the picked
     * file's path; otherwise it is photoDir/head.jpg, as set by prepareImageDir.
     */
    String headPath;

    /**
     * Multipart form for the avatar upload. These are fields so that the upload thread started in
     * onActivityResult can read them.
     */
    Map<String, String> params;
    Map<String, UploadFile> files;

    TextView titleText;
    LinearLayout modifyImgLayout;
    CircleImageView avatarImage;
    EditText nameEdit;
    EditText phoneEdit;
    EditText wechatEdit;
    EditText qqEdit;
    EditText addressEdit;

    Spinner countrySpinner;
    Spinner provinceSpinner;
    Spinner citySpinner;
    Spinner countySpinner;
    RadioGroup sexGroup;
    RadioButton manRadio;
    RadioButton ladyRadio;

    Button saveButton;

    private RadioGroup.OnCheckedChangeListener sexCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.man) {
                sex = "M";
            } else {
                sex = "F";
            }
        }
    };

    private AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            countryCode = ((SSXData) countrySpinner.getSelectedItem()).getID();
            loadProvinces(countryCode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener provinceSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            provinceCode = ((SSXData) provinceSpinner.getSelectedItem()).getID();
            loadCities(countryCode, provinceCode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener citySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            cityCode = ((SSXData) citySpinner.getSelectedItem()).getID();
            loadCounties(countryCode, provinceCode, cityCode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener countySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            countyCode = ((SSXData) countySpinner.getSelectedItem()).getID();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Runs on the main thread, whose looper is current when the activity is constructed. what=1
     * carries the profile fetch; what=2 carries both the profile save and the avatar upload.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgress();
            // The payload is "status@#body". The limit of -1 keeps a trailing empty body, so
            // "200@#" splits to ["200", ""], not to a one-element array.
            String[] strArray = msg.obj.toString().split("@#", -1);
            switch (msg.what) {
                case 1:
                    if (("200").equals(strArray[0])) {
                        ArrayList<SelfData> data = UserDataApi.parseSelfData(strArray[1]);//读取自己的信息
                        if (data.size() != 0) {
                            // selfData must be assigned before loadCountries, because each loadX
                            // method reads it to preselect the saved region at its level.
                            selfData = data.get(0);
                            loadCountries();
                            if (!TextUtils.isEmpty(selfData.getFace())) {
                                Glide
                                        .with(SelfInfoActivity.this)
                                        .load(selfData.getFace())
                                        .dontAnimate()
                                        .into(avatarImage);//显示头像
                            } else {
                                // A profile with no face URL falls back to the launcher icon, so
                                // the view never keeps a stale image.
                                avatarImage.setImageResource(R.mipmap.ic_launcher);
                            }
                            nameEdit.setText(selfData.getTrueName());
                            if (!TextUtils.isEmpty(selfData.getSex())) {
                                // Checking a radio button also fires sexCheckedListener. The saved
                                // value is copied first, so sex matches the profile even if the
                                // listener is never called.
                                sex = selfData.getSex();
                                if (("M").equals(selfData.getSex())) {
                                    manRadio.setChecked(true);
                                } else {
                                    manRadio.setChecked(false);
                                }
                                if (("F").equals(selfData.getSex())) {
                                    ladyRadio.setChecked(true);
                                } else {
                                    ladyRadio.setChecked(false);
                                }
                            }
                            phoneEdit.setText(selfData.getMobile2());
                            wechatEdit.setText(selfData.getWeChat());
                            qqEdit.setText(selfData.getQQ());
                            // County1 holds the free-text street address; the save handler writes
                            // addressDetail back with setCounty1.
                            addressEdit.setText(selfData.getCounty1());
                        } else {
                            loadCountries();
                        }

                    } else {
                        showShortToast(strArray[1]);
                    }
                    break;
                case 2:
                    // "201" counts as success for both the profile save and the avatar upload, so
                    // a successful upload also closes the screen.
                    if (("201").equals(strArray[0])) {
                        showShortToast("提交成功...");
                        finish();
                    } else {
                        String tishi = getString(R.string.msg_tishi);
                        String errorMsg = strArray[1];
                        // Any other status shows the body as the message in a dialog whose only
                        // button just closes it.
                        new AlertDialog.Builder(SelfInfoActivity.this)
                                .setTitle(tishi)
                                .setMessage(errorMsg)
                                .setNegativeButton(getString(R.string.msg_dlgGB),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();
                    }

            }
        }
    };

    /**
     * Selects the first item whose trimmed toString equals the trimmed findText. When nothing
     * matches, the current selection stays. findText must be non-null because trim is called on
     * it. For example, "Beijing " matches an item that prints as "Beijing".
     */
    private static void selectSpinnerItem(Spinner spinner, String findText) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            String itemText = adapter.getItem(i).toString().trim();
            if (findText.trim().equals(itemText)) {
                spinner.setSelection(i, true);
                return;
            }
        }
    }

    /**
     * Second level of the cascade. Setting the adapter makes the city listener fire for the
     * selected item, which then loads that city's counties.
     */
    private void loadCities(String countryCode, String provinceCode) {
        ArrayList<SSXData> cities = regionRepository.loadSsxTwoLevels(countryCode, provinceCode);
        ArrayAdapter<SSXData> cityAdapter = new ArrayAdapter<SSXData>(
                SelfInfoActivity.this, android.R.layout.simple_spinner_item,
                cities);

        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(citySelectedListener);

        // The saved city is selected by its display text. The code is still taken from the
        // profile, so cityCode is set even when no item matches.
        if (selfData != null && !TextUtils.isEmpty(selfData.getCity())) {
            selectSpinnerItem(citySpinner, selfData.getCityText());
            cityCode = selfData.getCity();
        }
    }

    /**
     * Last level; the county listener only records countyCode and loads nothing further.
     */
    private void loadCounties(String countryCode, String provinceCode, String cityCode) {
        ArrayList<SSXData> counties = regionRepository.loadSsxThreeLevels(countryCode, provinceCode, cityCode);
        ArrayAdapter<SSXData> countyAdapter = new ArrayAdapter<SSXData>(
                SelfInfoActivity.this, android.R.layout.simple_spinner_item,
                counties);

        countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countySpinner.setAdapter(countyAdapter);
        countySpinner.setOnItemSelectedListener(countySelectedListener);

        if (selfData != null && !TextUtils.isEmpty(selfData.getCounty())) {
            selectSpinnerItem(countySpinner, selfData.getCountyText());
            countyCode = selfData.getCounty();
        }
    }

    /**
     * This is the top of the region cascade: the top entries of assx.json, with no empty first
     * entry, so the first country stands until a saved one is selected by its display text. The
     * country listener then loads its provinces.
     */
    private void loadCountries() {
        ArrayList<SSXData> countries = regionRepository.loadSsxTopLevel();
        ArrayAdapter<SSXData> countryAdapter = new ArrayAdapter<SSXData>(
                SelfInfoActivity.this, android.R.layout.simple_spinner_item,
                countries);

        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(countrySelectedListener);

        if (selfData != null && !TextUtils.isEmpty(selfData.getCountry())) {
            selectSpinnerItem(countrySpinner, selfData.getCountryText());
            countryCode = selfData.getCountry();
        }
    }

    /**
     * Provinces of the chosen country. A saved province is selected by its display text, and its
     * code is taken from the profile.
     */
    private void loadProvinces(String countryCode) {
        ArrayList<SSXData> provinces = regionRepository.loadSsxOneLevel(countryCode);
        ArrayAdapter<SSXData> provinceAdapter = new ArrayAdapter<SSXData>(
                SelfInfoActivity.this, android.R.layout.simple_spinner_item,
                provinces);

        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(provinceSelectedListener);

        if (selfData != null && !TextUtils.isEmpty(selfData.getProvince())) {
            selectSpinnerItem(provinceSpinner, selfData.getProvinceText());
            provinceCode = selfData.getProvince();
        }
    }

    /**
     * The source path is bound to imagePath before prepareImageDir resets headPath. So the crop reads
     * the chosen image and writes a 200×200 square JPEG to photoDir/head.jpg. return-data false
     * keeps the bitmap out of the result Intent, and the result is read back from that file under
     * request code 2.
     */
    private void cropImage(String imagePath) {
        // Runs first so that headPath and the Photo directory exist before the output Uri is
        // built.
        prepareImageDir();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getImageUri(new File(imagePath)), "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(new File(headPath)));
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 2);
    }

    /**
     * Camera results come back under request 1 and gallery picks under request 0; onActivityResult
     * dispatches on these codes.
     */
    private void showImageSourceDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.addSheetItem("拍照", ActionSheetDialog.ActionSheetColor.Blue,
                new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int which) {
                        // Resets headPath to photoDir/head.jpg, so the camera writes there and
                        // case 1 reads the same file.
                        prepareImageDir();
                        Intent intent = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        File imgFile = new File(headPath);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(imgFile));
                        } else {
                            Uri contentUri = FileProvider.getUriForFile(
                                    SelfInfoActivity.this,
                                    "com.evrebex.fileprovider",
                                    imgFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    contentUri);
                        }
                        startActivityForResult(intent, 1);
                    }
                });
        dialog.addSheetItem("相册", ActionSheetDialog.ActionSheetColor.Blue,
                new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, 0);
                    }
                });
        dialog.show();
    }

    /**
     * Idempotent: the directories are created only if missing. Every call resets headPath to the
     * same head.jpg, overwriting any gallery path stored there.
     */
    private void prepareImageDir() {
        appDir = storageRoot + File.separator + ApiConfig.photoTempDir
                + File.separator;
        File appDirFile = new File(appDir);
        if (!appDirFile.exists()) {
            appDirFile.mkdirs();
        }

        photoDir = appDir + "Photo" + File.separator;
        File photoDirFile = new File(photoDir);
        if (!photoDirFile.exists()) {
            photoDirFile.mkdirs();
        }

        headPath = photoDir + "head.jpg";
    }

    /**
     * The network call runs off the main thread; its raw result reaches the handler as what=1.
     */
    private void loadSelfInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataApi.requestUserInfo(getAuthToken());
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    private void readInputs() {
        name = nameEdit.getText().toString().trim();
        mobile = phoneEdit.getText().toString().trim();
        wechat = wechatEdit.getText().toString().trim();
        qq = qqEdit.getText().toString().trim();
        addressDetail = addressEdit.getText().toString().trim();
    }

    /**
     * Checks run in order and stop at the first failure with a toast. Sex, WeChat and QQ are not
     * checked, so they may be empty.
     */
    private boolean validateInput() {
        readInputs();

        if (TextUtils.isEmpty(name)) {
            showShortToast("请输入姓名");
            return false;
        }
        if (!Validator.isValidPhone(mobile)) {
            showShortToast("请输入正确的手机号");
            return false;
        }

        if (TextUtils.isEmpty(countryCode)) {
            showShortToast("请选择国家");
            return false;
        }

        if (TextUtils.isEmpty(provinceCode)) {
            showShortToast("请选择省份");
            return false;
        }

        if (TextUtils.isEmpty(cityCode)) {
            showShortToast("请选择城市");
            return false;
        }

        if (TextUtils.isEmpty(countyCode)) {
            showShortToast("请选择区/县");
            return false;
        }

        if (TextUtils.isEmpty(addressDetail)) {
            showShortToast("请输入详细地址");
            return false;
        }

        return true;
    }

    /**
     * Nulling after recycle makes a second call a no-op and keeps a recycled bitmap from being
     * reused.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Deletes only the plain files directly in photoDir, then the directory itself. If
     * prepareImageDir never ran, photoDir is null and nothing is touched.
     */
    private void deleteTempPhotos() {
        if (!TextUtils.isEmpty(photoDir)) {
            File path = new File(photoDir);
            if (path.exists()) {
                if (path.isDirectory()) {
                    String[] fileList = path.list();
                    for (int i = 0; i < fileList.length; i++) {
                        File tempFile = new File(photoDir + fileList[i]);
                        if (tempFile.isFile()) {
                            tempFile.delete();
                        }
                    }
                }

                path.delete();
            }
        }
    }

    public Uri getImageUri(File file) {
        Uri uri = null;
        String filePath = file.getAbsolutePath();

        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // The cursor is closed on every path below, whether or not a row was found.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(
                    Uri.parse("content://media/external/images/media"), ""
                            + id);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        return uri;
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.title_text);
        modifyImgLayout = findViewById(R.id.modify_img);
        avatarImage = findViewById(R.id.tx);
        nameEdit = findViewById(R.id.info_username);
        sexGroup = findViewById(R.id.sex);
        manRadio = findViewById(R.id.man);
        ladyRadio = findViewById(R.id.lady);
        phoneEdit = findViewById(R.id.info_phone);
        wechatEdit = findViewById(R.id.info_wechat);
        qqEdit = findViewById(R.id.info_QQ);
        countrySpinner = findViewById(R.id.info_nation);
        provinceSpinner = findViewById(R.id.info_province);
        citySpinner = findViewById(R.id.info_city);
        countySpinner = findViewById(R.id.info_area);
        addressEdit = findViewById(R.id.info_address);
        saveButton = findViewById(R.id.save_self_info);
    }

    /**
     * Nothing runs after a grant; the next tap on the avatar row finds the permissions present and
     * opens the source dialog.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void initData() {
        titleText.setText(R.string.txt_set_self_info);

        regionRepository = new AssetDataLoader(SelfInfoActivity.this);
        imageLoader = new ImageLoader(SelfInfoActivity.this);

        sexGroup.setOnCheckedChangeListener(sexCheckedListener);
        // The SelfData is built on the main thread from the validated fields and is final so the
        // upload thread can capture it. The reply arrives as what=2.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    final SelfData newSelfData = new SelfData();
                    newSelfData.setTrueName(name);
                    newSelfData.setSex(sex);
                    newSelfData.setMobile2(mobile);
                    newSelfData.setWeChat(wechat);
                    newSelfData.setQQ(qq);
                    newSelfData.setCountry(countryCode);
                    newSelfData.setProvince(provinceCode);
                    newSelfData.setCity(cityCode);
                    newSelfData.setCounty(countyCode);
                    newSelfData.setCounty1(addressDetail);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = UserDataApi.uploadSelfData(newSelfData, getAuthToken());
                            handler.sendMessage(handler.obtainMessage(2, result));
                        }
                    }).start();
                }
            }
        });

        modifyImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frees any bitmap left from an earlier pick before a new one can be decoded.
                recycleBitmap();
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                if (EasyPermissions.hasPermissions(SelfInfoActivity.this, perms)) {
                    showImageSourceDialog();
                } else {
                    // 126 is the request code passed to EasyPermissions; all three permissions are
                    // asked for together.
                    EasyPermissions.requestPermissions(SelfInfoActivity.this,
                            getString(R.string.prompt_we_need_permission),
                            126, perms);
                }
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (imageReturnedIntent == null) {
                        return;
                    }
                    Uri selectedImage = imageReturnedIntent.getData();
                    // Reads the picked image's file path from the DATA column and stores it in
                    // headPath.
                    Cursor cursor = managedQuery(selectedImage,
                            new String[]{MediaStore.Images.Media.DATA},
                            null, null, null);
                    if (cursor != null) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            headPath = cursor.getString(column_index);
                            try {
                                File file = new File(headPath);
                                //如果文件大于300k，质量压缩
                                FileInputStream in = new FileInputStream(file);
                                int size = in.available();
                                in.close();
                                // 300 * 1024 = 307200 bytes. A 500 KB pick is 512000 bytes, so it
                                // is decoded and handed on to NativeUtil.a along with headPath,
                                // which now points at head.jpg. A 200 KB pick skips this branch
                                // and goes straight to the crop from its own path.
                                if (size > 300 * 1024) {
                                    bitmap = BitmapFactory.decodeFile(headPath);
                                    // The copy goes to photoDir/head.jpg; the picked file stays as it is.
                                    prepareImageDir();
                                    NativeUtil.a(bitmap, 80, headPath, true);
                                }
                                cropImage(headPath);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                showLongToast(e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                                showLongToast(e.getMessage());
                            }
                        }
                    }
                    break;
                case 1:
                    // Resets headPath to the same head.jpg the camera wrote to.
                    prepareImageDir();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension; for example, 4000×3000 decodes as
                    // 2000×1500, a quarter of the pixels.
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(headPath, options);
                    NativeUtil.a(bitmap, 80, headPath, true);
                    cropImage(headPath);
                    break;
                case 2:
                    try {
                        // The progress shown here is dismissed when the handler receives the
                        // what=2 reply.
                        showProgress("上传中...");
                        params = new HashMap<String, String>();
                        params.put("PID", "Face");
                        files = new HashMap<String, UploadFile>();
                        // headPath now names the crop output, photoDir/head.jpg, because cropImage
                        // reset it before starting the crop.
                        files.put("file", new UploadFile(headPath));

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // HttpUtil keeps the token and the response code as static
                                    // state. The token is set before the call, and responseCode is
                                    // read after it.
                                    HttpUtil.authToken = getAuthToken();
                                    String result = HttpUtil.sendMultipart(ApiConfig.putFaceUrl,
                                            "POST", params, files, 8000, 55000);
                                    String resultBundle = HttpUtil.responseCode + "@#" + result;
                                    handler.sendMessage(handler.obtainMessage(2, resultBundle));
                                } catch (Exception e) {
                                    // A failure still posts "code@#message" as what=2, so the
                                    // handler shows the message in its error dialog.
                                    String resultBundle = HttpUtil.responseCode + "@#" + e.getMessage();
                                    handler.sendMessage(handler.obtainMessage(2, resultBundle));
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        showLongToast(e.getMessage());
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfinfo);
        // Set before initData and before any photo action, because prepareImageDir builds every
        // path from it.
        storageRoot = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Views are bound before initData attaches listeners to them, and the fetch starts last so
        // the handler finds the views ready.
        initViews();
        initData();
        loadSelfInfo();
    }

    @Override
    protected void onDestroy() {
        // The bitmap is freed and the temporary photo files removed before the activity goes away.
        recycleBitmap();
        deleteTempPhotos();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press closes the screen directly and consumes the event; other keys get the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
