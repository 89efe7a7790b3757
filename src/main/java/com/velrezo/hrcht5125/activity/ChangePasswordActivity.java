/*
 * Lets the user change the connection password for the Bluetooth device and keeps a copy in the
 * shared preferences under "bluetooth_password". onCreate builds the views, then wires the back
 * and save buttons and gets the preferences editor. A save click runs ChangeBluetoothPwd, which
 * checks the typed old password against the stored one. It then hands the new value to
 * changePassword, which validates it, sends it to the device, stores it, and reports success so
 * the screen can close. initEvent must run before any save click, because the editor it creates is
 * used when saving.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private EditText oldPasswordEt, newPasswordEt, confirmPaswordEt;
    private TextView mTitle;
    /**
     * These hold the trimmed text from the last save attempt; oldPWD is the value read from the
     * preferences.
     */
    private String oldPassword, newPassword, confirmPassword, oldPWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_repwd);
        initView();
        initEvent();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.top_bar_title_text);
        mTitle.setText(getText(R.string.change_bluetooth_pwd));
        oldPasswordEt = (EditText) findViewById(R.id.repwd_old_pwd);
        newPasswordEt = (EditText) findViewById(R.id.repwd_new_pwd);
        confirmPaswordEt = (EditText) findViewById(R.id.repwd_confirm_pwd);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initEvent() {
        findViewById(R.id.top_bar_return).setOnClickListener(this);
        findViewById(R.id.repwd_save).setOnClickListener(this);
        preferences = MyApplication.preferences;
        // One editor is created here and reused for every save on this screen.
        editor = preferences.edit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_return:
                finish();
                break;
            case R.id.repwd_save:
                ChangeBluetoothPwd();
                break;
        }
    }

    /**
     * ChangeBluetoothPwd():修改设备连接密码
     */
    private void ChangeBluetoothPwd() {
        oldPassword = oldPasswordEt.getText().toString().trim();
        newPassword = newPasswordEt.getText().toString().trim();
        confirmPassword = confirmPaswordEt.getText().toString().trim();
        // When no password has been saved yet, "000000" is taken as the current one.
        oldPWD = preferences.getString("bluetooth_password", "000000");
        // The fields are trimmed first, so a field holding only spaces counts as empty.
        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(ChangePasswordActivity.this, R.string.label_is_empty, Toast.LENGTH_SHORT).show();
        } else if (!oldPassword.equals(oldPWD)) {
            Toast.makeText(ChangePasswordActivity.this, R.string.validation_error_old_password, Toast.LENGTH_SHORT).show();
        } else {
            // newPassword is non-empty by this point, so the empty check in changePassword cannot
            // fire on this path.
            boolean success = changePassword(this.newPassword, this.confirmPassword);
            if (success) {
                finish();
            }
        }
    }

    private boolean changePassword(String password, String confirmPassword) {
        boolean success = false;
        // The checks run in order and only the first failure is shown: empty, then length, then
        // the confirmation match.
        if (password.isEmpty()) {
            Toast.makeText(this, R.string.validation_error_password_empty, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, R.string.validation_error_password_too_short, Toast.LENGTH_SHORT).show();
        } else if (password.length() > 6) {
            Toast.makeText(this, R.string.validation_error_password_too_long, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, R.string.validation_error_password_not_match, Toast.LENGTH_SHORT).show();
        } else {
            // The command is "SC+" followed by the new password, for example "SC+123456".
            String cmd = "SC+" + password;
            LFBluetootService.getInstent().sendString(cmd);
            // The new value is stored after it is sent, so the next old-password check compares
            // against it.
            editor.putString("bluetooth_password", password);
            // commit writes synchronously, so the value is saved before the screen finishes.
            editor.commit();
            Log.d("BluPwdActivity", "pwdChanged");
            Toast.makeText(this, R.string.validation_password_success, Toast.LENGTH_SHORT).show();
            success = true;
        }
        return success;
    }
}
