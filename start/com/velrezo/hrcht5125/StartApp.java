/*
 * Runs the app under Robolectric through a first install, login, vehicle pairing and three
 * dashboard reports, then starts it a second time. Phone.start, the account server and a Vehicle
 * in range are all set up before any activity is built. show returns the activity it prints, so
 * each step's result can go straight into the next call. The finally block stops the server even
 * if a step throws.
 */
package com.velrezo.hrcht5125;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.velrezo.hrcht5125.activity.LauncherActivity;
import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.activity.SelectCarActivity;
import com.velrezo.hrcht5125.activity.WelcomeIntroductionActivity;
import com.velrezo.hrcht5125.stubs.AccountServer;
import com.velrezo.hrcht5125.stubs.Phone;
import com.velrezo.hrcht5125.stubs.Vehicle;
import com.velrezo.hrcht5125.user.FaceBookStartActivity;
import com.velrezo.hrcht5125.user.LoginActivity;
import com.velrezo.hrcht5125.utility.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app under Robolectric from LauncherActivity, as a user would go through it, with the
 * vehicle stand-in in range and the account server stand-in running, and prints each screen.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        File data = new File("target/start-accounts.properties");
        // The server reads this copy and rewrites it on a password reset. Copying with
        // REPLACE_EXISTING on every run starts each run from the seed accounts, so one run's
        // changes never reach the next.
        Files.copy(new File("stubs/server/accounts.properties").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AccountServer server = AccountServer.start(18125, data, new File("target/uploads"));
        Phone.start();
        // comeInRange also adds the scan result to Robolectric's scanner, so a scan the app starts
        // later still finds this address and name.
        vehicle = new Vehicle("00:11:22:33:44:55", "imoogoo-krf01").comeInRange();
        try {
            System.out.println("== fresh install");
            LauncherActivity launcher = show(Robolectric.buildActivity(LauncherActivity.class).setup().get());
            idleFor(3500);
            WelcomeIntroductionActivity welcome = show(next(launcher, WelcomeIntroductionActivity.class));
            click(welcome, R.id.welcome_next);
            SelectCarActivity select = show(next(welcome, SelectCarActivity.class));
            click(select, R.id.select_car_01);
            click(select, R.id.select_car01_next);
            FaceBookStartActivity start = show(next(select, FaceBookStartActivity.class));
            click(start, R.id.start_login);
            LoginActivity login = show(next(start, LoginActivity.class));
            ((EditText) login.findViewById(R.id.login_account)).setText("rider@example.com");
            ((EditText) login.findViewById(R.id.login_password)).setText("ride1234");
            click(login, R.id.login_submit);
            await(login::isFinishing, 5000);
            MainActivity main = show(next(login, MainActivity.class));
            System.out.println("   logged in as " + MyApplication.preferences.getString("name", ""));
            show(pickVehicle(main));
            // The vehicle accepts a CODE= write only when it equals vehicle.code, "000000" here.
            // Only then does it start the status reports that the loop below reads.
            answerCode(vehicle.code, AlertDialog.BUTTON_POSITIVE);
            for (int second = 1; second <= 3; second++) {
                // Pass 1 sets speed 50 tenths and battery 79, and pass 3 sets 150 and 77. Idling
                // one report interval lets the vehicle send a status frame with these values
                // before the views are read.
                vehicle.speedTenths = 50 * second;
                vehicle.battery = 80 - second;
                idleFor(Vehicle.REPORT_INTERVAL_MS);
                System.out.println("   dashboard: battery " + text(main, R.id.home_baterry) + ", speed "
                        + text(main, R.id.status_speed) + " " + text(main, R.id.spee_atatus) + ", range "
                        + text(main, R.id.main_remain) + ", trip " + text(main, R.id.main_trip) + ", odometer "
                        + text(main, R.id.main_odo));
            }
            System.out.println("== later launch");
            launcher = show(Robolectric.buildActivity(LauncherActivity.class).setup().get());
            idleFor(3500);
            // The login state from the first part is kept, so this launch is expected to skip the
            // welcome and login screens and reach MainActivity.
            show(next(launcher, MainActivity.class));
        } finally {
            server.stop();
        }
    }

    /** Prints the screen that a step reached. */
    private static <T extends Activity> T show(T screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        return screen;
    }
}
