/*
 * About screen showing the launcher icon, the app name and the installed version. onCreate sets
 * the layout, initViews binds the four views, and initData fills them, reading the version through
 * a CacheHelper built on this activity.
 */
package com.evrebex.activity.mine;

import app.common.CacheHelper;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {
    TextView titleText;
    ImageView iconImage;
    TextView appNameText;
    TextView versionText;

    CacheHelper appInfo;

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.title_text);
        iconImage = findViewById(R.id.about_icon);
        appNameText = findViewById(R.id.about_app_name);
        versionText = findViewById(R.id.about_version);
    }

    @Override
    protected void initData() {
        titleText.setText("关于我们");
        // The activity itself is the Context, so the version read is this app's own.
        appInfo = new CacheHelper(this);
        iconImage.setImageResource(R.mipmap.ic_launcher);
        appNameText.setText(getString(R.string.app_name));
        // When the version cannot be read, CacheHelper returns an empty string and only the label
        // before it shows.
        versionText.setText("版本号：" + appInfo.getVersionName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        initData();
    }
}
