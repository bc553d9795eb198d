/*
 * Shows an invite screen with a referrer count and a QR code fetched from the server, plus a
 * button that opens a dialog holding the user's invite link. onCreate binds the views and wires
 * the button, then starts one background thread. That thread makes both requests and hands each
 * raw reply to its own Handler, which parses it on the UI thread and updates the views. The
 * decoded QR bitmap stays in qrBitmap until onDestroy recycles it. The invite dialog copies the
 * link to the clipboard and launches the app with package com.tencent.mm; the button checks that
 * this app is installed before the dialog opens.
 */
package com.evrebex.activity.mine;

import app.common.AppInstallChecker;
import app.common.ImageFitter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.net.user.UserDataApi;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.user.QRCodeData;
import com.evrebex.model.user.SRTJData;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class SelfYQHYActivity extends BaseActivity {

    TextView titleView;
    ImageView qrCodeView;
    TextView referrerCountView;
    TextView inviteLinkView;
    Button inviteButton;

    Bitmap qrBitmap;

    IWXAPI wxApi;

    /**
     * Both handlers are created in field initializers, so they bind to the looper of the thread
     * that builds the activity, which is the main thread, and handleMessage can therefore touch
     * views. Each expects msg.obj to be a status code, the separator "@#", then a payload when the
     * code is 200 or an error text to toast otherwise.
     */
    private Handler referrerCountHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what){
                case 1:
                {
                    String[] result = msg.obj.toString().split("@#");
                    if("200".equals(result[0])){
                        ArrayList<SRTJData> srtjLists = UserDataApi.parseSRTJData(result[1]);
                        if (srtjLists.size()==0){

                        }else{
                            // Each entry overwrites the text, so when there are several entries
                            // the last one's number is what stays shown; an empty list leaves the
                            // view unchanged.
                            for (SRTJData srtjData : srtjLists){
                                referrerCountView.setText(srtjData.getReferencerNum());
                            }
                        }
                    }else {
                        showShortToast(result[1]);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private Handler qrHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what){
                case 2:
                {
                    String[] result = msg.obj.toString().split("@#");
                    if("200".equals(result[0])){
                        ArrayList<QRCodeData> qrCodeDataLists = UserDataApi.parseQRCodeData(result[1]);
                        if (qrCodeDataLists.size()==0){

                        }else{
                            // The first entry's imgstr holds Base64 image data; the decoded bitmap
                            // replaces qrBitmap and is fitted to the view's current width and
                            // height.
                            qrBitmap = decodeBase64Bitmap(qrCodeDataLists.get(0).getImgstr());
                            ImageFitter.fitBitmap(qrBitmap,qrCodeView,qrCodeView.getWidth(),qrCodeView.getHeight());
                        }
                    } else{
                        showShortToast(result[1]);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so a
     * caller can receive null.
     */
    private Bitmap decodeBase64Bitmap(String imgStr) {
        byte[] bytes = Base64.decode(imgStr, Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }

    /**
     * The two requests run one after the other on one thread, as HttpUtil's token and status are
     * shared by every caller. Each posts to its own handler, and the first answer dismisses the progress.
     */
    private void loadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("Token","==="+getAuthToken());
                String result = UserDataApi.requestIncome(getAuthToken());
                // obtainMessage(1, result) puts the raw reply in msg.obj with what set to 1,
                // matching the case in referrerCountHandler; the QR reply uses 2 in the same way
                // for qrHandler.
                referrerCountHandler.sendMessage(referrerCountHandler.obtainMessage(1,result));
                result = UserDataApi.requestQRCode(getLoginId(),"");
                qrHandler.sendMessage(qrHandler.obtainMessage(2,result));
            }
        }).start();
    }

    /**
     * 显示邀请话框
     */
    private void showInviteDialog(){
        LayoutInflater layoutInflater = LayoutInflater.from(SelfYQHYActivity.this);
        View view = layoutInflater.inflate(R.layout.activity_textview,null);
        //获取占位符对象
        inviteLinkView = (TextView) view.findViewById(R.id.tvWeb);
        // The link is regRefUrl with the login id appended. This exact text is what gets copied
        // later.
        inviteLinkView.setText(ApiConfig.regRefUrl+getLoginId());//显示邀请链接

        AlertDialog.Builder inviteDialog = new AlertDialog.Builder(SelfYQHYActivity.this);
        inviteDialog.setTitle("邀请好友").setView(view);
        inviteDialog.setPositiveButton(getString(R.string.msg_dlgOk),null);
        inviteDialog.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = inviteDialog.create();
        dialog.show();

        // getButton returns null until the dialog has been shown, so this listener is attached
        // after show(). Replacing the positive button's click handler means that button no longer
        // closes the dialog by itself, which is why dismiss() is called at the end.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制内容到系统剪切板中
                String content = inviteLinkView.getText().toString().trim();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The trimmed link text is parsed into a Uri and placed on the clipboard as a URI
                // clip under the label "Label".
                ClipData clipData = ClipData.newRawUri("Label", Uri.parse(content));
                clipboard.setPrimaryClip(clipData);

                //打开微信
                PackageManager pm = getPackageManager();
                String pkName = "com.tencent.mm";
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity; the invite button checks installation before this dialog
                // can be opened.
                Intent intent = pm.getLaunchIntentForPackage(pkName);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Frees the bitmap's pixel memory and clears the field, so a second call does nothing.
     */
    private void recycleQrBitmap(){
        if(qrBitmap != null){
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_text);
        qrCodeView = (ImageView) findViewById(R.id.qrcode);
        referrerCountView = (TextView) findViewById(R.id.tvnum);
        inviteButton = (Button) findViewById(R.id.self_yqhy);
    }

    @Override
    protected void initData() {
        // Creates the SDK handle for the given app id, registers that id with it, and keeps the
        // handle in wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        titleView.setText("邀请好友");
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown only when the package is installed, so the launch intent
                // looked up from its positive button refers to an installed app.
                if(AppInstallChecker.isAppInstalled(SelfYQHYActivity.this,"com.tencent.mm")){
                    showInviteDialog();
                }else{
                    showShortToast("亲，您未安装微信");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfyqhy);
        // setContentView must come first so findViewById can find the views. initViews must run
        // before initData, which uses titleView and inviteButton. loadData runs last, once the
        // views its handlers update exist.
        initViews();
        initData();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Releases the QR bitmap's memory when the screen is destroyed.
        recycleQrBitmap();
        super.onDestroy();
    }
    //点击后退键时结束当前Activity,是重写父类的方法，对返回键事件添加自定义处理方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back's key-down finishes the screen and consumes the event; every other key, and
        // every other action of Back, goes to the superclass.
        if(keyCode== KeyEvent.KEYCODE_BACK&& event.getAction()== KeyEvent.ACTION_DOWN){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
