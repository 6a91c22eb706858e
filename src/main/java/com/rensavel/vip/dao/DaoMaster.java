/*
 * Creates and drops the five entity tables as a group, and opens the sessions through which the
 * DAOs are used. The open helpers hand SCHEMA_VERSION to Android's SQLiteOpenHelper, which calls
 * onCreate for a new database file and onUpgrade when the stored version is lower. The constructor
 * registers each DAO class so its DaoConfig lands in daoConfigMap, which every new session
 * receives.
 */
package com.rensavel.vip.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the schema (greenDAO 1.3 contract): creates the tables and hands out DaoSessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; with
     * DevOpenHelper, that deletes every stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of all DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        VipInfoDao.createTable(db, ifNotExists);
        CityInfoDao.createTable(db, ifNotExists);
        CateInfoDao.createTable(db, ifNotExists);
        BillInfoDao.createTable(db, ifNotExists);
        QuanInfoDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        VipInfoDao.dropTable(db, ifExists);
        CityInfoDao.dropTable(db, ifExists);
        CateInfoDao.dropTable(db, ifExists);
        BillInfoDao.dropTable(db, ifExists);
        QuanInfoDao.dropTable(db, ifExists);
    }

    /**
     * Leaves onUpgrade abstract, so a subclass such as DevOpenHelper must decide what happens to
     * existing data.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** Drops all tables on an upgrade: the tables only hold data the server sends again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops and then recreates; ifExists=true avoids failing when a table is absent from
            // the older file.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VipInfoDao.class);
        registerDaoClass(CityInfoDao.class);
        registerDaoClass(CateInfoDao.class);
        registerDaoClass(BillInfoDao.class);
        registerDaoClass(QuanInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same id twice in one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
