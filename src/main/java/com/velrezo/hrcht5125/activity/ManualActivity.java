/*
 * Shows the English user manual from the app's assets in a WebView under a title bar, and the back
 * button closes the screen. onCreate sets the layout, injects the views with xUtils and sets the
 * title. onStart configures the WebView and loads the page.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ManualActivity extends Activity {
    @ViewInject(R.id.top_bar_title_text)
    private TextView mTitleTV;

    @ViewInject(R.id.web_view)
    private WebView mWebView;
        
    private ImageButton bt_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual);
        // Injection must follow setContentView, or the title and WebView fields cannot be found.
        ViewUtils.inject(this);

        mTitleTV.setText(getText(R.string.more_manual));
    }
    @Override
    protected void onStart() {
        // Reloads the manual every time the screen becomes visible. The transparent background
        // lets the layout show behind the page.
        super.onStart();
        WebSettings webSettings = mWebView.getSettings();
        // With the wide viewport, the page is laid out at its full width and zoomed out to fit the
        // screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        SystemUtility.getLocaleLanguage(this);
        // The English asset is loaded whatever the device language.
        mWebView.loadUrl("file:///android_asset/introduction/manual_en.html");
    }
    /**
     * xUtils binds this handler to the back button, so no listener is set in onCreate.
     */
    @OnClick(R.id.top_bar_return)
    public void setClick(View view){
           switch (view.getId()){
               case R.id.top_bar_return:
                   finish();
                   break;
           }

    }
}
