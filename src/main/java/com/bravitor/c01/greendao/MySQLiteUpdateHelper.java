package com.bravitor.c01.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database. Unlike DaoMaster.DevOpenHelper it keeps the stored rows on a schema
 * upgrade: only the tables that do not exist yet are created.
 */
public class MySQLiteUpdateHelper extends DaoMaster.OpenHelper {

    public MySQLiteUpdateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
