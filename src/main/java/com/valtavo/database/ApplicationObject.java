/*
 * Row model for the application table, holding an id, a package name and a country's short and
 * long names. fromCursor reads one row by column name into a new instance. The two toValues
 * methods turn data back into ContentValues for insert and for update. KEY holds the column names
 * that ApplicationHelper's schema, queries and values all share, and TABLE names the table itself.
 */
package com.valtavo.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class ApplicationObject implements Serializable {
    private int id;
    private String packageName;
    private String countryShort;
    private String countryLong;
    public static final String TABLE = "application_manager";

    /**
     * Reads the row the cursor currently points at, so callers must move the cursor first; a null
     * cursor gives null. Columns are looked up by name, so their order in the query does not
     * matter.
     */
    public static ApplicationObject fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ApplicationObject app = new ApplicationObject();
        app.setId(cursor.getInt(cursor.getColumnIndex(KEY.ID)));
        app.setPackageName(cursor.getString(cursor.getColumnIndex(KEY.PACKAGE_NAME)));
        app.setCountryShort(cursor.getString(cursor.getColumnIndex(KEY.COUNTRY_SHORT_NAME)));
        app.setCountryLong(cursor.getString(cursor.getColumnIndex(KEY.COUNTRY_FULL_NAME)));
        return app;
    }
    /**
     * Builds insert values from a package name and a LocationDetail. The id is left out so the
     * database assigns it.
     */
    public static ContentValues  toValues(String packageName, LocationDetail detail) {
        ContentValues values = new ContentValues();
        values.put(KEY.PACKAGE_NAME, packageName);
        values.put(KEY.COUNTRY_SHORT_NAME, detail.getCountryShort());
        values.put(KEY.COUNTRY_FULL_NAME, detail.getCountryLong());
        return values;
    }
    /**
     * Includes the id, so an update keyed on that same id leaves it unchanged.
     */
    public ContentValues  toValues() {
        ContentValues values = new ContentValues();
        values.put(KEY.ID, id);
        values.put(KEY.PACKAGE_NAME, packageName);
        values.put(KEY.COUNTRY_SHORT_NAME, countryShort);
        values.put(KEY.COUNTRY_FULL_NAME, countryLong);
        return values;
    }
    public static class KEY {
        public static String ID = "id";
        public static String PACKAGE_NAME = "package_name";
        public static String COUNTRY_SHORT_NAME = "country_short_name";
        public static String COUNTRY_FULL_NAME = "country_full_name";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public void setCountryLong(String countryLong) {
        this.countryLong = countryLong;
    }
}
