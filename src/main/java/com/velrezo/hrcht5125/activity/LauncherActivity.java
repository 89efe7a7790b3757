/*
 * Splash screen that fades in the launcher image over three seconds. When the fade ends, it opens
 * either the welcome introduction or the main screen, then finishes. The first-launch flag in the
 * shared preferences picks the destination. onCreate reads those preferences before onStart sets
 * up the animation that uses them.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;

/**
 * 起始页面
 */
public class LauncherActivity extends Activity {
    private SharedPreferences preferences;
    private boolean firstLaunching;
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.layout_launcher);
        this.preferences = MyApplication.preferences;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImageView imageView = (ImageView) findViewById(R.id.launcher_image);
        // The opacity goes from 0.1 to 1.0 over 3000 ms; the next screen opens only when the fade
        // ends.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                startMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // onStart attaches a new animation each time the splash becomes visible.
        imageView.setAnimation(animation);
    }

    /**
     * 启动主页
     */
    private void startMainActivity() {
        // The default of true sends a fresh install, with no saved flag, to the introduction.
        this.firstLaunching = preferences.getBoolean("first_launching", true);
        this.isLogin = preferences.getBoolean("islogin", false);
        if (firstLaunching) {
            startActivity(new Intent(this, WelcomeIntroductionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        else {
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Finishing here removes the splash from the back stack, so Back from the next screen does
        // not return to it.
        finish();
    }
}
