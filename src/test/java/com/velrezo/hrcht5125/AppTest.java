package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.bluetoothcore.BytesUtils;
import com.velrezo.hrcht5125.bluetoothcore.DiscoverActivity;
import com.velrezo.hrcht5125.stubs.Phone;
import com.velrezo.hrcht5125.stubs.Vehicle;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps: the phone, the vehicle in range, and the screens as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Vehicle vehicle;

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The activity that {@code from} started last, not yet created. */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent);
    }

    /** The activity that {@code from} started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected MainActivity main() {
        Phone.start();
        if (vehicle == null) {
            vehicle = new Vehicle("00:11:22:33:44:55", "imoogoo-krf01");
        }
        vehicle.comeInRange();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Opens the scan list from the dashboard and picks the first device. */
    protected DiscoverActivity pickVehicle(MainActivity main) {
        click(main, R.id.top_bar_connet);
        DiscoverActivity discover = next(main, DiscoverActivity.class);
        ListView list = (ListView) discover.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        idle();
        return discover;
    }

    /** Types a code in the connection-code dialog and presses a button. */
    protected static void answerCode(String code, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(button).performClick();
        idle();
    }

    /** The dashboard connected to the vehicle with the right code, its first reports shown. */
    protected MainActivity connectedMain() {
        return connect(main());
    }

    protected MainActivity connect(MainActivity main) {
        pickVehicle(main);
        answerCode(vehicle.code, AlertDialog.BUTTON_POSITIVE);
        idleFor(Vehicle.REPORT_INTERVAL_MS);
        return main;
    }

    /** The resource an ImageView shows. */
    protected static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static String hex(byte[] data) {
        return BytesUtils.BytesToString(data).replace(" ", "");
    }

    /** Lets background work (network, timers) post to the main thread until done, for up to timeoutMs. */
    protected static void await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        for (long waited = 0; waited < timeoutMs && !done.getAsBoolean(); waited += 30) {
            Thread.sleep(30);
            idle();
        }
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
