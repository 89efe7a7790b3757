/*
 * Sends the typed account and password to the account server and, on success, stores the returned
 * profile and token in the preferences and opens the main screen. byEmail selects which preference
 * key names the account field in the request and the hint shown; LoginZhActivity overrides it.
 * Volley delivers the reply on the main thread, where it is parsed as JSON: status "0" means
 * success, and anything else, a bad reply or a network error shows the same failure toast.
 */
package com.velrezo.hrcht5125.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.velrezo.hrcht5125.activity.MainActivity;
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

/**
 * Logs in to the account server by e-mail (LoginZhActivity: by phone) and keeps the account in the preferences.
 */
public class LoginActivity extends Activity {
    /**
     * Filled by ViewUtils.inject in onCreate; null before it.
     */
    @ViewInject(R.id.top_bar_title_text)
    private TextView mTitleTV;
    @ViewInject(R.id.login_account)
    private EditText mAccount_et;
    @ViewInject(R.id.login_password)
    private EditText mPassword_et;

    /** True where the account is named by its e-mail, false where by its phone. */
    protected boolean byEmail() {
        // Subclasses override this; the base screen names the account by e-mail.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Injection must follow setContentView so the annotated views exist, and the field uses
        // below must follow injection.
        ViewUtils.inject(this);
        mTitleTV.setText(R.string.login_title);
        mAccount_et.setHint(byEmail() ? R.string.login_email : R.string.login_phone);
    }

    /**
     * xUtils binds both ids to this method at injection.
     */
    @OnClick({R.id.top_bar_return, R.id.login_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_return:
                finish();
                break;
            case R.id.login_submit:
                login();
                break;
        }
    }

    private void login() {
        // The account is trimmed but the password is taken as typed, spaces included.
        String account = mAccount_et.getText().toString().trim();
        final String password = mPassword_et.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getText(R.string.signup_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("method", "login");
        // The parameter name is the e-mail or phone preference key itself, so the server sees the
        // same key the reply is stored under.
        map.put(byEmail() ? Constants.PREFERENCES_EMAIL : Constants.PREFERENCES_PHONE, account);
        map.put("password", password);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.USER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws for a missing key, which lands in the catch; as the values
                    // are read before commit, a reply lacking any field stores nothing and shows
                    // the failure toast.
                    if (obj.getString("status").equals("0")) {
                        // The password saved is the one typed here, and LOGIN_EMAIL records which
                        // login kind succeeded.
                        MyApplication.preferences.edit()
                                .putBoolean(Constants.PREFERENCES_ISLOGIN, true)
                                .putString(Constants.PREFERENCES_USER_ID, obj.getString("id"))
                                .putString(Constants.PREFERENCES_NAME, obj.getString("name"))
                                .putString(Constants.PREFERENCES_EMAIL, obj.getString("email"))
                                .putString(Constants.PREFERENCES_PHONE, obj.getString("phone"))
                                .putString(Constants.PREFERENCES_PASSWORD, password)
                                .putString(Constants.PREFERENCES_TOKEN, obj.getString("token"))
                                .putBoolean(Constants.PREFERENCES_LOGIN_EMAIL, byEmail())
                                .putString(Constants.PREFERENCES_FACEBOOK, Constants.PREFERENCES_FACEBOOK_NO)
                                .commit();
                        // Finishing removes the login screen, so Back from the main screen does
                        // not return to it.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for a non-zero status and for an unparsable reply.
                Toast.makeText(LoginActivity.this, getText(R.string.login_failed), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, getText(R.string.login_failed), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }
}
