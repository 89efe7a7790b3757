/*
 * Wraps an SQLiteOpenHelper for the given name and version; open() must run before the protected
 * database field is used, and it creates the file on first use.
 */
package com.velrezo.hrcht5125.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Opens the named SQLite database, creating its tables from the given statements.
 */
public class DatabaseService {
    protected SQLiteDatabase database;
    private final SQLiteOpenHelper helper;

    public DatabaseService(Context context, String name, int version, final List<String> createStatements) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is new, executing the statements in list order.
                for (String statement : createStatements) {
                    db.execSQL(statement);
                }
            }

            // Raising the version runs nothing, so existing tables keep their old schema.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        database = helper.getWritableDatabase();
    }
}
