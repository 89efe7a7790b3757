/*
 * Gathers a feedback subject and description and opens an email app addressed to the displayed
 * address. xUtils injects the views, and setClick handles every tap. A tap on the background hides
 * the keyboard, and both the submit button and the send button run sendEmail. sendEmail stores the
 * trimmed values in fields that post also reads to build a form POST sent through the Volley
 * singleton. post therefore sends whatever the most recent sendEmail captured.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.presenter.VolleySingleton;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {
    @ViewInject(R.id.top_bar_title_text)
    private TextView mTitleTV;
    @ViewInject(R.id.top_bar_send_button)
    private Button mSendButton;

    @ViewInject(R.id.feed_back_emaiaddress)
    private TextView mEmailAddress_tv;
    @ViewInject(R.id.feed_back_subject)
    private EditText mSubject_et;
    @ViewInject(R.id.feed_back_describe)
    private EditText mDescribe_et;

    /**
     * These fields are shared: sendEmail fills them and post reads them when it builds the request
     * parameters.
     */
    private String mEmailAddress, mSubject, mDescribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.actvity_faceback);
        ViewUtils.inject(this);
        mTitleTV.setText(R.string.more_service);
    }

    @OnClick({ R.id.main_view,R.id.feedback_submit,R.id.top_bar_return,R.id.top_bar_send_button})
    public void setClick(View v){
        switch (v.getId()){
            case R.id.main_view:
                // A tap on the outer view hides the soft keyboard.
                SystemUtility.hideIM(FeedBackActivity.this, v);
                break;
            case R.id.top_bar_return:
                finish();
                break;
            case R.id.feedback_submit:
                sendEmail();
                break;
            case R.id.top_bar_send_button:
                sendEmail();
                break;
        }
    }

    private void sendEmail(){
        mEmailAddress = mEmailAddress_tv.getText().toString().trim();
        mSubject = mSubject_et.getText().toString().trim();
        mDescribe = mDescribe_et.getText().toString().trim();
        // If any of the three trimmed values is empty, only the toast is shown and no email is
        // started.
        if(TextUtils.isEmpty(mEmailAddress)||TextUtils.isEmpty(mSubject)||TextUtils.isEmpty(mDescribe)){
            Toast.makeText(FeedBackActivity.this,getText(R.string.signup_empty),Toast.LENGTH_SHORT).show();
        }else if(SystemUtility.isNetworkAvailable(FeedBackActivity.this)){
            Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto: URI limits the choice to email apps, and the recipient
            // comes from the displayed address.
            email.setData(Uri.parse("mailto:"+mEmailAddress));
            email.putExtra(Intent.EXTRA_SUBJECT,mSubject);
            email.putExtra(Intent.EXTRA_TEXT,mDescribe);
            startActivity(email);
        }else{
            Toast.makeText(FeedBackActivity.this,getText(R.string.homefragment_check_network),Toast.LENGTH_SHORT).show();
        }
    }

    private void post() {
        // The map is final so the anonymous request subclass can return it from getParams.
        final HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("email", mEmailAddress);
        mHashMap.put("subject", mSubject);
        mHashMap.put("opinion", mDescribe);
        // The "method" field tells the server which action to run, here "userOpinion".
        mHashMap.put("method", "userOpinion");
        StringRequest userOpinionRQ = new StringRequest(Request.Method.POST, "http://203.0.113.10/app/Model/user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("userOpinion_s===", response);
                        try {
                            // The reply must be JSON with a "status" field; "0" means success and
                            // any other value shows the failure toast.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("0")) {
                                Toast.makeText(FeedBackActivity.this, getText(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FeedBackActivity.this, getText(R.string.feedback_failure), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged.
                Log.e("volleyerror","erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mHashMap;
            }
        };
        // The timeout is 3000 ms with one retry, and the backoff multiplier of 1.0 keeps the retry
        // at the same 3000 ms.
        userOpinionRQ.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(userOpinionRQ);
    }
}
