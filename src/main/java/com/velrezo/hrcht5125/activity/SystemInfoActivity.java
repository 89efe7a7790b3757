/*
 * Shows the connected device's software and hardware versions. A receiver registered in onCreate
 * and removed in onDestroy waits for a 10-byte frame that starts with 0xaa, ends with 0xbb and has
 * type byte 0xa3, then writes bytes 4 and 5 into the two version labels. Bond and GATT connection
 * events are only logged, and the back view finishes the activity.
 */
package com.velrezo.hrcht5125.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.SystemUtility;

public class SystemInfoActivity extends Activity implements View.OnClickListener {

	private static final boolean D = true;

	private static final String TAG = "SafeModeActivity";

	private TextView mSoftwareVersion;
	private TextView mVehicleModel;
	private TextView mHardwareVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtility.setWindowStatusBarColor(SystemInfoActivity.this, R.color.black);

		setContentView(R.layout.activity_system_info);

		// Register for broadcasts on BluetoothAdapter state change
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction("HRCHT 5125.ACTION_GATT_CONNECTED");
		filter.addAction("HRCHT 5125.ACTION_GATT_DISCONNECTED");
		filter.addAction("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("HRCHT 5125.ACTION_DATA_AVAILABLE");
		// Registered for the activity's whole life, so version frames that arrive while it is
		// paused still update the labels.
		registerReceiver(mReceiver, filter);

		initView();

		initEvent();

	}

	private void initView() {
		((TextView) findViewById(R.id.top_action_title))
				.setText(getText(R.string.system_info_title));

		mSoftwareVersion = (TextView) findViewById(R.id.system_info_software);
		mHardwareVersion = (TextView) findViewById(R.id.system_info_hardware);

		mVehicleModel = (TextView) findViewById(R.id.system_vehicle_model);

	}

	private void initEvent() {
		// This is the only click listener, so onClick does not need to check which view was
		// tapped.
		findViewById(R.id.top_action_back).setOnClickListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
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

				}

			} else if ("HRCHT 5125.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(TAG, "HRCHT 5125.ACTION_GATT_CONNECTED");

			} else if ("HRCHT 5125.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.d(TAG, "HRCHT 5125.ACTION_GATT_DISCONNECTED");
				
			} else if ("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
				
			} else if ("HRCHT 5125.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.d(TAG, "HRCHT 5125.ACTION_DATA_AVAILABLE");
				
				byte[] rawValue = intent.getByteArrayExtra("HRCHT 5125.EXTRA_DATA");
				
				// Frames use the same 10-byte framing as in SettingActivity; any other length or
				// end marker is ignored.
				if (rawValue.length == 10) {
					if ((rawValue[0] & 0x00ff) == 0xaa
							&& (rawValue[9] & 0x00ff) == 0xbb) {
						// 算出软、硬件
						int controlErr = (rawValue[1] & 0x00ff);

						// Read as unsigned values from 0 to 255; byte 4 is shown as the software
						// version and byte 5 as the hardware version.
						int softVersion = (rawValue[4] & 0x00ff);
						int hardVersion = (rawValue[5] & 0x00ff);
						
						switch (controlErr) {
						case 0xa3: {
							String sHexStr = Integer.toString(softVersion);
							String sHexStr1 = Integer.toString(hardVersion);
							Log.e("Hi", "" + sHexStr);
							Log.e("Li", "" + sHexStr1);

							if (sHexStr.length() < 2) {
								sHexStr = "0"+sHexStr;
							}
							if (sHexStr1.length() < 2) {
								sHexStr1 = "0"+sHexStr1;
							}

							String model = sHexStr.substring(0, 1);
							String year = sHexStr.substring(1, 2);

							String model1 = sHexStr1.substring(0, 1);
							String year1 = sHexStr1.substring(1, 2);

							// Versions are shown in tenths, so a raw 12 appears as "1.2" and a raw
							// 5 as "0.5"; String.format uses the default locale, so the decimal
							// separator can be a comma.
							mSoftwareVersion.setText(String.format("%.1f", (softVersion / 10.0)));
							mHardwareVersion.setText(String.format("%.1f", (hardVersion / 10.0)));
							
							break;
						}
						}
					}
				}

			}
		}
		
	};

}
