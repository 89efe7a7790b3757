/*
 * Turns drags on a ColorPickView joystick into hex command frames sent through LFBluetootService,
 * and listens for device broadcasts that change the code byte used in those frames.
 * onControlChange derives an angle and a speed from the touch offset, builds an FE…EF frame with a
 * zero-bit checksum from countZeroBits, and posts the send 100 ms later on mTimerHandler.
 * onControlUp posts a stop frame five times. The speed scale progress3 comes from the seek bar,
 * and valueCode stays 06 until a C6 reply from the device replaces it. onCreate registers the
 * receiver and starts a polling thread, and onDestroy unregisters the receiver and interrupts the
 * thread.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;
import com.velrezo.hrcht5125.utility.ColorPickView;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.lidroid.xutils.ViewUtils;

public class RemoteActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private ColorPickView myView;
	private int progress2;
	float controlX;
	float controlY;
	float controlUpX;
	float controlUpY;
	private Handler mTimerHandler;
	private TextView mTitle;
	private int progress3;
	private SharedPreferences preferences; // 用于保存参数
	private SharedPreferences.Editor preferencesEditor; // 用于保存参数
	private static final boolean D = true;
	private static final String TAG = "ModeActivity";
	private static final int CONTROL_CHANGE = 1;
	/**
	 * The polling thread started in onCreate reads and clears this flag. Each time it sees the
	 * flag true, it sends one CONTROL_CHANGE message to mControlHandler.
	 */
	public static boolean flagOfControlChange = false;
	public static boolean flagOfControlUp = false;
	/**
	 * These are fields, so each delayed Runnable reads the frame when it runs, not when it was
	 * posted.
	 */
	private String angleResultRight;
	private String angleResultLeft;

	/**
	 * Created while the activity is being constructed, so it uses the UI thread's looper;
	 * CONTROL_CHANGE messages from the polling thread therefore reach UpdateControl on the UI
	 * thread.
	 */
	Handler mControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTROL_CHANGE:

				UpdateControl();
				break;

			default:
				break;
			}
		};
	};

	private void UpdateControl() {

	}

	/**
	 * Two hex digits of the frame's code byte, starting at 06. A C6 reply replaces it with the low
	 * nibble of its byte 3, padded to two digits, and its zero bits count toward every checksum.
	 */
	private String valueCode = "06";

	private Thread controlThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote);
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
		initView();
		initEvent();
		// Polls the static flag. Clearing it before sending means each set yields at most one
		// CONTROL_CHANGE message. The thread runs until onDestroy interrupts it.
		controlThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					if (flagOfControlChange) {
						flagOfControlChange = false;
						mControlHandler.sendEmptyMessage(CONTROL_CHANGE);
					}
				}
			}
		});
		controlThread.start();
	}

	private void initEvent() {
		findViewById(R.id.top_bar_return).setOnClickListener(this);
		SeekBar max_values = (SeekBar) findViewById(R.id.seekBar_max);
		max_values.setOnSeekBarChangeListener(this);
	}

	private void initView() {
		preferences = MyApplication.preferences;
		preferencesEditor = preferences.edit();
		mTimerHandler = new Handler();
		mTitle = (TextView) findViewById(R.id.top_bar_title_text);
		mTitle.setText("Remote");
		myView = (ColorPickView) findViewById(R.id.color_picker_view);
		progress2 = 20;
		myView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {

			// Worked case with x=30, y=-40: the hypotenuse is 50 and asin(-0.8) gives about
			// -53.13°, so angleS is 53 and then 90-53 = 37 = "25". Speed is 50*20/100 = 10 = "0a".
			// The checksum is 5+20+6+6 = 37 = "25", giving the frame FE880900250a0625EF.
			@Override
			public void onControlChange(int x, int y) {
				controlX = x;
				controlY = y;

				Log.i("onControlChange_a=", String.valueOf(controlX));
				Log.i("onControlChange_b=", String.valueOf(controlY));
				Log.i("Math.abs(b)=", String.valueOf(Math.abs(controlY)));
				float hypotenuse = (float) Math.sqrt(controlX * controlX
						+ controlY * controlY);
				Log.i("onControl_hypotenuse=", String.valueOf(hypotenuse));
				int mRadius = (int) hypotenuse;
				Log.i("onControl_mRadius=", String.valueOf(mRadius));
				// asin returns radians in [-π/2, π/2], turned into degrees from -90 to 90. The
				// clamp below keeps angleS within 0..90.
				float angle = (float) Math.toDegrees(Math.asin(controlY / hypotenuse));
				Log.i("onControlChange_angle=", String.valueOf(angle));
				int angleS = (int) Math.abs(angle);
				if (angleS > 90) {
					angleS = 90;
				}
				String angleStrRight;
				String mRateStrRight;
				String zeroRightStr;
				String angleStrLeft;
				String mRateStrLeft;
				String zeroLeftStr;
				// The sign of x picks the layout: on the right, 00 comes before the angle after
				// 09; on the left, the angle comes first and then 00. An x of 0, which includes a
				// zero radius, matches neither branch, so nothing is sent.
				if (x > 0) {
					// Negative y maps the magnitude to 90 minus it, and y at or above 0 maps it to
					// 90 plus it. So angleS spans 0 to 180 (0xb4) and fits in two hex digits.
					if (y < 0) {
						angleS = 90 - angleS;
					} else {
						angleS = 90 + angleS;
					}
					angleStrRight = Integer.toHexString(angleS);
					if (angleStrRight.length() < 2) {
						angleStrRight = "0" + angleStrRight;
					}
					Log.i("angleStrRight=", String.valueOf(angleStrRight));
					int zeroAngleStrRight = countZeroBits(angleStrRight);
					// The seek bar always stores 20 or more, so 0 means it has not been released
					// yet, and the scale defaults to 20 percent.
					if (progress3 == 0) {
						progress3 = 20;
					}
					// Speed is the radius scaled by progress3 percent and truncated to int; for
					// example, radius 50 at progress3 60 gives 30 = "1e".
					float mRateRight = (float) (hypotenuse * (progress3 / 100.0));
					Log.i("mRateRight", String.valueOf((int) mRateRight));
					Log.i("mRate_progress3==", String.valueOf(progress3));
					mRateStrRight = Integer.toHexString((int) (mRateRight));
					if (mRateStrRight.length() < 2) {
						mRateStrRight = "0" + mRateStrRight;
					}
					Log.i("mRateStrRight==", mRateStrRight);
					int zeromRateStrRight = countZeroBits(mRateStrRight);
					int zeroDDRight = countZeroBits(valueCode);
					Log.i("zeroDDRight_dd=", String.valueOf(valueCode));
					// 0x14 = 20 is the zero-bit count of the fixed bytes 88, 09 and 00 (6+6+8).
					// The checksum therefore counts the zero bits of every byte between FE and the
					// checksum itself.
					int zeroRight = zeroAngleStrRight + 0x14
							+ zeromRateStrRight + zeroDDRight;
					zeroRightStr = Integer.toHexString(zeroRight);
					if (zeroRightStr.length() < 2) {
						zeroRightStr = "0" + zeroRightStr;
					}
					angleResultRight = "FE880900" + angleStrRight
							+ mRateStrRight + valueCode + zeroRightStr + "EF";
					Log.i("angleResultRight==", angleResultRight);
					// The send runs 100 ms later and reads angleResultRight at that moment. If
					// another move rebuilds the frame first, both posts send the newer one.
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(
									angleResultRight);
						}
					}, 100);
				} else if (x < 0) {
					if (y < 0) {
						angleS = 90 - angleS;
					} else {
						angleS = 90 + angleS;
					}
					angleStrLeft = Integer.toHexString(angleS);
					if (angleStrLeft.length() < 2) {
						angleStrLeft = "0" + angleStrLeft;
					}
					Log.i("angleStrLeft=", String.valueOf(angleStrLeft));
					int zeroAngleStrLeft = countZeroBits(angleStrLeft);
					if (progress3 == 0) {
						progress3 = 20;
					}
					float mRateLeft = (float) (hypotenuse * (progress3 / 100.0));
					Log.i("mRateLeft==", String.valueOf((int) mRateLeft));
					Log.i("mRate_progress3==", String.valueOf(progress3));
					mRateStrLeft = Integer.toHexString((int) (mRateLeft));
					if (mRateStrLeft.length() < 2) {
						mRateStrLeft = "0" + mRateStrLeft;
					}
					Log.i("mRateStrLeft==", mRateStrLeft);
					int zeromRateStrLeft = countZeroBits(mRateStrLeft);
					int zeroDDLeft = countZeroBits(valueCode);

					Log.i("zeroDDLeft_dd=", String.valueOf(valueCode));
					// This 20 is the same fixed-byte count as 0x14 in the right branch, because
					// the left frame holds the same 88, 09 and 00 bytes in another order.
					int zeroLeft = zeroAngleStrLeft + 20 + zeromRateStrLeft
							+ zeroDDLeft;
					zeroLeftStr = Integer.toHexString(zeroLeft);
					if (zeroLeftStr.length() < 2) {
						zeroLeftStr = "0" + zeroLeftStr;
					}
					angleResultLeft = "FE8809" + angleStrLeft + "00"
							+ mRateStrLeft + valueCode + zeroLeftStr + "EF";
					Log.i("angleResultLeft==", angleResultLeft);

					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(
									angleResultLeft);
						}
					}, 100);
				}

				Log.i("angleS==", String.valueOf(angleS));

			}

			@Override
			public void onControlUp(int x, int y) {
				controlUpX = x;
				controlUpY = y;
				Log.i("onControlChange_c=", String.valueOf(controlUpX));
				Log.i("onControlChange_d=", String.valueOf(controlUpY));

				// The stop frame has 00 for both angle and speed. Its fixed bytes 88, 09, 00, 00,
				// 00 hold 6+6+8+8+8 = 36 = 0x24 zero bits, plus those of valueCode; with 06 the
				// total is 42 = "2a", giving FE8809000000062aEF.
				int zero1 = countZeroBits(valueCode);
				Log.i("onControlChange_dd=", String.valueOf(valueCode));
				int zeroS = zero1 + 0x24;
				String controlUp = "FE8809000000" + valueCode + Integer.toHexString(zeroS) + "EF";
				Log.i("controlUp", controlUp);
				// All five posts share the same 100 ms delay, so the stop frame goes out five
				// times in a row, in posting order, on the UI thread.
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LFBluetootService.getInstent().sendHexString(controlUp);
					}
				}, 100);

				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LFBluetootService.getInstent().sendHexString(controlUp);
					}
				}, 100);

				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LFBluetootService.getInstent().sendHexString(controlUp);
					}
				}, 100);
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LFBluetootService.getInstent().sendHexString(controlUp);
					}
				}, 100);
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LFBluetootService.getInstent().sendHexString(controlUp);
					}
				}, 100);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// The polling loop checks the interrupt flag on each pass, so interrupting ends it. The
		// receiver is unregistered to match its registration in onCreate.
		controlThread.interrupt();

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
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
				// Only six-byte frames that start with FE and end with EF are parsed; any other
				// data is ignored.
				if (rawValue != null && rawValue.length == 6) {
					if ((rawValue[0] & 0xff) == 0xfe && (rawValue[5] & 0xff) == 0xef) {

						int messageCode = (rawValue[1] & 0xff);
						int valueH = (rawValue[2] & 0xff);
						int valueL = (rawValue[3] & 0xff);
						String valueh = Integer.toHexString(valueH);// 当前硬件信息H
						if (valueh.length() < 2) {
							valueh = "0" + valueh;
						}
						String valuel = Integer.toHexString(valueL);// 当前硬件信息L
						if (valuel.length() < 2) {
							valuel = "0" + valuel;
						}
						// Only message code C6 is handled, and of bytes 2 and 3 only the low
						// nibble of byte 3 is kept. For example, byte 3 = 0x35 gives "35", then
						// "5", then valueCode "05", which later frames and checksums use.
						switch (messageCode) {

						case 0xc6:
							Log.i("valueH", "" + valueh);
							Log.i("valueL", "" + valuel);
							String Higth = valueh.substring(0, 1);
							String humiture = valueh.substring(1, 2);
							String humiture1 = valuel.substring(0, 1);
							valueCode = valuel.substring(1, 2);
							if(valueCode.length()<2){
								valueCode = "0"+valueCode;
							}
							Log.i("dd", ""+valueCode);
							break;
						}
					}
				}
			}
		}
	};

	// 统计十六进制字符串中为0的二进制位数
	public static int countZeroBits(String s) {
		// Each n & (n - 1) clears the lowest set bit, so the loop counts set bits, and the zero
		// count is 4 per hex digit minus that. For "06", 6 has 2 set bits, so the result is 8-2 =
		// 6. An empty or non-hex string makes parseInt throw NumberFormatException.
		int count = 0;
		int n = Integer.parseInt(s, 16);
		while (n != 0) {
			count++;
			n = n & (n - 1);
		}
		return s.length()*4 - count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_return:
			finish();
			break;

		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The released position is stored as a percentage, 20 + 4 × progress; for example, progress 10
	 * gives 60. onControlChange applies it to the radius.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekBar_max:// 速度
			progress3 = ((SeekBar) findViewById(R.id.seekBar_max))
					.getProgress();
			Log.i("progress3==", String.valueOf(progress3));
			progress3 = progress3 * 4 + 20;
			Log.i("progress==", String.valueOf(progress3));
			break;
		}
	}
}
