/*
 * Persists Token objects in the TOKEN table through greenDAO's AbstractDao: bindValues fills
 * insert and update statements from a Token, and the readEntity methods rebuild one from a cursor
 * row. Column order is shared by position across Properties, createTable, the 1-based bind indexes
 * and the cursor offsets, so adding or moving a column means changing all four places. When a
 * Token is inserted without a key, SQLite gives it an id, and updateKeyAfterInsert writes that id
 * back into primary_key.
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
 * Maps Token to the TOKEN table, keyed by the Long in primary_key.
 */
public class TokenDao extends AbstractDao<Token, Long> {
    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TOKEN";

    /**
     * Each Property ordinal is a column position, as in createTable, bindValues and readEntity.
     */
    public static class Properties {
        public final static Property Primary_key = new Property(0, Long.class, "primary_key", true, "_id");
        /**
         * type is a primitive int, so its column is NOT NULL and it is always bound; a stored
         * Token never has a null type.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Sn = new Property(2, String.class, "sn", false, "SN");
        /**
         * The password is stored as TEXT exactly as the entity holds it; this DAO does no
         * transformation of its own.
         */
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Created_at = new Property(6, String.class, "created_at", false, "CREATED_AT");
    }

    public TokenDao(DaoConfig config) {
        super(config);
    }

    public TokenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating the table
        // when TOKEN already exists fails.
        db.execSQL("CREATE TABLE " + constraint + "\"TOKEN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primary_key
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"SN\" TEXT ," + // 2: sn
                "\"PASSWORD\" TEXT ," + // 3: password
                "\"UID\" TEXT ," + // 4: uid
                "\"REMARK\" TEXT ," + // 5: remark
                "\"CREATED_AT\" TEXT);"); // 6: created_at
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOKEN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Token entity) {
        // Resets earlier bindings so that each skipped null field is written as NULL rather than a
        // value left from a previously bound entity.
        stmt.clearBindings();

        Long primary_key = entity.getPrimary_key();
        if (primary_key != null) {
            stmt.bindLong(1, primary_key);
        }
        // Bound at index 2 because type has ordinal 1; every bind index is one more than its
        // ordinal.
        stmt.bindLong(2, entity.getType());

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }

        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(7, created_at);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Token entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, and the long key otherwise.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Token readEntity(Cursor cursor, int offset) {
        // Fields are read at offset + ordinal: with offset 0, type comes from column 1 and
        // created_at from column 6. Nullable text columns become null, while the NOT NULL type
        // column is read directly.
        Token entity = new Token( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primary_key
                cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sn
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // created_at
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Token entity, int offset) {
        // Mirrors the constructor path field by field; both methods must read the same positions.
        entity.setPrimary_key(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setSn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(Token entity, long rowId) {
        // Copies the row id that SQLite generated into the entity and returns it as the key.
        entity.setPrimary_key(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Token entity) {
        if (entity != null) {
            return entity.getPrimary_key();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Token entity) {
        // False for a Token that has not been inserted yet.
        return entity.getPrimary_key() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
