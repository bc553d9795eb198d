/*
 * Full-screen ad page that shows one fixed image and closes itself when the close text is tapped.
 * onCreate sets the layout before initViews looks the views up and initData fills them, so the two
 * init steps depend on that order.
 */
package com.evrebex.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseNoMSFActivity;

/**
 * 广告页：一张图片和关闭按钮
 */
public class AdActivity extends BaseNoMSFActivity {
    ImageView adImage;
    TextView closeText;

    @Override
    protected void initViews() {
        adImage = (ImageView) findViewById(R.id.ad_image);
        closeText = (TextView) findViewById(R.id.ad_close);
    }

    @Override
    protected void initData() {
        adImage.setImageResource(R.mipmap.mgapp);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this page closes; the screen that started it shows again.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        initViews();
        initData();
    }
}
