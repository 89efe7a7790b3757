package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.bluetoothcore.DiscoverActivity;
import com.velrezo.hrcht5125.utility.MyApplication;

import org.junit.Test;

public class DiscoverTest extends AppTest {

    @Test
    public void pickingTheVehicleAsksForTheCodeUntilItIsRight() {
        MainActivity main = main();
        DiscoverActivity discover = pickVehicle(main);
        assertTrue(vehicle.isConnected());
        int writes = vehicle.received.size();

        answerCode("", AlertDialog.BUTTON_POSITIVE);
        assertEquals(writes, vehicle.received.size());

        answerCode("111111", AlertDialog.BUTTON_POSITIVE);
        assertEquals("CODE=111111", new String(vehicle.lastReceived()));
        assertFalse(discover.isFinishing());

        answerCode("000000", AlertDialog.BUTTON_POSITIVE);
        assertTrue(discover.isFinishing());
        assertEquals("000000", MyApplication.preferences.getString("bluetooth_password", ""));
    }
}
