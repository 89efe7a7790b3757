package com.velrezo.hrcht5125;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;

import com.velrezo.hrcht5125.activity.LauncherActivity;
import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.activity.SelectCarActivity;
import com.velrezo.hrcht5125.activity.WelcomeIntroductionActivity;
import com.velrezo.hrcht5125.stubs.AccountServer;
import com.velrezo.hrcht5125.stubs.Vehicle;
import com.velrezo.hrcht5125.user.FaceBookStartActivity;
import com.velrezo.hrcht5125.user.LoginActivity;
import com.velrezo.hrcht5125.utility.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        Files.copy(new File("stubs/server/accounts.properties").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AccountServer server = AccountServer.start(18125, data, new File("target/uploads"));
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Screens());
        try {
            System.out.println("== fresh install");
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            idleFor(3500);
            WelcomeIntroductionActivity welcome = next(launcher, WelcomeIntroductionActivity.class);
            click(welcome, R.id.welcome_next);
            SelectCarActivity select = next(welcome, SelectCarActivity.class);
            click(select, R.id.select_car_01);
            click(select, R.id.select_car01_next);
            FaceBookStartActivity start = next(select, FaceBookStartActivity.class);
            click(start, R.id.start_login);
            LoginActivity login = next(start, LoginActivity.class);
            ((EditText) login.findViewById(R.id.login_account)).setText("rider@example.com");
            ((EditText) login.findViewById(R.id.login_password)).setText("ride1234");
            click(login, R.id.login_submit);
            for (int i = 0; i < 100 && !login.isFinishing(); i++) {
                Thread.sleep(50);
                idle();
            }
            vehicle = new Vehicle("00:11:22:33:44:55", "imoogoo-krf01");
            MainActivity main = main();
            System.out.println("   logged in as " + MyApplication.preferences.getString("name", ""));
            pickVehicle(main);
            answerCode(vehicle.code, AlertDialog.BUTTON_POSITIVE);
            for (int second = 1; second <= 3; second++) {
                vehicle.speedTenths = 50 * second;
                vehicle.battery = 80 - second;
                idleFor(Vehicle.REPORT_INTERVAL_MS);
                System.out.println("   dashboard: battery " + text(main, R.id.home_baterry) + ", speed "
                        + text(main, R.id.status_speed) + " " + text(main, R.id.spee_atatus) + ", range "
                        + text(main, R.id.main_remain) + ", trip " + text(main, R.id.main_trip) + ", odometer "
                        + text(main, R.id.main_odo));
            }
            System.out.println("== later launch");
            launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            idleFor(3500);
            next(launcher, MainActivity.class);
        } finally {
            server.stop();
        }
    }

    private static class Screens implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
