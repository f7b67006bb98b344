/*
 * Persists VoiceInfo objects in the VOICE_INFO table through greenDAO's AbstractDao. bindValues
 * writes the 13 fields to statement indexes 1 to 13, and the readEntity methods read them from
 * cursor positions offset + 0 to offset + 12; createTable and the Properties ordinals declare the
 * columns in that same order. The key is the id field on the _id column: if it is null on insert,
 * SQLite assigns one, and updateKeyAfterInsert copies it back so that getKey and hasKey can find
 * the row later.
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
 * Maps VoiceInfo to the VOICE_INFO table, keyed by the server's voice id.
 */
public class VoiceInfoDao extends AbstractDao<VoiceInfo, Long> {
    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "VOICE_INFO";

    /**
     * Each Property ordinal is a column position, as in createTable, bindValues and readEntity.
     */
    public static class Properties {
        /**
         * _id is an INTEGER PRIMARY KEY AUTOINCREMENT column, so a supplied id is stored as given
         * and a null id is generated.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Voice_id is a separate NOT NULL column, distinct from the _id key.
         */
        public final static Property Voice_id = new Property(1, int.class, "voice_id", false, "VOICE_ID");
        public final static Property Sn = new Property(2, String.class, "sn", false, "SN");
        public final static Property Ower_uid = new Property(3, String.class, "ower_uid", false, "OWER_UID");
        public final static Property Voice_name = new Property(4, String.class, "voice_name", false, "VOICE_NAME");
        public final static Property Voice_type = new Property(5, int.class, "voice_type", false, "VOICE_TYPE");
        public final static Property Voice_uid = new Property(6, String.class, "voice_uid", false, "VOICE_UID");
        public final static Property Voice_start = new Property(7, String.class, "voice_start", false, "VOICE_START");
        public final static Property Voice_end = new Property(8, String.class, "voice_end", false, "VOICE_END");
        /**
         * Voice_week and Finger_id are primitive ints, so they are bound on every write and read
         * back without a null check.
         */
        public final static Property Voice_week = new Property(9, int.class, "voice_week", false, "VOICE_WEEK");
        public final static Property Finger_id = new Property(10, int.class, "finger_id", false, "FINGER_ID");
        public final static Property Finger_remark = new Property(11, String.class, "finger_remark", false, "FINGER_REMARK");
        public final static Property App_md5 = new Property(12, String.class, "app_md5", false, "APP_MD5");
    }

    public VoiceInfoDao(DaoConfig config) {
        super(config);
    }

    public VoiceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true, so creating the table again does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VOICE_ID\" INTEGER NOT NULL ," + // 1: voice_id
                "\"SN\" TEXT ," + // 2: sn
                "\"OWER_UID\" TEXT ," + // 3: ower_uid
                "\"VOICE_NAME\" TEXT ," + // 4: voice_name
                "\"VOICE_TYPE\" INTEGER NOT NULL ," + // 5: voice_type
                "\"VOICE_UID\" TEXT ," + // 6: voice_uid
                "\"VOICE_START\" TEXT ," + // 7: voice_start
                "\"VOICE_END\" TEXT ," + // 8: voice_end
                "\"VOICE_WEEK\" INTEGER NOT NULL ," + // 9: voice_week
                "\"FINGER_ID\" INTEGER NOT NULL ," + // 10: finger_id
                "\"FINGER_REMARK\" TEXT ," + // 11: finger_remark
                "\"APP_MD5\" TEXT);"); // 12: app_md5
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, the statement fails when VOICE_INFO is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceInfo entity) {
        // Clears earlier bindings so that each null field skipped below is written as NULL rather
        // than a leftover value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so on insert AUTOINCREMENT supplies the value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // voice_id has ordinal 1 and goes to index 2; every bind here uses ordinal + 1.
        stmt.bindLong(2, entity.getVoice_id());

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }

        String ower_uid = entity.getOwer_uid();
        if (ower_uid != null) {
            stmt.bindString(4, ower_uid);
        }

        String voice_name = entity.getVoice_name();
        if (voice_name != null) {
            stmt.bindString(5, voice_name);
        }
        stmt.bindLong(6, entity.getVoice_type());

        String voice_uid = entity.getVoice_uid();
        if (voice_uid != null) {
            stmt.bindString(7, voice_uid);
        }

        String voice_start = entity.getVoice_start();
        if (voice_start != null) {
            stmt.bindString(8, voice_start);
        }

        String voice_end = entity.getVoice_end();
        if (voice_end != null) {
            stmt.bindString(9, voice_end);
        }
        // Indexes 10 and 11 hold the consecutive int fields voice_week and finger_id.
        stmt.bindLong(10, entity.getVoice_week());
        stmt.bindLong(11, entity.getFinger_id());

        String finger_remark = entity.getFinger_remark();
        if (finger_remark != null) {
            stmt.bindString(12, finger_remark);
        }

        String app_md5 = entity.getApp_md5();
        if (app_md5 != null) {
            // Index 13 is the last parameter; a new column would use index 14 and cursor position
            // offset + 13.
            stmt.bindString(13, app_md5);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceInfo entity) {
        // Wraps the Android statement so that both bind paths share one implementation.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, and the long key otherwise.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VoiceInfo readEntity(Cursor cursor, int offset) {
        // Field n comes from offset + n: with offset 0, voice_type is column 5 and finger_remark
        // is column 11. Nullable columns become null, NOT NULL int columns are read directly, and
        // the values are passed in constructor order.
        VoiceInfo entity = new VoiceInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // voice_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sn
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ower_uid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // voice_name
                cursor.getInt(offset + 5), // voice_type
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // voice_uid
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // voice_start
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // voice_end
                cursor.getInt(offset + 9), // voice_week
                cursor.getInt(offset + 10), // finger_id
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // finger_remark
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // app_md5
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VoiceInfo entity, int offset) {
        // Refills an existing entity from the same positions as the constructor path, so the two
        // readEntity methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVoice_id(cursor.getInt(offset + 1));
        entity.setSn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwer_uid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVoice_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVoice_type(cursor.getInt(offset + 5));
        entity.setVoice_uid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVoice_start(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVoice_end(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVoice_week(cursor.getInt(offset + 9));
        entity.setFinger_id(cursor.getInt(offset + 10));
        entity.setFinger_remark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setApp_md5(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(VoiceInfo entity, long rowId) {
        // Stores the row id that SQLite assigned into id, which makes hasKey return true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VoiceInfo entity) {
        if (entity != null) {
            // Returns null for a null entity instead of throwing.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VoiceInfo entity) {
        // False until the entity has been inserted or given an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
