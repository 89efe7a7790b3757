/*
 * Sends a lock password change request through LFBluetootService and reports the device's reply.
 * savePwd checks the three fields, builds an AA…BB frame that carries the old and new passwords
 * with a check value from YiHuoUtils.xor, sends it and sets isChange. The broadcast receiver then
 * waits for a six-byte AA…BB reply with code 08. Only while isChange is set does that reply either
 * show success and close the activity or report a wrong old password.
 */
package com.velrezo.hrcht5125.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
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
import com.velrezo.hrcht5125.utility.YiHuoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Set;

public class RepwdActivity extends Activity  {

	private static final String TAG = "RepwdActivity"; 
	private static final boolean D = true;
	@ViewInject(R.id.top_bar_title_text)
	private TextView mTitleTV;
	@ViewInject(R.id.repwd_old_pwd)
	private EditText mOldPwd_et;
	@ViewInject(R.id.repwd_new_pwd)
	private EditText mNewPwd_et;
	@ViewInject(R.id.repwd_confirm_pwd)
	private EditText mConfirmPwd_et;
	private String mOldPwd;
	private String mNewPwd;
	private String mConfirmPwd;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences preferences;
	private Set<String> siteno;
	private String lockPwd;
	private String oldPwd;
	private String newPwd;
	private String conPwd;
	private int min = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repwd);
		ViewUtils.inject(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction("HRCHT 5125.ACTION_GATT_CONNECTED");
		filter.addAction("HRCHT 5125.ACTION_GATT_DISCONNECTED");
		filter.addAction("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("HRCHT 5125.ACTION_DATA_AVAILABLE");

		// Android 13 and later accept an export flag; RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		mTitleTV.setText(R.string.change_bluetooth_pwd);
		preferences = MyApplication.preferences;
		mEditor = preferences.edit();
		lockPwd = preferences.getString("lock_pwd", "1234");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * ViewUtils.inject in onCreate binds this method to both ids, so no listener is set by hand.
	 */
	@OnClick({ R.id.top_bar_return, R.id.repwd_save })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar_return:
			finish();
			break;
		case R.id.repwd_save:
			savePwd();
			break;
		}
	}

	private String packetBody = "";
	private String YiHuoCode;
	private String resultLock = "";
	private String[] packetBytes;

	private String debugPrefix = "";
	/**
	 * Set only after a request is sent and cleared by the first 08 reply, so replies that arrive
	 * with no request pending are ignored.
	 */
	private boolean isChange = false;

	public void savePwd() {
		mOldPwd = mOldPwd_et.getText().toString().trim();
		mNewPwd = mNewPwd_et.getText().toString().trim();
		mConfirmPwd = mConfirmPwd_et.getText().toString().trim();

		// The checks run in this order, so an empty field is reported before a mismatch. Both
		// passwords must have four digits to fill the frame.
		if (mOldPwd.isEmpty() || mNewPwd.isEmpty() || mConfirmPwd.isEmpty()) {
			Toast.makeText(this, R.string.label_is_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (!mNewPwd.equals(mConfirmPwd)) {
			Toast.makeText(this, R.string.validation_error_password_not_match,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (mNewPwd.length() != 4 || mOldPwd.length() != 4) {
			Toast.makeText(this,
					R.string.validation_error_password_too_short ,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The header bytes AA 06 0D are followed by both passwords as hex text. The split below
		// expects 22 hex characters: 6 for the header and 16 for the two passwords.
		packetBody = "AA" + "06" + "0D"
				+ SystemUtility.string2char2ASCII2Hex(mOldPwd)
				+ SystemUtility.string2char2ASCII2Hex(mNewPwd);
		packetBytes = new String[11];
		if (packetBody.length() == 22) {
			// Cuts the body into 11 two-character byte strings, in order, as input to
			// YiHuoUtils.xor.
			for (int i = 0; i < 11; i++) {
				packetBytes[i] = packetBody
						.substring(0 + (i * 2), 2 + (i * 2));
			}
			YiHuoCode = YiHuoUtils.xor(packetBytes);
		}
		// The frame is the body, then the check value, then the BB trailer.
		resultLock = packetBody + YiHuoCode + "BB";
		// 数据包中含有新旧密码,不写入日志
		Log.i("YiHuo_aa==", debugPrefix + "  YiHuoCode==" + YiHuoCode);
		LFBluetootService.getInstent().sendHexString(resultLock);
		// isChange is set only after the send call returns. Both frame strings are then cleared,
		// and the next call rebuilds them from the fields.
		isChange = true;
		packetBody = "";
		resultLock = "";
	}

	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, -1);

				switch (state) {
				case BluetoothDevice.BOND_BONDED:
					if (D)
						Log.e(TAG, "BluetoothDevice bonded");
					break;
				case BluetoothDevice.BOND_BONDING:
					if (D)
						Log.e(TAG, "BluetoothDevice bonding");
					break;
				case BluetoothDevice.BOND_NONE:
					if (D)
						Log.e(TAG, "BluetoothDevice not bonded");
					break;
				default:
					break;
				}

			} else if ("HRCHT 5125.ACTION_GATT_CONNECTED".equals(action)) {
				if (D)
					Log.d(TAG, "HRCHT 5125.ACTION_GATT_CONNECTED");
			} else if ("HRCHT 5125.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				if (D)
					Log.d(TAG, "HRCHT 5125.ACTION_GATT_DISCONNECTED");
			} else if ("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				if (D)
					Log.d(TAG, "HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");

			} else if ("HRCHT 5125.ACTION_DATA_AVAILABLE".equals(action)) {
				if (D)
					Log.d(TAG, "HRCHT 5125.ACTION_DATA_AVAILABLE");
				if (D)
					Log.d(TAG, "HRCHT 5125.ACTION_DATA_AVAILABLE");
				Log.i("LFBluetootService.DATA=", "HRCHT 5125.ACTION_DATA_AVAILABLE");
				byte[] rawValue = intent.getByteArrayExtra("HRCHT 5125.EXTRA_DATA");
				Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
				// Replies must be six bytes that start with AA and end with BB; byte 1 is the
				// message code and byte 3 is the result.
				if (rawValue != null && rawValue.length == 6) {
					if ((rawValue[0] & 0xff) == 0xaa && (rawValue[5] & 0xff) == 0xbb) {
						int messageCode = rawValue[1] & 0xff;
						int changeResult = rawValue[3] & 0xff;
						switch (messageCode) {
						case 0x08:
							// Clearing isChange first means only the first 08 reply after a
							// request is acted on. Result 0 shows success and closes the screen.
							// Result 1 reports a wrong old password and leaves the form open for
							// another try. Any other value is dropped with no message.
							if (isChange) {
								isChange = false;
								if (changeResult == 0) {
									Toast.makeText(
											RepwdActivity.this,
											getText(R.string.lock_pwd_change),
											Toast.LENGTH_SHORT).show();
									finish();
								} else if (changeResult == 1) {
									Toast.makeText(
											RepwdActivity.this,
											getText(R.string.validation_error_old_password),
											Toast.LENGTH_SHORT).show();
								}
							}
							break;
						}
					}
				}
			}
		}
	};
}
