/*
 * Builds one DAO per entity for a single database session. For each DAO class it clones the config
 * from DaoMaster's map, sets up the chosen identity scope on the clone, constructs the DAO and
 * registers it under its entity class. Cloning keeps each session's entity cache apart from other
 * sessions.
 */
package com.fenbetia.common.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one instance of every DAO, each with its own copy of the config (and identity scope).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig audiobooksSortDaoConfig;
    private final DaoConfig wifiBeanDaoConfig;

    private final AudiobooksSortDao audiobooksSortDao;
    private final WifiBeanDao wifiBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must already hold this DAO class, as DaoMaster's constructor registers it; a
        // missing entry would make clone fail.
        audiobooksSortDaoConfig = daoConfigMap.get(AudiobooksSortDao.class).clone();
        audiobooksSortDaoConfig.initIdentityScope(type);

        wifiBeanDaoConfig = daoConfigMap.get(WifiBeanDao.class).clone();
        wifiBeanDaoConfig.initIdentityScope(type);

        audiobooksSortDao = new AudiobooksSortDao(audiobooksSortDaoConfig, this);
        wifiBeanDao = new WifiBeanDao(wifiBeanDaoConfig, this);

        // Registration lets the session's generic insert, load and delete calls find the right DAO
        // from an entity's class.
        registerDao(AudiobooksSort.class, audiobooksSortDao);
        registerDao(WifiBean.class, wifiBeanDao);
    }

    public AudiobooksSortDao getAudiobooksSortDao() {
        return audiobooksSortDao;
    }

    public WifiBeanDao getWifiBeanDao() {
        return wifiBeanDao;
    }

}
