/*
 * Shows the installed app's version name under a title bar; xUtils injects the annotated views and
 * routes clicks on the return and terms views to setClick. Tapping terms opens the terms screen
 * and closes this one.
 */
package com.velrezo.hrcht5125.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class VersionActivity extends Activity {

    @ViewInject(R.id.version_tv)
    private TextView mVersion;
    @ViewInject(R.id.top_bar_title_text) private TextView mTitleTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this,R.color.black);
        setContentView(R.layout.activity_version);
        // Injection must follow setContentView so that the annotated fields are found in the
        // layout; mTitleTV is used right after.
        ViewUtils.inject(this);
        mTitleTV.setText(getText(R.string.more_version));
        // 1.拿到Package管理者
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // 参数1：包名 参数2：标志
            info = manager.getPackageInfo(this.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version= info.versionName;//版本名
        mVersion.setText(version+"");

    }

    @OnClick({R.id.top_bar_return, R.id.more_term})
    public void setClick(View view){
        switch (view.getId()){
            case R.id.top_bar_return:
                finish();
                break;
            case R.id.more_term:
                // CLEAR_TOP reuses an existing terms activity in the task, dropping the activities
                // above it, rather than stacking a new copy; finish then removes this screen from
                // the back stack.
                startActivity(new Intent(this,TermsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }
    }

    public void callPhone(){
        Intent intent = new Intent(Intent.ACTION_CALL);//拨号动作
        Uri data = Uri.parse("");
        intent.setData(data);
        // The call intent is started only when CALL_PHONE permission is already granted; otherwise
        // the method does nothing and requests nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }
}
