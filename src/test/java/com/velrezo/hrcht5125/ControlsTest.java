/*
 * Robolectric tests of the mode, light and remote-joystick screens against the stub Vehicle from
 * AppTest. Each test drives a screen and lets the main looper run, so the vehicle's reports and
 * the app's delayed sends can arrive. It then checks both the last frame the vehicle received, as
 * hex, and the vehicle's resulting state.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velrezo.hrcht5125.activity.LightActivity;
import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.activity.ModeActivity;
import com.velrezo.hrcht5125.activity.RemoteActivity;
import com.velrezo.hrcht5125.stubs.Vehicle;
import com.velrezo.hrcht5125.utility.MyApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Jobs 6, 7 and 8: ride mode, lights, remote joystick. */
public class ControlsTest extends AppTest {

    @Test
    public void modeShowsTheStoredThenTheReportedModeAndTurnsToTheNext() {
        // Setting a stored mode_style of "3" and a vehicle reporting mode 2 shows which of the two
        // sources the screen uses at each moment.
        MyApplication.preferences.edit().putString("mode_style", "3").commit();
        vehicle = new Vehicle("00:11:22:33:44:55", "imoogoo-krf01");
        vehicle.mode = 2;
        MainActivity main = main();
        // Before connecting, the button only shows the not_connected toast.
        click(main, R.id.home_control);
        assertEquals(main.getString(R.string.not_connected), toast());

        connect(main);
        click(main, R.id.home_control);
        ModeActivity mode = next(main, ModeActivity.class);
        // Right after opening, the stored mode is shown. After a second of reports, the vehicle's
        // mode 2 replaces it.
        assertEquals(main.getString(R.string.mode_3gear), text(mode, R.id.select_mode_text));
        idleFor(1000);
        assertEquals(main.getString(R.string.mode_2gear), text(mode, R.id.select_mode_text));
        assertEquals(R.mipmap.mode_select_normal, image(mode, R.id.select_mode_iv));

        // Turning moves the vehicle from mode 2 to mode 3. The picture is checked only after
        // another second of looper time.
        click(mode, R.id.mode_turn_btn);
        idleFor(200);
        assertEquals("AA030603ACBB", hex(vehicle.lastReceived()));
        assertEquals(3, vehicle.mode);
        idleFor(1000);
        assertEquals(R.mipmap.mode_select_advance, image(mode, R.id.select_mode_iv));
    }

    @Test
    public void lightTurnsOnAndOffAndIsRemembered() {
        MainActivity main = main();
        click(main, R.id.vehicle_light);
        LightActivity light = next(main, LightActivity.class);
        assertEquals(R.mipmap.light_off, image(light, R.id.light_btn));
        // Pressed while disconnected, the light button sends nothing, yet it still switches the
        // icon on. The next screen then shows the light as on.
        click(light, R.id.light_btn);
        assertTrue(vehicle.received.isEmpty());
        assertEquals(R.mipmap.light_on_icon, image(light, R.id.light_icon));
        light.finish();

        connect(main);
        click(main, R.id.vehicle_light);
        light = next(main, LightActivity.class);
        assertEquals(R.mipmap.light_on, image(light, R.id.light_btn));
        // Once connected, each press sends a frame and toggles the vehicle's light: the first
        // press turns it off, the second turns it back on.
        click(light, R.id.light_btn);
        assertEquals("AA020600AEBB", hex(vehicle.lastReceived()));
        assertFalse(vehicle.light);
        click(light, R.id.light_btn);
        assertEquals("AA020601AFBB", hex(vehicle.lastReceived()));
        assertTrue(vehicle.light);
    }

    @Test
    public void joystickDrivesTheVehicleWithTheRollingCode() throws InterruptedException {
        MainActivity main = connectedMain();
        click(main, R.id.vehicle_remote);
        // The count is taken after the start request but before the screen is created, so it
        // leaves out the thread the screen starts.
        long pollers = pollers();
        ActivityController<RemoteActivity> screen = started(main, RemoteActivity.class).setup();
        RemoteActivity remote = screen.get();
        View pad = remote.findViewById(R.id.color_picker_view);

        // A push straight right at full pad width gives steering 90 and rate 20.
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth(), 0);
        assertEquals("FE8809005A140624EF", hex(vehicle.lastReceived()));
        assertEquals(90, vehicle.steering);
        assertEquals(20, vehicle.rate);

        // Lifting the finger sends rate 0.
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth(), 0);
        assertEquals("FE88090000000729EF", hex(vehicle.lastReceived()));
        assertEquals(0, vehicle.rate);

        SeekBar speed = (SeekBar) remote.findViewById(R.id.seekBar_max);
        // Stopping the seek bar at 10 applies the new maximum. The push to the left then gives
        // steering -90 and rate 60.
        speed.setProgress(10);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        touch(pad, MotionEvent.ACTION_DOWN, -pad.getWidth(), 0);
        assertEquals("FE88095A003C0823EF", hex(vehicle.lastReceived()));
        assertEquals(-90, vehicle.steering);
        assertEquals(60, vehicle.rate);

        // A point 3 across and 4 down lies atan(4/3) ≈ 53.13 degrees below the horizontal, which
        // matches the expected 90 + 53.
        touch(pad, MotionEvent.ACTION_DOWN, 3 * pad.getWidth(), 4 * pad.getWidth());
        assertEquals(90 + 53, vehicle.steering);

        screen.pause().stop().destroy();
        // Destroying the screen must end its polling thread. The test waits until the count is
        // back to its earlier value, then asserts it.
        await(() -> pollers() == pollers, 2000);
        assertEquals(pollers, pollers());
    }

    /** Threads running RemoteActivity's polling loop. */
    private static long pollers() {
        // Takes a snapshot of all live threads and counts those with any frame in a nested or
        // anonymous class of RemoteActivity.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(RemoteActivity.class.getName() + "$"))).count();
    }

    /** A finger at dx (and dy, downwards) from the pad's centre; the frame goes out 100 ms later. */
    private static void touch(View pad, int action, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the pad's own frame: its centre plus the offsets. So dx equal to the
        // width lands a full width right of centre, outside the pad.
        MotionEvent event = MotionEvent.obtain(now, now, action, pad.getWidth() / 2f + dx, pad.getHeight() / 2f + dy, 0);
        pad.dispatchTouchEvent(event);
        // Advances the looper clock by 100 ms, so the frame scheduled for that time is sent before
        // the caller checks it.
        idleFor(100);
    }
}
