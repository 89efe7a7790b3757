// Stand-in for the vehicle, a device that is not rebuilt here: a Bluetooth LE peripheral on
// Robolectric's Bluetooth shadows that keeps its own state, takes the commands the app writes and
// answers from that state.
package com.velrezo.hrcht5125.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;

public class Vehicle {

    public static final long REPORT_INTERVAL_MS = 1000;

    public final String address;
    public String name;
    public String code = "000000";
    public String lockPassword = "1234";
    public boolean locked = true;
    public boolean cruise;
    public boolean light;
    public int mode = 1;
    public int battery = 80;
    public int speedTenths;
    public int tripTenths = 123;
    public int odometerTenths = 45678;
    public int softwareVersion = 23;
    public int hardwareVersion = 11;
    /** Self-check results, one bit an item, 1 for a fault. */
    public int faults;
    public int timerMinutes;
    /** Remote drive: the rolling code the next frame must carry, the steering angle (0..180, 90 straight, negative to the left) and rate. */
    public int driveCode = 6;
    public int steering;
    public int rate;
    /** Every write that reached the vehicle, as written. */
    public final List<byte[]> received = new ArrayList<byte[]>();

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic serial;
    private boolean accepted;

    public Vehicle(String address, String name) {
        this.address = address;
        this.name = name;
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                attach(newGatt);
            }
        });
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Starts advertising: running and later scans find the vehicle. */
    public Vehicle comeInRange() {
        ScanResult result = new ScanResult(device, null, -50, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : new ArrayList<ScanCallback>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return this;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    private void attach(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        accepted = false;
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(LFBluetootService.SERIAL_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        serial = new BluetoothGattCharacteristic(LFBluetootService.SERIAL_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(LFBluetootService.CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(serial);
        shadow.setGattCallback(new Relay(newGatt));
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                        .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                shadow.notifyConnection(address);
            }
        });
    }

    /** Passes every callback on to the app and reads what the app writes. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGatt own;

        Relay(BluetoothGatt own) {
            this.own = own;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == own) {
                gatt = null;
                accepted = false;
                handler.removeCallbacks(report);
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            if (gatt == own) {
                receive(characteristic.getValue().clone());
            }
        }
    }

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            sendStatus();
            sendTrip();
            sendCheck();
            handler.postDelayed(this, REPORT_INTERVAL_MS);
        }
    };

    void receive(byte[] data) {
        received.add(data);
        String text = new String(data);
        if (text.startsWith("CODE=")) {
            accepted = text.substring(5).equals(code);
            notifyApp((accepted ? LFBluetootService.CODE_ACCEPTED : LFBluetootService.CODE_REFUSED).getBytes());
            if (accepted) {
                notifyApp(name.getBytes());
                handler.removeCallbacks(report);
                handler.post(report);
            }
        } else if (!accepted) {
            return;
        } else if (text.startsWith("SN+")) {
            name = text.substring(3);
            shadowOf(device).setName(name);
            notifyApp(name.getBytes());
        } else if (text.startsWith("SC+")) {
            code = text.substring(3);
        } else if ((data[0] & 0xff) == 0xAA) {
            receiveAA(data);
        } else if ((data[0] & 0xff) == 0xFE) {
            receiveFE(data);
        }
    }

    /** AA cmd size data.. xor BB: the XOR covers every byte before it. */
    private void receiveAA(byte[] d) {
        int n = d.length;
        if (n < 5 || (d[n - 1] & 0xff) != 0xBB || xor(d, 0, n - 2) != (d[n - 2] & 0xff)) {
            return;
        }
        switch (d[1]) {
            case 0x02:
                light = d[3] == 1;
                break;
            case 0x03:
                mode = d[3];
                break;
            case 0x04:
                cruise = !cruise;
                break;
            case 0x05:
                if (new String(d, 3, 4).equals(lockPassword)) {
                    locked = !locked;
                } else {
                    notifyApp(frame(0x07, 0x01, 'P', 'W', 'E', 'R'));
                    return;
                }
                break;
            case 0x06:
                boolean right = new String(d, 3, 4).equals(lockPassword);
                if (right) {
                    lockPassword = new String(d, 7, 4);
                }
                byte[] answer = {(byte) 0xAA, 0x08, 0x06, (byte) (right ? 0 : 1), 0, (byte) 0xBB};
                answer[4] = (byte) xor(answer, 0, 4);
                notifyApp(answer);
                return;
            default:
                return;
        }
        sendStatus();
    }

    /** FE cmd data.. check EF: the check counts the zero bits of the bytes between FE and it. */
    private void receiveFE(byte[] d) {
        int n = d.length;
        if (n < 4 || (d[n - 1] & 0xff) != 0xEF || zeroBits(d, 1, n - 2) != (d[n - 2] & 0xff)) {
            return;
        }
        switch (d[1] & 0xff) {
            case 0x0E:
                locked = d[2] == 0;
                sendStatus();
                break;
            case 0xBE:
                timerMinutes = d[2] & 0xff;
                break;
            case 0x88:
                if (n == 9 && d[6] == driveCode) {
                    steering = d[3] != 0 ? -(d[3] & 0xff) : (d[4] & 0xff);
                    rate = d[5] & 0xff;
                    speedTenths = rate;
                    driveCode = driveCode % 15 + 1;
                }
                byte[] reply = {(byte) 0xFE, (byte) 0xC6, (byte) (speedTenths / 10), (byte) driveCode, 0, (byte) 0xEF};
                reply[4] = (byte) zeroBits(reply, 1, 4);
                notifyApp(reply);
                break;
        }
    }

    private void sendStatus() {
        notifyApp(frame(0xA1, battery, speedTenths >> 8, speedTenths, locked ? 1 : 0, (cruise ? 0x10 : 0) | mode));
    }

    private void sendTrip() {
        notifyApp(frame(0xA2, tripTenths >> 8, tripTenths, odometerTenths >> 16, odometerTenths >> 8, odometerTenths));
    }

    private void sendCheck() {
        notifyApp(frame(0xA3, faults, softwareVersion, hardwareVersion, 0, 0));
    }

    /** AA type 0A b3..b7 xor BB. */
    private static byte[] frame(int type, int b3, int b4, int b5, int b6, int b7) {
        byte[] f = {(byte) 0xAA, (byte) type, 0x0A, (byte) b3, (byte) b4, (byte) b5, (byte) b6, (byte) b7, 0, (byte) 0xBB};
        f[8] = (byte) xor(f, 0, 8);
        return f;
    }

    private static int xor(byte[] d, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) {
            x ^= d[i] & 0xff;
        }
        return x;
    }

    private static int zeroBits(byte[] d, int from, int to) {
        int zeros = 0;
        for (int i = from; i < to; i++) {
            zeros += 8 - Integer.bitCount(d[i] & 0xff);
        }
        return zeros;
    }

    /** Notifies the app of new characteristic data, as the vehicle's radio would a moment later. */
    private void notifyApp(final byte[] data) {
        final BluetoothGatt own = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != own || own == null) {
                    return;
                }
                serial.setValue(data);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    app.onCharacteristicChanged(own, serial, data);
                } else {
                    app.onCharacteristicChanged(own, serial);
                }
            }
        });
    }

    public byte[] lastReceived() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

}
