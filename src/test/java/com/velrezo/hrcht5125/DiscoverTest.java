/*
 * Robolectric tests of picking a vehicle from the discovery list, entering its connection code,
 * and the discovery screen closing on a phone without Bluetooth LE. The first test is a chain of
 * steps in a fixed order: an empty code, a wrong code, a cancel, then a fresh pick with the
 * correct code. After each step it checks what the stub vehicle received and whether the list
 * closed, and each step starts from the state the one before it left.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.bluetoothcore.DiscoverActivity;
import com.velrezo.hrcht5125.utility.MyApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 2: find the vehicle and connect it with its connection code. */
public class DiscoverTest extends AppTest {

    @Test
    public void pickingTheVehicleAsksForTheCodeUntilItIsRight() {
        MainActivity main = main();
        DiscoverActivity discover = pickVehicle(main);
        ListView list = (ListView) discover.findViewById(R.id.listView);
        assertEquals("imoogoo-krf01", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(vehicle.isConnected());
        // Write count taken before the empty code, so the next check can prove nothing was sent to
        // the vehicle.
        int writes = vehicle.received.size();

        answerCode("", AlertDialog.BUTTON_POSITIVE);
        assertTrue(toast().startsWith(main.getString(R.string.empty_passwd)));
        assertEquals(writes, vehicle.received.size());

        // A wrong code is still written, as the text CODE= followed by the digits; the error toast
        // and the open list show it was refused and another try is allowed.
        answerCode("111111", AlertDialog.BUTTON_POSITIVE);
        assertEquals("CODE=111111", new String(vehicle.lastReceived()));
        assertEquals(main.getString(R.string.bluetooth_alert_connect_error1_message), toast());
        assertFalse(discover.isFinishing());

        // Cancelling the dialog drops the link, so the second pick below starts from a
        // disconnected vehicle.
        answerCode("", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(vehicle.isConnected());
        discover.finish();

        discover = pickVehicle(main);
        // The accepted code closes the list and is saved under bluetooth_password in the app
        // preferences.
        answerCode("000000", AlertDialog.BUTTON_POSITIVE);
        assertTrue(discover.isFinishing());
        assertEquals("000000", MyApplication.preferences.getString("bluetooth_password", ""));
    }

    @Test
    public void aPhoneWithoutBluetoothLeClosesTheListWithAToast() {
        MainActivity main = main();
        // The feature flag must be cleared before the discovery screen is created, because the
        // toast and the finish are already there right after create().
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        click(main, R.id.top_bar_connet);
        ActivityController<DiscoverActivity> discover = started(main, DiscoverActivity.class).create();
        assertEquals(main.getString(R.string.ble_not_supported), toast());
        assertTrue(discover.get().isFinishing());
        // Destroying the controller ends the activity so it does not linger into later tests.
        discover.destroy();
    }
}
