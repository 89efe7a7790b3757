/*
 * First-run screen: it hides the top bar's return control, titles the bar, and on Next starts car
 * selection and finishes itself.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.SystemUtility;

/**
 * Introduction shown on a fresh install; Next leads to the car selection.
 */
public class WelcomeIntroductionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_welcome_introduction);
        // INVISIBLE rather than GONE keeps the control's space in the bar, so the title is not
        // shifted.
        findViewById(R.id.top_bar_return).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_bar_title_text)).setText(R.string.welcome_title);
        findViewById(R.id.welcome_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeIntroductionActivity.this, SelectCarActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Finishing here keeps the introduction off the back stack, so Back from car
                // selection does not return to it.
                finish();
            }
        });
    }
}
