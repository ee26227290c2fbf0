/*
 * Builds one DAO per table for a session, each on its own copy of the config that DaoMaster
 * registered, so sessions do not share identity caches. Each DAO is then registered under its
 * entity class, which lets the base-class entity methods find the right DAO. clear empties the
 * caches of all three DAOs.
 */
package com.elnolor.ecosphere.dbdao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig operationLogDaoConfig;
    private final DaoConfig timedTaskDaoConfig;

    private final UserInfoDao userInfoDao;
    private final OperationLogDao operationLogDao;
    private final TimedTaskDao timedTaskDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone keeps the identity scope set here out of the shared map; if a DAO is missing from
        // the map, get returns null and this line throws, so every DAO used here must be
        // registered in DaoMaster.
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        operationLogDaoConfig = daoConfigMap.get(OperationLogDao.class).clone();
        operationLogDaoConfig.initIdentityScope(type);

        timedTaskDaoConfig = daoConfigMap.get(TimedTaskDao.class).clone();
        timedTaskDaoConfig.initIdentityScope(type);

        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        operationLogDao = new OperationLogDao(operationLogDaoConfig, this);
        timedTaskDao = new TimedTaskDao(timedTaskDaoConfig, this);

        registerDao(UserInfo.class, userInfoDao);
        registerDao(OperationLog.class, operationLogDao);
        registerDao(TimedTask.class, timedTaskDao);
    }
    
    public void clear() {
        userInfoDaoConfig.getIdentityScope().clear();
        operationLogDaoConfig.getIdentityScope().clear();
        timedTaskDaoConfig.getIdentityScope().clear();
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public OperationLogDao getOperationLogDao() {
        return operationLogDao;
    }

    public TimedTaskDao getTimedTaskDao() {
        return timedTaskDao;
    }

}
