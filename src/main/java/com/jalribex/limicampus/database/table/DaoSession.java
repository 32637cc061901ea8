/*
 * Builds one session over a database holding a DAO for each of three entity types, each with its
 * own cloned config and identity scope of the requested type. Callers fetch the DAOs through the
 * getters, and clear drops cached entities across all three.
 */
package com.jalribex.limicampus.database.table;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appConfigDaoConfig;
    private final DaoConfig momentBeanDaoConfig;
    private final DaoConfig userBeanDaoConfig;

    private final AppConfigDao appConfigDao;
    private final MomentBeanDao momentBeanDao;
    private final UserBeanDao userBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so the identity scope set up next belongs to this session's copy,
        // not to the shared map entry; the map must hold an entry for each of the three DAO
        // classes, or the get returns null and the clone throws.
        appConfigDaoConfig = daoConfigMap.get(AppConfigDao.class).clone();
        appConfigDaoConfig.initIdentityScope(type);

        momentBeanDaoConfig = daoConfigMap.get(MomentBeanDao.class).clone();
        momentBeanDaoConfig.initIdentityScope(type);

        userBeanDaoConfig = daoConfigMap.get(UserBeanDao.class).clone();
        userBeanDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have identity scopes; registerDao then maps
        // each entity class to its DAO so the base session can find it by entity type.
        appConfigDao = new AppConfigDao(appConfigDaoConfig, this);
        momentBeanDao = new MomentBeanDao(momentBeanDaoConfig, this);
        userBeanDao = new UserBeanDao(userBeanDaoConfig, this);

        registerDao(AppConfig.class, appConfigDao);
        registerDao(MomentBean.class, momentBeanDao);
        registerDao(UserBean.class, userBeanDao);
    }
    
    /**
     * Empties only the cached entity instances in each identity scope; stored rows are untouched.
     */
    public void clear() {
        appConfigDaoConfig.clearIdentityScope();
        momentBeanDaoConfig.clearIdentityScope();
        userBeanDaoConfig.clearIdentityScope();
    }

    public AppConfigDao getAppConfigDao() {
        return appConfigDao;
    }

    public MomentBeanDao getMomentBeanDao() {
        return momentBeanDao;
    }

    public UserBeanDao getUserBeanDao() {
        return userBeanDao;
    }

}
