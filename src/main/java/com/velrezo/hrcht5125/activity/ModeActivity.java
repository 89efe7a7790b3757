/*
 * Shows and switches the device's running mode among three levels, keeping the on-screen label and
 * image in step with both the saved preference and the frames the device sends back over
 * Bluetooth. On start it reads the saved mode_style and posts a numbered message to mHandler, the
 * one place that redraws the label and sets the three mode flags. Taps read those flags to pick a
 * hex command for LFBluetootService, sent after a short delay. The broadcast receiver parses
 * incoming frames and posts the same numbered messages. The isClick flag links these paths: while
 * a send is pending, device reports do not overwrite the mode.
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
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;

/**
 * Description: 模式页面
 */
public class ModeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ModeActivity";
    /**
     * When true, bond-state changes are logged at error level; the GATT broadcasts are logged
     * either way.
     */
    private static final boolean D = true;
    private TextView mTitle;
    private TextView mSelect_mode;
    private ImageView mSelectIv;
    private String modeText;
    /**
     * After mHandler handles a mode message, exactly one of these three flags is true. All start
     * false, so before that message the send paths pick no frame.
     */
    private boolean isBeginner;
    private boolean isNormal;
    private boolean isAdvance;
    /**
     * Mode as the string "1", "2" or "3", from preferences or from the latest device report; any
     * other value leaves the display unchanged.
     */
    private String modeStyle;
    /**
     * Set when a mode change is pending and cleared by the delayed send; while it is set, mode
     * reports from the device are ignored.
     */
    private boolean isClick = false;
    private Context context = null;
    /**
     * Starts from the saved isConnect preference, then follows the connect, disconnect and data
     * broadcasts.
     */
    private boolean isConnect;
    /**
     * Created in initEvent on the main thread, so the delayed send in sendData runs there too.
     */
    private Handler mTimeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this,R.color.black);
        setContentView(R.layout.activity_new_mode);
        MyApplication.addActivity(this);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("HRCHT 5125.ACTION_GATT_CONNECTED");
        filter.addAction("HRCHT 5125.ACTION_GATT_DISCONNECTED");
        filter.addAction("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("HRCHT 5125.ACTION_DATA_AVAILABLE");
        // Registered here and unregistered in onDestroy, so broadcasts are received only while
        // this activity exists.
        registerReceiver(mReceiver, filter);
        initView();
        // initEvent must run before initData's queued messages are handled, because mHandler reads
        // the context field that initEvent sets.
        initEvent();
        initData();

    }

    private void initData() {
        // A missing preference defaults to "1", the beginner display; a value other than 1, 2 or 3
        // posts nothing, and all flags stay false.
        modeStyle = MyApplication.preferences.getString("mode_style", "1");
        isConnect = MyApplication.preferences.getBoolean("isConnect", false);
        if (modeStyle.equals("1")) {
            mHandler.sendEmptyMessage(1);
        } else if (modeStyle.equals("2")) {
            mHandler.sendEmptyMessage(2);
        } else if (modeStyle.equals("3")) {
            mHandler.sendEmptyMessage(3);
        }
    }

    private void initEvent() {
        mTimeHandler = new Handler();
        context = this;
        findViewById(R.id.top_bar_return).setOnClickListener(this);
        findViewById(R.id.mode_turn_btn).setOnClickListener(this);

    }

    private void initView() {
        findViewById(R.id.top_bar_send_button).setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.top_bar_title_text);
        mSelectIv = (ImageView) findViewById(R.id.select_mode_iv);
        mSelect_mode = (TextView) findViewById(R.id.select_mode_text);
        mTitle.setText(getText(R.string.mode_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_return:
                finish();
                break;
            // Steps backward through the modes (beginner to advance, normal to beginner, advance
            // to normal), redraws through mHandler, then schedules the send; isClick blocks repeat
            // taps until that send runs.
            case R.id.turn_left:
                if (!isClick) {
                    isClick = true;
                    if (isBeginner) {
                        mHandler.sendEmptyMessage(3);
                    } else if (isNormal) {
                        mHandler.sendEmptyMessage(1);
                    } else if (isAdvance) {
                        mHandler.sendEmptyMessage(2);
                    }
                    sendData();
                }
                break;
            // Steps forward through the modes: beginner to normal, normal to advance, advance to
            // beginner.
            case R.id.turn_right:
                if (!isClick) {
                    isClick = true;
                    if (isBeginner) {
                        mHandler.sendEmptyMessage(2);
                    } else if (isNormal) {
                        mHandler.sendEmptyMessage(3);
                    } else if (isAdvance) {
                        mHandler.sendEmptyMessage(1);
                    }
                    sendData();
                }
                break;
            // Leaves the display alone and only schedules the send; the label changes later if the
            // device reports the new mode in an 0xA1 frame.
            case R.id.mode_turn_btn:
                sendData();
                break;
                //点击发送指令
            case R.id.top_bar_send_button:
                // Sends the frame for the current mode, not the next one, and only while a change
                // is marked pending; it then clears that mark.
                if (isClick) {
                    if (isBeginner) {
                        LFBluetootService.getInstent().sendHexString("AA030601AEBB");
                    } else if (isNormal) {
                        LFBluetootService.getInstent().sendHexString("AA030602ADBB");
                    } else if(isAdvance) {
                        LFBluetootService.getInstent().sendHexString("AA030603ACBB");
                    }
                    isClick = false;
                }
                break;
        }
    }

    /**
     * After 200 ms, once any mode message the caller queued has been handled, sends the frame that
     * the send-button case uses for the next mode in the cycle. Beginner sends normal's frame,
     * normal sends advance's, and advance sends beginner's. It then clears isClick, which reopens
     * taps and device reports; with no flag set, nothing is sent.
     */
    private void sendData() {
       mTimeHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
               if (isBeginner) {
                   LFBluetootService.getInstent().sendHexString("AA030602ADBB");
               } else if (isNormal) {
                   LFBluetootService.getInstent().sendHexString("AA030603ACBB");
               } else if(isAdvance) {
                   LFBluetootService.getInstent().sendHexString("AA030601AEBB");
               }
               isClick = false;
           }
       },200);
    }

    /**
     * Messages 1, 2 and 3 select beginner, normal and advance. Each loads its label, resizes part
     * of it, swaps the image and sets only its own flag; other values are ignored. Created on the
     * main thread, so these view updates run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    modeText = getText(R.string.mode_1gear).toString();
                    SpannableStringBuilder builder1 = new SpannableStringBuilder(modeText);
                    // End index 3 is exclusive, so only the second and third characters get the
                    // x10 size; the label must be at least three characters long.
                    builder1.setSpan(new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.x10)),1,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSelect_mode.setText(builder1);
                    mSelectIv.setImageResource(R.mipmap.mode_select_beginner);
                    isBeginner = true;
                    isNormal = false;
                    isAdvance = false;
                    break;
                case 2:
                   modeText = getText(R.string.mode_2gear).toString();
                    SpannableStringBuilder builder2= new SpannableStringBuilder(modeText);
                    builder2.setSpan(new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.x10)),1,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSelect_mode.setText(builder2);
                    mSelectIv.setImageResource(R.mipmap.mode_select_normal);
                    isBeginner = false;
                    isNormal = true;
                    isAdvance = false;
                    break;
                case 3:
                    modeText = getText(R.string.mode_3gear).toString();
                    SpannableStringBuilder builder3 = new SpannableStringBuilder(modeText);
                    builder3.setSpan(new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.x10)),1,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSelect_mode.setText(builder3);
                    mSelectIv.setImageResource(R.mipmap.mode_select_advance);
                    isBeginner = false;
                    isNormal = false;
                    isAdvance = true;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Description：
     * 广播接受者
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Bond-state changes are only logged; the default -1 means a missing extra matches no
            // case.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        if (D) Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (D) Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        if (D) Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
                //连接成功
            } else if ("HRCHT 5125.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_CONNECTED");
                isConnect = true;
                //连接断开
            } else if ("HRCHT 5125.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_DISCONNECTED");
                isConnect = false;
            } else if ("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
                //接收到数据
            } else if ("HRCHT 5125.ACTION_DATA_AVAILABLE".equals(action)) {
                // Data arriving also counts as being connected.
                isConnect = true;
                Log.d(TAG, "HRCHT 5125.ACTION_DATA_AVAILABLE");
                Log.d(TAG, "HRCHT 5125.ACTION_DATA_AVAILABLE");
                Log.i("LFBluetootService.DATA=", "HRCHT 5125.ACTION_DATA_AVAILABLE");
                byte[] rawValue = intent.getByteArrayExtra("HRCHT 5125.EXTRA_DATA");

                Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
                /*
                获取数据
                 */
                if (rawValue.length == 10) {
                    if((rawValue[0] & 0xFF) == 0xAA && (rawValue[9] & 0xFF) == 0xBB ){
                        int Hex_STYLE = (rawValue[1] & 0xFF);
                        int model_Style = (rawValue[7] & 0xFF);
                        // Byte 7 is padded to two hex digits, and only the second digit is kept.
                        // For example, 0x02 gives "02" and mode "2", and 0x13 gives "13" and mode
                        // "3"; a digit from a to f matches no mode.
                        String model_one = Integer.toHexString(model_Style);
                        if (model_one.length() < 2){
                            model_one = "0" + model_one;
                        }

                        // Only report type 0xA1 is handled; frames of any other type are dropped.
                        switch (Hex_STYLE){
                            case 0xA1:
                                modeStyle = model_one.substring(1, 2);
                                // While a tap's send is pending, the report is dropped entirely,
                                // neither saved nor shown, so it cannot undo the user's choice.
                                if (!isClick) {
                                    Log.i("modeStyle==", modeStyle + "---" + model_one);
                                    // Saved with commit, so initData shows this mode the next time
                                    // the activity opens.
                                    MyApplication.preferences.edit().putString("mode_style", modeStyle).commit();
                                    if (modeStyle.equals("1")) {
                                        mHandler.sendEmptyMessage(1);
                                    } else if (modeStyle.equals("2")) {
                                        mHandler.sendEmptyMessage(2);
                                    } else if (modeStyle.equals("3")) {
                                        mHandler.sendEmptyMessage(3);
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
