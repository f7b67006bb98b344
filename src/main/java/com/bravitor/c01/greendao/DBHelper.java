/*
 * Single process-wide access point to the app's greenDAO database. getInstance lazily opens the
 * writable database once, wraps it in a DaoMaster and keeps one current DaoSession. Each per-table
 * helper fetches its DAO from that current session on every call, so swapping the session with
 * getNewSession redirects all later operations. Writes (insert, update, delete) lock on the
 * instance so they run one at a time; queries take no lock. Most query and bulk-delete helpers
 * filter rows on a user id together with a device serial.
 */
package com.bravitor.c01.greendao;

import com.bravitor.c01.application.BaseApplication;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Description: 数据库与表操作类
 */

public class DBHelper {
    /**
     * Database file name handed to the open helper; a different value makes the helper open a
     * different database file.
     */
    public static final String DB_NAME = "c01-db";
    private DaoMaster mDaoMaster;  //包含一个DB及其数据表的全部信息
    private DaoSession mDaoSession; //数据表的操作实现者
    /**
     * Marked volatile so the unlocked read in getInstance cannot see a half-built instance
     * published by another thread.
     */
    private static volatile DBHelper mInstance = null;

    private DBHelper() {
        // Only reached from getInstance while mInstance is still null, so this check always
        // passes. The database is opened here, on whichever thread first asks for the helper.
        if (mInstance == null) {
            MySQLiteUpdateHelper helper = new MySQLiteUpdateHelper(BaseApplication.getApplication(), DB_NAME, null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            // The session is created once here and reused by every helper method until
            // getNewSession replaces it.
            mDaoSession = mDaoMaster.newSession();
        }
    }


    /**
     * Each DAO getter reads the session field on every call instead of caching the DAO, so it
     * follows any session swapped in by getNewSession.
     */
    private CardDao getCardDao() {
        return getSession().getCardDao();
    }

    private FingerprintDao getFingerprintDao() {
        return getSession().getFingerprintDao();
    }

    /**
     * Double-checked locking. The outer null test keeps later calls lock-free, and the inner test
     * under the class lock stops two racing first callers from each building a helper and opening
     * the database twice.
     */
    public static DBHelper getInstance() {
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    mInstance = new DBHelper();
                }
            }
        }
        return mInstance;
    }

    private LockDao getLockDao() {
        return getSession().getLockDao();
    }

    private PasswordDao getPasswordDao() {
        return getSession().getPasswordDao();
    }

    private PermissionDao getPermissionDao() {
        return getSession().getPermissionDao();
    }

    private TokenDao getTokenDao() {
        return getSession().getTokenDao();
    }

    /**
     * 数据表User
     */
    private UserDao getUserDao() {
        return getSession().getUserDao();
    }

    private VoiceInfoDao getVoiceInfoDao() {
        return getSession().getVoiceInfoDao();
    }

    private WristDao getWristDao() {
        return getSession().getWristDao();
    }

    /**
     * Deletes by the entity's primary key; a null argument is ignored. Every write method locks on
     * this helper, so writes never overlap each other.
     */
    public void deleteCard(Card card) {
        if (card != null) {
            synchronized (this) {
                getCardDao().delete(card);
            }
        }

    }

    /**
     * Bulk delete of one user's cards on one device, built from raw "column=?" conditions with uid
     * and sn bound as arguments. The conditions are ANDed, so a row goes only when both match.
     * executeDeleteWithoutDetachingEntities leaves Card objects already cached in the session's
     * identity scope in place after their rows are removed.
     */
    public void deleteCards(String uid, String sn) {
        synchronized (this) {
            QueryBuilder<Card> queryBuilder = getCardDao().queryBuilder();
            queryBuilder.where(new WhereCondition.StringCondition(CardDao.Properties.User_id.columnName + "=?", uid),
                    new WhereCondition.StringCondition(CardDao.Properties.Sn.columnName + "=?", sn))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }

    }

    public void deleteFingerprint(Fingerprint fingerprint) {
        if (fingerprint != null) {
            synchronized (this) {
                getFingerprintDao().delete(fingerprint);
            }
        }
    }

    /**
     * Same pattern as deleteCards. The conditions are listed in the other order, but they are
     * ANDed, so the result is the same.
     */
    public void deleteFingerprints(String uid, String sn) {
        synchronized (this) {
            getFingerprintDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(FingerprintDao.Properties.Sn.columnName + "=?", sn),
                            new WhereCondition.StringCondition(FingerprintDao.Properties.User_id.columnName + "=?", uid))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }

    }

    /**
     * Removes the owner's lock rows for one serial only. deleteLocks below drops the owner's locks
     * on every serial.
     */
    public void deleteLock(String uid, String sn) {
        synchronized (this) {
            getLockDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(LockDao.Properties.Owner_uid.columnName + "=?", uid),
                            new WhereCondition.StringCondition(LockDao.Properties.Sn.columnName + "=?", sn))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Filters on the owner alone, so every lock row of that uid is deleted, whatever its serial.
     */
    public void deleteLocks(String uid) {
        synchronized (this) {
            getLockDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            LockDao.Properties.Owner_uid.columnName + "=?", uid))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }

    }

    public void deletePassword(Password password) {
        if (password != null) {
            synchronized (this) {
                getPasswordDao().delete(password);
            }
        }
    }

    public void deletePasswords(String uid, String sn) {
        synchronized (this) {
            getPasswordDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(PasswordDao.Properties.Sn.columnName + "=?", sn),
                            new WhereCondition.StringCondition(PasswordDao.Properties.Uid.columnName + "=?", uid))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Permissions have no bulk delete in this helper; rows are removed one entity at a time by
     * key.
     */
    public void deletePermission(Permission permission) {
        if (permission != null) {
            synchronized (this) {
                getPermissionDao().delete(permission);
            }
        }
    }

    public void deleteVoiceInfo(VoiceInfo voiceInfo) {
        if (voiceInfo != null) {
            synchronized (this) {
                getVoiceInfoDao().delete(voiceInfo);
            }
        }
    }

    /**
     * Filters on the owner column exposed as Ower_uid in VoiceInfoDao.Properties, together with
     * the serial.
     */
    public void deleteVoiceInfos(String uid, String sn) {
        synchronized (this) {
            getVoiceInfoDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(VoiceInfoDao.Properties.Ower_uid.columnName + "=?", uid),
                            new WhereCondition.StringCondition(VoiceInfoDao.Properties.Sn.columnName + "=?", sn))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteWrist(Wrist wrist) {
        if (wrist != null) {
            synchronized (this) {
                getWristDao().delete(wrist);
            }
        }
    }

    public void deleteWrists(String uid, String sn) {
        synchronized (this) {
            getWristDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(WristDao.Properties.Uid.columnName + "=?", uid),
                            new WhereCondition.StringCondition(WristDao.Properties.Sn.columnName + "=?", sn))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Exposes the master so callers can open further sessions, for example with another
     * IdentityScopeType.
     */
    public DaoMaster getMaster() {
        return mDaoMaster;
    }


    /**
     * Replaces the shared session with a fresh one whose identity caches start empty. Every helper
     * method called afterwards uses it, and objects loaded through the old session are no longer
     * the cached ones. This method takes no lock, so a write already running on another thread may
     * still be using the old session's DAO.
     */
    public DaoSession getNewSession() {
        mDaoSession = mDaoMaster.newSession();
        return mDaoSession;
    }


    /**
     * Returns the current session without creating one. It is set in the constructor, so it is
     * non-null once getInstance has returned.
     */
    public DaoSession getSession() {
        return mDaoSession;
    }

    /**
     * insertOrReplace overwrites a row that has the same primary key instead of raising a
     * constraint error. A null card is ignored.
     */
    public void insertCard(Card card) {
        if (card != null)
            synchronized (this) {
                getCardDao().insertOrReplace(card);
            }
    }

    /**
     * Null or empty lists return before the lock is taken. Otherwise all cards are written in one
     * transaction, so a failure part way through rolls back the whole batch.
     */
    public void insertCards(List<Card> cards) {
        if (cards != null && !cards.isEmpty())
            synchronized (this) {
                getCardDao().insertOrReplaceInTx(cards);
            }
    }

    public void insertFingerprint(Fingerprint fingerprint) {
        if (fingerprint != null)
            synchronized (this) {
                getFingerprintDao().insertOrReplace(fingerprint);
            }
    }

    public void insertFingerprints(List<Fingerprint> fingerprints) {
        if (fingerprints != null && !fingerprints.isEmpty())
            synchronized (this) {
                getFingerprintDao().insertOrReplaceInTx(fingerprints);
            }
    }

    public void insertLock(Lock lock) {
        if (lock != null)
            synchronized (this) {
                getLockDao().insertOrReplace(lock);
            }
    }

    public void insertLocks(List<Lock> locks) {
        if (locks != null && !locks.isEmpty())
            synchronized (this) {
                getLockDao().insertOrReplaceInTx(locks);
            }
    }

    public void insertPassword(Password password) {
        if (password != null)
            synchronized (this) {
                getPasswordDao().insertOrReplace(password);
            }
    }

    public void insertPasswords(List<Password> passwords) {
        if (passwords != null && !passwords.isEmpty())
            synchronized (this) {
                getPasswordDao().insertOrReplaceInTx(passwords);
            }
    }

    public void insertPermission(Permission permission) {
        if (permission != null)
            synchronized (this) {
                getPermissionDao().insertOrReplace(permission);
            }
    }


    /**
     * The User table has only insert and update here; this helper offers no user query or delete.
     */
    public void insertUser(User user) {
        if (user != null)
            synchronized (this) {
                getUserDao().insertOrReplace(user);
            }
    }

    /**
     * Uses plain insert, unlike the other single-entity inserts. A VoiceInfo whose key already
     * exists makes SQLite raise a constraint error instead of replacing the row.
     */
    public void insertVoiceInfo(VoiceInfo voiceInfo) {
        if (voiceInfo != null)
            synchronized (this) {
                getVoiceInfoDao().insert(voiceInfo);
            }
    }

    /**
     * insertInTx writes the whole list in one transaction. One duplicate key fails the insert and
     * rolls back the entire batch.
     */
    public void insertVoiceInfos(List<VoiceInfo> voiceInfos) {
        if (voiceInfos != null && !voiceInfos.isEmpty())
            synchronized (this) {
                getVoiceInfoDao().insertInTx(voiceInfos);
            }
    }

    public void insertWrist(Wrist wrist) {
        if (wrist != null)
            synchronized (this) {
                getWristDao().insertOrReplace(wrist);
            }
    }

    public void insertWrists(List<Wrist> wrists) {
        if (wrists != null && !wrists.isEmpty())
            synchronized (this) {
                getWristDao().insertOrReplaceInTx(wrists);
            }
    }

    /**
     * Reads take no lock and go straight to the database. eq binds uid, sn and remark as
     * arguments, and all three must match. list() returns an empty list, not null, when nothing
     * matches.
     */
    public List<Card> queryCardByRemark(String uid, String sn, String remark) {
        return getCardDao()
                .queryBuilder()
                .where(CardDao.Properties.User_id.eq(uid), CardDao.Properties.Sn.eq(sn), CardDao.Properties.Remark.eq(remark))
                .list();
    }

    /**
     * This overload returns all of the user's cards on the device; the overload below narrows the
     * result to one card_id.
     */
    public List<Card> queryCards(String uid, String sn) {
        return getCardDao()
                .queryBuilder()
                .where(CardDao.Properties.User_id.eq(uid), CardDao.Properties.Sn.eq(sn))
                .list();
    }

    public List<Card> queryCards(String uid, String sn, int cardId) {
        return getCardDao()
                .queryBuilder()
                .where(CardDao.Properties.User_id.eq(uid), CardDao.Properties.Sn.eq(sn),
                        CardDao.Properties.Card_id.eq(cardId))
                .list();
    }

    public List<Fingerprint> queryFingerprintByRemark(String uid, String sn, String remark) {
        return getFingerprintDao()
                .queryBuilder()
                .where(FingerprintDao.Properties.User_id.eq(uid), FingerprintDao.Properties.Sn.eq(sn), FingerprintDao.Properties.Remark.eq(remark))
                .list();
    }

    /**
     * Returns every fingerprint of the user on the device; the next overload also matches on
     * finger_id.
     */
    public List<Fingerprint> queryFingerprints(String uid, String sn) {
        return getFingerprintDao()
                .queryBuilder()
                .where(FingerprintDao.Properties.User_id.eq(uid), FingerprintDao.Properties.Sn.eq(sn))
                .list();
    }

    public List<Fingerprint> queryFingerprints(String uid, String sn, int fingerId) {
        return getFingerprintDao()
                .queryBuilder()
                .where(FingerprintDao.Properties.User_id.eq(uid), FingerprintDao.Properties.Sn.eq(sn),
                        FingerprintDao.Properties.Finger_id.eq(fingerId))
                .list();
    }

    /**
     * Adds a serial filter on top of the owner filter. queryLocksByUid returns the owner's locks
     * across all devices.
     */
    public List<Lock> queryLocksBySn(String uid, String sn) {
        return getLockDao()
                .queryBuilder()
                .where(LockDao.Properties.Owner_uid.eq(uid), LockDao.Properties.Sn.eq(sn))
                .list();
    }

    public List<Lock> queryLocksByUid(String uid) {
        return getLockDao()
                .queryBuilder()
                .where(LockDao.Properties.Owner_uid.eq(uid))
                .list();
    }

    public List<Password> queryPasswordByRemark(String uid, String sn, String remark) {
        return getPasswordDao()
                .queryBuilder()
                .where(PasswordDao.Properties.Uid.eq(uid), PasswordDao.Properties.Sn.eq(sn), PasswordDao.Properties.Remark.eq(remark))
                .list();
    }

    /**
     * The result is a list, so callers must handle zero or several rows for one password_id.
     */
    public List<Password> queryPasswords(String uid, String sn, int password_id) {
        return getPasswordDao()
                .queryBuilder()
                .where(PasswordDao.Properties.Uid.eq(uid), PasswordDao.Properties.Sn.eq(sn), PasswordDao.Properties.Password_id.eq(password_id))
                .list();
    }

    /**
     * Counterpart of querySuperPassword for the same uid and sn: this query keeps every type
     * except 3. Example: rows of types 1, 2 and 3 give types 1 and 2 here and type 3 there.
     */
    public List<Password> queryPasswordsWithoutSuper(String uid, String sn){
        return getPasswordDao()
                .queryBuilder()
                .where(PasswordDao.Properties.Uid.eq(uid), PasswordDao.Properties.Sn.eq(sn), PasswordDao.Properties.Type.notEq(3))
                .list();
    }

    public List<Permission> queryPermissions(String uid, String sn) {
        return getPermissionDao()
                .queryBuilder()
                .where(PermissionDao.Properties.Uid.eq(uid), PermissionDao.Properties.Sn.eq(sn))
                .list();
    }

    public List<Password> querySuperPassword(String uid, String sn) {
        return getPasswordDao()
                .queryBuilder()
                .where(PasswordDao.Properties.Uid.eq(uid), PasswordDao.Properties.Sn.eq(sn), PasswordDao.Properties.Type.eq(3))
                .list();
    }

    /**
     * Tokens are only read in this helper; none of its methods write them.
     */
    public List<Token> queryTokens(String uid, String sn) {
        return getTokenDao().queryBuilder()
                .where(TokenDao.Properties.Uid.eq(uid), TokenDao.Properties.Sn.eq(sn))
                .list();
    }

    public List<VoiceInfo> queryVoiceInfos(String uid, String sn) {
        return getVoiceInfoDao().queryBuilder()
                .where(VoiceInfoDao.Properties.Ower_uid.eq(uid), VoiceInfoDao.Properties.Sn.eq(sn))
                .list();
    }

    /**
     * Returns every wrist entry of the user on the device; the overload below adds a match on
     * wrist_id.
     */
    public List<Wrist> queryWrists(String uid, String sn) {
        return getWristDao().queryBuilder()
                .where(WristDao.Properties.Uid.eq(uid), WristDao.Properties.Sn.eq(sn))
                .list();
    }

    public List<Wrist> queryWrists(String uid, String sn, int wristId) {
        return getWristDao().queryBuilder()
                .where(WristDao.Properties.Uid.eq(uid), WristDao.Properties.Sn.eq(sn), WristDao.Properties.Wrist_id.eq(wristId))
                .list();
    }

    /**
     * update rewrites every column of the row that matches the entity's primary key. No row is
     * inserted when no key matches.
     */
    public void updateCard(Card card) {
        if (card != null)
            synchronized (this) {
                getCardDao().update(card);
            }
    }

    public void updateFingerprint(Fingerprint fingerprint) {
        if (fingerprint != null)
            synchronized (this) {
                getFingerprintDao().update(fingerprint);
            }
    }

    public void updateLock(Lock lock) {
        if (lock != null)
            synchronized (this) {
                getLockDao().update(lock);
            }
    }

    public void updatePassword(Password password) {
        if (password != null)
            synchronized (this) {
                getPasswordDao().update(password);
            }
    }

    /**
     * Like the other updates, this goes through the current session's DAO under the helper's lock;
     * a null user is skipped.
     */
    public void updateUser(User user) {
        if (user != null)
            synchronized (this) {
                getUserDao().update(user);
            }
    }

    public void updateWrist(Wrist wrist) {
        if (wrist != null)
            synchronized (this) {
                getWristDao().update(wrist);
            }
    }


}
