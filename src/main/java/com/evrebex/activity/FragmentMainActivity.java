/*
 * Hosts the bottom-navigation screen. It finds the navigation bar, attaches an unread badge to the
 * message tab, and passes every tab change to TabFragmentSwitcher with the new index and the
 * previous one. A tab is chosen by the user or by the "CurrIndex" intent extra at start-up. It
 * also sets up JPush notifications and registers the session's push alias through a Handler, which
 * retries timeouts after 60 seconds. Push is turned on or off from the session's message setting,
 * and onDestroy clears any pending alias retries.
 */
package com.evrebex.activity;

import app.net.ShiftModeHelper;
import app.common.ExitDialog;
import app.common.NetworkUtils;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.navigation.TabFragmentSwitcher;

import java.util.Set;

/**
 * 集成了底部菜单栏
 */

public class FragmentMainActivity extends BaseActivity {
    ExitDialog exitHelper;

    private BottomNavigationView bottomNav;
    TextView msgBadge;
    Bundle extras;
    /**
     * currentTab and lastTab let switchTab pass both the tab to show and the tab to leave. Both
     * start at 0 because onCreate shows tab 0 first.
     */
    private int currentTab = 0;//保存当前的菜单状态，默认为0，就是第一个菜单
    private int lastTab=0;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragmentmain);

        // initViews must run before initData, because initData reads the menu children of
        // bottomNav to place the badge.
        initViews();
        initData();
        ShiftModeHelper.disableShiftMode(bottomNav);
        // Tab 0 is always shown before the intent is read; a different tab can only replace it
        // afterwards.
        new TabFragmentSwitcher().showTab(this,currentTab, lastTab);
        //根据传入的CurrIndex切换到指定菜单
        extras=getIntent().getExtras();
        // getInt returns 0 for a missing key, so extras without "CurrIndex" stay on the first tab,
        // and switchTab ignores an index equal to currentTab.
        if(extras!=null) {
            switchTab(extras.getInt("CurrIndex"));
        }
        //菜单切换事件
        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_home:
                        switchTab(0);
                        break;
                    case R.id.item_msg:
                        // Opening the message tab hides the unread badge; nothing in this class
                        // shows it again.
                        msgBadge.setVisibility(View.GONE);
                        switchTab(1);
                        break;
                    case R.id.item_newgj:
                        switchTab(2);
                        break;
                    case R.id.item_qianbao:
                        switchTab(3);
                        break;
                    case R.id.item_mine:
                        switchTab(4);
                        break;
                }

                // Returning false keeps the view from marking the item itself; switchTab checks
                // the menu item when the index actually changes.
                return false;
            }
        });
        //jpush配置
        CustomPushNotificationBuilder builder = new
        CustomPushNotificationBuilder(this,
        R.layout.customer_notitfication_layout,R.id.icon,
                R.id.title,R.id.text);
        builder.layoutIconDrawable = R.mipmap.mgapp;

        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;

        builder.notificationDefaults= Notification.DEFAULT_SOUND|
                Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS;

        builder.developerArg0 = "developerArg2";
        // The builder is registered with JPush under builder id 2, carrying the custom layout, the
        // icon, auto-cancel and the sound, vibration and light defaults.
        JPushInterface.setPushNotificationBuilder(2, builder);
        // The alias is applied on every creation. Push is then resumed or stopped by the session's
        // message switch, whether or not the alias call succeeds.
        applyAlias();
        if(getSession().isMsgEnabled())
            JPushInterface.resumePush(getApplicationContext());
        else
            JPushInterface.stopPush(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        // Drops queued 1001 messages so a delayed alias retry cannot run after the activity is
        // destroyed.
        aliasHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and replaced by the exit dialog, so the default back handling
        // never finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exitHelper.showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 惯例，把一些初始化代码放在这里！
     */
    @Override
    protected void initViews(){
        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_navigation);
    }
    @Override
    protected void initData(){
        exitHelper=new ExitDialog(this);

        //在消息菜单上添加未读角标
        final BottomNavigationMenuView menuView =
                (BottomNavigationMenuView) bottomNav.getChildAt(0);
        BottomNavigationItemView tabMessage =
                (BottomNavigationItemView) menuView.getChildAt(1);
        // The menu view is passed only for layout params (attach is false). The badge is then
        // added to the message tab, which is child 1 of the menu view.
        View badge = LayoutInflater.from(this)
                .inflate(R.layout.bottom_menu_badge, menuView, false);
        msgBadge = (TextView) badge.findViewById(R.id.tv_msg_count);
        tabMessage.addView(badge);
        msgBadge.setVisibility(View.GONE);
        // Starts hidden with a fixed text of "10"; elsewhere in this class only its visibility
        // changes.
        msgBadge.setText("10");
    }

    /**
    * 切换tab。主要用来在设计中，通过特定的逻辑跳转到不同的tab
    */
    private void switchTab(int tabIndex){

        // Example: on tab 0, choosing tab 3 calls showTab(this, 3, 0) and sets lastTab to 3.
        // Choosing tab 3 again does nothing.
        if(tabIndex!=currentTab) {
            currentTab=tabIndex;
            new TabFragmentSwitcher().showTab(this,currentTab, lastTab);
            lastTab=currentTab;
            //同步菜单选中状态
            bottomNav.getMenu().getItem(tabIndex).setChecked(true);
        }
    }
    /**
     * Message 1001 carries the alias string in obj. applyAlias sends it at once, and aliasCallback
     * sends it again after 60 seconds on a timeout.
     */
    private final Handler aliasHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // 设置别名
                    JPushInterface.setAliasAndTags(getApplicationContext(),(String)msg.obj,
                            null,aliasCallback);
                    break;
            }
        }
    };
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 is success and 6002 is the timeout case named in the log. Any other code is
            // logged as an error and not retried.
            switch (code) {
                case 0:
                    // 别名设置成功
                    Log.i("JPush","Set tag and alias success");
                    break;
                case 6002:
                    // 延迟 60 秒来调用 Handler 设置别名
                    Log.i("JPush", "Failed to set alias and tags due to " +
                            "timeout. Try again after 60s.");
                    // A retry is scheduled only when a network is available. Without one, the
                    // alias stays unset until the activity is created again.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        aliasHandler.sendMessageDelayed(
                                aliasHandler.obtainMessage(
                                    1001, alias),
                                60 * 1000);
                    } else {
                        Log.i("JPush", "No network");
                    }
                    break;
                default:
                    Log.e("JPush", "Failed with errorCode = " + code);
                    break;
            }

        }
    };
    private void applyAlias(){
        // An empty or null session alias shows a toast and sends nothing.
        if (TextUtils.isEmpty(getSession().getJPushAlias())) {
            showShortToast("别名不存在");
        } else {
            aliasHandler.sendMessage(
                    aliasHandler.obtainMessage(
                            1001, getSession().getJPushAlias()));
        }
    }
}
