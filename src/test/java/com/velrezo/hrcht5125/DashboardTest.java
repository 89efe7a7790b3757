/*
 * Robolectric tests of the dashboard against the stub Vehicle: the values it reports, the range in
 * kilometres or miles depending on car style, the lock with its four-digit code, and the start
 * button. Reports arrive as the main looper's clock is advanced. Outgoing commands are checked as
 * the hex frames the vehicle received.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.bluetoothcore.LFBluetootService;
import com.velrezo.hrcht5125.stubs.Vehicle;
import com.velrezo.hrcht5125.utility.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3, 4 and 5: the dashboard, the lock with its code, start and stop. */
public class DashboardTest extends AppTest {

    @Test
    public void dashboardShowsWhatTheVehicleReports() {
        MainActivity main = connectedMain();
        assertEquals("01", MyApplication.preferences.getString("car_style", ""));
        // The first reports give 80% battery and a range of 24.0, which is 0.3 per percent for car
        // style 01. Trip and odometer are kept in tenths and shown divided by ten.
        assertEquals("80%", text(main, R.id.home_baterry));
        assertEquals("24.0", text(main, R.id.main_remain));
        assertEquals("12.3", text(main, R.id.main_trip));
        assertEquals("4567.8", text(main, R.id.main_odo));
        assertEquals(R.mipmap.vehicle_luck, image(main, R.id.vehicle_luck));

        vehicle.battery = 50;
        vehicle.speedTenths = 155;
        vehicle.locked = false;
        vehicle.tripTenths = 20;
        // After a second of new reports, 50% gives a range of 15.0 and 155 tenths give a speed of
        // 15.5. The needle turns 13 degrees per unit of speed, so 201.5 degrees.
        idleFor(1000);
        assertEquals("50%", text(main, R.id.home_baterry));
        assertEquals("15.0", text(main, R.id.main_remain));
        assertEquals("15.5", text(main, R.id.status_speed));
        assertEquals("2.0", text(main, R.id.main_trip));
        assertEquals(13 * 15.5f, main.findViewById(R.id.display_pin).getRotation(), 0.01);
        assertEquals(R.mipmap.vehicle_unluck, image(main, R.id.vehicle_luck));

        vehicle.received.clear();
        // Disconnecting through the service resets the battery to 0% and the odometer to 0.0.
        LFBluetootService.getInstent().disconnect(vehicle.address);
        idle();
        assertEquals("0%", text(main, R.id.home_baterry));
        assertEquals("0.0", text(main, R.id.main_odo));
    }

    @Test
    public void rangeFollowsTheCarStyleAndTheUnit() {
        // Car style 02 in miles gives a range of 80 × 0.8 × 0.6 = 38.4. The odometer is 45678
        // tenths × 0.6 ÷ 10 = 2740.68, shown as 2740.7.
        MyApplication.preferences.edit().putString("car_style", "02").putString("unit_state", "mile").commit();
        vehicle = new Vehicle("00:11:22:33:44:55", "imoogoo-other");
        MainActivity main = connectedMain();
        // With this vehicle, the stored style is still 02 after connecting.
        assertEquals("02", MyApplication.preferences.getString("car_style", ""));
        assertEquals("Mile", text(main, R.id.main_odo_type));
        assertEquals(String.format("%.1f", 80 * 0.8 * 0.6), text(main, R.id.main_remain));
        assertEquals(String.format("%.1f", 45678 * 0.6 / 10), text(main, R.id.main_odo));
    }

    @Test
    public void lockNeedsAFourDigitCodeTheVehicleAccepts() {
        MainActivity main = main();
        // Without a connection, the lock button only shows the not_connected toast.
        click(main, R.id.vehicle_luck);
        assertEquals(main.getString(R.string.not_connected), toast());

        connect(main);
        lock(main, "12");
        // A two-digit code is refused with the blt_set_repassword toast.
        assertEquals(main.getString(R.string.blt_set_repassword), toast());

        // The vehicle refuses 9999: the dialog shows failCode PWER and the vehicle stays locked.
        // 1234 is then accepted and unlocks it.
        lock(main, "9999");
        assertEquals("AA050839393939A7BB", hex(vehicle.lastReceived()));
        TextView failCode = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_data);
        assertEquals("failCode: PWER", failCode.getText().toString());
        assertTrue(vehicle.locked);

        lock(main, "1234");
        assertEquals("AA050831323334A3BB", hex(vehicle.lastReceived()));
        assertFalse(vehicle.locked);
        assertEquals(R.mipmap.vehicle_unluck, image(main, R.id.vehicle_luck));
    }

    @Test
    public void startButtonTurnsTheVehicleOnAndOff() {
        MainActivity main = connectedMain();
        // The first press sends one frame and unlocks the vehicle. The second press sends another
        // frame and locks it again.
        click(main, R.id.home_start);
        assertEquals("FE0E010CEF", hex(vehicle.lastReceived()));
        assertFalse(vehicle.locked);
        // Lets work posted by the first press finish before the second press.
        idle();
        click(main, R.id.home_start);
        assertEquals("FE0E000DEF", hex(vehicle.lastReceived()));
        assertTrue(vehicle.locked);
    }

    /**
     * Opens the lock dialog, types the code, presses OK and runs the looper so that the reply is
     * handled.
     */
    private static void lock(MainActivity main, String code) {
        click(main, R.id.vehicle_luck);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lock_pwd)).setText(code);
        dialog.findViewById(R.id.lock_ok).performClick();
        idle();
    }
}
