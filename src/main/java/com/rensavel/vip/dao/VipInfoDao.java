/*
 * Translates VipInfo objects to and from rows of VIP_INFO for greenDAO's AbstractDao, whose
 * insert, update and query methods call these hooks. bindValues turns an object into statement
 * parameters, and readKey and both readEntity forms turn a cursor row back into an object,
 * starting at a column offset. updateKeyAfterInsert and getKey tie the object's id to the SQLite
 * row id. All eleven columns appear in the same order in Properties, createTable, bindValues and
 * the readers, and that shared order keeps them in step.
 */
package com.rensavel.vip.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table VIP_INFO: one VipInfo per row, keyed by the auto-increment "_id".
 */
public class VipInfoDao extends AbstractDao<VipInfo, Long> {

    public static final String TABLENAME = "VIP_INFO";

    /**
     * Properties of entity VipInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key; ordinals must equal each column's position in createTable for
         * readEntity's offsets to line up.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kahao = new Property(1, String.class, "kahao", false, "KAHAO");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Sex = new Property(3, String.class, "sex", false, "SEX");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Balance = new Property(5, String.class, "balance", false, "BALANCE");
        public final static Property Addtime = new Property(6, String.class, "addtime", false, "ADDTIME");
        /**
         * Camel-case property names become upper-case column names with underscores, so allChuZhi
         * maps to ALL_CHU_ZHI.
         */
        public final static Property AllChuZhi = new Property(7, String.class, "allChuZhi", false, "ALL_CHU_ZHI");
        public final static Property AllXiaoFei = new Property(8, String.class, "allXiaoFei", false, "ALL_XIAO_FEI");
        public final static Property Vipid = new Property(9, String.class, "vipid", false, "VIPID");
        public final static Property Date = new Property(10, java.util.Date.class, "date", false, "DATE");
    };

    public VipInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true lets the call run again on a database that already has VIP_INFO; false
        // makes it fail there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BALANCE, ALL_CHU_ZHI and ALL_XIAO_FEI are TEXT, so ORDER BY on them compares strings and
        // ranks "100" below "20" unless cast.
        db.execSQL("CREATE TABLE " + constraint + "'VIP_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'KAHAO' TEXT," + // 1: kahao
                "'NAME' TEXT," + // 2: name
                "'SEX' TEXT," + // 3: sex
                "'AVATAR' TEXT," + // 4: avatar
                "'BALANCE' TEXT," + // 5: balance
                "'ADDTIME' TEXT," + // 6: addtime
                "'ALL_CHU_ZHI' TEXT," + // 7: allChuZhi
                "'ALL_XIAO_FEI' TEXT," + // 8: allXiaoFei
                "'VIPID' TEXT," + // 9: vipid
                "'DATE' INTEGER);"); // 10: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIP_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VipInfo entity) {
        // The statement object is reused across entities; clearing it first makes any field
        // skipped as null go in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter index is the column ordinal plus one: id at 1, kahao at 2, and so on up to
            // date at 11.
            stmt.bindLong(1, id);
        }

        String kahao = entity.getKahao();
        if (kahao != null) {
            stmt.bindString(2, kahao);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(4, sex);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(6, balance);
        }

        String addtime = entity.getAddtime();
        if (addtime != null) {
            stmt.bindString(7, addtime);
        }

        String allChuZhi = entity.getAllChuZhi();
        if (allChuZhi != null) {
            stmt.bindString(8, allChuZhi);
        }

        String allXiaoFei = entity.getAllXiaoFei();
        if (allXiaoFei != null) {
            stmt.bindString(9, allXiaoFei);
        }

        String vipid = entity.getVipid();
        if (vipid != null) {
            // vipid has no UNIQUE constraint, so inserting a value that is already stored creates
            // another row.
            stmt.bindString(10, vipid);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // The Date becomes epoch milliseconds; readEntity reverses it with new Date(long).
            stmt.bindLong(11, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the entity's first cursor column; offset shifts all reads when other
        // columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public VipInfo readEntity(Cursor cursor, int offset) {
        // Every column is null-checked before it is read, so a NULL BALANCE gives balance == null
        // and a NULL DATE gives date == null.
        VipInfo entity = new VipInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // kahao
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // balance
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // addtime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // allChuZhi
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // allXiaoFei
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // vipid
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VipInfo entity, int offset) {
        // Updates the passed object in place, setting all eleven fields from the row, nulls
        // included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKahao(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBalance(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddtime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAllChuZhi(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAllXiaoFei(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVipid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VipInfo entity, long rowId) {
        // rowId is what SQLite assigned to the inserted row; with id null before the insert, that
        // is the next rowid, such as 8 when the largest is 7.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(VipInfo entity) {
        // Returns null both for a null entity and for one whose id was never set, since id stays
        // null until updateKeyAfterInsert or a setter fills it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Constant true; VipInfo provides setters for all fields, which the in-place readEntity
        // and updateKeyAfterInsert use.
        return true;
    }

}
