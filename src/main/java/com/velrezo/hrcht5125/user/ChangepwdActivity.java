/*
 * Lets a signed-in user change the password. onCreate caches the stored password, the login flag
 * and the user id from shared preferences. The save button validates in this order: no field is
 * empty, the old password equals the cached one, and the new password equals its confirmation. The
 * first check that fails shows its message in a warning dialog. When all pass, post sends a
 * resetPassword request through the shared Volley queue, and a reply with status 0 saves the new
 * password locally and closes the screen.
 */
package com.velrezo.hrcht5125.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.presenter.VolleySingleton;
import com.velrezo.hrcht5125.utility.Constants;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangepwdActivity extends Activity {
    SharedPreferences.Editor editor;
    @ViewInject(R.id.change_pwd_old_pwd)
    private EditText mOldPwd_et;
    private String mOldPwd;
    @ViewInject(R.id.change_pwd_new_pwd)
    private EditText mNewPwd_et;
    private String mNewPwd;
    @ViewInject(R.id.change_pwd_confirm_pwd)
    private EditText mConfirmPwd_et;
    private String mConfirmPwd;
    private SharedPreferences mPreferences;
    private String mPassword;
    private boolean mIsLogin;
    @ViewInject(R.id.top_bar_title_text)
    private TextView mTitleTV;
    private String id;
    /**
     * Form parameters for the request; rebuilt on every post and returned by the getParams
     * override when Volley builds the request body.
     */
    Map<String, String> map;
    /**
     * Message shown by showDialog1; each failing validation branch sets it just before showing the
     * dialog.
     */
    private String text="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        ViewUtils.inject(ChangepwdActivity.this);
        mTitleTV.setText(R.string.account_password);
        mPreferences = MyApplication.preferences;
        editor = mPreferences.edit();
        mPassword = mPreferences.getString("password","");
        mIsLogin = mPreferences.getBoolean("islogin", false);
        id = mPreferences.getString("id", "");

    }

    @OnClick({R.id.top_bar_return,R.id.change_pwd_save_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_return:
                finish();
                break;
            case R.id.change_pwd_save_pwd:
                // When not logged in, the save button does nothing and shows no message.
                if (mIsLogin) {
                    mOldPwd = mOldPwd_et.getText().toString();
                    mNewPwd = mNewPwd_et.getText().toString();
                    mConfirmPwd = mConfirmPwd_et.getText().toString();
                    if (!TextUtils.isEmpty(mOldPwd) && !TextUtils.isEmpty(mNewPwd) && !TextUtils.isEmpty(mConfirmPwd)) {
                        // The old password is checked against the copy cached in onCreate before
                        // any request is made; it is also sent as oldPassword.
                        if (mPassword.equals(mOldPwd)) {
                            if (mNewPwd.equals(mConfirmPwd)) {
                                post();
                            }else {
                                text= getText(R.string.password_entries_must_match).toString();
                                showDialog1();
                            }
                        } else {
                            text= getText(R.string.validation_error_old_password).toString();
                            showDialog1();
                        }
                    } else {
                        text=getText(R.string.signup_empty).toString();
                        showDialog1();
                    }
                }
                break;
        }
    }

    /**
     * Shows the current text in a warning dialog whose single OK button only dismisses it.
     */
    public void showDialog1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangepwdActivity.this);
        builder.setTitle(getText(R.string.warnning));
        builder.setMessage("" + text);
        builder.setPositiveButton("OK", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Posts the id, the new and old passwords and method=resetPassword as form fields to USER_URL.
     * Volley delivers the reply on the main thread, so the listener can show a toast and finish
     * directly.
     */
    private void post(){
        map = new HashMap<>();
        map.put("id", id);
        map.put("password", mNewPwd);
        map.put("oldPassword", mOldPwd);
        map.put("method", "resetPassword");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.USER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // Status "0" means success and any other value shows the change-password
                    // error; a reply that is not JSON or has no status field throws, and the
                    // exception is only logged.
                    if(status.equals("0")){
                        Toast.makeText(ChangepwdActivity.this, getText(R.string.validation_password_success), Toast.LENGTH_LONG).show();
                        // Updates the cached password so the next change on this device checks
                        // against the new one.
                        editor.putString("password", mNewPwd).commit();
                        finish();
                    }else {
                        Toast.makeText(ChangepwdActivity.this,getText(R.string.change_pwd_error),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are only logged; the user gets no message and stays on the
            // screen.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volleyerror", "erro2");

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

}
