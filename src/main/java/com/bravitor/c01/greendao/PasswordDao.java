/*
 * Maps Password objects to and from rows of the PASSWORD table through greenDAO's AbstractDao.
 * Properties gives each column an ordinal, and four places must agree on it: the schema built by
 * createTable, the statement parameters filled by bindValues at ordinal plus one, the cursor
 * columns read by both readEntity methods at offset plus ordinal, and the entity accessors. After
 * an insert, updateKeyAfterInsert copies SQLite's row id into the entity so that later updates and
 * deletes can find the row. Adding or reordering a column means changing all of these together.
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
 * Maps Password to the PASSWORD table, keyed by the Long in primary_key.
 */
public class PasswordDao extends AbstractDao<Password, Long> {
    /**
     * This must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PASSWORD";

    /**
     * Each Property ordinal is a column position, as in createTable, bindValues and readEntity.
     */
    public static class Properties {
        /**
         * The key property maps to the column "_id". It is a nullable Long because a null key
         * means the row has not been inserted yet.
         */
        public final static Property Primary_key = new Property(0, Long.class, "primary_key", true, "_id");
        public final static Property Password_id = new Property(1, int.class, "password_id", false, "PASSWORD_ID");
        public final static Property Sn = new Property(2, String.class, "sn", false, "SN");
        public final static Property Mac = new Property(3, String.class, "mac", false, "MAC");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property Creator = new Property(5, String.class, "creator", false, "CREATOR");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property Code = new Property(7, String.class, "code", false, "CODE");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property Weekday = new Property(9, int.class, "weekday", false, "WEEKDAY");
        public final static Property Start_time = new Property(10, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(11, String.class, "end_time", false, "END_TIME");
        public final static Property Push_type = new Property(12, int.class, "push_type", false, "PUSH_TYPE");
        public final static Property Remain_count = new Property(13, int.class, "remain_count", false, "REMAIN_COUNT");
        public final static Property Updated_at = new Property(14, String.class, "updated_at", false, "UPDATED_AT");
        /**
         * The boolean is stored as an INTEGER column holding 0 or 1.
         */
        public final static Property First = new Property(15, boolean.class, "first", false, "FIRST");
    }

    public PasswordDao(DaoConfig config) {
        super(config);
    }

    public PasswordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL starts "CREATE TABLE IF NOT EXISTS "PASSWORD" (", so a
        // repeat call does nothing; with false, a second call fails because the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive int and boolean fields get NOT NULL columns because they can never be null,
        // while String fields and the Long key stay nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"PASSWORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primary_key
                "\"PASSWORD_ID\" INTEGER NOT NULL ," + // 1: password_id
                "\"SN\" TEXT ," + // 2: sn
                "\"MAC\" TEXT ," + // 3: mac
                "\"UID\" TEXT ," + // 4: uid
                "\"CREATOR\" TEXT ," + // 5: creator
                "\"REMARK\" TEXT ," + // 6: remark
                "\"CODE\" TEXT ," + // 7: code
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"WEEKDAY\" INTEGER NOT NULL ," + // 9: weekday
                "\"START_TIME\" TEXT ," + // 10: start_time
                "\"END_TIME\" TEXT ," + // 11: end_time
                "\"PUSH_TYPE\" INTEGER NOT NULL ," + // 12: push_type
                "\"REMAIN_COUNT\" INTEGER NOT NULL ," + // 13: remain_count
                "\"UPDATED_AT\" TEXT ," + // 14: updated_at
                "\"FIRST\" INTEGER NOT NULL);"); // 15: first
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PASSWORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Password entity) {
        // Null fields below are skipped rather than bound, so clearing first makes them NULL.
        // Without it, a reused statement would keep the previous entity's value at that index.
        stmt.clearBindings();

        Long primary_key = entity.getPrimary_key();
        // An unbound key is inserted as NULL, so SQLite's AUTOINCREMENT assigns a fresh row id.
        if (primary_key != null) {
            stmt.bindLong(1, primary_key);
        }
        // SQLite parameters are 1-based, so ordinal n binds at index n+1; for example, password_id
        // at ordinal 1 binds at index 2.
        stmt.bindLong(2, entity.getPassword_id());

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(4, mac);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }

        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(6, creator);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(8, code);
        }
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getWeekday());

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(11, start_time);
        }

        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(12, end_time);
        }
        stmt.bindLong(13, entity.getPush_type());
        stmt.bindLong(14, entity.getRemain_count());

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(15, updated_at);
        }
        // The boolean is written as 1 or 0; readEntity turns it back into a boolean with getShort
        // != 0.
        stmt.bindLong(16, entity.getFirst() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Password entity) {
        // Wrapping the Android statement lets both overloads share the single binding routine
        // above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor where this entity's columns do not start
        // at zero, such as a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Password readEntity(Cursor cursor, int offset) {
        // Arguments must follow the order of Password's constructor parameters. Primitive columns
        // are read without an isNull check because createTable declares them NOT NULL.
        Password entity = new Password( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primary_key
                cursor.getInt(offset + 1), // password_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sn
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mac
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // creator
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remark
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // code
                cursor.getInt(offset + 8), // type
                cursor.getInt(offset + 9), // weekday
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // start_time
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // end_time
                cursor.getInt(offset + 12), // push_type
                cursor.getInt(offset + 13), // remain_count
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // updated_at
                cursor.getShort(offset + 15) != 0 // first
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Password entity, int offset) {
        // Unlike the overload above, this one overwrites every field of an existing object instead
        // of allocating a new one. It uses the same offset arithmetic, so the two methods must
        // change together.
        entity.setPrimary_key(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPassword_id(cursor.getInt(offset + 1));
        entity.setSn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMac(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreator(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setWeekday(cursor.getInt(offset + 9));
        entity.setStart_time(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEnd_time(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPush_type(cursor.getInt(offset + 12));
        entity.setRemain_count(cursor.getInt(offset + 13));
        entity.setUpdated_at(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Any nonzero stored value reads as true; for example, 1 gives true and 0 gives false.
        entity.setFirst(cursor.getShort(offset + 15) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Password entity, long rowId) {
        // SQLite's new row id becomes the entity's key, so later updates and deletes address the
        // right row; for example, the first insert into an empty table yields row id 1, and
        // primary_key becomes 1.
        entity.setPrimary_key(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Password entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getPrimary_key();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Password entity) {
        // The result is true once a key is present, whether the caller set it or
        // updateKeyAfterInsert stored it after an insert.
        return entity.getPrimary_key() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing rows of this entity type may be updated
        // through this DAO.
        return true;
    }

}
