/*
 * Shows the FAQ page from the app's assets in a WebView, in Spanish, Portuguese or English.
 * onCreate sets the layout, registers the activity with MyApplication, injects the WebView through
 * xUtils and wires the back button. onStart configures the WebView and loads the page chosen by
 * the device language.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FAQActivity extends Activity implements  View.OnClickListener {
    @ViewInject(R.id.web_view)
    WebView webView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_introduction);
        MyApplication.addActivity(this);
        // Injection has to follow setContentView, or webView cannot be found in the layout.
        ViewUtils.inject(this);
        TextView topTitleTV = (TextView) findViewById(R.id.top_bar_title_text);
        topTitleTV.setText(getText(R.string.more_faq));
        findViewById(R.id.top_bar_return).setOnClickListener(this);
    }
    @OnClick(R.id.top_bar_return)
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_bar_return:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the settings are reapplied and the
        // page is reloaded each time.
        WebSettings webSettings = webView.getSettings();
        // Together with the wide viewport, this lays the page out at its full width and zooms it
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // A transparent background lets the layout background show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The language code is matched exactly: "es" loads faq_es.html, and any other code, such
        // as "fr", falls through to the English page.
        String language = SystemUtility.getLocaleLanguage(this);
        if (language.equals("es")) {
            webView.loadUrl("file:///android_asset/introduction/faq_es.html");
        } else if (language.equals("pt")) {
            webView.loadUrl("file:///android_asset/introduction/faq_pt.html");
        } else {
            webView.loadUrl("file:///android_asset/introduction/faq_en.html");
        }
    }
}
