/*
 * Owns the schema for nine entity tables at version 41. Its static helpers create or drop every
 * table. The open-helper classes call those helpers when the database file is new or when its
 * stored version differs. A DaoMaster instance registers each DAO class so its sessions can be
 * built from the shared config map. The call order is: open a helper, build DaoMaster on its
 * database, then call newSession.
 */
package com.bravitor.c01.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 41): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to every open helper. Raising it makes an existing database with a lower stored
     * version go through onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 41;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // When ifNotExists is true, IF NOT EXISTS is added and existing tables are kept. When it
        // is false, as in onCreate, an existing table makes creation fail.
        CardDao.createTable(db, ifNotExists);
        FingerprintDao.createTable(db, ifNotExists);
        LockDao.createTable(db, ifNotExists);
        PasswordDao.createTable(db, ifNotExists);
        PermissionDao.createTable(db, ifNotExists);
        TokenDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        VoiceInfoDao.createTable(db, ifNotExists);
        WristDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CardDao.dropTable(db, ifExists);
        FingerprintDao.dropTable(db, ifExists);
        LockDao.dropTable(db, ifExists);
        PasswordDao.dropTable(db, ifExists);
        PermissionDao.dropTable(db, ifExists);
        TokenDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        VoiceInfoDao.dropTable(db, ifExists);
        WristDao.dropTable(db, ifExists);
    }

    /**
     * Opens the database through DevOpenHelper, so any version change wipes the stored data. The
     * session uses the default Session identity scope.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops every table and then rebuilds empty ones through onCreate. All stored rows are
            // lost on any version change, for example from 40 to 41 or from 1 to 41.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registered class gets a DaoConfig in daoConfigMap. DaoSession looks up every one of
     * them, so a class left out here would make session construction fail.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CardDao.class);
        registerDaoClass(FingerprintDao.class);
        registerDaoClass(LockDao.class);
        registerDaoClass(PasswordDao.class);
        registerDaoClass(PermissionDao.class);
        registerDaoClass(TokenDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(VoiceInfoDao.class);
        registerDaoClass(WristDao.class);
    }

    /**
     * Session scope caches entities by key, so loading the same key twice through one session
     * yields the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
