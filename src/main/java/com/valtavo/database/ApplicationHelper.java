/*
 * Static data-access layer for the per-app country table. It builds the CREATE TABLE statement
 * used by ApplicationDatabase and runs reads, inserts, updates and deletes against that table.
 * Every method gets its database from the helper held by VPNApplication's instance, and the
 * Context parameters play no part in that. Reads turn each cursor row into an ApplicationObject
 * through ApplicationObject.fromCursor and close the cursor in a finally block. Writes build their
 * column values with ApplicationObject.toValues.
 */
package com.valtavo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.blinkt.openvpn.core.VPNApplication;

import java.util.ArrayList;

public class ApplicationHelper {

    /**
     * The id column is INTEGER PRIMARY KEY, so SQLite aliases it to the rowid and fills it in when
     * an insert leaves it out, as addApp does. Column names come from ApplicationObject.KEY, so
     * reads and writes match this schema.
     */
    public static String createTable() {
        return " CREATE TABLE " + ApplicationObject.TABLE + " ("
                + ApplicationObject.KEY.ID + " INTEGER PRIMARY KEY ,"
                + ApplicationObject.KEY.PACKAGE_NAME + " TEXT ,"
                + ApplicationObject.KEY.COUNTRY_SHORT_NAME + " TEXT ,"
                + ApplicationObject.KEY.COUNTRY_FULL_NAME + " TEXT )";
    }

    public static SQLiteDatabase getSqliteReadable(Context context) {
        return VPNApplication.getInstance().getDatabase().getReadableDatabase();
    }

    public static SQLiteDatabase getSqliteWriteable(Context context) {
        return VPNApplication.getInstance().getDatabase().getWritableDatabase();
    }

    /**
     * Returns null when no row has this id; otherwise it maps the first matching row. The finally
     * block closes the cursor on the early null return and on a thrown exception alike.
     */
    public static ApplicationObject getApp(Context context, long appId) {
        SQLiteDatabase db = getSqliteReadable(context);
        Cursor cursor = null;
        ApplicationObject app;
        try {
            cursor = db.query(ApplicationObject.TABLE, null,
                    ApplicationObject.KEY.ID + "=?", new String[] {String.valueOf(appId)}, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            } else {
                app = ApplicationObject.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return app;
    }

    /**
     * Returns every row in the order the query yields them, since no ORDER BY is passed. An empty
     * table gives an empty list rather than null.
     */
    public static ArrayList<ApplicationObject> getListApp(Context context) {
        SQLiteDatabase db = getSqliteReadable(context);
        Cursor cursor = null;
        ArrayList<ApplicationObject> appList = new ArrayList<>();
        try {
            cursor = db.query(ApplicationObject.TABLE, null, null, null, null, null, null);
            // moveToFirst is false on an empty result, which skips the do-while that would
            // otherwise map a row the cursor is not on.
            if (cursor.moveToFirst()) {
                do {
                    ApplicationObject app = ApplicationObject.fromCursor(cursor);
                    appList.add(app);

                } while(cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appList;
    }

    /**
     * Works like the unfiltered list but keeps only rows whose country short name equals the
     * argument. String.valueOf turns a null argument into the text "null", so a null argument
     * matches only rows storing that literal text.
     */
    public static ArrayList<ApplicationObject> getListApp(Context context, String countryShortName) {
        SQLiteDatabase db = getSqliteReadable(context);
        Cursor cursor = null;
        ArrayList<ApplicationObject> appList = new ArrayList<ApplicationObject>();
        try {
            cursor = db.query(ApplicationObject.TABLE, null,
                    ApplicationObject.KEY.COUNTRY_SHORT_NAME + "=?", new String[] {String.valueOf(countryShortName)}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    ApplicationObject app = ApplicationObject.fromCursor(cursor);
                    appList.add(app);
                } while(cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appList;
    }

    /**
     * The values carry no id, so SQLite assigns one. The return is that new row id, or -1 when
     * SQLiteDatabase.insert fails. detail must be non-null because toValues reads its country
     * getters.
     */
    public static long addApp(Context context, String packageName, LocationDetail detail) {
        return  getSqliteWriteable(context).insert(ApplicationObject.TABLE, null, ApplicationObject.toValues(packageName, detail));
    }

    /**
     * Matches on app.getId() and rewrites all four columns, including the id with its same value.
     * Returns how many rows changed, which is 0 when no row has that id.
     */
    public static int updateApp(Context context, ApplicationObject app) {
        SQLiteDatabase db = getSqliteWriteable(context);
        return db.update(ApplicationObject.TABLE, app.toValues(),
                ApplicationObject.KEY.ID + "=?", new String[] {String.valueOf(app.getId())});
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has appId.
     */
    public static int removeApp(Context context, int appId) {
        return getSqliteWriteable(context).delete(ApplicationObject.TABLE,
                ApplicationObject.KEY.ID + "=?", new String[] {String.valueOf(appId)});
    }
}
