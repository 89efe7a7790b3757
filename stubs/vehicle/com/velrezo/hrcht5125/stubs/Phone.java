// Stand-in for what Android does on a phone and Robolectric leaves out: Bluetooth LE present and on, and
// bindService reaching the app's own LFBluetootService, created as the system would create it.
package com.velrezo.hrcht5125.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Phone {

    private Phone() {
    }

    public static LFBluetootService start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        LFBluetootService service = Robolectric.setupService(LFBluetootService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LFBluetootService.class),
                service.onBind(new Intent(app, LFBluetootService.class)));
        return service;
    }
}
