/*
 * Shows the terms of use: onCreate colours the status bar black, inflates the layout, titles the
 * top bar and makes its return control finish the screen, back to whatever started it.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.SystemUtility;

/**
 * Terms of use.
 */
public class TermsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        // The lookups below find the top bar only once this layout is set.
        setContentView(R.layout.activity_terms);
        ((TextView) findViewById(R.id.top_bar_title_text)).setText(R.string.terms_title);
        findViewById(R.id.top_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
