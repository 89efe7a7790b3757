/*
 * Checks the network and GPS helpers against Robolectric's shadowed system services, and that the
 * preferences helper and MyApplication.preferences read and write the file named by
 * Constants.PREFERENCES_PREFENCE_NAME. Only a connected active network counts as enabled; a
 * network still connecting, or none at all, gives false. The GPS helper follows the enabled flag
 * of the GPS provider alone, checked both ways.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrezo.hrcht5125.utility.AndroidNetworkUtility;
import com.velrezo.hrcht5125.utility.Constants;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.velrezo.hrcht5125.utility.MyPrefence;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkTest extends AppTest {

    @Test
    public void helpersFollowTheSystemStateAndTheAppsPreferencesFile() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AndroidNetworkUtility.isNetworkEnabled(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(AndroidNetworkUtility.isNetworkEnabled(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AndroidNetworkUtility.isNetworkEnabled(app));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(AndroidNetworkUtility.isGPSEnabled(app));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(AndroidNetworkUtility.isGPSEnabled(app));

        // commit writes synchronously, so the value can be read at once; finding it both in the
        // named file and through MyApplication.preferences shows all three point at one store.
        MyPrefence.getMyPref(app).edit().putString("k", "v").commit();
        assertEquals("v", app.getSharedPreferences(Constants.PREFERENCES_PREFENCE_NAME, Context.MODE_PRIVATE).getString("k", ""));
        assertEquals("v", MyApplication.preferences.getString("k", ""));
    }
}
