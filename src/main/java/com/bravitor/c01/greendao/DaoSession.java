/*
 * Per-session container that gives each of the nine entity types its own DAO. The constructor
 * copies every DaoConfig from the master's map and attaches an identity cache of the requested
 * type to each copy. It then builds each DAO on its copy and registers that DAO by entity class,
 * so cached entities belong to this session alone. clear() empties those caches, and the getters
 * hand out the DAOs built in the constructor.
 */
package com.bravitor.c01.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Private copies of the master's configs; each copy carries this session's own identity scope.
     */
    private final DaoConfig cardDaoConfig;
    private final DaoConfig fingerprintDaoConfig;
    private final DaoConfig lockDaoConfig;
    private final DaoConfig passwordDaoConfig;
    private final DaoConfig permissionDaoConfig;
    private final DaoConfig tokenDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig voiceInfoDaoConfig;
    private final DaoConfig wristDaoConfig;

    /**
     * Created once in the constructor and reused for the life of the session.
     */
    private final CardDao cardDao;
    private final FingerprintDao fingerprintDao;
    private final LockDao lockDao;
    private final PasswordDao passwordDao;
    private final PermissionDao permissionDao;
    private final TokenDao tokenDao;
    private final UserDao userDao;
    private final VoiceInfoDao voiceInfoDao;
    private final WristDao wristDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps sessions apart: calling initIdentityScope on the shared config would make
        // all sessions share, and overwrite, one cache. get returns null for a DAO class the
        // master did not register, and clone would then throw.
        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        // With IdentityScopeType.Session this sets up a key-to-object cache; with None no cache is
        // kept.
        cardDaoConfig.initIdentityScope(type);

        fingerprintDaoConfig = daoConfigMap.get(FingerprintDao.class).clone();
        fingerprintDaoConfig.initIdentityScope(type);

        lockDaoConfig = daoConfigMap.get(LockDao.class).clone();
        lockDaoConfig.initIdentityScope(type);

        passwordDaoConfig = daoConfigMap.get(PasswordDao.class).clone();
        passwordDaoConfig.initIdentityScope(type);

        permissionDaoConfig = daoConfigMap.get(PermissionDao.class).clone();
        permissionDaoConfig.initIdentityScope(type);

        tokenDaoConfig = daoConfigMap.get(TokenDao.class).clone();
        tokenDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        voiceInfoDaoConfig = daoConfigMap.get(VoiceInfoDao.class).clone();
        voiceInfoDaoConfig.initIdentityScope(type);

        wristDaoConfig = daoConfigMap.get(WristDao.class).clone();
        wristDaoConfig.initIdentityScope(type);

        // Each DAO is built after its config has a scope, because a DAO takes its identity scope
        // from the config it is given.
        cardDao = new CardDao(cardDaoConfig, this);
        fingerprintDao = new FingerprintDao(fingerprintDaoConfig, this);
        lockDao = new LockDao(lockDaoConfig, this);
        passwordDao = new PasswordDao(passwordDaoConfig, this);
        permissionDao = new PermissionDao(permissionDaoConfig, this);
        tokenDao = new TokenDao(tokenDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        voiceInfoDao = new VoiceInfoDao(voiceInfoDaoConfig, this);
        wristDao = new WristDao(wristDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic methods, such as
        // insert(entity) or load(Class, key), find the right DAO. Passing an unregistered class to
        // them throws.
        registerDao(Card.class, cardDao);
        registerDao(Fingerprint.class, fingerprintDao);
        registerDao(Lock.class, lockDao);
        registerDao(Password.class, passwordDao);
        registerDao(Permission.class, permissionDao);
        registerDao(Token.class, tokenDao);
        registerDao(User.class, userDao);
        registerDao(VoiceInfo.class, voiceInfoDao);
        registerDao(Wrist.class, wristDao);
    }
    
    /**
     * Empties the identity cache of all nine DAOs. Callers keep the objects they already hold, but
     * later loads by key build new instances from the database rows.
     */
    public void clear() {
        cardDaoConfig.clearIdentityScope();
        fingerprintDaoConfig.clearIdentityScope();
        lockDaoConfig.clearIdentityScope();
        passwordDaoConfig.clearIdentityScope();
        permissionDaoConfig.clearIdentityScope();
        tokenDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        voiceInfoDaoConfig.clearIdentityScope();
        wristDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor and never creates a new one.
     */
    public CardDao getCardDao() {
        return cardDao;
    }

    public FingerprintDao getFingerprintDao() {
        return fingerprintDao;
    }

    public LockDao getLockDao() {
        return lockDao;
    }

    public PasswordDao getPasswordDao() {
        return passwordDao;
    }

    public PermissionDao getPermissionDao() {
        return permissionDao;
    }

    public TokenDao getTokenDao() {
        return tokenDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public VoiceInfoDao getVoiceInfoDao() {
        return voiceInfoDao;
    }

    public WristDao getWristDao() {
        return wristDao;
    }

}
