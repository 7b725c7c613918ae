/*
 * Shows one of two fixed web pages, the user service agreement or the privacy policy, chosen by an
 * int "type" extra. onCreate sets up the WebView with JavaScript, wide viewport, database, DOM
 * storage and geolocation enabled, then sets the toolbar title and loads the page for that type.
 */
package com.velvitra.oa.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.base.BaseActivity;

/**
 * Web组件，主要是加载两个网页
 */
public class WebActivity extends BaseActivity {

    /**
     * Type codes passed to startActivity and matched in onCreate.
     */
    public static final int TYPE_SERVE = 10000;
    public static final int TYPE_PRIVACY = 10001;

    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private int mShowType;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // 状态栏适配初始化
        ImmersionBar.with(this).titleBarMarginTop(findViewById(R.id.toolbar)).statusBarDarkFont(true).init();
        findViewById(R.id.viewGoBack).setOnClickListener(v -> finish());

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // 支持JS
        webSettings.setJavaScriptEnabled(true);
        // 自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 支持数据库存储
        webSettings.setDatabaseEnabled(true);

        // 支持定位
        webSettings.setGeolocationEnabled(true);
        // 支持DOM存储功能
        webSettings.setDomStorageEnabled(true);
        // 支持自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 页面类型：决定标题和加载的地址
        mShowType = getIntent().getIntExtra("type", 0);
        String title = "";
        String url = "";
        switch (mShowType) {
            case TYPE_SERVE:
                title = "用户服务协议";
                url = "https://api.example/agreement.html";
                break;
            case TYPE_PRIVACY:
                title = "隐私政策";
                url = "https://api.example/privac.html";
                break;
        }
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(title);

        // 加载url数据
        if (!url.isEmpty()) {
            webView.loadUrl(url);
        }

    }

}
