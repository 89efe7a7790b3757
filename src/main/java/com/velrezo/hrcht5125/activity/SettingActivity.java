/*
 * Settings screen for a Bluetooth-linked vehicle. onResume reads saved preferences to set the
 * speed-unit label, the speed-mode slider and which rows are visible. Taps and slider releases
 * become hex or text commands sent through the LFBluetootService singleton. A BroadcastReceiver,
 * registered in onCreate and removed in onDestroy, tracks the connection flag and parses 10-byte
 * frames; an 0xa1 frame updates the cruise icon and the speed mode, which is also written back to
 * preferences. View changes for the unit label and the cruise icon go through mHandler messages 0
 * to 3.
 */
package com.velrezo.hrcht5125.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;
import com.velrezo.hrcht5125.utility.Constants;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;

/** 设置主页面 */
public class SettingActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final boolean D = true;
	private static final String TAG = "SettingActivity";

	private static final int FUNC_SET_NAME = 1;

	/**
	 * Index into types and orders of the last timer option confirmed with OK. It starts at 0, so
	 * the first timer dialog checks the first entry, and it lives only in memory, so it returns to
	 * 0 when the activity is recreated.
	 */
	private int min;	//记录选中的值

	private TableRow mSetting_rename, mSetting_repwd, mSetting_timer;
	private ImageView setting_ads, setting_danwei;		//滑动的按钮

	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	private boolean isKm = true;
	private boolean isAutoCruise = false;		//自动巡航开启或关闭

	private String unit_state;	//距离单位
	private boolean isClick = false;
	private ImageButton bt_return;
	private int powerProgress, speedProgress;		//电源，限速设置控制
	private SeekBar seekBarPower, seekBarMax;					//记录进度
	private TextView settings_speed_tv;
	private String carStyle, cruiseStyle, modeStyle;
	private boolean isConnect;
	private ImageView autoCruiseIv;
	private AlertDialog mCurrentDlg;
	private String[] types;
	private String[] orders;
	private AlertDialog dialog;
	/**
	 * Row currently checked in an open timer dialog; it is copied into min only when OK is
	 * pressed.
	 */
	private int indexWhich;
	private boolean isSelect;
	private Handler mTimerHandler;
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;

	/**
	 * Message codes: 0 shows the km/h label and selects the unit switch, 1 shows mph and deselects
	 * it, 2 and 3 select or deselect the auto-cruise icon.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				settings_speed_tv.setText(getText(R.string.settings_speed_kmh));
				setting_danwei.setSelected(true);
				break;
			case 1:
				settings_speed_tv.setText(getText(R.string.settings_speed_mph));
				setting_danwei.setSelected(false);
				break;
			case 2:
				autoCruiseIv.setSelected(true);
				break;
			case 3:
				autoCruiseIv.setSelected(false);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtility.setWindowStatusBarColor(SettingActivity.this, R.color.black);

		setContentView(R.layout.activity_settings);

		// Register for broadcasts on BluetoothAdapter state change
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // These action strings must match the ones the Bluetooth service broadcasts;
        // SystemInfoActivity registers the same set.
        filter.addAction("HRCHT 5125.ACTION_GATT_CONNECTED");
        filter.addAction("HRCHT 5125.ACTION_GATT_DISCONNECTED");
        filter.addAction("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("HRCHT 5125.ACTION_DATA_AVAILABLE");
        // Registered here and removed in onDestroy, so frames are parsed for the activity's whole
        // life, including while it is paused.
        registerReceiver(mReceiver, filter);

		// bindViews must run first, because initEvent attaches listeners to the views it looks up.
		bindViews();
		initEvent();
	}

	private void bindViews() {

		mSetting_rename = (TableRow) findViewById(R.id.setting_rename);
		bt_return = (ImageButton) findViewById(R.id.top_bar_return);
		mSetting_repwd = (TableRow) findViewById(R.id.setting_repwd);
		mSetting_timer = (TableRow) findViewById(R.id.setting_timer);

		setting_danwei = (ImageView) findViewById(R.id.setting_danwei);
		settings_speed_tv = (TextView) findViewById(R.id.settings_speed_tv);
		seekBarPower = (SeekBar) findViewById(R.id.seekBar_power);

		setting_ads = (ImageView) findViewById(R.id.setting_ads);
		autoCruiseIv = (ImageView) findViewById(R.id.settings_auto_cruise);
		seekBarMax = (SeekBar) findViewById(R.id.seekBar_speed);
	}

	private void initEvent() {

		// Application-wide preferences; the single editor is reused for every write made in this
		// activity.
		preferences = MyApplication.preferences;
		edit = preferences.edit();

		mTimerHandler = new Handler();

		((TextView)findViewById(R.id.top_bar_title_text)).setText(getText(R.string.settings_title));

		mSetting_rename.setOnClickListener(this);
		bt_return.setOnClickListener(this);
		mSetting_repwd.setOnClickListener(this);
		mSetting_timer.setOnClickListener(this);
		setting_danwei.setOnClickListener(this);

		findViewById(R.id.settings_auto_cruise).setOnClickListener(this);
		findViewById(R.id.settings_system_info).setOnClickListener(this);
		findViewById(R.id.settings_self_check).setOnClickListener(this);

		seekBarMax.setOnSeekBarChangeListener(this);
		seekBarPower.setOnSeekBarChangeListener(this);
		
		// TODO: set resource string
		types = new String[]{"10\tMinutes","30\tMinutes","60\tMinutes","90\tMinutes","120\tMinutes"};
		// orders[i] is the command sent when types[i] is confirmed, so both arrays must keep the
		// same length and order.
		orders = new String[]{"FEBE0A08EF","FEBE1E06EF","FEBE3C06EF","FEBE5A06EF","FEBE7806EF"};
	}

	@Override
	protected void onResume() {
		super.onResume();
		isClick = false;

		// Re-read on every resume so that changes made while away show up; the stored unit is "km"
		// or "mile", and any other value leaves isKm and the label unchanged.
		unit_state = preferences.getString("unit_state", "km");//获取单位,公里还是英里
		
		modeStyle = preferences.getString("mode_style", "1");		// get current speed
		isConnect = preferences.getBoolean("isConnect", false);
		
		if (unit_state.equals("km")) {
			isKm = true;
			mHandler.sendEmptyMessage(0);
		} else if (unit_state.equals("mile")) {
			isKm = false;
			mHandler.sendEmptyMessage(1);
		}
		
		// Modes "1", "2" and "3" map to slider positions 0, 1 and 2; the receiver uses the same
		// mapping, and onStopTrackingTouch uses the reverse one.
		if (modeStyle.equals("1")) {
			seekBarMax.setProgress(0);
		} else if (modeStyle.equals("2")) {
			seekBarMax.setProgress(1);
		} else if (modeStyle.equals("3")) {
			seekBarMax.setProgress(2);
		}
		
		carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, "01");
		
		// Each branch hides the power and auto-cruise rows; only car style "01" leaves the speed
		// slider visible.
		if (carStyle.equals("01")) {
			findViewById(R.id.settings_power_ll).setVisibility(View.GONE);
			findViewById(R.id.settings_auto_cruise_ll).setVisibility(View.GONE);
			findViewById(R.id.seekBar_speed_ll).setVisibility(View.VISIBLE);
		} else if (carStyle.equals("02")) {
			findViewById(R.id.settings_power_ll).setVisibility(View.GONE);
			findViewById(R.id.settings_auto_cruise_ll).setVisibility(View.GONE);
			findViewById(R.id.seekBar_speed_ll).setVisibility(View.GONE);
		} else {
			findViewById(R.id.settings_power_ll).setVisibility(View.GONE);
			findViewById(R.id.settings_auto_cruise_ll).setVisibility(View.GONE);
			findViewById(R.id.seekBar_speed_ll).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_return:
				finish();
				break;
	
			case R.id.setting_rename:
				// isConnect is loaded from preferences on resume and then kept current by
				// mReceiver: a data frame sets it and GATT_DISCONNECTED clears it.
				if (isConnect)
					showBleSettingDlg(FUNC_SET_NAME);
				else
					Toast.makeText(this, getText(R.string.toast_Disconnected), Toast.LENGTH_SHORT).show();
				break;
	
			case R.id.setting_repwd:
				if (isConnect)
					startActivity(new Intent(this, ChangePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				else
					Toast.makeText(this, getText(R.string.toast_Disconnected), Toast.LENGTH_SHORT).show();
				break;
	
			case R.id.setting_danwei:
				// Each tap flips isKm and saves the new unit through changeSpeedKm or
				// changeSpeedMile, which also post the label change to mHandler.
				if (isKm) {
					unit_state = "miles";
					changeSpeedMile();
					isKm = false;
				} else {
					unit_state = "km";
					changeSpeedKm();
					isKm = true;
				}
				
				break;
	
			case R.id.settings_auto_cruise:
				// The icon is not changed here; it follows the cruise state the device reports
				// back in an 0xa1 frame.
				LFBluetootService.getInstent().sendHexString("AA040601A9BB");
				break;
	
			case R.id.setting_timer:

				showTimerDialog();
				
				break;
			case R.id.settings_system_info:
				startActivity(new Intent(this, SystemInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.settings_self_check:
				startActivity(new Intent(this, SelfCheckActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
		}

	}

	/**
	 * 切换成公里
	 */
	private void changeSpeedKm()
	{
		// The label update is queued and runs after this method returns, while commit writes the
		// preference at once.
		mHandler.sendEmptyMessage(0);
		edit.putString("unit_state", "km");
		edit.commit();
	}

	/**
	 * 切换成英里
	 */
	private void changeSpeedMile()
	{
		mHandler.sendEmptyMessage(1);
		edit.putString("unit_state", "mile");
		edit.commit();
	}
	
	/**
	 * 显示倒计时选项
	 */
	private void showTimerDialog() {

		// A new dialog and title view are built on every tap, and the list opens checked on the
		// last confirmed option.
		View view = View.inflate(this, R.layout.dialog_set_time, null);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(view);
		// min is the option last confirmed: it is checked, and sent unless another is picked.
		indexWhich = min;
		builder.setSingleChoiceItems(types, min, dialogChoiseListener);
		builder.setPositiveButton(R.string.label_common_ok, new TimerSetListener());
		builder.setNegativeButton(R.string.label_common_cancel, new NegativeListener());
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 实现DialogInteface.OnClickListener接口
	 */
	class NegativeListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * 实现DialogInteface.OnClickListener接口
	 */
	class TimerSetListener implements DialogInterface.OnClickListener {
		/**
		 * On OK, stores the choice in min so the next dialog opens on it, then sends the matching
		 * command; picking the second row, for example, sends orders[1].
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//get order and send
			min = indexWhich;
			LFBluetootService.getInstent().sendHexString(orders[indexWhich]);
		}
	}
	
	/**
	 * Only records the checked row; nothing is sent until OK is pressed.
	 */
	private DialogInterface.OnClickListener dialogChoiseListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			indexWhich = which;
			Log.e("orderwhich",""+indexWhich);
		}
	};

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Only the speed slider has a case, and it acts only when released, so a drag sends a
		// single command rather than one per step.
		switch (seekBar.getId()) {
			case R.id.seekBar_speed:
				speedProgress = seekBarMax.getProgress();
				Log.i("speedProgress==", ""+speedProgress);
				String[] progressSm = new String[] {"AA030601AEBB",
						"AA030602ADBB", "AA030603ACBB" };
				// progressSm has three entries, so this relies on the slider's progress staying
				// between 0 and 2; progress 1 sends the second command, the same one that matches
				// mode "2".
				LFBluetootService.getInstent().sendHexString(progressSm[speedProgress]);
				break;
		}
	}

	private void showBleSettingDlg(int whichFunc) {
		// Dismiss any earlier dialog first so that only one input dialog is on screen at a time.
		if (mCurrentDlg != null) {
			mCurrentDlg.dismiss();
		}
		if (whichFunc == FUNC_SET_NAME) {
			boolean setName = (whichFunc == FUNC_SET_NAME);

			EditText editValue = new EditText(SettingActivity.this);
			editValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (!setName) {
				editValue.setKeyListener(new NumberKeyListener() {
					protected char[] getAcceptedChars() {
						String c = "0123456789";
						char[] temp = new char[c.length()];
						c.getChars(0, c.length(), temp, 0);
						return temp;
					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
					}
				});
			} else {
				// Name input accepts only ASCII letters and digits, uses a text keyboard and is
				// capped at a weighted length of 10 by lengthFilter.
				editValue.setKeyListener(new NumberKeyListener() {
					protected char[] getAcceptedChars() {
						// TODO: set resource strings
						String c = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
						char[] temp = new char[c.length()];
						c.getChars(0, c.length(), temp, 0);
						return temp;
					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_TEXT;
					}
				});
				lengthFilter(SettingActivity.this, editValue, 10, R.string.name_length_tip);
			}

			View view = View.inflate(this, R.layout.dialog_rename, null);

			mCurrentDlg = new AlertDialog.Builder(SettingActivity.this)
					.setCustomTitle(view).setCancelable(true).setView(editValue)
					.setNegativeButton(R.string.label_common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.label_common_ok, new DialogInterface.OnClickListener() {

						private String address;

						public void onClick(DialogInterface dialog, int whichButton) {
							// Trimmed input; if it is empty, a toast is shown and nothing is sent,
							// and the dialog still closes because AlertDialog buttons dismiss it
							// by default.
							String value = editValue.getText().toString().trim();
							if (value.isEmpty()) {
								Toast.makeText(getApplicationContext(), R.string.empty_name, Toast.LENGTH_LONG)
										.show();
							} else {
								if (setName) {
									Log.i("setName_value=", value);
									// The name is sent after the "SN+" prefix, so entering
									// "Bike01" sends "SN+Bike01".
									LFBluetootService.getInstent().sendString("SN+" + value);// 发送蓝牙设备的名字
									Toast.makeText(getApplicationContext(), R.string.success_name,
											Toast.LENGTH_LONG).show();
								} else {
									LFBluetootService.getInstent().sendString("SC+" + value);
								}
							}
						}
					}).create();

			// Unlike the timer dialog, an outside tap does not close this one; Cancel or the back
			// key does.
			mCurrentDlg.setCanceledOnTouchOutside(false);
			mCurrentDlg.show();
		}
	}

	/**
	 * Replaces every input filter on editText with one weighted length filter and shows err_msg
	 * each time an edit is refused.
	 */
	public static void lengthFilter(final Context context,
			final EditText editText, final int max_length, final int err_msg) {

		InputFilter[] filters = new InputFilter[1];
		// The LengthFilter base gets max_length, but its filter() is overridden, so only the
		// weighted count below decides.
		filters[0] = new InputFilter.LengthFilter(max_length) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Log.d("length...", dest.toString() + "---"
						+ source.toString());
				// The field is measured as it would be after the edit, and an edit that takes it
				// past max_length is dropped whole. With max_length 10, "abcdefghij" (count 10)
				// rejects every further keystroke and shows err_msg.
				int destLen = getCharacterNum(dest.toString()) - getCharacterNum(dest.subSequence(dstart, dend).toString())
						+ getCharacterNum(source.subSequence(start, end).toString());
				// Returning "" drops the whole insertion, while returning source keeps it as
				// typed.
				if (destLen > max_length) {
					Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
					source = "";
				}
				return source;
			}
		};
		editText.setFilters(filters);
	}

	/**
	 * Count character length.
	 * 
	 * @param content
	 * @return
	 */
	public static int getCharacterNum(final String content) {
		// Weighted length: each char counts 1 and each char above 0x7F counts 2, so "ab中" gives 3
		// + 1 = 4; null and "" give 0.
		return null == content || "".equals(content) ? 0 : (content.length() + getChineseNum(content));
	}

	/**
	 * Counts characters that do not fit in a single byte.
	 */
	public static int getChineseNum(final String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// A byte cast keeps the low 8 bits and the char cast sign-extends them, so the round
			// trip matches only chars 0 to 0x7F; 'é' (0xE9) becomes 0xFFE9 and is counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	@Override
	public void onBackPressed() {
		// finish() is called before the default back handling, which also finishes the activity.
		finish();
		super.onBackPressed();
	}

	
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Bond state changes are only logged.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {
				case BluetoothDevice.BOND_BONDED:
					if (D)
						Log.e("SettingActivity", "BluetoothDevice bonded");
					break;
				case BluetoothDevice.BOND_BONDING:
					if (D)
						Log.e("SettingActivity", "BluetoothDevice bonding");
					break;
				case BluetoothDevice.BOND_NONE:
					if (D)
						Log.e("SettingActivity", "BluetoothDevice not bonded");
					break;
				}

			} else if ("HRCHT 5125.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(TAG, "HRCHT 5125.ACTION_GATT_CONNECTED");

			} else if ("HRCHT 5125.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.d(TAG, "HRCHT 5125.ACTION_GATT_DISCONNECTED");
				isConnect = false;
			} else if ("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");

			} else if ("HRCHT 5125.ACTION_DATA_AVAILABLE".equals(action)) {
				// Any incoming data frame marks the link as connected for the rename and password
				// buttons.
				isConnect = true;
				byte[] rawValue = intent.getByteArrayExtra("HRCHT 5125.EXTRA_DATA");
				Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
				
				// A frame is used only if it is 10 bytes long, starts with 0xaa and ends with
				// 0xbb; byte 1 picks the frame type.
				if (rawValue.length == 10) {
					if ((rawValue[0]&0x00ff) == 0xaa && (rawValue[9]&0x00ff) == 0xbb) {
        				//得到数据后立刻解析
        				int controlErr = (rawValue[1]&0x00ff);
        				int batteryErr = (rawValue[2]&0x00ff);
        				//工作状态
        				int status = (rawValue[7]&0x00ff);
        				
        				byte[] ts = new byte[]{rawValue[2], rawValue[3]};
        				int ds = (ts[0]&0x00ff)<<8 | (ts[1]&0x00ff);
        				// Bytes 2 and 7 are turned into two-digit hex so that the substrings below
        				// always have two chars to read.
        				String sHexStr = Integer.toHexString(batteryErr);
        				String sHexStr1 = Integer.toHexString(status);	//工作状态
        				
        				if(sHexStr.length() < 2){
        					sHexStr = "0" + sHexStr;
        				}
        				
        				if (sHexStr1.length()<2)
        					sHexStr1 = "0" + sHexStr1;
        				
       					switch (controlErr) {
       					
        					case 0xa1: {
        						// For byte 7 = 0x12, "12" gives high digit "1", which turns
        						// auto-cruise on, and low digit "2", which sets mode 2 and slider
        						// position 1; 0x03 turns cruise off and sets mode 3.
        						cruiseStyle = sHexStr1.substring(0,1);
        						Log.i("cruiseStyle==", cruiseStyle + " valueLi==" + sHexStr1 + " valueHi==" + sHexStr);
        						
        						if (cruiseStyle.equals("0")) {
        	        				isAutoCruise = false;
        	        				mHandler.sendEmptyMessage(3);
        						} else if (cruiseStyle.equals("1")) {
        	        				isAutoCruise = true;
        	        				mHandler.sendEmptyMessage(2);
        	        			}
        						
        						modeStyle = sHexStr1.substring(1,2);
        						// Saved so that onResume shows the same mode the next time the
        						// screen opens.
        						edit.putString("mode_style", modeStyle).commit();
        						if (modeStyle.equals("1")) {
        							seekBarMax.setProgress(0);
        						} else if (modeStyle.equals("2")) {
        							seekBarMax.setProgress(1);
        						} else if (modeStyle.equals("3")) {
        							seekBarMax.setProgress(2);
        						}
        					}
        				}
					}
				}
			}
		}
	};
	


}
