/*
 * Shows the profile tab: a header with an avatar and a display name, above a fixed menu list in
 * which each row opens one activity. onCreateView binds the views, sets the title and the click
 * handling, builds the menu, and starts a background request for user info. onStart requests it
 * again. The worker thread posts the raw reply to the main-thread handler as what 1. The handler
 * parses the reply and fills the header, or shows the error text as a toast. The menu rows and the
 * click listener share menuItems, so a row's position maps directly to its target activity.
 */
package com.evrebex.activity.fragment.mine;

import app.common.ImageLoader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrebex.R;
import com.evrebex.activity.base.BaseFragment;
import com.evrebex.activity.mine.AboutUSDescActivity;
import com.evrebex.activity.mine.SelfGujiaListActivity;
import com.evrebex.activity.mine.SelfInfoActivity;
import com.evrebex.activity.mine.SelfSRTJActivity;
import com.evrebex.activity.mine.SelfYQHYActivity;
import com.evrebex.activity.mine.SettingsActivity;
import com.evrebex.adapter.common.MenuItemAdapter;
import com.evrebex.model.user.SelfData;
import com.evrebex.model.utils.MenuData;
import com.evrebex.net.user.UserDataApi;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment extends BaseFragment {

    FragmentActivity hostActivity;
    View rootView;
    TextView titleText;

    CircleImageView avatar;
    TextView loginName;
    ListView menuList;
    ArrayList<MenuData> menuItems;
    MenuItemAdapter menuAdapter;
    /**
     * Scratch reference that buildMenu reuses for each row as it builds it. After buildMenu it
     * still points at the last row added.
     */
    MenuData menuItem;

    ImageLoader imageLoader;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        avatar = (CircleImageView) rootView.findViewById(R.id.image);
        loginName = (TextView) rootView.findViewById(R.id.loginName);
        menuList = (ListView) rootView.findViewById(R.id.lv);
    }

    private void setupViews() {
        titleText.setText(getString(R.string.menu_bottom_mine));
        // Created here because hostActivity is already set by onCreate, which runs before
        // onCreateView.
        imageLoader = new ImageLoader(hostActivity);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes menuItems in the order the adapter shows them, so row 0 opens
                // SelfInfoActivity and row 5 opens SettingsActivity. Reordering the additions in
                // buildMenu changes which row opens what.
                navigateTo(menuItems.get(position).getActivityClass());
            }
        });
    }

    private void buildMenu() {
        // Each call makes a fresh list. The adapter below is built over this same list, and the
        // click listener reads this field.
        menuItems = new ArrayList<MenuData>();
        menuItem = new MenuData();
        menuItem.setLeftIMG(R.mipmap.myinfo);
        menuItem.setMenuTitle(getString(R.string.label_selfinfo));
        menuItem.setActivityClass(SelfInfoActivity.class);
        menuItems.add(menuItem);

        menuItem = new MenuData();
        menuItem.setLeftIMG(R.mipmap.come);
        menuItem.setMenuTitle(getString(R.string.label_selfsrtj));
        menuItem.setActivityClass(SelfSRTJActivity.class);
        menuItems.add(menuItem);

        menuItem = new MenuData();
        menuItem.setLeftIMG(R.mipmap.pinggu);
        menuItem.setMenuTitle(getString(R.string.label_selfgj));
        menuItem.setActivityClass(SelfGujiaListActivity.class);
        menuItems.add(menuItem);

        menuItem = new MenuData();
        menuItem.setLeftIMG(R.mipmap.yqhy);
        menuItem.setMenuTitle(getString(R.string.label_selfyqhy));
        menuItem.setActivityClass(SelfYQHYActivity.class);
        menuItems.add(menuItem);

        menuItem = new MenuData();
        menuItem.setLeftIMG(R.mipmap.contractus);
        menuItem.setMenuTitle(getString(R.string.label_selflxwm));
        menuItem.setActivityClass(AboutUSDescActivity.class);
        menuItems.add(menuItem);

        menuItem = new MenuData();
        menuItem.setLeftIMG(R.mipmap.bottom_settings);
        menuItem.setMenuTitle(getString(R.string.label_settings));
        menuItem.setActivityClass(SettingsActivity.class);
        menuItems.add(menuItem);

        // The adapter is attached only after all six rows are added.
        menuAdapter = new MenuItemAdapter(hostActivity, menuItems);
        menuList.setAdapter(menuAdapter);
    }

    private void loadUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is a blocking network call, so it runs off the main thread. The reply
                // string is passed unchanged to the handler.
                String res = UserDataApi.requestUserInfo(getAuthToken());
                // what 1 routes the reply to the profile branch of the handler.
                handler.sendMessage(handler.obtainMessage(1, res));
            }
        }).start();

    }

    private Handler handler = new Handler() {
        //类型标识:网络请求结果
        @Override
        public void handleMessage(Message msg) {
            // Called first, so the progress indicator closes whatever the reply turns out to be.
            dismissProgress();
            // The reply is a status and a payload joined by "@#". The limit -1 keeps trailing
            // empty fields, so "200@#" still yields two parts, the second one empty.
            String[] msgArr = msg.obj.toString().split("@#", -1);
            switch (msg.what) {
                case 1: {
                    if ("200".equals(msgArr[0])) {
                        //请求成功
                        ArrayList<SelfData> selfDataList = UserDataApi.parseSelfData(msgArr[1]);
                        if (selfDataList.size() != 0) {
                            // If several entries come back, each one overwrites the header in
                            // turn, so the last entry wins.
                            for (SelfData data : selfDataList) {
                                // An empty face URL falls back to the launcher icon, and an empty
                                // true name falls back to the login id.
                                if (!TextUtils.isEmpty(data.getFace())) {
                                    Glide.with(hostActivity).load(data.getFace()).dontAnimate().into(avatar);
                                } else {
                                    avatar.setImageResource(R.mipmap.ic_launcher);
                                }
                                if (!TextUtils.isEmpty(data.getTrueName())) {
                                    loginName.setText(data.getTrueName());
                                } else {
                                    loginName.setText(getLoginId());
                                }
                            }
                        } else {
                            // An empty list gets the same defaults as an entry whose fields are
                            // empty.
                            avatar.setImageResource(R.mipmap.ic_launcher);
                            loginName.setText(getLoginId());
                        }
                    } else {
                        // On any status other than "200", the second part of the reply is shown as
                        // the error text.
                        showShortToast(msgArr[1]);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here. ImageLoader, Glide and the adapter all use this reference later.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        bindViews();
        setupViews();
        buildMenu();
        loadUserInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches again each time the fragment starts, so the header is refreshed when the user
        // returns from an opened screen. On first display this request runs in addition to the one
        // made in onCreateView.
        loadUserInfo();
    }
}
