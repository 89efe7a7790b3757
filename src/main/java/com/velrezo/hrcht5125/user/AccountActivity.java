/*
 * Shows the signed-in user's name, email or phone and profile picture, and offers picture change,
 * password change and logout. Login state and profile fields are read from shared preferences
 * once, in onCreate, and pushed into the views on each onResume. A picture change goes through
 * setPhoto to the image selector. onActivityResult then stores the chosen path in preferences,
 * decodes a scaled bitmap with getPic, shows it and starts UploadTask. UploadTask posts the image
 * as multipart data on a background thread and only logs the server reply.
 */
package com.velrezo.hrcht5125.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.Constants;
import com.velrezo.hrcht5125.utility.GlideLoader;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.velrezo.hrcht5125.viewutil.MultipartEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class AccountActivity extends Activity {

    private final static int RESULT_LOAD_IMAGE=1;
    /**
     * Request code given to the image selector and checked in onActivityResult to recognise its
     * result.
     */
    public static final int REQUEST_CODE = 1000;

    @ViewInject(R.id.account_iv)
    private ImageView mIv;
    private SharedPreferences preferences;
    private SharedPreferences.Editor mEditor;
    @ViewInject(R.id.top_bar_title_text)
    private TextView mTitleTV;
    @ViewInject(R.id.account_set_email_et)
    private TextView et_email;
    @ViewInject(R.id.account_set_name_et)
    private TextView et_name;
    @ViewInject(R.id.account_pwd)
    private TableRow tr_pwd;
    @ViewInject(R.id.account_change_photo)
    private TableRow tr_change_photo;
    @ViewInject(R.id.account_set_name)
    private TableRow rt_name;
    @ViewInject(R.id.account_set_email_tv)
    private TextView account_set_email_tv;
    private Button mButtonTuKu, mButtonPZ, mButtonQX;
    /**
     * File path of the current profile picture: loaded from the picture_path preference, replaced
     * by the last selected image, and read by getPic and by UploadTask's logging on the background
     * thread.
     */
    private String path;
    private String token;
    private boolean mIsLogin;
    private boolean loginEmail;
    private String languageCode;

    private String email;
    private String phone;
    private String name;

    private String text_name;
    private String TAG = "AccountActivity";

    /**
     * Passed to the image selector as its current selection; cleared whenever a picture has been
     * decoded and shown, so the next picker opens empty.
     */
    private ArrayList<String> pathList = new ArrayList<>();

    /**
     * Preference values are copied into fields only here, so changes saved by other screens appear
     * in this activity only after it is recreated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ViewUtils.inject(AccountActivity.this);
        mTitleTV.setText(R.string.account_title);
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        path=preferences.getString("picture_path","");
        mIsLogin = preferences.getBoolean("islogin", false);
        loginEmail = preferences.getBoolean("loginEmail", false);
        token = preferences.getString("token", "");
        name = preferences.getString("name", "");
        email = preferences.getString("email", "");
        phone = preferences.getString("phone", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Re-reads the locale and refills the views from the cached fields each time the screen comes
     * to the front; when logged out it restores the default picture and clears both text fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        languageCode = SystemUtility.getLocaleLanguage(this);
        if (mIsLogin) {
            et_name.setText(name);
            // loginEmail decides whether the second row is labelled and filled as an email address
            // or as a phone number.
            if(loginEmail){
                et_email.setText(email);
                account_set_email_tv.setText(getText(R.string.account_email));
            }else {
                account_set_email_tv.setText(getText(R.string.signup_phone));
                et_email.setText(phone);
            }
            // The stored picture is decoded again on every resume; if decoding returns null, the
            // image view keeps its previous content.
            if(!TextUtils.isEmpty(path)) {
                Bitmap bitmap=getPic();
                if(bitmap!=null) {
                    mIv.setImageBitmap(bitmap);
                    pathList.clear();
                }
            }
        }else {
            mIv.setImageResource(R.mipmap.account_modify);
            et_name.setText("");
            et_email.setText("");
        }
    }

    @OnClick({R.id.top_bar_return, R.id.account_pwd, R.id.account_set_name, R.id.account_logout,
            R.id.account_set_name_et,R.id.account_change_photo,R.id.tuku,R.id.paizhao})
    public void setClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_return:
                finish();
                break;
            case R.id.account_change_photo:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setPhoto();
                break;
            case R.id.account_pwd:
                // Accounts whose facebook preference is "yes" get no password screen. Other
                // accounts go to ResetPwdActivity for a Chinese locale and to ChangepwdActivity
                // otherwise. CLEAR_TOP returns to an instance already in the task and removes the
                // activities above it.
                String facebook = preferences.getString("facebook","no");
                // Facebook 登录的账号不能修改密码
                if(!facebook.equals("yes")){
                    if (languageCode.equals("zh")) {
                        startActivity(new Intent(this,ResetPwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        startActivity(new Intent(this,ChangepwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
                break;
            case R.id.account_logout:
                // The same row logs out when signed in and opens the login screen when not; the
                // locale is read again to choose the Chinese or the default login activity.
                if(mIsLogin){
                    showLogOutDialog();
                }else {
                    languageCode = SystemUtility.getLocaleLanguage(AccountActivity.this);
                    if (languageCode.equals("zh")) {
                        startActivity(new Intent(AccountActivity.this, LoginZhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        startActivity(new Intent(AccountActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }

                break;
        }
    }

    /**
     * Confirmation dialog for logging out; touches outside are ignored so the user must choose,
     * and only the yes button calls logout.
     */
    private void showLogOutDialog(){
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        LayoutInflater inflater = LayoutInflater.from(this);
        View vv = inflater.inflate(R.layout.dialog_comfirm, null);
        dialog.setContentView(vv);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_content);
        contentText.setText(R.string.account_setting_logout_info);
        dialog.findViewById(R.id.click_yes).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        logout();
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.click_no).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only the islogin flag is cleared; the token, name and other stored profile values stay in
     * preferences. commit writes synchronously before the activity finishes.
     */
    private void logout() {
        mEditor.putBoolean("islogin", false);
        mEditor.commit();
        mIv.setImageResource(R.mipmap.account_modify);
        et_name.setText("");
        et_email.setText("");
        finish();
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, reads only the image size.
     * inSampleSize is then the larger of width/320 and height/480 by integer division, so the
     * bitmap roughly fits 320x480. For example, a 2000x3000 image gives max(6, 6) = 6, while a
     * 300x400 image gives 0, which BitmapFactory treats as 1, a full-size decode. Returns null
     * when path is empty or the file cannot be decoded.
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)){
            BitmapFactory.Options bs = new BitmapFactory.Options();
            bs.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bs);
            bs.inSampleSize = 1;
            int w = 320;
            int h = 480;
            int a = bs.outWidth / w;
            int b = bs.outHeight / h;
            bs.inSampleSize = Math.max(a, b);
            bs.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, bs);
        }
        return bitmap;
    }

    /**
     * Bottom sheet for choosing the photo source. The window spans the full width and wraps its
     * content, and setting y to the display height places it at the bottom under the animation
     * style. Tapping outside dismisses it, and the gallery button opens the same selector as
     * setPhoto.
     */
    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        mButtonTuKu = (Button) view.findViewById(R.id.tuku);
        mButtonPZ = (Button) view.findViewById(R.id.paizhao);
        mButtonQX = (Button) view.findViewById(R.id.quxiao);
        final Dialog dialog = new Dialog(AccountActivity.this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        mButtonTuKu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPhoto();
                dialog.dismiss();
            }
        });
        mButtonPZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mButtonQX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the image selector for a single picture with cropping, blue title styling, the camera
     * option and pathList as the current selection; the result comes back to onActivityResult
     * under REQUEST_CODE.
     */
    private void setPhoto(){
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                // 单选并裁剪
                .singleSelect().crop()
                // 多选时的最大数量
                .mutiSelectMaxSize(9)
                // 使用沉浸式状态栏
                .steepToolBarColor(getResources().getColor(R.color.blue))
                // 标题栏颜色
                .titleBgColor(getResources().getColor(R.color.blue))
                // 提交按钮文字颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .pathList(pathList)
                // 图片存放路径
                .filePath("/ImageSelector/Pictures")
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();

        ImageSelector.open(AccountActivity.this, imageConfig);   // 开启图片选择器
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        // Only a successful result from the selector is handled; a cancelled pick or another
        // request code leaves the picture unchanged.
        if (requestCode == REQUEST_CODE && resultCode == AccountActivity.RESULT_OK && data != null) {
            List<String> pathList1 = data.getStringArrayListExtra("select_result");
            for (String path : pathList1) {
                Log.i(TAG, path);
            }
            pathList.clear();
            pathList.addAll(pathList1);
            // The last entry of the returned list becomes the picture; if the list is empty, path
            // keeps its old value, which is still saved again below.
            if (pathList1.size()>0){
                path = pathList1.get(pathList1.size()-1);
            }
            // The path is saved before decoding, so the next onCreate restores this picture even
            // if the upload fails.
            mEditor.putString("picture_path",path);
            mEditor.commit();
            bitmap = getPic();
            if (bitmap != null){
                // The upload runs only when the file decoded, and what is sent is the scaled
                // bitmap from getPic, not the original file.
                UploadTask uploadTask = new UploadTask();
                uploadTask.execute(bitmap);
                mIv.setImageBitmap(bitmap);
                pathList.clear();
            }
        }
    }

    /**
     * Uploads one bitmap on a background thread and returns the server's response body as a
     * string, or null when the bitmap is null or the request or the read fails.
     */
    private class UploadTask extends AsyncTask<Bitmap,Void,String>{

        @Override
        protected String doInBackground(Bitmap... param) {
            if(param[0]==null){
                return null;
            }
            Bitmap bm=param[0];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes as lossless PNG first, where the quality argument has no effect; only an
            // oversized result is re-encoded as JPEG below.
            bm.compress(Bitmap.CompressFormat.PNG,100,baos);

           int rate = 100;
            // The size is counted in whole megabytes by integer division, so 157,286,400 bytes
            // counts as exactly 150 and stops the loop; each extra pass lowers the JPEG quality by
            // 10.
            while ( (baos.size() / 1024)/1024 >150) {    //循环判断压缩后图片是否大于150M,大于继续压缩
                rate -= 10;
                baos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, rate, baos);
            }

            InputStream in=new ByteArrayInputStream(baos.toByteArray());
            DefaultHttpClient httpclient=new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constants.UPLOAD_URL);
            httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");
            MultipartEntity reqEntity = new MultipartEntity();
            Log.d(TAG,"httppost_path="+path);
            Log.d(TAG,"name"+ path.substring(path.lastIndexOf("/") + 1));
            // The part's file name is the current time in milliseconds with a .png extension; the
            // session token and the field name upfile go to addPart as well.
            reqEntity.addPart(token,"upfile", System.currentTimeMillis() + ".png", in);
            httppost.setEntity(reqEntity);
            Log.i(TAG, "request " + httppost.getRequestLine());
            HttpResponse response = null;
            // Network errors are only logged; response stays null and the method falls through to
            // close the streams and return null.
            try {
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(response!=null){
                Log.i(TAG, "response " + (response.getStatusLine()).toString());
                InputStream is;
                try {
                    is = response.getEntity().getContent();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    // Copies the body in 4 KB chunks until read returns -1; the client's
                    // connection manager is shut down only on this successful path.
                    for (int n; (n = is.read(b)) != -1;) {
                        out.write(b, 0, n);
                    }
                    is.close();
                    httpclient.getConnectionManager().shutdown();
                    Log.d(TAG, "------"+out.toString());
                    return out.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when no response arrived or reading it failed; closing these in-memory
            // streams releases nothing external, so failures are just logged.
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(baos!=null){
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread and only logs the result, so the user is never told whether the
         * upload succeeded.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "result=" + s);
        }
    }
}
