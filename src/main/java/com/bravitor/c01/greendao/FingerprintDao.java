/*
 * Maps Fingerprint objects to and from the FINGERPRINT SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. Column positions are fixed by Properties, from _id at index
 * 0 to UPDATED_AT at index 10. createTable, both bindValues overloads and both readEntity methods
 * must keep that same order, with statement bind indexes one higher than cursor offsets. After an
 * insert binds the entity, updateKeyAfterInsert writes the generated row id back into it, so later
 * updates and deletes find it by key. createTable has to run before any read or write, and
 * dropTable removes the table along with all its rows.
 */
package com.bravitor.c01.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FingerprintDao extends AbstractDao<Fingerprint, Long> {
    public static final String TABLENAME = "FINGERPRINT";

    /**
     * Property metadata in column order. The first argument is the ordinal that equals the cursor
     * offset, the boolean marks the primary key, and the last is the SQL column name. For example,
     * Finger_id is ordinal 2 in column FINGER_ID.
     */
    public static class Properties {
        public final static Property Primary_key = new Property(0, Long.class, "primary_key", true, "_id");
        public final static Property Sn = new Property(1, String.class, "sn", false, "SN");
        public final static Property Finger_id = new Property(2, int.class, "finger_id", false, "FINGER_ID");
        public final static Property Mac = new Property(3, String.class, "mac", false, "MAC");
        public final static Property User_id = new Property(4, String.class, "user_id", false, "USER_ID");
        public final static Property Creator = new Property(5, String.class, "creator", false, "CREATOR");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property Start_time = new Property(7, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(8, String.class, "end_time", false, "END_TIME");
        public final static Property Push_type = new Property(9, int.class, "push_type", false, "PUSH_TYPE");
        public final static Property Updated_at = new Property(10, String.class, "updated_at", false, "UPDATED_AT");
    }

    public FingerprintDao(DaoConfig config) {
        super(config);
    }

    public FingerprintDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing. With false, a
        // second call fails with an SQL error because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is AUTOINCREMENT, so SQLite assigns a new increasing id whenever the key is left
        // unbound. The two int columns are NOT NULL because their Java fields are primitives,
        // while every TEXT column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FINGERPRINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primary_key
                "\"SN\" TEXT," + // 1: sn
                "\"FINGER_ID\" INTEGER NOT NULL ," + // 2: finger_id
                "\"MAC\" TEXT," + // 3: mac
                "\"USER_ID\" TEXT," + // 4: user_id
                "\"CREATOR\" TEXT," + // 5: creator
                "\"REMARK\" TEXT," + // 6: remark
                "\"START_TIME\" TEXT," + // 7: start_time
                "\"END_TIME\" TEXT," + // 8: end_time
                "\"PUSH_TYPE\" INTEGER NOT NULL ," + // 9: push_type
                "\"UPDATED_AT\" TEXT);"); // 10: updated_at
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FINGERPRINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Fingerprint entity) {
        // Clearing first matters because the statement is reused. Any column skipped below for a
        // null value would otherwise keep the previous entity's binding instead of becoming NULL.
        stmt.clearBindings();

        Long primary_key = entity.getPrimary_key();
        // A null key stays unbound, that is NULL, which lets the AUTOINCREMENT column pick a new
        // row id on insert.
        if (primary_key != null) {
            stmt.bindLong(1, primary_key);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(2, sn);
        }
        // finger_id and push_type are primitives, so they are always bound. A record whose
        // finger_id was never set is stored as 0, not NULL.
        stmt.bindLong(3, entity.getFinger_id());

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(4, mac);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(5, user_id);
        }

        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(6, creator);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(8, start_time);
        }

        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(9, end_time);
        }
        stmt.bindLong(10, entity.getPush_type());

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(11, updated_at);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Fingerprint entity) {
        stmt.clearBindings();

        Long primary_key = entity.getPrimary_key();
        if (primary_key != null) {
            stmt.bindLong(1, primary_key);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(2, sn);
        }
        stmt.bindLong(3, entity.getFinger_id());

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(4, mac);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(5, user_id);
        }

        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(6, creator);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(8, start_time);
        }

        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(9, end_time);
        }
        stmt.bindLong(10, entity.getPush_type());

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(11, updated_at);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which lets one row carry
        // several entities. Column 0 at that offset is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Fingerprint readEntity(Cursor cursor, int offset) {
        // Every nullable column is checked with isNull first, so a NULL in the database becomes
        // Java null rather than whatever getLong or getString return for NULL. The two int columns
        // are read directly because the schema declares them NOT NULL.
        Fingerprint entity = new Fingerprint( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primary_key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sn
                cursor.getInt(offset + 2), // finger_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mac
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // creator
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remark
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // start_time
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // end_time
                cursor.getInt(offset + 9), // push_type
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // updated_at
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Fingerprint entity, int offset) {
        // Overwrites every field of an existing object in place, using the same offsets as the
        // constructor form, so no stale value survives a refresh.
        entity.setPrimary_key(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFinger_id(cursor.getInt(offset + 2));
        entity.setMac(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreator(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStart_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEnd_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPush_type(cursor.getInt(offset + 9));
        entity.setUpdated_at(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(Fingerprint entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so hasKey becomes true and later
        // updates target this row.
        entity.setPrimary_key(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Fingerprint entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if (entity != null) {
            return entity.getPrimary_key();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Fingerprint entity) {
        // Becomes true once primary_key is set, whether by an insert, by reading a row or by
        // calling setPrimary_key directly.
        return entity.getPrimary_key() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on this entity type.
        return true;
    }

}
