/*
 * Tests of the main screen's right-hand drawer menu and of leaving the app with Back. Drawer items
 * 0 to 3 each start one screen, in the order given in screens. Item 4 shares the app through a
 * chooser, but only while a network is active. Back must be pressed twice: the first press only
 * shows a toast and keeps the screen open.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.velrezo.hrcht5125.activity.FeedBackActivity;
import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.activity.ProfileActivity;
import com.velrezo.hrcht5125.activity.SettingActivity;
import com.velrezo.hrcht5125.activity.VersionActivity;

import org.junit.Test;

/** Job 14: the drawer menu, share, and Back twice to leave. */
public class DrawerTest extends AppTest {

    @Test
    public void drawerOpensEachScreenAndSharesTheApp() {
        MainActivity main = main();
        click(main, R.id.sliding_btn); // throws where the layout has no drawer at the right

        ListView menu = (ListView) main.findViewById(R.id.right_listview);
        Class<?>[] screens = {SettingActivity.class, ProfileActivity.class, FeedBackActivity.class, VersionActivity.class};
        // Each click is followed by exactly one getNextStartedActivity, which takes that start off
        // the queue, so index i stays paired with screens[i].
        for (int i = 0; i < screens.length; i++) {
            shadowOf(menu).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(menu).performItemClick(4);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT, and its text must end with the
        // app's store details id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.velrezo.hrcht5125"));

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same item shows the check-network toast instead of sharing.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(menu).performItemClick(4);
        assertEquals(main.getString(R.string.homefragment_check_network), toast());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = main();
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit), toast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
