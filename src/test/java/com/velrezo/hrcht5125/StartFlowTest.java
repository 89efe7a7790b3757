/*
 * Tests of the launch path. On a fresh install the splash leads to the introduction, the car
 * choice and a start screen, then to the main screen. The version screen shows the version and
 * opens the terms. afterSplash builds the launcher, advances the clock past the splash, checks
 * that it finished and returns the screen it started. The fresh-install test depends on its order:
 * the state left by the first pass makes the second launch go straight to the main screen.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrezo.hrcht5125.activity.LauncherActivity;
import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.activity.SelectCarActivity;
import com.velrezo.hrcht5125.activity.TermsActivity;
import com.velrezo.hrcht5125.activity.VersionActivity;
import com.velrezo.hrcht5125.activity.WelcomeIntroductionActivity;
import com.velrezo.hrcht5125.stubs.Phone;
import com.velrezo.hrcht5125.user.FaceBookStartActivity;
import com.velrezo.hrcht5125.utility.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 19: first launch, later launches, version and terms. */
public class StartFlowTest extends AppTest {

    private static <T extends android.app.Activity> T afterSplash(Class<T> next) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // 3500 ms of clock time is enough for the splash delay to end and the launcher to finish.
        idleFor(3500);
        assertTrue(launcher.isFinishing());
        return next(launcher, next);
    }

    @Test
    public void freshInstallGoesThroughIntroductionCarChoiceAndStartScreen() {
        Phone.start();
        WelcomeIntroductionActivity welcome = afterSplash(WelcomeIntroductionActivity.class);
        click(welcome, R.id.welcome_next);
        SelectCarActivity select = next(welcome, SelectCarActivity.class);
        // Each car's next button appears only once that car is picked, and the pressed image moves
        // to the picked car.
        assertFalse(shown(select, R.id.select_car02_next));
        click(select, R.id.select_car_02);
        assertTrue(shown(select, R.id.select_car02_next));
        assertFalse(shown(select, R.id.select_car01_next));
        assertEquals(R.mipmap.select_car_press, image(select, R.id.select_car_02));
        assertEquals(R.mipmap.select_car_normal, image(select, R.id.select_car_01));
        click(select, R.id.select_car02_next);
        // Choosing the second car stores 02 under car_style, the value SettingsTest uses to hide
        // the speed row.
        assertEquals("02", MyApplication.preferences.getString("car_style", ""));

        FaceBookStartActivity start = next(select, FaceBookStartActivity.class);
        click(start, R.id.start_go);
        next(start, MainActivity.class);

        afterSplash(MainActivity.class);
    }

    @Test
    public void versionScreenShowsTheVersionAndOpensTheTerms() {
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // The installed version reads 1.0, the value the update tests compare the store's version
        // against.
        assertEquals("1.0", text(version, R.id.version_tv));
        click(version, R.id.more_term);
        TermsActivity terms = next(version, TermsActivity.class);
        click(terms, R.id.top_bar_return);
        assertTrue(terms.isFinishing());
    }
}
