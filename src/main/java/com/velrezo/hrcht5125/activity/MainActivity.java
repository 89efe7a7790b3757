/*
 * Runs the main dashboard for a Bluetooth-connected vehicle: it binds to LFBluetootService,
 * listens for the service's GATT broadcasts, and turns each 10-byte data frame into battery,
 * speed, range, trip, odometer and lock readings on screen. Outbound commands for start/stop and
 * the lock password are built here as hex strings and sent through LFBluetootService.getInstent().
 * The receiver and the lifecycle callbacks write shared fields such as isConnect, isStart,
 * isLockSet, carStyle and the unit factor num, and the click handlers read them. onCreate
 * registers the receiver and then runs initView, initEvent and initData in that order, because
 * each later step uses views and preferences the earlier one set up. A right-side drawer menu, a
 * two-page swipeable view flipper and a share intent complete the screen.
 */
package com.velrezo.hrcht5125.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.adapter.ContentAdapter;
import com.velrezo.hrcht5125.bluetoothcore.BytesUtils;
import com.velrezo.hrcht5125.bluetoothcore.DiscoverActivity;
import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;
import com.velrezo.hrcht5125.utility.CheckAppUpdataUtils;
import com.velrezo.hrcht5125.utility.CircleImageView;
import com.velrezo.hrcht5125.utility.Constants;
import com.velrezo.hrcht5125.utility.ContentModel;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.SystemUtility;
import com.velrezo.hrcht5125.utility.YiHuoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for button clicks, touches on the view flipper, drawer list item clicks
 * and radio group changes, so all dispatch goes through the overridden methods below.
 */
