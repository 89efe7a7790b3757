/*
 * Shows a static profile screen titled with the more_profile string, with a back action that
 * closes it.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ProfileActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this,R.color.black);
        setContentView(R.layout.activity_profile);
        MyApplication.addActivity(this);
        // Binds the @OnClick method below to its view; without this call, tapping back would not
        // reach that method.
        ViewUtils.inject(this);
        ((TextView)findViewById(R.id.top_action_title)).setText(getText(R.string.more_profile));
    }

    @OnClick(R.id.top_action_back)
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.top_action_back:
                this.finish();
                break;
        }
    }
}
