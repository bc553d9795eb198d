package com.evrebex.activity.webview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.evrebex.R;

public class WebViewActivity extends Activity  {
    WebView webView;
    String pageId,msg;
    Bundle extras;
    ImageButton btnBack;
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        btnBack=(ImageButton) findViewById(R.id.btn);
    }

    protected void initData() {
        // The extras must carry a non-null ID. It is lower-cased to form the file name, so ID
        // "Help" loads help.html.
        extras = this.getIntent().getExtras();
        msg =  extras.getString("MSG");
        pageId = extras.getString("ID").toLowerCase();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        int densityDpi = this.getResources().getDisplayMetrics().densityDpi;



        // Low density maps to CLOSE and high density to FAR. Any other density, such as xhdpi,
        // keeps MEDIUM.
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM; //默认缩放方式为MEDIUM

        switch(densityDpi){
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = ZoomDensity.FAR;
                break;

        }
        webView.getSettings().setDefaultZoom(zoomDensity);

        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With overview mode off, pages open at normal scale instead of zoomed out to their full
        // width.
        webView.getSettings().setLoadWithOverviewMode(false);

        webView.loadUrl("file:///android_asset/"+ pageId+".html");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebViewActivity.this.finish();
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Keeps the activity open when the user touches outside its window, which matters if it is
        // shown with a dialog theme.
        this.setFinishOnTouchOutside(false);
        initViews();
        initData();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键，直接终止并返回
        if (keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
