/*
 * Content provider over DrariroDb's single table. onCreate builds the helper. Query, insert,
 * delete and update each open the database and act on that table with the caller's selection,
 * ignoring the URI argument, so every URI reaches the same rows.
 */
package com.drariro.air.ble;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Shares the band library's event log (DrariroDb) with other processes: all events at
 * QUERY_ALL_URI.
 */
public class DrariroEventProvider extends ContentProvider {

    public static final String TABLE_NAME = "drariro_event";
    public static final String DB_COLUMN_TIME = "time";
    public static final String DB_COLUMN_OPERATE = "operate";
    public static final String DB_COLUMN_DATA = "data";
    /**
     * The authority com.drariro.air.ble.event must match the provider's declared authority for
     * this URI to resolve.
     */
    public static final Uri QUERY_ALL_URI = Uri.parse("content://com.drariro.air.ble.event/" + TABLE_NAME);

    private DrariroDb mDb;

    @Override
    public boolean onCreate() {
        mDb = new DrariroDb(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No group-by or having clause is applied; a null projection returns all columns.
        return mDb.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.drariro.event";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.getWritableDatabase().insert(TABLE_NAME, null, values);
        return ContentUris.withAppendedId(QUERY_ALL_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the number of rows deleted is returned.
        return mDb.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.getWritableDatabase().update(TABLE_NAME, values, selection, selectionArgs);
    }
}
