/*
 * Translates between Lock objects and rows of the 73-column LOCK table for greenDAO's AbstractDao,
 * which calls these hooks on insert, update, load and refresh. Properties fixes each column's
 * position, and createTable, bindValues, both readEntity methods and Lock's long constructor must
 * all keep that order. The table has one Long key, seven NOT NULL int columns and 65 nullable text
 * columns. Strings are bound only when non-null and read back with null preserved. The key is null
 * until an insert hands back the SQLite row id.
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
 * Maps Lock to the LOCK table, keyed by the Long in primary_key.
 */
public class LockDao extends AbstractDao<Lock, Long> {
    /**
     * Table name repeated as the quoted "LOCK" literal in createTable and dropTable, so the three
     * change together.
     */
    public static final String TABLENAME = "LOCK";

    /**
     * Each Property ordinal is a column position, as in createTable, bindValues and readEntity.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * Only this entry is flagged, and it maps to _id, which createTable declares INTEGER
         * PRIMARY KEY AUTOINCREMENT.
         */
        public final static Property Primary_key = new Property(0, Long.class, "primary_key", true, "_id");
        /**
         * Query builders name columns through these objects, for example Properties.Sn.eq(value)
         * for a condition on SN. The schema declares no unique constraint on SN, so such a query
         * may return several rows.
         */
        public final static Property Sn = new Property(1, String.class, "sn", false, "SN");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        /**
         * Declared int, so the column is INTEGER NOT NULL and the field is always bound. The same
         * holds for upgrade, models, signal, active_state, zigbee_signal and in_net.
         */
        public final static Property Device_type = new Property(3, int.class, "device_type", false, "DEVICE_TYPE");
        public final static Property Owner_uid = new Property(4, String.class, "owner_uid", false, "OWNER_UID");
        public final static Property Lock_id = new Property(5, String.class, "lock_id", false, "LOCK_ID");
        /**
         * battery and temperature are Strings here and stored as TEXT, while Alarm holds its
         * battery and temperature as int, so moving a value between the two needs an explicit
         * conversion.
         */
        public final static Property Battery = new Property(6, String.class, "battery", false, "BATTERY");
        public final static Property Temperature = new Property(7, String.class, "temperature", false, "TEMPERATURE");
        public final static Property Gateway_sn = new Property(8, String.class, "gateway_sn", false, "GATEWAY_SN");
        /**
         * Identifier strings from imei (ordinal 9) to nb_imsi (16) are all nullable TEXT, bound at
         * 10 to 17 and read from offset + 9 to offset + 16.
         */
        public final static Property Imei = new Property(9, String.class, "imei", false, "IMEI");
        public final static Property Imsi = new Property(10, String.class, "imsi", false, "IMSI");
        public final static Property Zb_mac = new Property(11, String.class, "zb_mac", false, "ZB_MAC");
        public final static Property Zb_imei = new Property(12, String.class, "zb_imei", false, "ZB_IMEI");
        public final static Property Ble_imei = new Property(13, String.class, "ble_imei", false, "BLE_IMEI");
        public final static Property Ble_mac = new Property(14, String.class, "ble_mac", false, "BLE_MAC");
        public final static Property Nb_imei = new Property(15, String.class, "nb_imei", false, "NB_IMEI");
        public final static Property Nb_imsi = new Property(16, String.class, "nb_imsi", false, "NB_IMSI");
        /**
         * Every version property from hw_ver to finger_ver is a String, so each of these columns
         * is nullable TEXT and a null field is stored as NULL.
         */
        public final static Property Hw_ver = new Property(17, String.class, "hw_ver", false, "HW_VER");
        public final static Property Sw_ver = new Property(18, String.class, "sw_ver", false, "SW_VER");
        public final static Property Zb_ver = new Property(19, String.class, "zb_ver", false, "ZB_VER");
        public final static Property Nb_ver = new Property(20, String.class, "nb_ver", false, "NB_VER");
        public final static Property Tp_ver = new Property(21, String.class, "tp_ver", false, "TP_VER");
        public final static Property Ble_ver = new Property(22, String.class, "ble_ver", false, "BLE_VER");
        public final static Property Sc_ver = new Property(23, String.class, "sc_ver", false, "SC_VER");
        public final static Property Codec = new Property(24, String.class, "codec", false, "CODEC");
        public final static Property Finger_ver = new Property(25, String.class, "finger_ver", false, "FINGER_VER");
        public final static Property Work_mode = new Property(26, String.class, "work_mode", false, "WORK_MODE");
        public final static Property Remark = new Property(27, String.class, "remark", false, "REMARK");
        public final static Property Created_at = new Property(28, String.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(29, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Root_cellphone = new Property(30, String.class, "root_cellphone", false, "ROOT_CELLPHONE");
        /**
         * The new_* properties sit at ordinals 31 to 35, 40 and 60, and each is stored as its own
         * TEXT column; nothing in this DAO relates them to the current-version columns.
         */
        public final static Property New_mcu_ver = new Property(31, String.class, "new_mcu_ver", false, "NEW_MCU_VER");
        public final static Property New_tp_ver = new Property(32, String.class, "new_tp_ver", false, "NEW_TP_VER");
        public final static Property New_ble_ver = new Property(33, String.class, "new_ble_ver", false, "NEW_BLE_VER");
        public final static Property New_zb_ver = new Property(34, String.class, "new_zb_ver", false, "NEW_ZB_VER");
        public final static Property New_sc_ver = new Property(35, String.class, "new_sc_ver", false, "NEW_SC_VER");
        /**
         * upgrade is the only int between ordinals 4 and 60, so its bindLong is the lone
         * unconditional bind among indices 5 to 61.
         */
        public final static Property Upgrade = new Property(36, int.class, "upgrade", false, "UPGRADE");
        public final static Property Cat_sn = new Property(37, String.class, "cat_sn", false, "CAT_SN");
        /**
         * ssid, wifi_ver and new_wifi_ver, ordinals 38 to 40, bind at 39 to 41.
         */
        public final static Property Ssid = new Property(38, String.class, "ssid", false, "SSID");
        public final static Property Wifi_ver = new Property(39, String.class, "wifi_ver", false, "WIFI_VER");
        public final static Property New_wifi_ver = new Property(40, String.class, "new_wifi_ver", false, "NEW_WIFI_VER");
        public final static Property Office_mode = new Property(41, String.class, "office_mode", false, "OFFICE_MODE");
        public final static Property Double_check = new Property(42, String.class, "double_check", false, "DOUBLE_CHECK");
        public final static Property Sensor_status = new Property(43, String.class, "sensor_status", false, "SENSOR_STATUS");
        public final static Property Voice_type = new Property(44, String.class, "voice_type", false, "VOICE_TYPE");
        public final static Property Volume = new Property(45, String.class, "volume", false, "VOLUME");
        public final static Property Not_disturb_mode = new Property(46, String.class, "not_disturb_mode", false, "NOT_DISTURB_MODE");
        public final static Property Tracking = new Property(47, String.class, "tracking", false, "TRACKING");
        public final static Property Family_mode = new Property(48, String.class, "family_mode", false, "FAMILY_MODE");
        public final static Property Infrared_night_vision = new Property(49, String.class, "infrared_night_vision", false, "INFRARED_NIGHT_VISION");
        public final static Property Human_move = new Property(50, String.class, "human_move", false, "HUMAN_MOVE");
        public final static Property Sensitivity = new Property(51, String.class, "sensitivity", false, "SENSITIVITY");
        public final static Property Shot_interval = new Property(52, String.class, "shot_interval", false, "SHOT_INTERVAL");
        public final static Property Human_move_push = new Property(53, String.class, "human_move_push", false, "HUMAN_MOVE_PUSH");
        public final static Property Human_move_push_sound = new Property(54, String.class, "human_move_push_sound", false, "HUMAN_MOVE_PUSH_SOUND");
        public final static Property Li_battery = new Property(55, String.class, "li_battery", false, "LI_BATTERY");
        /**
         * The video-related strings at ordinals 56 to 60 are plain nullable TEXT, bound and read
         * exactly like the other string columns.
         */
        public final static Property Vid_ver = new Property(56, String.class, "vid_ver", false, "VID_VER");
        public final static Property Video_hw_version = new Property(57, String.class, "video_hw_version", false, "VIDEO_HW_VERSION");
        public final static Property Video_uid = new Property(58, String.class, "video_uid", false, "VIDEO_UID");
        public final static Property Video_pwd = new Property(59, String.class, "video_pwd", false, "VIDEO_PWD");
        public final static Property New_vid_ver = new Property(60, String.class, "new_vid_ver", false, "NEW_VID_VER");
        /**
         * models and signal, ordinals 61 and 62, are ints, read with getInt and bound at 62 and
         * 63.
         */
        public final static Property Models = new Property(61, int.class, "models", false, "MODELS");
        public final static Property Signal = new Property(62, int.class, "signal", false, "SIGNAL");
        /**
         * The three sync times are stored as TEXT, so any comparison a query makes between them is
         * text ordering, not time ordering.
         */
        public final static Property Last_sync_event_time = new Property(63, String.class, "last_sync_event_time", false, "LAST_SYNC_EVENT_TIME");
        public final static Property Last_sync_alarm_time = new Property(64, String.class, "last_sync_alarm_time", false, "LAST_SYNC_ALARM_TIME");
        public final static Property Last_sync_info_time = new Property(65, String.class, "last_sync_info_time", false, "LAST_SYNC_INFO_TIME");
        public final static Property Active_state = new Property(66, int.class, "active_state", false, "ACTIVE_STATE");
        /**
         * dev_code, model and model_image, ordinals 67 to 69, are nullable TEXT bound at 68 to 70.
         */
        public final static Property Dev_code = new Property(67, String.class, "dev_code", false, "DEV_CODE");
        public final static Property Model = new Property(68, String.class, "model", false, "MODEL");
        public final static Property Model_image = new Property(69, String.class, "model_image", false, "MODEL_IMAGE");
        public final static Property Zigbee_signal = new Property(70, int.class, "zigbee_signal", false, "ZIGBEE_SIGNAL");
        public final static Property In_net = new Property(71, int.class, "in_net", false, "IN_NET");
        /**
         * Ordinal 72 is the last, so the table has 73 columns. A new property would take ordinal
         * 73, bind index 74 and cursor position offset + 73.
         */
        public final static Property Session_key = new Property(72, String.class, "session_key", false, "SESSION_KEY");
    }

    /**
     * Both constructors only hand their arguments to AbstractDao; the second also passes the
     * DaoSession along.
     */
    public LockDao(DaoConfig config) {
        super(config);
    }

    public LockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property ordinals. AUTOINCREMENT keeps SQLite from
        // reusing the row id of a deleted row, and the _id it assigns is the value later given to
        // updateKeyAfterInsert. With ifNotExists true, an existing LOCK table is kept even if its
        // columns differ.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primary_key
                "\"SN\" TEXT ," + // 1: sn
                "\"UID\" TEXT ," + // 2: uid
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 3: device_type
                "\"OWNER_UID\" TEXT ," + // 4: owner_uid
                "\"LOCK_ID\" TEXT ," + // 5: lock_id
                "\"BATTERY\" TEXT ," + // 6: battery
                "\"TEMPERATURE\" TEXT ," + // 7: temperature
                "\"GATEWAY_SN\" TEXT ," + // 8: gateway_sn
                "\"IMEI\" TEXT ," + // 9: imei
                "\"IMSI\" TEXT ," + // 10: imsi
                "\"ZB_MAC\" TEXT ," + // 11: zb_mac
                "\"ZB_IMEI\" TEXT ," + // 12: zb_imei
                "\"BLE_IMEI\" TEXT ," + // 13: ble_imei
                "\"BLE_MAC\" TEXT ," + // 14: ble_mac
                "\"NB_IMEI\" TEXT ," + // 15: nb_imei
                "\"NB_IMSI\" TEXT ," + // 16: nb_imsi
                "\"HW_VER\" TEXT ," + // 17: hw_ver
                "\"SW_VER\" TEXT ," + // 18: sw_ver
                "\"ZB_VER\" TEXT ," + // 19: zb_ver
                "\"NB_VER\" TEXT ," + // 20: nb_ver
                "\"TP_VER\" TEXT ," + // 21: tp_ver
                "\"BLE_VER\" TEXT ," + // 22: ble_ver
                "\"SC_VER\" TEXT ," + // 23: sc_ver
                "\"CODEC\" TEXT ," + // 24: codec
                "\"FINGER_VER\" TEXT ," + // 25: finger_ver
                "\"WORK_MODE\" TEXT ," + // 26: work_mode
                "\"REMARK\" TEXT ," + // 27: remark
                "\"CREATED_AT\" TEXT ," + // 28: created_at
                "\"UPDATED_AT\" TEXT ," + // 29: updated_at
                "\"ROOT_CELLPHONE\" TEXT ," + // 30: root_cellphone
                "\"NEW_MCU_VER\" TEXT ," + // 31: new_mcu_ver
                "\"NEW_TP_VER\" TEXT ," + // 32: new_tp_ver
                "\"NEW_BLE_VER\" TEXT ," + // 33: new_ble_ver
                "\"NEW_ZB_VER\" TEXT ," + // 34: new_zb_ver
                "\"NEW_SC_VER\" TEXT ," + // 35: new_sc_ver
                "\"UPGRADE\" INTEGER NOT NULL ," + // 36: upgrade
                "\"CAT_SN\" TEXT ," + // 37: cat_sn
                "\"SSID\" TEXT ," + // 38: ssid
                "\"WIFI_VER\" TEXT ," + // 39: wifi_ver
                "\"NEW_WIFI_VER\" TEXT ," + // 40: new_wifi_ver
                "\"OFFICE_MODE\" TEXT ," + // 41: office_mode
                "\"DOUBLE_CHECK\" TEXT ," + // 42: double_check
                "\"SENSOR_STATUS\" TEXT ," + // 43: sensor_status
                "\"VOICE_TYPE\" TEXT ," + // 44: voice_type
                "\"VOLUME\" TEXT ," + // 45: volume
                "\"NOT_DISTURB_MODE\" TEXT ," + // 46: not_disturb_mode
                "\"TRACKING\" TEXT ," + // 47: tracking
                "\"FAMILY_MODE\" TEXT ," + // 48: family_mode
                "\"INFRARED_NIGHT_VISION\" TEXT ," + // 49: infrared_night_vision
                "\"HUMAN_MOVE\" TEXT ," + // 50: human_move
                "\"SENSITIVITY\" TEXT ," + // 51: sensitivity
                "\"SHOT_INTERVAL\" TEXT ," + // 52: shot_interval
                "\"HUMAN_MOVE_PUSH\" TEXT ," + // 53: human_move_push
                "\"HUMAN_MOVE_PUSH_SOUND\" TEXT ," + // 54: human_move_push_sound
                "\"LI_BATTERY\" TEXT ," + // 55: li_battery
                "\"VID_VER\" TEXT ," + // 56: vid_ver
                "\"VIDEO_HW_VERSION\" TEXT ," + // 57: video_hw_version
                "\"VIDEO_UID\" TEXT ," + // 58: video_uid
                "\"VIDEO_PWD\" TEXT ," + // 59: video_pwd
                "\"NEW_VID_VER\" TEXT ," + // 60: new_vid_ver
                "\"MODELS\" INTEGER NOT NULL ," + // 61: models
                "\"SIGNAL\" INTEGER NOT NULL ," + // 62: signal
                "\"LAST_SYNC_EVENT_TIME\" TEXT ," + // 63: last_sync_event_time
                "\"LAST_SYNC_ALARM_TIME\" TEXT ," + // 64: last_sync_alarm_time
                "\"LAST_SYNC_INFO_TIME\" TEXT ," + // 65: last_sync_info_time
                "\"ACTIVE_STATE\" INTEGER NOT NULL ," + // 66: active_state
                "\"DEV_CODE\" TEXT ," + // 67: dev_code
                "\"MODEL\" TEXT ," + // 68: model
                "\"MODEL_IMAGE\" TEXT ," + // 69: model_image
                "\"ZIGBEE_SIGNAL\" INTEGER NOT NULL ," + // 70: zigbee_signal
                "\"IN_NET\" INTEGER NOT NULL ," + // 71: in_net
                "\"SESSION_KEY\" TEXT);"); // 72: session_key
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table with all its rows. With ifExists false, a missing LOCK table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Lock entity) {
        // The cached statement is reused across entities, so clearing first is what makes a
        // skipped null field bind NULL instead of the previous Lock's value at that index.
        stmt.clearBindings();

        // Each bind index is the Property ordinal plus one, because SQLite parameters count from
        // 1: primary_key, ordinal 0, binds at 1. A null key leaves _id NULL on insert, so SQLite
        // picks a new row id.
        Long primary_key = entity.getPrimary_key();
        if (primary_key != null) {
            stmt.bindLong(1, primary_key);
        }

        // sn has ordinal 1, so it binds at 2. The column is not unique, so several rows may
        // receive the same sn.
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(2, sn);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        // device_type is int, so it is bound unconditionally. bindLong widens it, and readEntity
        // gets the same value back through getInt.
        stmt.bindLong(4, entity.getDevice_type());

        String owner_uid = entity.getOwner_uid();
        if (owner_uid != null) {
            stmt.bindString(5, owner_uid);
        }

        // Every nullable String follows one pattern. A null field is skipped, so it stays NULL and
        // reads back as null. An empty string is bound as text and reads back as an empty string,
        // not null.
        String lock_id = entity.getLock_id();
        if (lock_id != null) {
            stmt.bindString(6, lock_id);
        }

        // battery, ordinal 6, binds at 7 and later reads from offset + 6. That difference of one
        // between bind index and cursor position holds for every column.
        String battery = entity.getBattery();
        if (battery != null) {
            stmt.bindString(7, battery);
        }

        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(8, temperature);
        }

        String gateway_sn = entity.getGateway_sn();
        if (gateway_sn != null) {
            stmt.bindString(9, gateway_sn);
        }

        // imei and imsi at 10 and 11 start the run of identifier strings that ends with nb_imsi at
        // 17.
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(10, imei);
        }

        String imsi = entity.getImsi();
        if (imsi != null) {
            stmt.bindString(11, imsi);
        }

        String zb_mac = entity.getZb_mac();
        if (zb_mac != null) {
            stmt.bindString(12, zb_mac);
        }

        String zb_imei = entity.getZb_imei();
        if (zb_imei != null) {
            stmt.bindString(13, zb_imei);
        }

        String ble_imei = entity.getBle_imei();
        if (ble_imei != null) {
            stmt.bindString(14, ble_imei);
        }

        String ble_mac = entity.getBle_mac();
        if (ble_mac != null) {
            stmt.bindString(15, ble_mac);
        }

        String nb_imei = entity.getNb_imei();
        if (nb_imei != null) {
            stmt.bindString(16, nb_imei);
        }

        String nb_imsi = entity.getNb_imsi();
        if (nb_imsi != null) {
            stmt.bindString(17, nb_imsi);
        }

        // Version strings from ordinals 17 to 25 bind at 18 to 26, in the same order as the
        // Properties and the CREATE TABLE list.
        String hw_ver = entity.getHw_ver();
        if (hw_ver != null) {
            stmt.bindString(18, hw_ver);
        }

        String sw_ver = entity.getSw_ver();
        if (sw_ver != null) {
            stmt.bindString(19, sw_ver);
        }

        String zb_ver = entity.getZb_ver();
        if (zb_ver != null) {
            stmt.bindString(20, zb_ver);
        }

        String nb_ver = entity.getNb_ver();
        if (nb_ver != null) {
            stmt.bindString(21, nb_ver);
        }

        String tp_ver = entity.getTp_ver();
        if (tp_ver != null) {
            stmt.bindString(22, tp_ver);
        }

        String ble_ver = entity.getBle_ver();
        if (ble_ver != null) {
            stmt.bindString(23, ble_ver);
        }

        String sc_ver = entity.getSc_ver();
        if (sc_ver != null) {
            stmt.bindString(24, sc_ver);
        }

        String codec = entity.getCodec();
        if (codec != null) {
            stmt.bindString(25, codec);
        }

        String finger_ver = entity.getFinger_ver();
        if (finger_ver != null) {
            stmt.bindString(26, finger_ver);
        }

        String work_mode = entity.getWork_mode();
        if (work_mode != null) {
            stmt.bindString(27, work_mode);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(28, remark);
        }

        // created_at and updated_at are bound as whatever strings the entity holds; nothing here
        // parses or checks their format.
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(29, created_at);
        }

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(30, updated_at);
        }

        String root_cellphone = entity.getRoot_cellphone();
        if (root_cellphone != null) {
            stmt.bindString(31, root_cellphone);
        }

        // new_mcu_ver opens the block of new_* strings at bind indices 32 to 36.
        String new_mcu_ver = entity.getNew_mcu_ver();
        if (new_mcu_ver != null) {
            stmt.bindString(32, new_mcu_ver);
        }

        String new_tp_ver = entity.getNew_tp_ver();
        if (new_tp_ver != null) {
            stmt.bindString(33, new_tp_ver);
        }

        String new_ble_ver = entity.getNew_ble_ver();
        if (new_ble_ver != null) {
            stmt.bindString(34, new_ble_ver);
        }

        String new_zb_ver = entity.getNew_zb_ver();
        if (new_zb_ver != null) {
            stmt.bindString(35, new_zb_ver);
        }

        String new_sc_ver = entity.getNew_sc_ver();
        if (new_sc_ver != null) {
            stmt.bindString(36, new_sc_ver);
        }
        // upgrade is an int at ordinal 36, so it binds at 37 with no null check, and a value of 0
        // is stored as 0, not NULL.
        stmt.bindLong(37, entity.getUpgrade());

        String cat_sn = entity.getCat_sn();
        if (cat_sn != null) {
            stmt.bindString(38, cat_sn);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(39, ssid);
        }

        // wifi_ver at 40 and new_wifi_ver at 41 are adjacent, unlike the other new_* columns
        // grouped at 32 to 36.
        String wifi_ver = entity.getWifi_ver();
        if (wifi_ver != null) {
            stmt.bindString(40, wifi_ver);
        }

        String new_wifi_ver = entity.getNew_wifi_ver();
        if (new_wifi_ver != null) {
            stmt.bindString(41, new_wifi_ver);
        }

        // From office_mode (42) to human_move_push_sound (55), each setting is a String column, so
        // modes and levels are kept as text and not converted to numbers here.
        String office_mode = entity.getOffice_mode();
        if (office_mode != null) {
            stmt.bindString(42, office_mode);
        }

        String double_check = entity.getDouble_check();
        if (double_check != null) {
            stmt.bindString(43, double_check);
        }

        String sensor_status = entity.getSensor_status();
        if (sensor_status != null) {
            stmt.bindString(44, sensor_status);
        }

        String voice_type = entity.getVoice_type();
        if (voice_type != null) {
            stmt.bindString(45, voice_type);
        }

        String volume = entity.getVolume();
        if (volume != null) {
            stmt.bindString(46, volume);
        }

        String not_disturb_mode = entity.getNot_disturb_mode();
        if (not_disturb_mode != null) {
            stmt.bindString(47, not_disturb_mode);
        }

        String tracking = entity.getTracking();
        if (tracking != null) {
            stmt.bindString(48, tracking);
        }

        String family_mode = entity.getFamily_mode();
        if (family_mode != null) {
            stmt.bindString(49, family_mode);
        }

        String infrared_night_vision = entity.getInfrared_night_vision();
        if (infrared_night_vision != null) {
            stmt.bindString(50, infrared_night_vision);
        }

        String human_move = entity.getHuman_move();
        if (human_move != null) {
            stmt.bindString(51, human_move);
        }

        String sensitivity = entity.getSensitivity();
        if (sensitivity != null) {
            stmt.bindString(52, sensitivity);
        }

        String shot_interval = entity.getShot_interval();
        if (shot_interval != null) {
            stmt.bindString(53, shot_interval);
        }

        String human_move_push = entity.getHuman_move_push();
        if (human_move_push != null) {
            stmt.bindString(54, human_move_push);
        }

        String human_move_push_sound = entity.getHuman_move_push_sound();
        if (human_move_push_sound != null) {
            stmt.bindString(55, human_move_push_sound);
        }

        // li_battery is a String column like battery, bound at 56 only when non-null.
        String li_battery = entity.getLi_battery();
        if (li_battery != null) {
            stmt.bindString(56, li_battery);
        }

        String vid_ver = entity.getVid_ver();
        if (vid_ver != null) {
            stmt.bindString(57, vid_ver);
        }

        String video_hw_version = entity.getVideo_hw_version();
        if (video_hw_version != null) {
            stmt.bindString(58, video_hw_version);
        }

        // video_uid and the other video strings fill bind indices 57 to 61 and are written like
        // every other nullable text column.
        String video_uid = entity.getVideo_uid();
        if (video_uid != null) {
            stmt.bindString(59, video_uid);
        }

        String video_pwd = entity.getVideo_pwd();
        if (video_pwd != null) {
            stmt.bindString(60, video_pwd);
        }

        String new_vid_ver = entity.getNew_vid_ver();
        if (new_vid_ver != null) {
            stmt.bindString(61, new_vid_ver);
        }
        // models and signal, ordinals 61 and 62, bind at 62 and 63 even when they are zero, so
        // zero is stored as 0 rather than NULL.
        stmt.bindLong(62, entity.getModels());
        stmt.bindLong(63, entity.getSignal());

        // The three last_sync_* strings bind at 64 to 66. A null leaves the column NULL rather
        // than an empty string.
        String last_sync_event_time = entity.getLast_sync_event_time();
        if (last_sync_event_time != null) {
            stmt.bindString(64, last_sync_event_time);
        }

        String last_sync_alarm_time = entity.getLast_sync_alarm_time();
        if (last_sync_alarm_time != null) {
            stmt.bindString(65, last_sync_alarm_time);
        }

        String last_sync_info_time = entity.getLast_sync_info_time();
        if (last_sync_info_time != null) {
            stmt.bindString(66, last_sync_info_time);
        }
        // active_state, ordinal 66, binds at 67 unconditionally into its NOT NULL INTEGER column.
        stmt.bindLong(67, entity.getActive_state());

        // dev_code, model and model_image bind at 68, 69 and 70, between the int pairs at 62 and
        // 63 and at 71 and 72.
        String dev_code = entity.getDev_code();
        if (dev_code != null) {
            stmt.bindString(68, dev_code);
        }

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(69, model);
        }

        String model_image = entity.getModel_image();
        if (model_image != null) {
            stmt.bindString(70, model_image);
        }
        // zigbee_signal and in_net, ordinals 70 and 71, bind at 71 and 72 and are the last int
        // columns.
        stmt.bindLong(71, entity.getZigbee_signal());
        stmt.bindLong(72, entity.getIn_net());

        // session_key is the last column, ordinal 72 at bind index 73. A new column would bind
        // after it at 74.
        String session_key = entity.getSession_key();
        if (session_key != null) {
            stmt.bindString(73, session_key);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Lock entity) {
        // Wraps a raw SQLiteStatement so both overloads share one binding body and one index
        // mapping.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this table's columns begin, so _id sits at offset + 0.
        // A NULL there returns a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Lock readEntity(Cursor cursor, int offset) {
        // Builds a new Lock through its 73-argument constructor, whose parameters follow column
        // order exactly. Two swapped String arguments would still compile, so the trailing
        // column-name comments guide any edit. Int columns skip isNull because they are NOT NULL
        // and always bound.
        Lock entity = new Lock( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primary_key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sn
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
                cursor.getInt(offset + 3), // device_type
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // owner_uid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lock_id
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // battery
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // temperature
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gateway_sn
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // imei
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // imsi
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // zb_mac
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // zb_imei
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ble_imei
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ble_mac
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // nb_imei
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // nb_imsi
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // hw_ver
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // sw_ver
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // zb_ver
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // nb_ver
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // tp_ver
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // ble_ver
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // sc_ver
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // codec
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // finger_ver
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // work_mode
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // remark
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // created_at
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // updated_at
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // root_cellphone
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // new_mcu_ver
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // new_tp_ver
                cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // new_ble_ver
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // new_zb_ver
                cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // new_sc_ver
                cursor.getInt(offset + 36), // upgrade
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // cat_sn
                cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // ssid
                cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // wifi_ver
                cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // new_wifi_ver
                cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // office_mode
                cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // double_check
                cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // sensor_status
                cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // voice_type
                cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // volume
                cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // not_disturb_mode
                cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // tracking
                cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // family_mode
                cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // infrared_night_vision
                cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // human_move
                cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // sensitivity
                cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // shot_interval
                cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // human_move_push
                cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // human_move_push_sound
                cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // li_battery
                cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56), // vid_ver
                cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57), // video_hw_version
                cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58), // video_uid
                cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59), // video_pwd
                cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60), // new_vid_ver
                cursor.getInt(offset + 61), // models
                cursor.getInt(offset + 62), // signal
                cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63), // last_sync_event_time
                cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64), // last_sync_alarm_time
                cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65), // last_sync_info_time
                cursor.getInt(offset + 66), // active_state
                cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67), // dev_code
                cursor.isNull(offset + 68) ? null : cursor.getString(offset + 68), // model
                cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69), // model_image
                cursor.getInt(offset + 70), // zigbee_signal
                cursor.getInt(offset + 71), // in_net
                cursor.isNull(offset + 72) ? null : cursor.getString(offset + 72) // session_key
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Lock entity, int offset) {
        // Refills an existing Lock in place, in the same column order as the constructor form.
        // Every field is overwritten, primary_key included, so values the caller set beforehand
        // are replaced by the row's values.
        entity.setPrimary_key(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Each nullable String read checks isNull first and passes null through, so a NULL column
        // clears any value the entity held before.
        entity.setSn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Int columns are read with getInt and no isNull check, since createTable declares them
        // NOT NULL and bindValues always binds them.
        entity.setDevice_type(cursor.getInt(offset + 3));
        entity.setOwner_uid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLock_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBattery(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTemperature(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGateway_sn(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImei(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImsi(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setZb_mac(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setZb_imei(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBle_imei(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBle_mac(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNb_imei(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNb_imsi(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setHw_ver(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSw_ver(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setZb_ver(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setNb_ver(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTp_ver(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setBle_ver(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSc_ver(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCodec(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setFinger_ver(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setWork_mode(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // remark, created_at and updated_at come from positions 27 to 29 as text, with null
        // preserved.
        entity.setRemark(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCreated_at(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setUpdated_at(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setRoot_cellphone(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setNew_mcu_ver(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setNew_tp_ver(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setNew_ble_ver(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setNew_zb_ver(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setNew_sc_ver(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        // upgrade at offset + 36 is the only int read between offset + 4 and offset + 60.
        entity.setUpgrade(cursor.getInt(offset + 36));
        entity.setCat_sn(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setSsid(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setWifi_ver(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setNew_wifi_ver(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setOffice_mode(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setDouble_check(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setSensor_status(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setVoice_type(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setVolume(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setNot_disturb_mode(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setTracking(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setFamily_mode(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setInfrared_night_vision(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setHuman_move(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setSensitivity(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setShot_interval(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setHuman_move_push(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setHuman_move_push_sound(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setLi_battery(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.setVid_ver(cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56));
        entity.setVideo_hw_version(cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57));
        entity.setVideo_uid(cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58));
        entity.setVideo_pwd(cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59));
        entity.setNew_vid_ver(cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60));
        // models and signal are read as ints; the remaining int reads are active_state,
        // zigbee_signal and in_net further down.
        entity.setModels(cursor.getInt(offset + 61));
        entity.setSignal(cursor.getInt(offset + 62));
        // The last_sync_* times come back exactly as the stored text; nothing here parses them.
        entity.setLast_sync_event_time(cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63));
        entity.setLast_sync_alarm_time(cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64));
        entity.setLast_sync_info_time(cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65));
        entity.setActive_state(cursor.getInt(offset + 66));
        entity.setDev_code(cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67));
        entity.setModel(cursor.isNull(offset + 68) ? null : cursor.getString(offset + 68));
        entity.setModel_image(cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69));
        entity.setZigbee_signal(cursor.getInt(offset + 70));
        entity.setIn_net(cursor.getInt(offset + 71));
        // session_key at offset + 72 is the final column; the cursor must hold all 73 columns
        // starting at offset for this read to succeed.
        entity.setSession_key(cursor.isNull(offset + 72) ? null : cursor.getString(offset + 72));
    }

    @Override
    protected final Long updateKeyAfterInsert(Lock entity, long rowId) {
        // Receives the new SQLite row id after an insert. Because _id is INTEGER PRIMARY KEY, the
        // row id is the key, so storing it makes hasKey true and lets later updates and deletes
        // find the row. Example: the first insert into a freshly created table gets row id 1.
        entity.setPrimary_key(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Lock entity) {
        // A null Lock returns a null key instead of throwing, so callers may pass a possibly
        // absent entity.
        if (entity != null) {
            return entity.getPrimary_key();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Lock entity) {
        // Unlike getKey, this reads from entity directly, so a null Lock throws
        // NullPointerException. A Lock whose primary_key is null counts as not yet stored.
        return entity.getPrimary_key() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao it may write values back into Lock objects, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }

}
