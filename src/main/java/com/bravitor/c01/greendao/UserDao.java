/*
 * Persists User objects in the USER table through greenDAO, keyed by the uid string rather than by
 * a generated number. bindValues writes the 19 fields to statement indexes 1 to 19, and the two
 * readEntity methods read them back from cursor positions offset + 0 to offset + 18; Properties
 * and the CREATE TABLE column list must keep that same order. The caller assigns the key, so an
 * insert needs a non-null uid, and updateKeyAfterInsert returns that uid instead of the row id.
 * getKey and hasKey then use the uid to address the stored row.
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
 * Maps User to the USER table, keyed by the user's uid.
 */
public class UserDao extends AbstractDao<User, String> {
    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Each Property ordinal is a column position, as in createTable, bindValues and readEntity.
     */
    public static class Properties {
        /**
         * isPk is true on a String column, so the key comes from the entity rather than from
         * SQLite.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Cellphone = new Property(1, String.class, "cellphone", false, "CELLPHONE");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        /**
         * Status, Level and Flag are primitive ints, so their columns are NOT NULL and every write
         * binds them.
         */
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property App_token = new Property(5, String.class, "app_token", false, "APP_TOKEN");
        public final static Property Created_at = new Property(6, String.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(7, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Jwt = new Property(8, String.class, "jwt", false, "JWT");
        public final static Property Sn = new Property(9, String.class, "sn", false, "SN");
        public final static Property Level = new Property(10, int.class, "level", false, "LEVEL");
        public final static Property Start_time = new Property(11, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(12, String.class, "end_time", false, "END_TIME");
        public final static Property Flag = new Property(13, int.class, "flag", false, "FLAG");
        public final static Property Contact_username = new Property(14, String.class, "contact_username", false, "CONTACT_USERNAME");
        public final static Property Contact_cellphone = new Property(15, String.class, "contact_cellphone", false, "CONTACT_CELLPHONE");
        public final static Property Contact_username2 = new Property(16, String.class, "contact_username2", false, "CONTACT_USERNAME2");
        public final static Property Contact_cellphone2 = new Property(17, String.class, "contact_cellphone2", false, "CONTACT_CELLPHONE2");
        public final static Property Contact_address = new Property(18, String.class, "contact_address", false, "CONTACT_ADDRESS");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only when asked, so that creating the table again does nothing
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UID is declared TEXT PRIMARY KEY NOT NULL, so the table has no AUTOINCREMENT id, and
        // SQLite rejects an insert whose uid is null.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"CELLPHONE\" TEXT ," + // 1: cellphone
                "\"AREA\" TEXT ," + // 2: area
                "\"USERNAME\" TEXT ," + // 3: username
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"APP_TOKEN\" TEXT ," + // 5: app_token
                "\"CREATED_AT\" TEXT ," + // 6: created_at
                "\"UPDATED_AT\" TEXT ," + // 7: updated_at
                "\"JWT\" TEXT ," + // 8: jwt
                "\"SN\" TEXT ," + // 9: sn
                "\"LEVEL\" INTEGER NOT NULL ," + // 10: level
                "\"START_TIME\" TEXT ," + // 11: start_time
                "\"END_TIME\" TEXT ," + // 12: end_time
                "\"FLAG\" INTEGER NOT NULL ," + // 13: flag
                "\"CONTACT_USERNAME\" TEXT ," + // 14: contact_username
                "\"CONTACT_CELLPHONE\" TEXT ," + // 15: contact_cellphone
                "\"CONTACT_USERNAME2\" TEXT ," + // 16: contact_username2
                "\"CONTACT_CELLPHONE2\" TEXT ," + // 17: contact_cellphone2
                "\"CONTACT_ADDRESS\" TEXT);"); // 18: contact_address
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, the statement fails when the USER table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clears earlier bindings so that each null string skipped below is written as NULL
        // instead of a value from the previous entity.
        stmt.clearBindings();

        String uid = entity.getUid();
        // A null uid stays unbound, and because the column is NOT NULL the write then fails, so
        // callers must set uid before saving.
        if (uid != null) {
            stmt.bindString(1, uid);
        }

        String cellphone = entity.getCellphone();
        if (cellphone != null) {
            stmt.bindString(2, cellphone);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(3, area);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
        // Bound at index 5 because status has ordinal 4.
        stmt.bindLong(5, entity.getStatus());

        String app_token = entity.getApp_token();
        if (app_token != null) {
            stmt.bindString(6, app_token);
        }

        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(7, created_at);
        }

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(8, updated_at);
        }

        String jwt = entity.getJwt();
        if (jwt != null) {
            stmt.bindString(9, jwt);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(10, sn);
        }
        // level has ordinal 10, so by the same ordinal + 1 rule it goes to index 11.
        stmt.bindLong(11, entity.getLevel());

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(12, start_time);
        }

        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(13, end_time);
        }
        // flag has ordinal 13, so it goes to index 14.
        stmt.bindLong(14, entity.getFlag());

        String contact_username = entity.getContact_username();
        if (contact_username != null) {
            stmt.bindString(15, contact_username);
        }

        String contact_cellphone = entity.getContact_cellphone();
        if (contact_cellphone != null) {
            stmt.bindString(16, contact_cellphone);
        }

        String contact_username2 = entity.getContact_username2();
        if (contact_username2 != null) {
            stmt.bindString(17, contact_username2);
        }

        String contact_cellphone2 = entity.getContact_cellphone2();
        if (contact_cellphone2 != null) {
            stmt.bindString(18, contact_cellphone2);
        }

        String contact_address = entity.getContact_address();
        if (contact_address != null) {
            // This is the last parameter, 19, for ordinal 18; a new column would take index 20 and
            // cursor position offset + 19.
            stmt.bindString(19, contact_address);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Routes the Android statement through the shared bindValues above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is a string read from column offset + 0, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a User from the 19 values in constructor order; with offset 0, jwt comes from
        // column 8 and contact_address from column 18. Nullable text columns turn SQL NULL into
        // null, while the NOT NULL integers are read without a check.
        User entity = new User( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cellphone
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // area
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
                cursor.getInt(offset + 4), // status
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // app_token
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // created_at
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // updated_at
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // jwt
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sn
                cursor.getInt(offset + 10), // level
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // start_time
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // end_time
                cursor.getInt(offset + 13), // flag
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // contact_username
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // contact_cellphone
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // contact_username2
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // contact_cellphone2
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // contact_address
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing User from the same positions; keep it in step with the constructor
        // path above.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCellphone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArea(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setApp_token(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdated_at(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setJwt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSn(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLevel(cursor.getInt(offset + 10));
        entity.setStart_time(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEnd_time(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFlag(cursor.getInt(offset + 13));
        entity.setContact_username(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setContact_cellphone(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setContact_username2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setContact_cellphone2(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setContact_address(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    @Override
    protected final String updateKeyAfterInsert(User entity, long rowId) {
        // rowId is ignored: the key is the uid the caller supplied, so the method returns it
        // unchanged and leaves the entity as it is.
        return entity.getUid();
    }

    @Override
    public String getKey(User entity) {
        if (entity != null) {
            // Returns null for a null entity instead of throwing.
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // A User without a uid counts as having no key.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
