/*
 * Writes a location log to a local SQLite table and reads it back one day at a time. The
 * constructor passes the table's create statement to DatabaseService and opens the connection at
 * once. After that, insertLocation and queryLocationHistoryForDate can use the inherited database
 * field directly. Each insert stamps its row with the current time as a long-format date string.
 * The date query selects rows by parsing that same column with SQLite's datetime().
 */
package com.velrezo.hrcht5125.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.velrezo.hrcht5125.utility.DateUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends DatabaseService {

    private static final String LOCATION_TABLE_NAME = "LocationHistory";
    public static final String DB_NAME="HRCHT 5125.db";

    private static final String CreateLocationTableStatement = "create table if not exists "
            + LOCATION_TABLE_NAME
            + "  (itemId INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL,longitude REALT, creationTime DATETIME);";

    /**
     * The name argument is not used: the file is always DB_NAME at schema version 1, and open()
     * runs here so callers never get an unopened database.
     */
    public DatabaseHelper(Context context, String name) {
        super(context, DB_NAME, 1,
        Arrays.asList(CreateLocationTableStatement));
        open();
    }

    public void insertLocation(LocationItem entity) {
        ContentValues values = new ContentValues();

        // creationTime is stored as the long date string that the query later parses with
        // datetime(), so both sides depend on DateUtility producing a format SQLite understands.
        values.put("creationTime",
                DateUtility.dateToLongString(new Date()));
        values.put("latitude", entity.getLatitude());
        values.put("longitude", entity.getLongitude());

        database.insert(LOCATION_TABLE_NAME, null, values);
    }

    public List<LocationItem> queryLocationHistoryForDate(Date date) {

        List<LocationItem> result = new ArrayList<LocationItem>();

        Cursor c = null;
        try {

            String beginTimeString = DateUtility.dateToShortString(date);

            // Builds an inclusive window from 00:00:00 to 23:59:59 by appending times to the short
            // date string, so every row stamped on that calendar day matches.
            String whereStatement = String
                    .format("datetime(creationTime)>=datetime('%s') and datetime(creationTime)<=datetime('%s') ",
                            beginTimeString + " 00:00:00", beginTimeString
                                    + " 23:59:59");

            c = database.query(LOCATION_TABLE_NAME, new String[] { "itemId",
                            "latitude", "longitude", "creationTime" },
                    whereStatement, null, null, null, null, null);

            int numRows = c.getCount();
            // On an empty result moveToFirst fails, but numRows is 0, so the loop reads nothing
            // and an empty list is returned.
            c.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                LocationItem entity = new LocationItem();
                entity.setItemId(c.getInt(0));
                entity.setLatitude(c.getDouble(1));
                entity.setLongitude(c.getDouble(2));
                entity.setCreationTime(DateUtility.stringToLongDate(c
                        .getString(3)));

                result.add(entity);
                c.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Runs whether the loop finished or threw; only SQLException is caught, and it is only
            // logged, so a failed query returns whatever was collected so far.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }
}
