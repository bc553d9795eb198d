/*
 * Runs the settings screen: a push switch plus rows for clearing cached photos, about and exit,
 * with every row routed through onClick. The switch stores its state in the session and starts or
 * stops JPush. Clearing the cache needs storage permissions; when they are held, the click creates
 * photoDatabase and opens a confirmation. Its yes button empties the photo table and deletes the
 * photo directory, whose path onCreate builds under external storage. The exit row offers logging
 * out, which clears the session and returns to the login screen, or closing the app through
 * ExitDialog.
 */
package com.evrebex.activity.mine;

import app.common.ExitDialog;
import app.common.CacheHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.activity.user.LoginActivity;
import com.evrebex.app.ActivityStack;
import com.evrebex.config.ApiConfig;
import com.evrebex.database.PhotoDao;
import view.ActionSheetDialog;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingsActivity extends BaseActivity implements View.OnClickListener,EasyPermissions.PermissionCallbacks{

    TextView titleView;
    Switch pushSwitch;
    TableRow clearCacheRow;
    TableRow aboutRow;
    TableRow exitRow;

    CacheHelper cacheHelper;
    String externalRootPath;
    String cacheDirPath;

    PhotoDao photoDatabase;

    ExitDialog appCloser;

    /**
     * Works depth-first: a plain file is deleted at once, while a directory first has each child
     * removed by a recursive call and is deleted last, since File.delete does not remove a
     * non-empty directory. For dir/a/b.jpg it deletes b.jpg, then a, then dir. Return values of
     * delete are ignored; the caller checks exists() afterwards.
     */
    private void deleteRecursively(File file) {
        if (file.isFile()){
            file.delete();
        } else {
            String[] files = file.list();
            for (String fileName: files){
                deleteRecursively(new File(file.getAbsolutePath()+"/"+fileName));
            }
            file.delete();
        }
    }

    private void showLogoutDialog(){
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder();
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(false);
        // The sheet has two items: the first logs out, the second asks through ExitDialog whether
        // to close the app.
        actionSheetDialog.addSheetItem("退出登录", ActionSheetDialog.ActionSheetColor.Blue,
                new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int which) {
                        logout();
                    }
                });

        actionSheetDialog.addSheetItem("关闭"+getString(R.string.app_name), ActionSheetDialog.ActionSheetColor.Blue,
                new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int which) {
                        appCloser.showExitDialog();
                    }
                });
        actionSheetDialog.show();
    }

    /**
     * Clears the token and both login flags, then finishes every activity tracked by
     * ActivityStack. LoginActivity is started only after that sweep, so it is not among those
     * finished, and finish() ends this screen as well.
     */
    private void logout(){
        getSession().setToken("");
        getSession().setToken("");
        getSession().setLoggedIn(false);
        getSession().setAutoLogin(false);

        ActivityStack.getInstance().finishAllActivities();

        navigateTo(LoginActivity.class);
        finish();
    }

    private void showClearCacheDialog(){
        new AlertDialog.Builder(SettingsActivity.this)
                .setTitle("系统提示")
                .setMessage("即将删除存储本地的拍照文件。\n亲，确定删除？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database is opened only for the delete and closed right after.
                        // photoDatabase is assigned in onClick, which is the only path into this
                        // dialog.
                        photoDatabase.open();
                        photoDatabase.deleteAll();
                        photoDatabase.close();

                        // The success toast depends only on the directory being gone afterwards.
                        // It is also shown when the directory never existed, and nothing is shown
                        // when any part of it could not be deleted.
                        File photoTempDir = new File(cacheDirPath);
                        if (photoTempDir.exists()){
                            deleteRecursively(photoTempDir);
                        }
                        if (!photoTempDir.exists()){
                            showShortToast("清除"+cacheDirPath+"缓存文件成功");
                        }
                    }
                })
                .show();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_text);
        pushSwitch = (Switch) findViewById(R.id.gbmsg);
        clearCacheRow = (TableRow) findViewById(R.id.qchc);
        aboutRow = (TableRow) findViewById(R.id.about);
        exitRow = (TableRow) findViewById(R.id.exit);
    }

    @Override
    protected void initData() {
        titleView.setText("设置");
        appCloser = new ExitDialog(this);
        cacheHelper = new CacheHelper(this);

        clearCacheRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        exitRow.setOnClickListener(this);
        // The listener is registered before the saved state is applied below. setChecked calls it
        // only when the value changes, so a saved true on an unchecked switch re-runs resumePush
        // and rewrites the session at startup, while a saved value equal to the current state
        // triggers nothing.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChk) {
                if(isChk){
                    Log.i("OpenMSG","开启");
                    getSession().setMsgEnabled(true);
                    JPushInterface.resumePush(getApplicationContext());
                }else{
                    Log.i("OpenMSG","关闭");
                    getSession().setMsgEnabled(false);
                    JPushInterface.stopPush(getApplicationContext());
                }
            }
        });
        if(getSession().isMsgEnabled()){
            pushSwitch.setChecked(true);
        }else{
            pushSwitch.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        initData();
        // The path is built after initData and before any click can use it, and it ends with a
        // slash; for example, root /sdcard with photoTempDir P gives /sdcard/P/.
        externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        cacheDirPath = externalRootPath+"/"+ ApiConfig.photoTempDir+"/";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.qchc:
            {
                // Both read and write storage permissions must be held. With them, a new PhotoDao
                // is created on each tap and the confirmation opens. Without them, a system
                // request with code 124 is made, and because onPermissionsGranted does nothing,
                // the dialog opens only on a later tap once the permissions are held.
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    // Already have permission, do the thing
                    photoDatabase = new PhotoDao(this);
                    showClearCacheDialog();
                } else {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                            124, perms);
                }
            }
                break;
            case R.id.about:
                navigateTo(AboutUsActivity.class);
                break;
            case R.id.exit:
                showLogoutDialog();
                break;
        }
    }
    //点击后退键时结束当前Activity,是重写父类的方法，对返回键事件添加自定义处理方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back's key-down finishes the screen; every other key and action goes to the
        // superclass.
        if(keyCode== KeyEvent.KEYCODE_BACK&& event.getAction()== KeyEvent.ACTION_DOWN){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When the user has chosen never to be asked again for any of these permissions, the
        // system prompt can no longer appear, so a dialog leading to the app's settings is shown
        // instead; a plain denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
