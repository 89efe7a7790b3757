/*
 * Shows an online-service web page inside a WebView, with a top-bar return button that closes the
 * screen. onCreate binds the views. onStart turns on overview mode, a wide viewport and JavaScript
 * each time the activity becomes visible. onResume loads the page only on this instance's first
 * resume and installs a client that keeps link navigation inside the WebView.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 更多里面的在线服务的新页面
 */
public class ServiceNewActivity extends Activity {

    @ViewInject(R.id.top_bar_title_text)
    private TextView mTV_Title;

    private WebView webView;
    //重复进入第一次访问网页才加载
    private boolean firstLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_service_new);
        ViewUtils.inject(this);
        mTV_Title.setText(getText(R.string.more_service));

        webView = (WebView) findViewById(R.id.wv_service);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared on the first pass, so later resumes of the same instance keep the
        // current page. A recreated activity starts with the flag set and loads the page again.
        if(firstLoading){
            firstLoading = false;
            webView.loadUrl("");
        }

        /*
         * 如果不设置WebViewClient，请求会跳转系统内核浏览器或第三方浏览器
         */
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL in this same view and returning true keeps link navigation inside
            // the app instead of handing it to an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @OnClick(R.id.top_bar_return)
    public void setClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_return:
                finish();
                break;
        }
    }
}