public class MainActivity extends FragmentActivity implements View.OnTouchListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    // Debugging
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = true;

    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Request codes passed to startActivityForResult, so the Bluetooth-enable prompt and the
     * device picker can be told apart by their results.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;

    //定义浮动窗口布局
    private RelativeLayout rightLayout;
    private ImageView more_head;
    private TextView more_user_name;
    private ListView listView;
    private ViewFlipper mViewFlipper;
    private ImageView mImage_you, mImage_zuo;
    private DrawerLayout drawerLayout;
    private TextView toast_tv;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exittime;

    private ImageView vehicleLuck;
    private TextView dangqian_danwei, main_remain_type, speed_danwei, total_danwei;
    private TextView spee_atatus, main_odo_type, main_trip_type;

    //landscape status view
    private TextView home_baterry, main_remain, home_status_speed,
            status_speed, home_status_battery, home_status_trip, main_trip, home_status_odo, main_odo;

    private boolean mIsLogin;
    private boolean mIsActivated = false;
    /**
     * Set after a lock frame is sent and cleared by the next 0x07 frame, so only the first error
     * frame after sending a password can open the failure dialog.
     */
    private boolean isLockSet = false;

    private SharedPreferences preferences;
    /**
     * Shared editor; every write through it in this class is followed by commit, so values are
     * stored synchronously before the next step.
     */
    private SharedPreferences.Editor edit;

    private List<ContentModel> list;
    private ContentAdapter adapter;

    private boolean isSendCarStyle = true;

    /**
     * Multiplier applied to every speed and distance before display: 1.0 for km, 0.6 when the
     * stored unit is "mile". onResume chooses it, so a unit change made on another screen takes
     * effect when this one comes back.
     */
    private double num = 1.0;
    private String errorA = "";
    /**
     * errorB collects the decoded pieces of one error code and is emptied after each failure
     * dialog; errorA holds the piece decoded from a single hex pair.
     */
    private String errorB = "";
    private String languageCode;
    private String unit_state;


    private ImageButton top_bar_connet;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    /**
     * Request code for the combined permission request made in onCreate.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(MainActivity.this, R.color.black);
        // The layout must be set before initView, since every findViewById there reads this
        // content view.
        setContentView(R.layout.activity_main);

        //获取定位权限：
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            List<String> permissionsNeeded = new ArrayList<String>();

            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

            permissionsNeeded.add(Manifest.permission.READ_CONTACTS);
            permissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);

            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            ActivityCompat.requestPermissions(this, permissionsNeeded.
                            toArray(new String[permissionsNeeded.size()]),
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);

            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.BLUETOOTH_ADMIN);
        }

        // Passes the store page address held in url01 to the update check.
        CheckAppUpdataUtils.checkUpdate(MainActivity.this, url01);

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("HRCHT 5125.ACTION_GATT_CONNECTED");
        filter.addAction("HRCHT 5125.ACTION_GATT_DISCONNECTED");
        filter.addAction("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("HRCHT 5125.ACTION_DATA_AVAILABLE");
        registerReceiver(mReceiver, filter);

        // Order matters: initView loads preferences and finds views, initEvent reads preferences
        // and wires those views, and initData fills the drawer list that initView found.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        // These preferences come from MyApplication and are the store where "unit_state",
        // "islogin", "isConnect" and the car style are read or written.
        preferences = MyApplication.preferences;
        edit = preferences.edit();
        languageCode = SystemUtility.getLocaleLanguage(MainActivity.this);

        rightLayout = (RelativeLayout) findViewById(R.id.right);
        //右侧菜单控件
        more_head = (CircleImageView) rightLayout.findViewById(R.id.more_head);
        more_user_name = (TextView) rightLayout.findViewById(R.id.more_user_name);
        listView = (ListView) rightLayout.findViewById(R.id.right_listview);

        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mImage_you = (ImageView) findViewById(R.id.vehicle_you);
        mImage_zuo = (ImageView) findViewById(R.id.vehicle_zuo);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_draw);
        toast_tv = (TextView) findViewById(R.id.toast_bg);
        vehicleLuck = (ImageView) findViewById(R.id.vehicle_luck);

        //get unit value
        dangqian_danwei = (TextView) findViewById(R.id.dangqian_danwei);
        main_remain_type = (TextView) findViewById(R.id.main_remain_type);
        speed_danwei = (TextView) findViewById(R.id.speed_danwei);
        total_danwei = (TextView) findViewById(R.id.total_danwei);
        spee_atatus = (TextView) findViewById(R.id.spee_atatus);
        main_odo_type = (TextView) findViewById(R.id.main_odo_type);
        main_trip_type = (TextView) findViewById(R.id.main_trip_type);

        //landscape
        home_baterry = (TextView) findViewById(R.id.home_baterry);
        main_remain = (TextView) findViewById(R.id.main_remain);
        home_status_speed = (TextView) findViewById(R.id.home_status_speed);
        status_speed = (TextView) findViewById(R.id.status_speed);
        home_status_battery = (TextView) findViewById(R.id.home_status_battery);
        home_status_trip = (TextView) findViewById(R.id.home_status_trip);
        main_trip = (TextView) findViewById(R.id.main_trip);
        home_status_odo = (TextView) findViewById(R.id.home_status_odo);
        main_odo = (TextView) findViewById(R.id.main_odo);

        top_bar_connet = (ImageButton) findViewById(R.id.top_bar_connet);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.no_bt_device, Toast.LENGTH_LONG).show();
            finish();
        } else {
            final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            LastAddress = defaultPreferences.getString(LastAddrKey, "");
            mConnectedDeviceName = defaultPreferences.getString(LastDeviceNameKey, "");
        }
    }

    private void showDefaultView() {
        // Resets the readouts to zero at start, on GATT disconnect and on service discovery, so
        // values from an earlier session are not left showing; status_speed and the dial needle
        // are not touched here.
        home_baterry.setText("0%");
        main_remain.setText("0.0");
        home_status_speed.setText("0.0");
        home_status_battery.setText("0%");
        home_status_trip.setText("0.0");
        main_trip.setText("0.0");
        home_status_odo.setText("0.0");
        main_odo.setText("0.0");
    }

    private void initEvent() {
        findViewById(R.id.top_bar_connet).setOnClickListener(this);

        findViewById(R.id.home_control).setOnClickListener(this);
        findViewById(R.id.home_start).setOnClickListener(this);
        findViewById(R.id.main_lin).setOnClickListener(this);
        findViewById(R.id.vehicle_light).setOnClickListener(this);
        findViewById(R.id.vehicle_luck).setOnClickListener(this);
        findViewById(R.id.vehicle_remote).setOnClickListener(this);
        findViewById(R.id.sliding_btn).setOnClickListener(this);
        findViewById(R.id.menu_top).setOnClickListener(this);

        // Touches on the flipper go to onTouch for swipe paging; the two arrow images page through
        // click handling instead.
        mViewFlipper.setOnTouchListener(this);
        mImage_zuo.setOnClickListener(this);
        mImage_you.setOnClickListener(this);
        // The car style defaults to "01" when nothing is stored; it selects the range and needle
        // factors used when status frames are handled.
        carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, "01");
        showDefaultView();
    }

    @Override
    @SuppressLint("NewApi")
    public void onStart() {
        super.onStart();
        // 请求打开 Bluetooth

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        18);
            }
        }

        // If Bluetooth is switched off, the system prompt that asks the user to enable it is
        // started.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        // bleService stays null until onServiceConnected runs, so this check stops further binds
        // once the service is connected; onResume repeats the same check.
        if (bleService == null) {
            // Bind to the service
            Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
            bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen comes back: resets the dial to 0 degrees, reloads the unit
        // and login flag, and relabels every unit field.
        isSendCarStyle = true;
        unit_state = preferences.getString("unit_state", "km");
        mIsLogin = preferences.getBoolean("islogin", false);
        setSpeedValue(0.0f);
        // Any stored value other than "mile" is treated as km. Example: a raw speed of 300 shows
        // as 300 / 10 * 0.6 = 18.0 MPH in miles, or 30.0 km/h in km.
        if (unit_state.equals("mile")) {
            speed_danwei.setText("mile/h");
            dangqian_danwei.setText("mile");
            total_danwei.setText("mile");
            spee_atatus.setText("MPH");
            main_odo_type.setText("Mile");
            main_trip_type.setText("Mile");
            main_remain_type.setText("Mile");
            num = 0.6;
        } else {
            num = 1.0;
            speed_danwei.setText("km/h");
            dangqian_danwei.setText("km");
            total_danwei.setText("km");
            spee_atatus.setText("km/h");
            main_odo_type.setText("km");
            main_trip_type.setText("km");
            main_remain_type.setText("km");
        }
        // Closes the drawer so it is not still open after returning from a screen launched from
        // the menu.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        }

        if (bleService == null) {
            // Bind to the service
            Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
            bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate and the binding made in onStart or onResume.
        unregisterReceiver(mReceiver);
        unbindService(serviceConnection);
    }

    @Override
    public void onClick(View v) {
        // Buttons that need the vehicle check isConnect, which the receiver sets whenever data
        // arrives and clears on GATT disconnect.
        switch (v.getId()) {
            case R.id.main_lin:
                findViewById(R.id.home_status_info).setVisibility(View.GONE);
                break;
            case R.id.sliding_btn:
                //打开右侧侧滑菜单
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.top_bar_setting:
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target screen to the
                // front and clears the screens above it, rather than stacking a second copy.
                Intent settingIntent = new Intent(this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingIntent);
                break;
            case R.id.top_bar_connet:
                // Launch the DiscoverActivity to pick a device
                Intent serverIntent = new Intent(this, DiscoverActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                break;
            case R.id.vehicle_remote:
                Intent intentRemote = new Intent(this, RemoteActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentRemote);
                break;
            case R.id.vehicle_light:
                Intent light = new Intent(this, LightActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(light);
                break;
            case R.id.vehicle_luck:
                // Lock and control both need a live link; without one they only show a "not
                // connected" toast.
                if (isConnect) {
                    showLockDialog();
                } else {
                    Toast.makeText(this, getText(R.string.not_connected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.home_control:
                if (isConnect) {
                    Intent intent = new Intent(this, ModeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getText(R.string.not_connected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.home_start:
                if (isConnect) {
                    // isStart follows the lock bit from the last status frame: true means
                    // unlocked, which selects the first command, and false selects the second.
                    // When not connected this button does nothing.
                    if (isStart) {
                        sendCore = "FE0E000DEF";
                        LFBluetootService.getInstent().sendHexString(sendCore);
                    } else {
                        sendCore = "FE0E010CEF";
                        LFBluetootService.getInstent().sendHexString(sendCore);
                    }
                }
                break;
            case R.id.vehicle_you:
                // The arrow clicks set currentIndex straight to the page they land on (2 or 1), so
                // the swipe bounds in onTouch stay in step with the flipper.
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
                currentIndex = 2;
                mViewFlipper.showPrevious();
                break;
            case R.id.vehicle_zuo:
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                currentIndex = 1;
                mViewFlipper.showNext();
                break;
            default:
                break;
        }
    }

    /**
     * Password dialog for the lock. After trimming, only exactly four characters produce a frame;
     * any other length shows a retry toast. The dialog closes in both cases.
     */
    private void showLockDialog() {
        lockPwd = "";
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View vv = LayoutInflater.from(this).inflate(R.layout.dialog_lock, null);
        dialog.setContentView(vv);
        final EditText mLockPwd = (EditText) dialog.findViewById(R.id.lock_pwd);
        dialog.findViewById(R.id.lock_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lockPwd = mLockPwd.getText().toString().trim();
                String result;
                if (lockPwd.length() == 4) {
                    // The converter's result is cut into four two-character pairs, so this code
                    // relies on it returning eight hex characters for a four-character password.
                    lockPwdHex = SystemUtility.string2char2ASCII2Hex(lockPwd);
                    // checksum: XOR of the header bytes (AA 05 08 -> A7) and the four password bytes
                    String a1 = YiHuoUtils.xor("A7", lockPwdHex.substring(0, 2));
                    String a2 = YiHuoUtils.xor(a1, lockPwdHex.substring(2, 4));
                    String a3 = YiHuoUtils.xor(a2, lockPwdHex.substring(4, 6));
                    result = YiHuoUtils.xor(a3, lockPwdHex.substring(6, 8));

                    // Frame layout: the fixed header "AA0508", the four password bytes, the XOR
                    // checksum computed above, and the trailer "BB".
                    resultLock = "AA0508" + lockPwdHex + result + "BB";
                    Log.i("YiHuo_resultLock==", resultLock + "  bb==" + lockPwdHex + "  YiHuo_bb_result==" + result);

                    LFBluetootService.getInstent().sendHexString(resultLock);

                    // Records that a reply to this lock command is expected; the 0x07 branch of
                    // the receiver reads and clears the flag. The temporary hex strings are
                    // emptied afterwards.
                    isLockSet = true;
                    lockPwdHex = "";
                    resultLock = "";

                } else {
                    Toast.makeText(MainActivity.this, getText(R.string.blt_set_repassword), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.lock_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog can only close through its own buttons.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    private void initData() {
        // The order of these items defines the positions handled in onItemClick (0 settings, 1
        // profile, 2 feedback, 3 version, 4 share), so reordering one list means reordering the
        // other.
        list = new ArrayList<ContentModel>();
        list.add(new ContentModel(R.mipmap.menu_setting, getText(R.string.more_settings).toString()));
        list.add(new ContentModel(R.mipmap.menu_profile, getText(R.string.more_profile).toString()));
        list.add(new ContentModel(R.mipmap.menu_after_sale, getText(R.string.more_service).toString()));
        list.add(new ContentModel(R.mipmap.menu_appinfo, getText(R.string.more_version).toString()));
        list.add(new ContentModel(R.mipmap.menu_share, getText(R.string.more_share).toString()));
        adapter = new ContentAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                Intent settingIntent = new Intent(this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingIntent);
                break;
            case 1:
                Intent profile = new Intent(this, ProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(profile);
                break;
            case 2:
                Intent feed = new Intent(this, FeedBackActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(feed);
                break;
            case 3:
                Intent versionIntent = new Intent(this, VersionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(versionIntent);
                break;
            case 4:
                //分享界面
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the text decoded from an error frame in a one-button dialog.
     */
    private void showLockError(String failCode) {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog_warn);
        View vv = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_comfirm, null);
        dialog.setContentView(vv);
        TextView tv = (TextView) dialog.findViewById(R.id.tv_no_data);
        tv.setText("failCode: " + failCode);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private String carStyle;

    private String sendCore;
    private String lockPwd;
    private String lockPwdHex;
    private String resultLock;

    /**
     * Two-digit lowercase hex strings of bytes 4 to 7 of an error frame, joined in order into
     * valueError.
     */
    private String valueBe;
    private String valueCe;
    private String valueDe;
    private String valueEe;
    private String valueError;
    private String valueFe;
    private String valueGe;
    /**
     * True when the last status frame reported unlocked and false when it reported locked; false
     * until a status frame arrives.
     */
    private boolean isStart;

    /**
     * Encodes the received text as UTF-8 and decodes those bytes as GBK before matching. Only text
     * containing "imoogoo" changes anything: the exact name "imoogoo-krf01" sets style "01", and
     * any other matching name stores the current carStyle again unchanged.
     */
    private void checkCarStyle(String code_ok) {
        try {
            code_ok = new String(code_ok.getBytes("utf-8"), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (code_ok.contains("imoogoo")) {
            if (code_ok.equals("imoogoo-krf01")) {
                carStyle = "01";
            }
            Log.i("code_ok_vehicle==", code_ok + "---" + carStyle);
            edit.putString(Constants.PREFERENCES_CAR_STYLE, carStyle);
            edit.commit();
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update the views
     * directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "mReceiver_action=" + action);
            // Bond state changes are only logged and do not change any state.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            }

            if ("HRCHT 5125.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_CONNECTED");
            } else if ("HRCHT 5125.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_DISCONNECTED");
                // The flag is written to the field and also stored under "isConnect" in the shared
                // preferences.
                isConnect = false;
                edit.putBoolean("isConnect", isConnect).commit();
                showDefaultView();
            } else if ("HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "HRCHT 5125.ACTION_GATT_SERVICES_DISCOVERED");
                showDefaultView();
            } else if ("HRCHT 5125.ACTION_DATA_AVAILABLE".equals(action)) {
                // Any data broadcast marks the link as connected, even when the frame is rejected
                // by the checks below.
                isConnect = true;
                edit.putBoolean("isConnect", isConnect).commit();
                byte[] rawValue = intent.getByteArrayExtra("HRCHT 5125.EXTRA_DATA");
                Log.i("LFBluetooth_rawValue=", BytesUtils.BytesToString(rawValue));
                int valueD = 0;
                int valueB = 0;
                String code_ok = new String(rawValue);
                // Payloads that decode to more than ten characters are treated as text and checked
                // for a car style name.
                if (code_ok.length() > 10) {
                    checkCarStyle(code_ok);
                }
                // a data frame is 10 bytes, starting with 0xAA and ending with 0xBB
                if (rawValue.length != 10 || ((rawValue[0] & 0xff) != 0xaa) || ((rawValue[9] & 0xff) != 0xbb)) {
                    return;
                }

                MainActivity.this.isConnect = true;
                // Frame bytes: [1] is the frame type, and [3] to [7] carry the data; bytes 2 and 8
                // are not read here.
                int valueType = (rawValue[1] & 0xff);
                int valueH = rawValue[3] & 0xff;
                int valueL = rawValue[3] & 0xff;
                int valueA = rawValue[3] & 0xff;
                valueB = rawValue[4] & 0xff;
                int valueC = rawValue[5] & 0xff;
                valueD = rawValue[6] & 0xff;
                int valueE = rawValue[7] & 0xff;

                byte[] valueBAdd2 = new byte[2];
                byte[] speedB = new byte[2];

                byte[] remoteMileageB = new byte[3];

                speedB[0] = rawValue[4];
                speedB[1] = rawValue[5];

                valueBAdd2[0] = rawValue[3];
                valueBAdd2[1] = rawValue[4];

                remoteMileageB[0] = rawValue[5];
                remoteMileageB[1] = rawValue[6];
                remoteMileageB[2] = rawValue[7];

                // Big-endian assembly: trip from bytes 3-4, speed from bytes 4-5, and odometer
                // from bytes 5-7 as 24 bits. Example: bytes 5-7 = 00 27 10 give 0x002710 = 10000,
                // shown as 1000.0.
                int mileageD = (valueBAdd2[0] & 0xff) << 8 | (valueBAdd2[1] & 0xff);
                int speedD = (speedB[0] & 0xff) << 8 | (speedB[1] & 0xff);
                int mileageD2 = (remoteMileageB[0] & 0xff) << 16 | (remoteMileageB[1] & 0xff) << 8 | (remoteMileageB[2] & 0xff);

                // Padding to two hex digits keeps substring(1, 2) on the low nibble: 0x01 becomes
                // "01" and yields "1", whereas an unpadded "1" would make that substring throw.
                String hexstringD = Integer.toHexString(valueD);
                if (hexstringD.length() < 2) {
                    hexstringD = "0" + hexstringD;
                }
                String hexstringL = Integer.toHexString(valueL);
                if (hexstringL.length() < 2) {
                    hexstringL = "0" + hexstringL;
                }
                String errorcode;
                switch (valueType) {
                    // Status frame: byte 3 is the battery percent, clamped to 0..100, and speed is
                    // in tenths. Example with style "01" in km: byte 3 = 80 and speed 300 give
                    // 30.0 km/h, range 80 * 0.3 = 24.0 and needle 13 * 30.0 = 390 degrees. If
                    // carStyle matches none of the three styles, range and needle keep their
                    // previous values.
                    case 0xa1: // 当前状态
                        if (valueH < 0) {
                            valueH = 0;
                        } else if (valueH > 100) {
                            valueH = 100;
                        }
                        if (speedD < 0) {
                            speedD = 0;
                        }
                        speedValue = (float) (((float) speedD) / 10 * num);

                        if (carStyle.equals("01")) {
                            remainValue = valueH * 0.3 * num;
                            rotationAngle = 13 * speedValue;
                        } else if (carStyle.equals("02")) {
                            remainValue = valueH * 0.8 * num;
                            rotationAngle = 4 * speedValue;
                        } else if (carStyle.equals("03")) {
                            remainValue = valueH * 0.5 * num;
                            rotationAngle = 6 * speedValue;
                        }

                        setSpeedValue(rotationAngle);
                        home_baterry.setText(valueH + "%");

                        // "%.1f" formats with the default locale, so the decimal separator follows
                        // the device language.
                        main_remain.setText(String.format("%.1f", (remainValue)));
                        home_status_speed.setText(String.format("%.1f", (speedValue)));
                        status_speed.setText(String.format("%.1f", (speedValue)));

                        home_status_battery.setText(valueH + "");

                        // The low nibble of byte 6 gives the lock state: 0 means unlocked and 1
                        // means locked, and any other value leaves both the icon and isStart
                        // unchanged.
                        String lockValue = hexstringD.substring(1, 2);
                        Log.i("lockValue==", lockValue);
                        if (lockValue.equals("0")) {
                            isStart = true;
                            vehicleLuck.setImageResource(R.mipmap.vehicle_unluck);
                        } else if (lockValue.equals("1")) {
                            isStart = false;
                            vehicleLuck.setImageResource(R.mipmap.vehicle_luck);
                        }
                        break;
                    case 0xa2: // 行程 & 总里程
                        Log.i("trip_odo--", " trip==" + mileageD + " odo==" + mileageD2);
                        // Example: bytes 3-4 = 00 7B give 123, shown as "12.3" km, or 123 * 0.6 /
                        // 10 = 7.38, shown as "7.4" in miles.
                        home_status_trip.setText(String.format("%.1f", mileageD * num / 10));
                        main_trip.setText(String.format("%.1f", mileageD * num / 10));
                        home_status_odo.setText(String.format("%.1f", mileageD2 * num / 10));
                        main_odo.setText(String.format("%.1f", mileageD2 * num / 10));
                        break;
                    // The error frame is acted on only right after a lock command was sent. The
                    // first such frame clears isLockSet whatever byte 3 holds, and the dialog
                    // appears only when byte 3 is 0x01. Each of the four hex pairs goes through
                    // convertHexToString, and the pieces are joined in errorB.
                    case 0x07: // 错误码
                        valueB = rawValue[4] & 0xff;
                        valueC = rawValue[5] & 0xff;
                        valueD = rawValue[6] & 0xff;
                        valueE = rawValue[7] & 0xff;
                        valueBe = Integer.toHexString(valueB);
                        if (valueBe.length() < 2) {
                            valueBe = "0" + valueBe;
                        }
                        valueCe = Integer.toHexString(valueC);
                        if (valueCe.length() < 2) {
                            valueCe = "0" + valueCe;
                        }
                        valueDe = Integer.toHexString(valueD);
                        if (valueDe.length() < 2) {
                            valueDe = "0" + valueDe;
                        }
                        valueEe = Integer.toHexString(valueE);
                        if (valueEe.length() < 2) {
                            valueEe = "0" + valueEe;
                        }
                        valueError = valueBe + valueCe + valueDe + valueEe;
                        if (isLockSet) {
                            isLockSet = false;
                            errorcode = valueError;
                            if (valueA == 0x01) {
                                if (errorcode.length() == 8) {
                                    for (int i = 0; i < errorcode.length() / 2; i++) {
                                        errorA = SystemUtility.convertHexToString(errorcode.substring(i * 2, (i * 2) + 2));
                                        errorB = errorB + errorA;
                                    }
                                    showLockError(errorB);
                                    errorB = "";
                                }
                            }
                        }
                        break;
                }
            }
        }
    };
    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean isConnect;
    private LFBluetootService bleService = null;
    private String LastDeviceNameKey = "LastDeviceName";
    private String LastAddrKey = "LastDeviceAddress";
    private String LastAddress = null;

    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((LFBluetootService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    /**
     * Swipe paging: the X position is saved on touch-down, and on touch-up a move of more than 100
     * pixels changes the page. A right swipe goes back only from page 2 and a left swipe forward
     * only from page 1, which keeps currentIndex within 1..2. Example: down at 400 and up at 250
     * is 150 to the left, so page 1 moves to page 2. Other actions return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            if (touchUpX - touchDownX > 100) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));

                if (currentIndex > 1) {
                    --currentIndex;
                    mViewFlipper.showPrevious();
                }
            } else if (touchDownX - touchUpX > 100) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                if (currentIndex < 2) {
                    ++currentIndex;
                    mViewFlipper.showNext();
                }
            }
        } else
            result = false;
        return result;
    }

    //手指向下和向上的坐标
    private float touchDownX;
    private float touchUpX;
    // 当前显示的View
    private int currentIndex = 1;
    /**
     * Store page address used by both the update check and the share text.
     */
    private String url01 = "https://play.google.com/store/apps/details?id=com.velrezo.hrcht5125";

    private ValueAnimator indicatorAnimator;
    /**
     * Last computed readings; remainValue and rotationAngle carry over between frames when the car
     * style matches no branch.
     */
    private double remainValue = 0;
    private float speedValue = 0;
    private float rotationAngle = 0;
    private String sharePath = "";
    private String path;

    /**
     * Shares only when a network is available: a plain-text ACTION_SEND carrying the app name and
     * the share text followed by url01, shown through a chooser. Without a network it shows a
     * toast.
     */
    private void showDialog() {
        if (SystemUtility.isNetworkAvailable(MainActivity.this)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, getText(R.string.my_app_name));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getText(R.string.share_text) + url01);
            intent.putExtra(Intent.ACTION_VIEW, Uri.parse(url01));
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getText(R.string.more_share)));
        } else {
            Toast.makeText(MainActivity.this, getText(R.string.homefragment_check_network).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Exiting needs two back presses within 2000 ms: the first shows a toast and records the
        // time, and the second calls MyApplication.exit. Example: presses at t and t+1500 exit,
        // while a second press at t+2500 only shows the toast again.
        if (System.currentTimeMillis() - exittime > 2000) {
            Toast.makeText(this, R.string.toast_exit, Toast.LENGTH_SHORT).show();
            exittime = System.currentTimeMillis();
        } else {
            MyApplication.exit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles request code 1 only, and checks only its first result: a grant calls
        // checkPermission and a denial is logged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        switch (requestCode) {
            case 1://权限请求的状态码
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkPermission();
                    } else {
                        Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                    }
                }
                break;
        }
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
    }

    /**
     * Returns null when no picture path is stored. A first decode with inJustDecodeBounds reads
     * only the size, then inSampleSize is chosen for a width near 320. Example: a 1280x960 image
     * gives h = 240, a = 4 and b = 4, so it decodes at 320x240.
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        path = preferences.getString("picture_path", "");
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int height = options.outHeight;
            int width = options.outWidth;
            options.inSampleSize = 1;
            int w = 320;
            int h = (w * height) /
                    width;
            final int a = options.outWidth / w;
            final int b = options.outHeight / h;
            options.inSampleSize = Math.max(a, b);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * Each call starts a new ObjectAnimator that rotates display_pin from its current rotation to
     * value degrees; indicatorAnimator keeps only the latest one.
     */
    public void setSpeedValue(float value) {
        ImageView speedIndicator = (ImageView) findViewById(R.id.display_pin);
        indicatorAnimator = ObjectAnimator.ofFloat(speedIndicator, "rotation", value);
        indicatorAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Writes bm as JPEG at quality 90 to a fixed file. An existing copy is deleted first; if there
     * is none, the parent folders are created. sharePath is set only after the write succeeds, and
     * exceptions are only printed.
     */
    public void saveBitmap(Bitmap bm) {
        Log.i("saveBitmap==", "保存图片");
        File f = new File("/storage/emulated/0/ImageSelector/Pictures/", "qwheel_share.jpeg");
        if (f.exists()) {
            f.delete();
        } else {
            f.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            sharePath = "/storage/emulated/0/ImageSelector/Pictures/qwheel_share.jpeg";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
