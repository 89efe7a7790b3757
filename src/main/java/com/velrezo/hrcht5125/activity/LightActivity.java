/*
 * Turns a light on the connected device on and off and remembers its state. onResume restores the
 * icons from the "isLightOn" preference. A tap on the light button flips the flag, swaps the
 * icons, sends one of two fixed hex frames through LFBluetootService and saves the flag. A
 * receiver registered in onCreate and unregistered in onDestroy watches bond changes and the
 * service's GATT broadcasts. It sets isConnect from them and checks incoming data for a framed
 * packet.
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
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LightActivity extends Activity {

    @ViewInject(R.id.light_icon)
    ImageView lightIcon;
    @ViewInject(R.id.light_btn)
    ImageView lightBtn;
    /**
     * Mirrors the "isLightOn" preference; it is reloaded in onResume and written after every
     * toggle.
     */
    private boolean isLightOn;
    private final static String TAG = "ModeActivity";
    private final static boolean D = true;
    /**
     * isConnect becomes true on a connect or data broadcast, and false on a disconnect broadcast.
     */
    private boolean isClick = false,isConnect;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);
        MyApplication.addActivity(this);
        ViewUtils.inject(this);
        TextView topTitleTV = (TextView) findViewById(R.id.top_action_title);
        topTitleTV.setText(getText(R.string.light_title));

        // These are the system bond-state action plus the connection and data actions broadcast
        // under the "HRCHT 5125." prefix.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("HRCHT 5125.ACTION_GATT_CONNECTED");
        intentFilter.addAction("HRCHT 5125.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("HRCHT 5125.ACTION_DATA_AVAILABLE");
        // The receiver is registered in onCreate and stays active while the screen is paused,
        // until onDestroy unregisters it.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When no state has been saved, the light is shown as off.
        isLightOn = MyApplication.preferences.getBoolean("isLightOn", false);
        if (isLightOn) {
            lightIcon.setImageResource(R.mipmap.light_on_icon);
            lightBtn.setImageResource(R.mipmap.light_on);
        } else {
            lightIcon.setImageResource(R.mipmap.light_off_icon);
            lightBtn.setImageResource(R.mipmap.light_off);
        }
    }

    @OnClick({R.id.light_btn, R.id.top_action_back})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.top_action_back:
                finish();
                break;
            case R.id.light_btn:
                if (isLightOn) {
                    isLightOn = false;
                    lightIcon.setImageResource(R.mipmap.light_off_icon);
                    lightBtn.setImageResource(R.mipmap.light_off);
                    // This fixed frame is sent for off, and the one below is sent for on.
                    LFBluetootService.getInstent().sendHexString("AA020600AEBB");
                } else {
                    isLightOn = true;
                    lightIcon.setImageResource(R.mipmap.light_on_icon);
                    lightBtn.setImageResource(R.mipmap.light_on);
                    LFBluetootService.getInstent().sendHexString("AA020601AFBB");
                }
                // commit saves synchronously, so the next onResume reads the new state.
                MyApplication.preferences.edit().putBoolean("isLightOn", isLightOn).commit();
                break;
        }
    }


    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();


            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // -1 is returned when the extra is missing; it matches no case, so nothing is
                // logged.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if ("HRCHT 5125.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_CONNECTED");
                isConnect = true;
            } else if ("HRCHT 5125.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_DISCONNECTED");
                isConnect = false;
            } else if ("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("HRCHT 5125.ACTION_DATA_AVAILABLE"
                    .equals(action)) {
                // Receiving data also counts as being connected.
                isConnect = true;
                Log.d(TAG, "HRCHT 5125.ACTION_DATA_AVAILABLE");

                Log.d(TAG, "HRCHT 5125.ACTION_DATA_AVAILABLE");
                Log.i("LFBluetootService.DATA=", "HRCHT 5125.ACTION_DATA_AVAILABLE");
                byte[] rawValue = intent.getByteArrayExtra("HRCHT 5125.EXTRA_DATA");

                Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));

                // Frame: 10 bytes, starts with 0xAA and ends with 0xBB
                if (rawValue.length == 10 && (rawValue[0] & 0xff) == 0xAA && (rawValue[9] & 0xff) == 0xBB) {
                    // & 0xff turns a signed byte into 0 to 255; for example, the byte -86 becomes
                    // 170, which is 0xAA.
                    int param_a = rawValue[1] & 0xff;

                    int param_b = rawValue[2] & 0xff;
                    int param_c = rawValue[3] & 0xff;
                    String paramb = Integer.toHexString(param_b);

                    // This pads to two hex digits: a value of 5 gives "5", which becomes "05".
                    if (paramb.length() < 2) {
                        paramb = "0" + paramb;
                    }
                    String paramc = Integer.toHexString(param_c);

                    if (paramc.length() < 2) {
                        paramc = "0" + paramc;
                    }

                    switch (param_a) {

                        default:
                            break;
                    }
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }
}
