/*
 * Maps CateInfo objects to and from rows of CATE_INFO for greenDAO's AbstractDao, which calls
 * these hooks during inserts, updates and queries. Writing goes through bindValues, which fills a
 * prepared statement parameter by parameter. Reading goes through readKey and the two readEntity
 * forms, which take values from a cursor starting at a given column offset. After an insert,
 * updateKeyAfterInsert copies the new row id into the object, so later updates and deletes can
 * find it by getKey. The column order in Properties, createTable, bindValues and readEntity must
 * stay identical.
 */
package com.rensavel.vip.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CATE_INFO: one CateInfo per row, keyed by the auto-increment "_id". CID is
 * UNIQUE, so insertOrReplace of a category whose cid is stored already replaces that row.
 */
public class CateInfoDao extends AbstractDao<CateInfo, Long> {

    public static final String TABLENAME = "CATE_INFO";

    /**
     * Properties of entity CateInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal and must match the position used in
         * createTable and readEntity; the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Pid = new Property(3, String.class, "pid", false, "PID");
        public final static Property Level = new Property(4, String.class, "level", false, "LEVEL");
        public final static Property Paixu = new Property(5, String.class, "paixu", false, "PAIXU");
        public final static Property Date = new Property(6, java.util.Date.class, "date", false, "DATE");
    };

    public CateInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, the statement does nothing on an existing table instead of failing;
        // DaoMaster's onCreate passes false, where the database is new.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CATE_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'CID' TEXT UNIQUE," + // 1: cid
                "'NAME' TEXT," + // 2: name
                "'PID' TEXT," + // 3: pid
                "'LEVEL' TEXT," + // 4: level
                "'PAIXU' TEXT," + // 5: paixu
                "'DATE' INTEGER);"); // 6: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATE_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CateInfo entity) {
        // Clears values left from the previous entity on this reused statement, so a null field
        // below is inserted as NULL rather than as the prior row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters count from 1, so column ordinal n binds at n+1: id at 1, cid at
            // 2, through date at 7.
            stmt.bindLong(1, id);
        }

        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(4, pid);
        }

        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(5, level);
        }

        String paixu = entity.getPaixu();
        if (paixu != null) {
            stmt.bindString(6, paixu);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as epoch milliseconds in the INTEGER column; a Date of 1000 ms
            // stores 1000.
            stmt.bindLong(7, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, which is nonzero when other
        // columns precede it in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CateInfo readEntity(Cursor cursor, int offset) {
        CateInfo entity = new CateInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // level
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // paixu
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CateInfo entity, int offset) {
        // Refills an existing object in place instead of allocating one, overwriting every field,
        // including those whose columns are null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPaixu(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CateInfo entity, long rowId) {
        // rowId is the id SQLite assigned; writing it back makes getKey return it, so a first
        // insert into an empty table sets id to 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CateInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
