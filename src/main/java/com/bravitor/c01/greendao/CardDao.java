/*
 * Translates between Card objects and rows of the CARD table for greenDAO's AbstractDao, which
 * calls these hooks on insert, update, load and refresh. Column positions set by Properties recur
 * in createTable, bindValues and both readEntity methods: bind indices are position plus one,
 * while cursor reads use offset plus position. Null Strings stay unbound and read back as null,
 * and int fields always bind to NOT NULL columns. The Long key is null before insert and takes the
 * row id afterwards.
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
 * Maps Card to the CARD table, keyed by the Long in primary_key.
 */
public class CardDao extends AbstractDao<Card, Long> {
    /**
     * Table name repeated as the quoted "CARD" literal in createTable and dropTable, so a rename
     * has to touch all three.
     */
    public static final String TABLENAME = "CARD";

    /**
     * Each Property ordinal is a column position, as in createTable, bindValues and readEntity.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * Only this entry has the flag set, and it maps to _id, which SQLite uses as the row id.
         */
        public final static Property Primary_key = new Property(0, Long.class, "primary_key", true, "_id");
        /**
         * Declared int, so the column is INTEGER NOT NULL, and a Card whose card_id was never set
         * stores 0.
         */
        public final static Property Card_id = new Property(1, int.class, "card_id", false, "CARD_ID");
        public final static Property Sn = new Property(2, String.class, "sn", false, "SN");
        public final static Property User_id = new Property(3, String.class, "user_id", false, "USER_ID");
        public final static Property Code = new Property(4, String.class, "code", false, "CODE");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Weekday = new Property(6, int.class, "weekday", false, "WEEKDAY");
        public final static Property Start_time = new Property(7, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(8, String.class, "end_time", false, "END_TIME");
        public final static Property Push_type = new Property(9, int.class, "push_type", false, "PUSH_TYPE");
        public final static Property Remain_count = new Property(10, int.class, "remain_count", false, "REMAIN_COUNT");
        public final static Property Remark = new Property(11, String.class, "remark", false, "REMARK");
        public final static Property Updated_at = new Property(12, String.class, "updated_at", false, "UPDATED_AT");
    }

    /**
     * Both constructors only hand their arguments to AbstractDao; the second also passes along the
     * DaoSession.
     */
    public CardDao(DaoConfig config) {
        super(config);
    }

    public CardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing CARD table is kept even if its columns differ from
        // this list. No column is declared unique, so two rows may share the sn and card_id pair
        // that Card.equals compares.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CARD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primary_key
                "\"CARD_ID\" INTEGER NOT NULL ," + // 1: card_id
                "\"SN\" TEXT ," + // 2: sn
                "\"USER_ID\" TEXT ," + // 3: user_id
                "\"CODE\" TEXT ," + // 4: code
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"WEEKDAY\" INTEGER NOT NULL ," + // 6: weekday
                "\"START_TIME\" TEXT ," + // 7: start_time
                "\"END_TIME\" TEXT ," + // 8: end_time
                "\"PUSH_TYPE\" INTEGER NOT NULL ," + // 9: push_type
                "\"REMAIN_COUNT\" INTEGER NOT NULL ," + // 10: remain_count
                "\"REMARK\" TEXT ," + // 11: remark
                "\"UPDATED_AT\" TEXT);"); // 12: updated_at
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table and every row in it. With ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Card entity) {
        // The same statement is reused for many cards. Without clearing it, a null String skipped
        // below would keep the previous card's value at that index instead of becoming NULL.
        stmt.clearBindings();

        Long primary_key = entity.getPrimary_key();
        // Bind indices count from 1, so position 0 binds at 1. A null key leaves _id unbound, and
        // SQLite picks the next row id on insert.
        if (primary_key != null) {
            stmt.bindLong(1, primary_key);
        }
        // Int fields are bound without a null check; bindLong widens the value, and readEntity
        // reads it back unchanged with getInt.
        stmt.bindLong(2, entity.getCard_id());

        String sn = entity.getSn();
        // A null String is skipped, so it is stored as NULL and read back as null. An empty string
        // is bound as text and read back as empty text.
        if (sn != null) {
            stmt.bindString(3, sn);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(4, user_id);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(5, code);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getWeekday());

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(8, start_time);
        }

        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(9, end_time);
        }
        stmt.bindLong(10, entity.getPush_type());
        stmt.bindLong(11, entity.getRemain_count());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(13, updated_at);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Card entity) {
        // Wraps the raw statement so both overloads share the single binding body above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this table's columns begin, so _id is read at offset +
        // 0. A NULL there yields a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Card readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. Int columns skip the isNull check because
        // createTable declares them NOT NULL and bindValues always binds them.
        Card entity = new Card( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primary_key
                cursor.getInt(offset + 1), // card_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sn
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // code
                cursor.getInt(offset + 5), // type
                cursor.getInt(offset + 6), // weekday
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // start_time
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // end_time
                cursor.getInt(offset + 9), // push_type
                cursor.getInt(offset + 10), // remain_count
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // remark
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // updated_at
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Card entity, int offset) {
        // Overwrites every field of the given card, primary_key included, so after a refresh no
        // value from before the read remains.
        entity.setPrimary_key(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCard_id(cursor.getInt(offset + 1));
        entity.setSn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setWeekday(cursor.getInt(offset + 6));
        entity.setStart_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEnd_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPush_type(cursor.getInt(offset + 9));
        entity.setRemain_count(cursor.getInt(offset + 10));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdated_at(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(Card entity, long rowId) {
        // The row id SQLite returns is the _id value, so storing it makes hasKey true and lets
        // later updates and deletes find this row.
        entity.setPrimary_key(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Card entity) {
        if (entity != null) {
            return entity.getPrimary_key();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Card entity) {
        // Unlike getKey, this throws NullPointerException on a null card.
        return entity.getPrimary_key() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao it may write values back into Card objects, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }

}
