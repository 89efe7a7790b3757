/*
 * Runs the app's single Bluetooth LE link to the vehicle. Callers bind or use getInstent, call
 * initialize, then startScan to fill the devices adapter and connect to an address; GATT callbacks
 * move to the main thread, record the connection, find the serial characteristic, enable its
 * notifications and then broadcast a request for the connection code. Writes go to that
 * characteristic and are dropped until discovery has found it; each notification is broadcast, and
 * a CODE_OK answer also stores password in the preferences.
 */
package com.velrezo.hrcht5125.bluetoothcore;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.velrezo.hrcht5125.utility.Constants;
import com.velrezo.hrcht5125.utility.MyApplication;

import java.util.UUID;

/**
 * The one Bluetooth LE link to the vehicle: the scan, the GATT connection on the vehicle's serial
 * service, the writes, and the broadcasts that the screens register for.
 */
public class LFBluetootService extends Service {

    private static final String TAG = "LFBluetootService";

    /** The common serial-over-BLE service and its characteristic; notifications through 2902. */
    public static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The vehicle's answers to "CODE=<code>". */
    public static final String CODE_ACCEPTED = "CODE_OK";
    public static final String CODE_REFUSED = "CODE_ERROR";

    /**
     * Every action and the data extra are named with this prefix, so ACTION_GATT_CONNECTED is sent
     * as the app identifier, a dot, then the action.
     */
    private static final String PREFIX = Constants.APP_IDENTIFIER + ".";

    /**
     * Set in onCreate, so getInstent returns null until the service has been created.
     */
    private static LFBluetootService instance;

    public BluetoothManager bluetoothManager;
    /** The connection code last typed in DiscoverActivity's dialog. */
    public String password;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic serial;
    /**
     * Address of the link that last reported connected; null until then and after its disconnect.
     */
    private String connectedAddress;
    /**
     * Tracks only calls to startScan and stopScan.
     */
    private boolean scanning;
    private final BleDevicesAdapter devicesAdapter = new BleDevicesAdapter();
    /**
     * GATT callbacks post their work here, so their changes to the fields happen on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public LFBluetootService getService() {
            return LFBluetootService.this;
        }
    }

    public static LFBluetootService getInstent() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Returns false where the phone has no Bluetooth. */
    public boolean initialize() {
        // initialize must succeed before scanning or connecting, since those use bluetoothAdapter
        // without a null check.
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    public BleDevicesAdapter getBleDevicesAdapter() {
        return devicesAdapter;
    }

    public void startScan() {
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return; // Bluetooth is off
        }
        // A second startScan first stops the running scan, so the callback is not registered
        // twice.
        if (scanning) {
            scanner.stopScan(scanCallback);
        }
        scanning = true;
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void connect(String address) {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        serial = null;
        // autoConnect is false, a direct connection attempt; serial was cleared above, so writes
        // are dropped until the new link's services are discovered.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
    }

    public void disconnect(String address) {
        // Only the connected address is disconnected; the GATT object is closed and the fields
        // cleared later, in the disconnected callback.
        if (bluetoothGatt != null && address != null && address.equals(connectedAddress)) {
            bluetoothGatt.disconnect();
        }
    }

    public String getConnectedAddress() {
        return connectedAddress;
    }

    public void sendString(String text) {
        write(text.getBytes());
    }

    /** Writes the bytes that the hex text spells: "AA020601AFBB" is six bytes. */
    public void sendHexString(String hex) {
        // Two hex digits per byte, so an odd last digit is ignored: "ABC" gives one byte, 0xAB; a
        // non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        write(data);
    }

    private void write(byte[] data) {
        if (bluetoothGatt == null || serial == null) {
            // Nothing is queued: data written before discovery is lost, only logged.
            Log.w(TAG, "not connected, dropped " + BytesUtils.BytesToString(data));
            return;
        }
        serial.setValue(data);
        bluetoothGatt.writeCharacteristic(serial);
    }

    private void broadcast(String action, byte[] data) {
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent(PREFIX + action).setPackage(getPackageName());
        if (data != null) {
            intent.putExtra(PREFIX + "EXTRA_DATA", data);
        }
        sendBroadcast(intent);
    }

    private void onNotified(byte[] data) {
        // Decoded with the platform default charset and matched exactly, so a reply with trailing
        // bytes such as a newline matches neither code.
        String text = new String(data);
        if (CODE_ACCEPTED.equals(text)) {
            // The code is saved only once the vehicle accepts it; commit writes synchronously,
            // before the broadcast goes out.
            MyApplication.preferences.edit().putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, password).commit();
            broadcast("ACTION_BLE_CODE_OK", null);
        } else if (CODE_REFUSED.equals(text)) {
            broadcast("ACTION_BLE_REQUEST_PASSWORD_AGAIN", null);
        }
        // Sent for every notification, code answers included.
        broadcast("ACTION_DATA_AVAILABLE", data);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each result goes to the adapter, which skips devices already listed.
            devicesAdapter.addDevice(result.getDevice());
        }
    };

    // GATT callbacks may come on a binder thread; all their work is done on the main thread.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        connectedAddress = gatt.getDevice().getAddress();
                        devicesAdapter.currentDeviceAddress = connectedAddress;
                        devicesAdapter.notifyDataSetChanged();
                        broadcast("ACTION_GATT_CONNECTED", null);
                        // Service discovery starts only after the connected broadcast; its result
                        // arrives in onServicesDiscovered.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.close();
                        // A disconnect from a GATT object that connect has already replaced leaves
                        // the newer link's fields alone.
                        if (gatt == bluetoothGatt) {
                            bluetoothGatt = null;
                            serial = null;
                            connectedAddress = null;
                        }
                        broadcast("ACTION_GATT_DISCONNECTED", null);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = gatt.getService(SERIAL_SERVICE);
                    // A device without the serial service, or a result from a replaced GATT
                    // object, changes nothing.
                    if (service == null || gatt != bluetoothGatt) {
                        return;
                    }
                    serial = service.getCharacteristic(SERIAL_CHARACTERISTIC);
                    broadcast("ACTION_GATT_SERVICES_DISCOVERED", null);
                    // Both steps are needed: the first routes notifications to this callback, the
                    // descriptor write asks the device to send them.
                    gatt.setCharacteristicNotification(serial, true);
                    BluetoothGattDescriptor config = serial.getDescriptor(CLIENT_CONFIG);
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(config);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only a successful write of the 2902 descriptor leads on to the code request.
            if (status == BluetoothGatt.GATT_SUCCESS && CLIENT_CONFIG.equals(descriptor.getUuid())) {
                // Notifications are on: the vehicle now wants its connection code.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        broadcast("ACTION_BLE_REQUEST_PASSWORD", null);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Copied before posting so the bytes stay those of this notification even if the
            // characteristic's value changes before the task runs.
            final byte[] data = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNotified(data);
                }
            });
        }
    };
}
