/*
 * Wraps the VipInfo table in a single shared instance. getInstance builds that instance on its
 * first call, taking the DaoSession from MyApplication and the VipInfoDao from that session, and
 * every later method delegates to that DAO. Later calls ignore their Context argument and return
 * the same instance.
 */
package com.rensavel.vip.util;

import android.content.Context;
import android.util.Log;

import com.rensavel.vip.activity.MyApplication;
import com.rensavel.vip.dao.DaoSession;
import com.rensavel.vip.dao.VipInfo;
import com.rensavel.vip.dao.VipInfoDao;

import java.util.List;

public class DBService {
    private static final String TAG = DBService.class.getSimpleName();
    private VipInfoDao vipInfoDao;

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }

    private DaoSession mDaoSession;

    private static DBService instance = null;
    private static Context appContext;

    private DBService() {
    }

    /**
     * 工厂方法
     */
    public static DBService getInstance(Context context) {
        // The session and DAO are wired only when the instance is first created.
        if (instance == null) {
            instance = new DBService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MyApplication.getDaoSession(context);
            instance.vipInfoDao = instance.mDaoSession.getVipInfoDao();
        }
        return instance;
    }

    /** 根据主键读取记录 */
    public VipInfo loadVipInfo(Long id) {
        return vipInfoDao.load(id);
    }

    /** 查询全部 */
    public List<VipInfo> loadAllVipInfo() {
        return vipInfoDao.loadAll();
    }

    /** 根据where 语句查询 */
    public List<VipInfo> queryVipInfo(String where, String... selectionArg) {
        // where is a raw SQL fragment passed to queryRaw, with its ? placeholders filled from
        // selectionArg in order.
        return vipInfoDao.queryRaw(where, selectionArg);
    }

    /** 插入或替换一条记录 */
    public long saveVipInfo(VipInfo vipInfo) {
        // insertOrReplace overwrites a row with the same primary key instead of failing.
        return vipInfoDao.insertOrReplace(vipInfo);
    }

    /** 在事务中插入多条数据 */
    public void saveVipInfoList(final List<VipInfo> list) {
        // A null or empty list returns without opening a transaction.
        if (list == null || list.isEmpty()) {
            return;
        }
        // runInTx runs all inserts in one transaction, so an exception partway through rolls back
        // the earlier rows of this call.
        vipInfoDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    VipInfo vipInfo = list.get(i);
                    vipInfoDao.insertOrReplace(vipInfo);
                }
            }
        });
    }

    /** 删除全部 */
    public void deleteAllVipInfo() {
        vipInfoDao.deleteAll();
    }

    /** 根据 主键ID 删除 */
    public void deleteVipInfo(Long id) {
        vipInfoDao.deleteByKey(id);
        Log.i(TAG, "delete");
    }

    /** 根据实体类删除 */
    public void deleteVipInfo(VipInfo vipInfo) {
        vipInfoDao.delete(vipInfo);
    }
}
