/*
 * Maps BillInfo entities to the BILL_INFO table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity into a statement, and readKey and the
 * two readEntity methods read a cursor row back. All of them rely on one column order, with id
 * first and date twelfth, and Properties gives the ordinal and column name of each field. A null
 * field is left unbound and stored as NULL, and a NULL column reads back as null. The row id is
 * the key and is written into the entity after an insert.
 */
package com.rensavel.vip.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BILL_INFO: one BillInfo per row, keyed by the auto-increment "_id".
 */
public class BillInfoDao extends AbstractDao<BillInfo, Long> {

    /**
     * Appears quoted as 'BILL_INFO' in the SQL below.
     */
    public static final String TABLENAME = "BILL_INFO";

    /**
     * Properties of entity BillInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, the Java type, the field name, whether it is the key,
         * and the column name; the ordinals match the column offsets used when reading.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Billid = new Property(1, String.class, "billid", false, "BILLID");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Companyname = new Property(3, String.class, "companyname", false, "COMPANYNAME");
        public final static Property Logourl = new Property(4, String.class, "logourl", false, "LOGOURL");
        public final static Property Tradetype = new Property(5, String.class, "tradetype", false, "TRADETYPE");
        public final static Property Billtype = new Property(6, String.class, "billtype", false, "BILLTYPE");
        public final static Property Money = new Property(7, String.class, "money", false, "MONEY");
        public final static Property Pdate = new Property(8, String.class, "pdate", false, "PDATE");
        public final static Property Tdate = new Property(9, String.class, "tdate", false, "TDATE");
        public final static Property Isdatevisible = new Property(10, String.class, "isdatevisible", false, "ISDATEVISIBLE");
        /**
         * The date is kept in an INTEGER column as the milliseconds from java.util.Date.getTime.
         */
        public final static Property Date = new Property(11, java.util.Date.class, "date", false, "DATE");
    };

    public BillInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'BILL_INFO'", so
        // an existing table is left as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BILL_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'BILLID' TEXT," + // 1: billid
                "'ACCOUNT' TEXT," + // 2: account
                "'COMPANYNAME' TEXT," + // 3: companyname
                "'LOGOURL' TEXT," + // 4: logourl
                "'TRADETYPE' TEXT," + // 5: tradetype
                "'BILLTYPE' TEXT," + // 6: billtype
                "'MONEY' TEXT," + // 7: money
                "'PDATE' TEXT," + // 8: pdate
                "'TDATE' TEXT," + // 9: tdate
                "'ISDATEVISIBLE' TEXT," + // 10: isdatevisible
                "'DATE' INTEGER);"); // 11: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BILL_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BillInfo entity) {
        // Clears earlier bindings first because the statement is reused; without this, a null
        // field skipped below would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so each field binds at its Property ordinal plus one; a
            // null id leaves the key unbound, so SQLite picks the next row id.
            stmt.bindLong(1, id);
        }

        String billid = entity.getBillid();
        if (billid != null) {
            stmt.bindString(2, billid);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }

        String companyname = entity.getCompanyname();
        if (companyname != null) {
            stmt.bindString(4, companyname);
        }

        String logourl = entity.getLogourl();
        if (logourl != null) {
            stmt.bindString(5, logourl);
        }

        String tradetype = entity.getTradetype();
        if (tradetype != null) {
            stmt.bindString(6, tradetype);
        }

        String billtype = entity.getBilltype();
        if (billtype != null) {
            stmt.bindString(7, billtype);
        }

        String money = entity.getMoney();
        if (money != null) {
            stmt.bindString(8, money);
        }

        String pdate = entity.getPdate();
        if (pdate != null) {
            stmt.bindString(9, pdate);
        }

        String tdate = entity.getTdate();
        if (tdate != null) {
            stmt.bindString(10, tdate);
        }

        String isdatevisible = entity.getIsdatevisible();
        if (isdatevisible != null) {
            stmt.bindString(11, isdatevisible);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds; readEntity rebuilds the Date from the same number.
            stmt.bindLong(12, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, and the key is its
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BillInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the constructor, whose argument order must match the column
        // order; a NULL column becomes a null field.
        BillInfo entity = new BillInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // billid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // companyname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logourl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tradetype
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // billtype
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // money
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pdate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // tdate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // isdatevisible
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BillInfo entity, int offset) {
        // Fills an entity that already exists with the same column mapping, for refreshing an
        // instance that is already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBillid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCompanyname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLogourl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTradetype(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBilltype(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMoney(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPdate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTdate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsdatevisible(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BillInfo entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so the same instance can
        // later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BillInfo entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on existing rows.
        return true;
    }

}
