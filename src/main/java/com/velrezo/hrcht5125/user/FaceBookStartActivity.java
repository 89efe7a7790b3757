/*
 * Offers two buttons handled by one onClick: Go opens the main screen and finishes this one, while
 * Login opens a login screen chosen by language and keeps this one beneath it, so Back returns
 * here.
 */
package com.velrezo.hrcht5125.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.utility.SystemUtility;

/**
 * Start screen after the car is chosen: go straight to the main screen or log in first.
 */
public class FaceBookStartActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_face_book_start);
        findViewById(R.id.top_bar_return).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_bar_title_text)).setText(R.string.start_title);
        findViewById(R.id.start_go).setOnClickListener(this);
        findViewById(R.id.start_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_go:
                // CLEAR_TOP closes the screens above an existing MainActivity in the task when one
                // is there.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.start_login:
                // A "zh" language gets the phone-number login, LoginZhActivity; any other language
                // gets the e-mail login.
                Class<?> login = "zh".equals(SystemUtility.getLocaleLanguage(this))
                        ? LoginZhActivity.class : LoginActivity.class;
                startActivity(new Intent(this, login).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }
}
