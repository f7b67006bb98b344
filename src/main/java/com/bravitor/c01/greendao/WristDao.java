/*
 * Maps Wrist objects to the WRIST table through greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, bindValues writes an entity's fields into a statement, readEntity reads them
 * back from a cursor, and updateKeyAfterInsert copies the generated row id into the entity. All of
 * these follow the column order of Properties, so adding or moving a column means changing each
 * one together.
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
 * Maps Wrist to the WRIST table, keyed by the Long in primary_key.
 */
public class WristDao extends AbstractDao<Wrist, Long> {
    /**
     * The createTable and dropTable SQL repeat this name as a literal instead of using it, so a
     * rename has to be made in all three places.
     */
    public static final String TABLENAME = "WRIST";

    /**
     * Each Property ordinal is a column position, as in createTable, bindValues and readEntity.
     */
    public static class Properties {
        /**
         * The final argument names the column; the key uses "_id", which Android cursor adapters
         * expect, and true marks this property as the primary key.
         */
        public final static Property Primary_key = new Property(0, Long.class, "primary_key", true, "_id");
        public final static Property Wrist_id = new Property(1, int.class, "wrist_id", false, "WRIST_ID");
        public final static Property Sn = new Property(2, String.class, "sn", false, "SN");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Device_id = new Property(4, String.class, "device_id", false, "DEVICE_ID");
        public final static Property Code = new Property(5, String.class, "code", false, "CODE");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property Signal = new Property(7, String.class, "signal", false, "SIGNAL");
    }

    public WristDao(DaoConfig config) {
        super(config);
    }

    public WristDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table; with false,
        // SQLite raises an error if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so a new band never
        // takes an old key.
        db.execSQL("CREATE TABLE " + constraint + "\"WRIST\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primary_key
                "\"WRIST_ID\" INTEGER NOT NULL ," + // 1: wrist_id
                "\"SN\" TEXT ," + // 2: sn
                "\"UID\" TEXT ," + // 3: uid
                "\"DEVICE_ID\" TEXT ," + // 4: device_id
                "\"CODE\" TEXT ," + // 5: code
                "\"REMARK\" TEXT ," + // 6: remark
                "\"SIGNAL\" TEXT);"); // 7: signal
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WRIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Wrist entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound, so without clearing, a previous entity's value would stay in that slot; cleared
        // slots are written as NULL.
        stmt.clearBindings();

        Long primary_key = entity.getPrimary_key();
        if (primary_key != null) {
            // A null key leaves position 1 as NULL, so SQLite assigns the next id on insert.
            stmt.bindLong(1, primary_key);
        }
        // Bind positions are 1-based, one more than the Property ordinal; for example, wrist_id
        // has ordinal 1 and binds at position 2.
        stmt.bindLong(2, entity.getWrist_id());

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }

        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(5, device_id);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(6, code);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String signal = entity.getSignal();
        if (signal != null) {
            stmt.bindString(8, signal);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Wrist entity) {
        // Wrapping the raw Android statement sends both overloads through one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, which is nonzero when
        // a query places other columns first; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Wrist readEntity(Cursor cursor, int offset) {
        // Only wrist_id is read without an isNull check, because its column is NOT NULL; the other
        // columns turn SQL NULL into a Java null.
        Wrist entity = new Wrist( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primary_key
                cursor.getInt(offset + 1), // wrist_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sn
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // device_id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // code
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remark
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // signal
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Wrist entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor call
        // above.
        entity.setPrimary_key(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWrist_id(cursor.getInt(offset + 1));
        entity.setSn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevice_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSignal(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Wrist entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's rowid is the _id value, so the entity's key
        // now matches the stored row.
        entity.setPrimary_key(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Wrist entity) {
        // A null entity gives a null key instead of an exception, unlike hasKey, which
        // dereferences the entity directly.
        if (entity != null) {
            return entity.getPrimary_key();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Wrist entity) {
        return entity.getPrimary_key() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update calls rewrite existing WRIST rows.
        return true;
    }

}
