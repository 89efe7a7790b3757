/*
 * Checks that locations inserted through DatabaseHelper come back from a date query for the day
 * they were stored, in insertion order, with their coordinates and creation day, and that the days
 * before and after return nothing.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrezo.hrcht5125.service.DatabaseHelper;
import com.velrezo.hrcht5125.service.LocationItem;
import com.velrezo.hrcht5125.utility.DateUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class LocationHistoryTest extends AppTest {

    @Test
    public void aDaysLocationsAreStoredAndListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app, DatabaseHelper.DB_NAME);
        double[][] points = {{40.41, -3.70}, {40.42, -3.71}, {40.43, -3.72}};
        for (double[] p : points) {
            LocationItem item = new LocationItem();
            item.setLatitude(p[0]);
            item.setLongitude(p[1]);
            db.insertLocation(item);
        }

        Date now = new Date();
        // A second helper opened on the same database name reads what the first wrote, so the rows
        // are kept in the database, not in the helper object.
        List<LocationItem> today = new DatabaseHelper(app, DatabaseHelper.DB_NAME).queryLocationHistoryForDate(now);
        assertEquals(3, today.size());
        // LocationItem keeps its creation time without a getter
        Field created = LocationItem.class.getDeclaredField("creationTime");
        created.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            assertEquals(points[i][0], today.get(i).getLatitude(), 1e-9);
            assertEquals(points[i][1], today.get(i).getLongitude(), 1e-9);
            assertEquals(DateUtility.dateToShortString(now),
                    DateUtility.dateToShortString((Date) created.get(today.get(i))));
        }
        // 86400000 ms is one day, so these two queries ask for the previous and the next calendar
        // day.
        assertTrue(db.queryLocationHistoryForDate(new Date(now.getTime() - 86400000L)).isEmpty());
        assertTrue(db.queryLocationHistoryForDate(new Date(now.getTime() + 86400000L)).isEmpty());
    }
}
