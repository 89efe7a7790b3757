/*
 * Runs a one-tap self-check screen: a button starts a timed progress animation up to 100%, while a
 * broadcast receiver decodes device packets and sets four result icons. startTime schedules a
 * Timer that posts message 0 to mHandler every 50 ms. Each message raises current_time by one and
 * updates the percent text and the circle view; at 100 the handler stops the timer and resets, so
 * a full run takes about five seconds. isChecking is false and goChecking is true for the length
 * of a run. The first blocks new starts, and the second makes incoming self-check packets blank
 * the icons. The receiver is registered in onCreate; onDestroy unregisters it and stops the timer.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.bluetoothcore.BytesUtils;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.velrezo.hrcht5125.viewutil.SelfCheckCircleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 一键自检
 */
public class SelfCheckActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "SelfCheckActivity";
    private static final boolean DEBUG = true;
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;
    private SelfCheckCircleView selfCheckCircleView;
    private TextView progressRate;
    private String[] split;
    /**
     * Result icons in packet-bit order. initView fills it as items 02, 03, 04, then 01, so index 0
     * is item 02 and index 3 is item 01.
     */
    private List<ImageView> resultList;
    private ImageView mIv01, mIv02, mIv03, mIv04, mIv05, mIv06, mIv07, mIv08, mIv09, mIv10, mIv11;
    private ImageView mIv12, mIv13, mIv14, mIv15, mIv16, mIv17, mIv18, mIv19;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * 一键自检
     */
    private String checkingString;
    private String checkValue;
    private String mDerma;
    private String placeholderValue = "";
    private String resultBuffer = "";
    private int checkCount;
    /**
     * Progress percent, from 0 to 100. Only the handler changes it, once per timer tick.
     */
    private int current_time = 0;
    /**
     * True when a new check may start. startTime clears it, and the handler sets it again when
     * progress reaches 100.
     */
    private boolean isChecking = true;
    /**
     * True from a start tap until progress reaches 100. While it is set, a self-check packet
     * writes '2' for every slot, which clears all four icons instead of showing results.
     */
    private boolean goChecking = false;
    private boolean isDiaoSiChe = false;
    private boolean isConnect = false;
    private long timeStart;
    private Timer challengeTime;
    private TimerTask challengeTimeTask;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each tick adds exactly one percent. From 1 to 99 the start button shows the
                    // checking text in its selected state.
                    current_time = current_time + 1;
                    progressRate.setText(current_time + "%");
                    selfCheckCircleView.setProgress(current_time);
                    if (current_time <= 0) {
                        findViewById(R.id.check_info_start).setSelected(false);
                        ((TextView) (findViewById(R.id.check_info_start))).setText(getText(R.string.check_info_start));
                    } else if (current_time < 100) {
                        ((TextView) (findViewById(R.id.check_info_start))).setText(getText(R.string.checking));
                        findViewById(R.id.check_info_start).setSelected(true);
                    } else if (current_time == 100) {
                        // At 100 the run ends: both flags are restored, the timer is cancelled,
                        // and progress is reset to 0. The text keeps showing "100%" until the next
                        // run's first tick.
                        isChecking = true;//检测完成
                        goChecking = false;
                        findViewById(R.id.check_info_start).setSelected(false);
                        ((TextView) (findViewById(R.id.check_info_start))).setText(getText(R.string.check_info_start));

                        stopTime();
                        current_time = 0;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        SystemUtility.setWindowStatusBarColor(this, R.color.black);

        setContentView(R.layout.activity_self_check);
        /*注册监听*/
        IntentFilter intentFilter = new IntentFilter();
        // Along with bond-state changes, the receiver listens for four custom GATT actions. Only
        // the data action changes what this screen shows.
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("HRCHT 5125.ACTION_GATT_CONNECTED");
        intentFilter.addAction("HRCHT 5125.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("HRCHT 5125.ACTION_DATA_AVAILABLE");
        registerReceiver(mReceiver, intentFilter);

        initView();
        initEvent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_action_title)).setText(getText(R.string.check_info_title));
        progressRate = (TextView) findViewById(R.id.check_progress_rate);

        selfCheckCircleView = (com.velrezo.hrcht5125.viewutil.SelfCheckCircleView) findViewById(R.id.self_check_circleView);

        mIv01 = (ImageView) findViewById(R.id.check_info_item01);
        mIv02 = (ImageView) findViewById(R.id.check_info_item02);
        mIv03 = (ImageView) findViewById(R.id.check_info_item03);
        mIv04 = (ImageView) findViewById(R.id.check_info_item04);

        resultList = new ArrayList<>();
        resultList.add(mIv02);
        resultList.add(mIv03);
        resultList.add(mIv04);
        resultList.add(mIv01);

    }

    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        findViewById(R.id.top_action_back).setOnClickListener(this);
        findViewById(R.id.check_info_start).setOnClickListener(this);

        progressRate.setText("0%");
        selfCheckCircleView.setProgress(0);
    }

    private void startTime() {
        isChecking = false;//检测的时候锁定
        timeStart = (long) (System.currentTimeMillis() / 1000d);

        challengeTime = new Timer();
        challengeTimeTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        };
        // No initial delay and a 50 ms period, so the 100 ticks to completion take about 5
        // seconds.
        challengeTime.schedule(challengeTimeTask, 0, 50);
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startTime builds a new Timer and
     * task for each run. The null checks cover onDestroy being called before any run has started.
     */
    private void stopTime() {
        if (challengeTime != null)
            challengeTime.cancel();
        if (challengeTimeTask != null)
            challengeTimeTask.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /*注销检测接收器*/
        unregisterReceiver(mReceiver);
        // Stops pending ticks so that no more progress messages are posted after the activity is
        // destroyed.
        stopTime();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_action_back:
                finish();
                break;
            case R.id.check_info_start:
                // A tap during a run only shows a toast; the running timer is left untouched.
                if (isChecking) {//可继续检测
                    goChecking = true;
                    startTime();
                } else {//检测进行中
                    Toast.makeText(SelfCheckActivity.this, R.string.check_info_checking, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 显示蓝牙连接、数据传输是否正常
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        if (DEBUG) {
                            Log.e(TAG, "BluetoothDevice bonding");
                        }
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (DEBUG) {
                            Log.e(TAG, "BluetoothDevice bonded");
                        }
                        break;
                    case BluetoothDevice.BOND_NONE:
                        if (DEBUG) {
                            Log.e(TAG, "BluetoothDevice not bonded");
                        }
                        break;
                }
            } else if ("HRCHT 5125.ACTION_GATT_CONNECTED".equals(action)) {
                if (DEBUG) {
                    Log.d(TAG, "HRCHT 5125.ACTION_GATT_CONNECTED");
                }
            } else if ("HRCHT 5125.ACTION_GATT_DISCONNECTED".equals(action)) {
                if (DEBUG) {
                    Log.d(TAG, "HRCHT 5125.ACTION_GATT_DISCONNECTED");
                }
                isConnect = false;
            } else if ("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                if (DEBUG) {
                    Log.d(TAG, "HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
                }
            } else if ("HRCHT 5125.ACTION_DATA_AVAILABLE".equals(action)) {
                // Only a 10-byte frame that starts with 0xAA and ends with 0xBB is used. Byte 1
                // selects the command and byte 3 carries the payload.
                byte[] rawValue = intent.getByteArrayExtra("HRCHT 5125.EXTRA_DATA");
                Log.i("LFBluetooth_rawValue=", BytesUtils.BytesToString(rawValue) + "----" + rawValue.length);
                if (rawValue.length != 10) return;
                if (((rawValue[0] & 0xff) != 0xAA || (rawValue[9] & 0xff) != 0xBB))
                    return;
                int data0 = rawValue[1] & 0xff;
                int data1 = rawValue[3] & 0xff;
                // Produces two hex digits with zero padding; for example, payload 0x05 gives "05".
                String rawValue2 = Integer.toHexString(data1);
                if (rawValue2.length() < 2) rawValue2 = "0" + rawValue2;
                switch (data0) {
                    case 0xA3://车载一键自检
                        // Converts the payload into an 8-character bit string. For 0x05, "101" is
                        // parsed as the decimal 101 and formatted as "00000101", so the most
                        // significant bit comes first.
                        String binaryString = Integer.toBinaryString(Integer.parseInt(rawValue2, 16));
                        checkingString = String.format("%08d", Integer.parseInt(binaryString));
                        Log.i("Control_rawValueA3==", checkingString);
                        if (goChecking) {
                            // During an active run, four '2' entries are added, so every icon
                            // falls into the transparent case.
                            for (int i = 0; i < 4; i++) {
                                char b = "2222".charAt(i);
                                resultBuffer += b + ",";
                            }
                        } else {
                            // Takes the low four bits in order bit 3 to bit 0; "00000101" gives
                            // "0101".
                            checkValue = checkingString.substring(4, 8);
                            Log.i("Control_rawValueA2==", checkValue);
                            for (int i = 0; i < checkValue.length(); i++) {
                                char b = checkValue.charAt(i);
                                resultBuffer += b + ",";
                            }
                        }
                        Log.i("rawValue_bb=", "b------" + resultBuffer);

                        // The buffer holds four comma-terminated digits, such as "0,1,0,1,".
                        // split() drops the trailing empty piece and leaves exactly four entries.
                        String[] split = resultBuffer.split(",");
                        for (int i = 0; i < 4; i++) {
                            // A '0' shows the ok icon, a '1' the fail icon, and anything else
                            // clears the icon. With "0101": item 02 ok, 03 fail, 04 ok, 01 fail.
                            if (split[i].endsWith("0")) {
                                resultList.get(i).setImageResource(R.mipmap.check_ok);
                            } else if (split[i].endsWith("1")) {
                                resultList.get(i).setImageResource(R.mipmap.check_no);
                            } else {
                                resultList.get(i).setImageResource(R.color.transparent);
                            }
                        }
                        // Emptied after each packet. Without this, entries would pile up and
                        // indexes 0–3 would keep reflecting the oldest packet.
                        resultBuffer = "";
                        break;
                }
            }
        }
    };
}
