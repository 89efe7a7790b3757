/*
 * Shows the Bluetooth LE devices held by a shared service object and lets the user connect to one,
 * including a password step. onCreate asks for location permission on Android M and later.
 * initView checks for BLE support, gets the adapter and the service singleton, and registers a
 * receiver for bond changes and the service's broadcasts. initEvent then wires the listeners, and
 * init shows the service's device list and starts a scan with a spinning indicator. Tapping a row
 * asks the service to connect. The receiver refreshes the list, opens the password dialog, or
 * closes the screen once the code is accepted.
 */
package com.velrezo.hrcht5125.bluetoothcore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;

/**
 * Acts as the click listener both for list rows and for the back and scan views in the top bar.
 */
@SuppressLint("NewApi")
public class DiscoverActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private final static String TAG = "DiscoverActivity";
	private final static boolean D = true;
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";
	private ListView mListview;
	private BleDevicesAdapter adapter;

	private TextView mTextview_title, mTextview_scan;
	private ImageView mImage_back, mImage_jiazai;
	private Animation operatingAnim;
	private LFBluetootService bleService = null;
	private EditText passwordText;
	private boolean isConnectSelf = true;
	private SharedPreferences preferences;
	private String firstConnect;
	private LinearLayout discover_connecting;
	/**
	 * Request code for the system prompt to turn Bluetooth on; the result arrives in
	 * onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_discover);
		MyApplication.addActivity(this);
		// Runtime permissions exist only from API 23. Only coarse location is checked, but both
		// location permissions are requested under code 18, which onRequestPermissionsResult
		// switches on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.i("onRequesultSDK_INT", "onRequestPermissionsResult");
			int locationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (locationPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION }, 18);
			}
		}
		// initView must run first. initEvent and init use the views, bluetoothAdapter and
		// bleService that initView sets; without BLE initView closes the screen instead.
		initView();
		// finish() inside initView does not stop onCreate, so this check keeps initEvent from
		// touching the adapter and service fields that were never set.
		if (!isFinishing())
			initEvent();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 18:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
			break;

		default:
			break;
		}
	}

	private void initEvent() {
		mImage_back.setOnClickListener(this);
		mTextview_scan.setOnClickListener(this);
		mTextview_title.setText(getText(R.string.bluetooth_title));
		mListview.setOnItemClickListener(this);
		// init runs before the indicator is shown because it is what starts the scan, so the
		// "scanning" label matches the service state.
		init();
		// Must run before startAnimation below so operatingAnim is loaded rather than null.
		setXuanZhuan();
		mTextview_scan.setText(R.string.label_common_scanning);
		mImage_jiazai.setVisibility(View.VISIBLE);
		if (operatingAnim != null) {
			mImage_jiazai.startAnimation(operatingAnim);
		}
	}

	/**
	 * 初始化动画
	 */
	private void setXuanZhuan() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
		// A linear interpolator makes the animation run at a constant rate instead of the default
		// accelerate-decelerate curve.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void initView() {
		mTextview_scan = (TextView) findViewById(R.id.top_action_tv);
		mImage_back = (ImageView) findViewById(R.id.top_action_back);
		mListview = (ListView) findViewById(R.id.listView);
		mTextview_title = (TextView) findViewById(R.id.top_action_title);
		mImage_jiazai = (ImageView) findViewById(R.id.top_action_jiazai);
		discover_connecting = (LinearLayout) findViewById(R.id.discover_connecting);
		preferences = MyApplication.preferences;
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
				finish();
			} else {

				// Scanning, connections and the device list live in this singleton, so they
				// outlast any one instance of this screen.
				bleService = LFBluetootService.getInstent();
				passwordText = new EditText(this);
				// Bond changes come from the system and the other actions from the service. Only
				// some of them have a branch in onReceive; the rest are received and ignored.
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				intentFilter.addAction("HRCHT 5125.ACTION_GATT_CONNECTED");
				intentFilter.addAction("HRCHT 5125.ACTION_GATT_DISCONNECTED");
				intentFilter.addAction("HRCHT 5125.ACTION_START_SCAN");
				intentFilter.addAction("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
				intentFilter.addAction("HRCHT 5125.ACTION_BLE_REQUEST_PASSWORD");
				intentFilter.addAction("HRCHT 5125.ACTION_BLE_REQUEST_PASSWORD_AGAIN");
				intentFilter.addAction("HRCHT 5125.ACTION_BLE_CODE_OK");
				intentFilter.addAction("HRCHT 5125.ACTION_DATA_AVAILABLE");
				registerReceiver(mReceiver, intentFilter);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (D)
			Log.d(TAG, "onCreateOptionsMenu");
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (D)
			Log.d(TAG, "onOptionsItemSelected");
		item.getItemId();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D)
			Log.d(TAG, "onResume");
		// Redraws the list on return, since the service may have changed its devices while this
		// screen was paused.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		if (D)
			Log.d(TAG, "onPause");
		super.onPause();
	}

	@SuppressLint("NewApi")
	private void init() {
		if (D)
			Log.d(TAG, "init");
		// Only asks the user to enable Bluetooth. The code does not wait for the answer and goes
		// on to start the scan.
		if (!bluetoothAdapter.isEnabled()) {
			final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

		}
		// The adapter belongs to the service and is fetched once per screen. It is bound to this
		// context and handed the devices currently connected over GATT before being shown.
		if (adapter == null) {
			adapter = bleService.getBleDevicesAdapter();
			adapter.setContext(this);
			adapter.clearButDevices(bleService.bluetoothManager.getConnectedDevices(BluetoothGatt.GATT));
			mListview.setAdapter(adapter);
		}
		bleService.startScan();
		// Rebuilds the options menu; onCreateOptionsMenu adds no items, so it stays empty.
		invalidateOptionsMenu();
	}

	private BluetoothAdapter bluetoothAdapter;

	// Device connect result callback
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i(TAG, "action=action=" + action);
			if ("HRCHT 5125.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(TAG, "HRCHT 5125.ACTION_GATT_CONNECTED");
				adapter.notifyDataSetChanged();

			} else if ("HRCHT 5125.ACTION_BLE_CODE_OK".equals(action)) {
				Log.i(TAG, "isConnectSelf=ACTION_BLE_CODE_OK");
				// The device accepted the code, so the connecting indicator is hidden and the
				// screen closes, returning to the caller.
				discover_connecting.setVisibility(View.INVISIBLE);
				finish();
			} else if ("HRCHT 5125.ACTION_GATT_DISCONNECTED".equals(action)) {

				Log.d(TAG, "HRCHT 5125.ACTION_GATT_DISCONNECTED");
				// Clearing the stored address means no row is drawn as the connected device after
				// the refresh.
				adapter.currentDeviceAddress = null;
				adapter.notifyDataSetChanged();
			} else if ("HRCHT 5125.ACTION_DATA_AVAILABLE".equals(action)) {
				// New data triggers a fresh sync of the list against the devices the system
				// reports as GATT-connected.
				adapter.clearButDevices(bleService.bluetoothManager.getConnectedDevices(BluetoothGatt.GATT));
				adapter.notifyDataSetChanged();

			} else if ("HRCHT 5125.ACTION_BLE_REQUEST_PASSWORD".equals(action)) {
				Log.e(TAG, "requestPassword");
				requestPassword(true);
			} else if ("HRCHT 5125.ACTION_BLE_REQUEST_PASSWORD_AGAIN".equals(action)) {
				Log.e(TAG, "requestPassword");
				Toast.makeText(DiscoverActivity.this,
						getString(R.string.bluetooth_alert_connect_error1_message), Toast.LENGTH_SHORT).show();
				// Both password actions pass true, so the dialog title is always the set-password
				// text; the retry case only adds a toast first.
				requestPassword(true);
			}
		}
	};

	public void requestPassword(boolean isFirstTime) {
		Resources r = getResources();
		// true selects the set-password title and false selects the connect-error message.
		int titleID = R.string.blt_set_repassword;
		if (!isFirstTime)
			titleID = R.string.bluetooth_alert_connect_error1_message;

		// A fresh EditText is built on each call because a view already attached to an earlier
		// dialog can't be given a new parent.
		passwordText = new EditText(this);
		// Input is limited to 6 characters and masked as it is typed.
		passwordText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		new AlertDialog.Builder(this).setTitle(r.getText(titleID)).setView(passwordText)
				.setPositiveButton(r.getText(R.string.label_common_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String tmp = passwordText.getText().toString();
						// An empty entry only shows a toast, and the dialog still closes, so
						// nothing is sent until the next password request.
						if (TextUtils.isEmpty(tmp)) {
							Toast.makeText(getApplicationContext(), getText(R.string.empty_passwd) + tmp,
									Toast.LENGTH_LONG).show();
						} else {
							// The entry is kept on the service and sent as a command. For example,
							// 123456 goes out as "CODE=123456"; the reply comes back as
							// ACTION_BLE_CODE_OK or ACTION_BLE_REQUEST_PASSWORD_AGAIN.
							LFBluetootService.getInstent().password = tmp;
							LFBluetootService.getInstent().sendString("CODE=" + tmp);
						}
					}
				}).setNegativeButton(r.getText(R.string.label_common_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling drops the connection that asked for the password and hides
						// the connecting indicator.
						bleService.disconnect(bleService.getConnectedAddress());
						discover_connecting.setVisibility(View.GONE);
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bluetoothAdapter is set only where initView registered the receiver.
		if (bluetoothAdapter != null)
			unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// A position with no device is treated as a refresh: the list is cleared and the scan
		// restarted, stopping any running scan first.
		BluetoothDevice device = adapter.getDevice(position);
		if (device == null) {
			if (D)
				Log.d(TAG, "select no device");
			adapter.clear();
			adapter.notifyDataSetChanged();
			if (bleService.isScanning())
				bleService.stopScan();
			bleService.startScan();
		} else {
			if (D)
				Log.d(TAG, "select " + device.getAddress() + device.getName());
			// Only a connection to a new device shows the connecting indicator; tapping the
			// already connected device reconnects without it.
			if (!device.getAddress().equals(bleService.getConnectedAddress())) {
				bleService.connect(device.getAddress());

				isConnectSelf = false;
				Log.d(TAG, "selecting " + device.getAddress() + device.getName());
				discover_connecting.setVisibility(View.VISIBLE);
				
			} else {
				// connect again
				bleService.connect(device.getAddress());
				Log.e(TAG, "select a connected device " + device.getAddress() + device.getName());
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_action_back:
			finish();
			break;
		case R.id.top_action_tv:
			Log.i(TAG, "bleService.isScanning()+" + bleService.isScanning());
			// The scan view toggles. A running scan is stopped, and its label and spinner switch
			// back to idle.
			if (bleService.isScanning()) {
				bleService.stopScan();
				mTextview_scan.setText(R.string.label_common_scan);
				mImage_jiazai.clearAnimation();
				mImage_jiazai.setVisibility(View.GONE);

			} else {
				// A new scan starts only while Bluetooth is on; otherwise the user is told to turn
				// it on and the idle state stays.
				if (bluetoothAdapter.isEnabled()) {
					bleService.startScan();
					mTextview_scan.setText(R.string.label_common_scanning);
					mImage_jiazai.setVisibility(View.VISIBLE);
					if (operatingAnim != null) {
						mImage_jiazai.startAnimation(operatingAnim);
					}
				} else {
					Toast.makeText(this, R.string.label_warning_turn_on_bluetooth, Toast.LENGTH_SHORT).show();
				}

			}
			// Any press of the scan view also hides the connecting indicator, whatever the scan
			// state.
			discover_connecting.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

}
