/*
 * Builds one greenDAO session over a SQLite database, holding a DAO for each of five entity types.
 * The constructor copies each DAO's configuration from the shared map, gives the copy an identity
 * scope of the requested type, builds the DAO on it and registers it by entity class. The getters
 * hand out those same DAO instances, and clear empties every scope.
 */
package com.rensavel.vip.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig vipInfoDaoConfig;
    private final DaoConfig cityInfoDaoConfig;
    private final DaoConfig cateInfoDaoConfig;
    private final DaoConfig billInfoDaoConfig;
    private final DaoConfig quanInfoDaoConfig;

    private final VipInfoDao vipInfoDao;
    private final CityInfoDao cityInfoDao;
    private final CateInfoDao cateInfoDao;
    private final BillInfoDao billInfoDao;
    private final QuanInfoDao quanInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the template in the map; a
        // missing entry makes get return null and the constructor fail with a
        // NullPointerException.
        vipInfoDaoConfig = daoConfigMap.get(VipInfoDao.class).clone();
        vipInfoDaoConfig.initIdentityScope(type);

        cityInfoDaoConfig = daoConfigMap.get(CityInfoDao.class).clone();
        cityInfoDaoConfig.initIdentityScope(type);

        cateInfoDaoConfig = daoConfigMap.get(CateInfoDao.class).clone();
        cateInfoDaoConfig.initIdentityScope(type);

        billInfoDaoConfig = daoConfigMap.get(BillInfoDao.class).clone();
        billInfoDaoConfig.initIdentityScope(type);

        quanInfoDaoConfig = daoConfigMap.get(QuanInfoDao.class).clone();
        quanInfoDaoConfig.initIdentityScope(type);

        // Each DAO receives its already scoped config and this session.
        vipInfoDao = new VipInfoDao(vipInfoDaoConfig, this);
        cityInfoDao = new CityInfoDao(cityInfoDaoConfig, this);
        cateInfoDao = new CateInfoDao(cateInfoDaoConfig, this);
        billInfoDao = new BillInfoDao(billInfoDaoConfig, this);
        quanInfoDao = new QuanInfoDao(quanInfoDaoConfig, this);

        // Registration maps each entity class to its DAO in the base session, so generic entity
        // calls can find the right DAO.
        registerDao(VipInfo.class, vipInfoDao);
        registerDao(CityInfo.class, cityInfoDao);
        registerDao(CateInfo.class, cateInfoDao);
        registerDao(BillInfo.class, billInfoDao);
        registerDao(QuanInfo.class, quanInfoDao);
    }
    
    /**
     * Drops cached entities from every identity scope, so later loads build new entity objects
     * instead of returning cached ones; database rows are untouched.
     */
    public void clear() {
        vipInfoDaoConfig.getIdentityScope().clear();
        cityInfoDaoConfig.getIdentityScope().clear();
        cateInfoDaoConfig.getIdentityScope().clear();
        billInfoDaoConfig.getIdentityScope().clear();
        quanInfoDaoConfig.getIdentityScope().clear();
    }

    public VipInfoDao getVipInfoDao() {
        return vipInfoDao;
    }

    public CityInfoDao getCityInfoDao() {
        return cityInfoDao;
    }

    public CateInfoDao getCateInfoDao() {
        return cateInfoDao;
    }

    public BillInfoDao getBillInfoDao() {
        return billInfoDao;
    }

    public QuanInfoDao getQuanInfoDao() {
        return quanInfoDao;
    }

}
