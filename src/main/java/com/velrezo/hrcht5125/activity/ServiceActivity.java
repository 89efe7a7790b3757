/*
 * Shows an online service screen. Its top-bar return button closes it, its questions entry opens
 * FeedBackActivity, and its phone icon places a call to a fixed service number. xUtils
 * ViewUtils.inject binds mTV_Title and sends the three annotated clicks to setClick. For the call,
 * CALL_PHONE is requested at runtime if it has not been granted, and onRequestPermissionsResult
 * either calls callPhone or shows a denial toast.
 */
package com.velrezo.hrcht5125.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 在线服务
 */
public class ServiceActivity extends Activity {
    @ViewInject(R.id.top_bar_title_text)
    private TextView mTV_Title;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        SystemUtility.setWindowStatusBarColor(this, R.color.black);

        setContentView(R.layout.activity_service);
        // Must run after setContentView, because it looks up the annotated views in the inflated
        // layout; mTV_Title is null until then.
        ViewUtils.inject(this);
        mTV_Title.setText(R.string.sale_title);
    }

    @OnClick({R.id.top_bar_return, R.id.service_questions, R.id.service_iv})
    public void setClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_return:
                finish();
                break;
            case R.id.service_questions:
                //跳转到问题反馈
                startActivity(new Intent(ServiceActivity.this, FeedBackActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.service_iv:
                // If the permission is missing, the system request dialog opens and the call waits
                // for onRequestPermissionsResult. Otherwise the call is placed at once.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    callPhone();
                }
                Log.d("xch", "service_iv=0");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:1-555-010-0100");
                intent.setData(data);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                break;
        }
    }

    /**
     * ACTION_CALL places the call without a dialer confirmation, so it needs CALL_PHONE. The
     * repeated check returns silently if the permission is still not granted.
     */
    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:1-555-010-0100");
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the CALL_PHONE request code is handled here; any other code is passed on to the
        // superclass.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    callPhone();

                } else {
                    // A denial, or a cancelled request with empty result arrays, shows this toast
                    // and places no call.
                    Toast.makeText(this, "Permission Denied",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
