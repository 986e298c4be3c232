/*
 * Opens the app's SQLite database at schema version 1 and, on first creation only, builds the
 * single application table from ApplicationHelper's DDL. onUpgrade does nothing, so raising
 * DATABASE_VERSION alters no existing table.
 */
package com.valtavo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApplicationDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "southvpn";
    private static final int DATABASE_VERSION = 1;

    public ApplicationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ApplicationHelper.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
