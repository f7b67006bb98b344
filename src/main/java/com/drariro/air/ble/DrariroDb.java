/*
 * SQLite helper for the event table. It builds the schema from the table and column names defined
 * on DrariroEventProvider, so the provider's queries match it.
 */
package com.drariro.air.ble;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The band library's event log database ("drariro_event.db"): one row per parser event, with its
 * time, operation and data.
 */
public class DrariroDb extends SQLiteOpenHelper {

    public DrariroDb(Context context) {
        super(context, "drariro_event.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id gives every inserted row a new id, which the provider appends to
        // its returned URI.
        db.execSQL("CREATE TABLE " + DrariroEventProvider.TABLE_NAME + "(_id integer primary key autoincrement, "
                + DrariroEventProvider.DB_COLUMN_TIME + " integer, "
                + DrariroEventProvider.DB_COLUMN_OPERATE + " text, "
                + DrariroEventProvider.DB_COLUMN_DATA + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored event and recreates an empty table; no rows are
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + DrariroEventProvider.TABLE_NAME);
        onCreate(db);
    }
}
