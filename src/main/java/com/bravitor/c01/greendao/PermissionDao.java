/*
 * Persists Permission objects in the PERMISSION table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into an insert or update statement,
 * and the readKey and readEntity methods rebuild entities from a query cursor. Every column is
 * found by position, so the Properties ordinals, the CREATE TABLE column order, the 1-based bind
 * indexes (ordinal + 1) and the cursor positions (offset + ordinal) must stay in the same order.
 * After an insert, the id that SQLite generated is written back into primary_key, and getKey and
 * hasKey use it to tell stored entities from new ones.
 */
package com.bravitor.c01.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Permission to the PERMISSION table, keyed by the Long in primary_key.
 */
public class PermissionDao extends AbstractDao<Permission, Long> {
    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PERMISSION";

    /**
     * Each Property ordinal is a column position, as in createTable, bindValues and readEntity.
     */
    public static class Properties {
        /**
         * isPk is true for the _id column; a null value lets SQLite choose the id on insert.
         */
        public final static Property Primary_key = new Property(0, Long.class, "primary_key", true, "_id");
        public final static Property Sn = new Property(1, String.class, "sn", false, "SN");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Cellphone = new Property(3, String.class, "cellphone", false, "CELLPHONE");
        /**
         * Level, Status and First are primitives, so their columns are NOT NULL and bindValues
         * binds them on every write.
         */
        public final static Property Level = new Property(4, int.class, "level", false, "LEVEL");
        public final static Property Mac = new Property(5, String.class, "mac", false, "MAC");
        public final static Property User_name = new Property(6, String.class, "user_name", false, "USER_NAME");
        public final static Property Start_time = new Property(7, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(8, String.class, "end_time", false, "END_TIME");
        public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
        /**
         * Stored as INTEGER 0 or 1, because SQLite has no boolean column type.
         */
        public final static Property First = new Property(10, boolean.class, "first", false, "FIRST");
    }

    public PermissionDao(DaoConfig config) {
        super(config);
    }

    public PermissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the SQL becomes CREATE TABLE IF NOT EXISTS "PERMISSION" (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERMISSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primary_key
                "\"SN\" TEXT ," + // 1: sn
                "\"UID\" TEXT ," + // 2: uid
                "\"CELLPHONE\" TEXT ," + // 3: cellphone
                "\"LEVEL\" INTEGER NOT NULL ," + // 4: level
                "\"MAC\" TEXT ," + // 5: mac
                "\"USER_NAME\" TEXT ," + // 6: user_name
                "\"START_TIME\" TEXT ," + // 7: start_time
                "\"END_TIME\" TEXT ," + // 8: end_time
                "\"STATUS\" INTEGER NOT NULL ," + // 9: status
                "\"FIRST\" INTEGER NOT NULL);"); // 10: first
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false the SQL is plain DROP TABLE "PERMISSION", which fails if the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERMISSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Permission entity) {
        // Clears values left from a previous entity on a reused statement; any parameter skipped
        // below for a null field stays unbound and is written as SQL NULL.
        stmt.clearBindings();

        Long primary_key = entity.getPrimary_key();
        // A null key is left unbound, so on insert the AUTOINCREMENT column gets a new id, which
        // updateKeyAfterInsert then copies back.
        if (primary_key != null) {
            stmt.bindLong(1, primary_key);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(2, sn);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }

        String cellphone = entity.getCellphone();
        if (cellphone != null) {
            stmt.bindString(4, cellphone);
        }
        // Primitive fields are bound without a null check at ordinal + 1, so Level (ordinal 4)
        // goes to parameter 5.
        stmt.bindLong(5, entity.getLevel());

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(6, mac);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(7, user_name);
        }

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(8, start_time);
        }

        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(9, end_time);
        }
        stmt.bindLong(10, entity.getStatus());
        // true is stored as 1 and false as 0, which matches the != 0 test in readEntity.
        stmt.bindLong(11, entity.getFirst() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Permission entity) {
        // Wraps the Android statement so that both bind paths share one implementation.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column is NULL, and the long key otherwise.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Permission readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, so field n is read at offset +
        // n; with offset 0 the FIRST flag comes from column 10. Key and text columns turn SQL NULL
        // into null, while the NOT NULL integer columns are read directly.
        Permission entity = new Permission( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primary_key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sn
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cellphone
                cursor.getInt(offset + 4), // level
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mac
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user_name
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // start_time
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // end_time
                cursor.getInt(offset + 9), // status
                cursor.getShort(offset + 10) != 0 // first
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Permission entity, int offset) {
        // Refills an existing entity in place from the same positions as the constructor path
        // above, so both readEntity methods must change together.
        entity.setPrimary_key(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCellphone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.getInt(offset + 4));
        entity.setMac(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUser_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStart_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEnd_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        // Any nonzero stored value reads back as true.
        entity.setFirst(cursor.getShort(offset + 10) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Permission entity, long rowId) {
        // rowId is the id that SQLite assigned; storing it makes hasKey true, so later updates and
        // deletes can find this row.
        entity.setPrimary_key(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Permission entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getPrimary_key();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Permission entity) {
        // A null primary_key marks an entity that has not been inserted yet.
        return entity.getPrimary_key() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
