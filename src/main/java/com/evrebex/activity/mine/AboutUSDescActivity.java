/*
 * Contact screen that shows a title from string resources and a fixed block of service contact
 * details. onCreate sets the layout, then initViews finds the two text views, then initData fills
 * them, so the views exist before initData runs.
 */
package com.evrebex.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;

/**
 * 联系我们：公司的联系方式
 */
public class AboutUSDescActivity extends BaseActivity {
    TextView titleText;
    TextView descText;

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.title_text);
        descText = findViewById(R.id.about_desc);
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.label_selflxwm));
        // Each detail ends in a line break, so the text view shows one detail per line.
        descText.setText("客服电话：400-000-0000\n"
                + "客服邮箱：service@example.com\n"
                + "工作时间：周一至周五 9:00-18:00");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_desc);
        initViews();
        initData();
    }
}
