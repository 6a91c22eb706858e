/*
 * Moves QuanInfo objects between Java and rows of the QUAN_INFO table for greenDAO's AbstractDao.
 * Writes go through bindValues into a reused prepared statement. Reads go through readKey and the
 * two readEntity forms at a given cursor offset, and updateKeyAfterInsert copies each new row id
 * back into the object. Every column except _id and DATE is text, so values such as expiretime and
 * Timestamp are stored and compared as strings. The nine columns keep one order across Properties,
 * createTable, bindValues and both readers.
 */
package com.rensavel.vip.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table QUAN_INFO: one QuanInfo per row, keyed by the auto-increment "_id".
 */
public class QuanInfoDao extends AbstractDao<QuanInfo, Long> {

    public static final String TABLENAME = "QUAN_INFO";

    /**
     * Properties of entity QuanInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 are the column positions; the fourth argument marks _id alone as the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Quanid = new Property(1, String.class, "quanid", false, "QUANID");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Expiretime = new Property(4, String.class, "expiretime", false, "EXPIRETIME");
        /**
         * The property name keeps the capital T of the entity's Timestamp field, while the column
         * name is TIMESTAMP.
         */
        public final static Property Timestamp = new Property(5, String.class, "Timestamp", false, "TIMESTAMP");
        public final static Property Isconsume = new Property(6, String.class, "isconsume", false, "ISCONSUME");
        public final static Property Isdatevisible = new Property(7, String.class, "isdatevisible", false, "ISDATEVISIBLE");
        public final static Property Date = new Property(8, java.util.Date.class, "date", false, "DATE");
    };

    public QuanInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes CREATE TABLE fail if QUAN_INFO already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // QUANID has no UNIQUE constraint, so several rows can share a value; EXPIRETIME and
        // TIMESTAMP are TEXT, so ORDER BY compares them as strings and puts "9" after "10".
        db.execSQL("CREATE TABLE " + constraint + "'QUAN_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'QUANID' TEXT," + // 1: quanid
                "'ACCOUNT' TEXT," + // 2: account
                "'TITLE' TEXT," + // 3: title
                "'EXPIRETIME' TEXT," + // 4: expiretime
                "'TIMESTAMP' TEXT," + // 5: Timestamp
                "'ISCONSUME' TEXT," + // 6: isconsume
                "'ISDATEVISIBLE' TEXT," + // 7: isdatevisible
                "'DATE' INTEGER);"); // 8: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUAN_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuanInfo entity) {
        // Resets every parameter to NULL first; the statement is reused, and fields skipped below
        // as null must not inherit the previous object's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, one above the column ordinal: quanid at 2, Timestamp at 6,
            // date at 9.
            stmt.bindLong(1, id);
        }

        String quanid = entity.getQuanid();
        if (quanid != null) {
            stmt.bindString(2, quanid);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String expiretime = entity.getExpiretime();
        if (expiretime != null) {
            stmt.bindString(5, expiretime);
        }

        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(6, Timestamp);
        }

        String isconsume = entity.getIsconsume();
        if (isconsume != null) {
            stmt.bindString(7, isconsume);
        }

        String isdatevisible = entity.getIsdatevisible();
        if (isdatevisible != null) {
            stmt.bindString(8, isdatevisible);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Saved as epoch milliseconds; readEntity turns the long back into a Date.
            stmt.bindLong(9, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0, the first of this entity's nine columns in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public QuanInfo readEntity(Cursor cursor, int offset) {
        // NULL columns are checked explicitly, so a NULL column yields null instead of whatever
        // getString or getLong would return for it.
        QuanInfo entity = new QuanInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // quanid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // expiretime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Timestamp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // isconsume
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // isdatevisible
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuanInfo entity, int offset) {
        // Overwrites all nine fields of the given object, so a refreshed entity matches the row
        // exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuanid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExpiretime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsconsume(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsdatevisible(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuanInfo entity, long rowId) {
        // Stores the row id SQLite returned for the insert; a later update finds the row by this
        // id through getKey.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(QuanInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Fixed true: QuanInfo is used through its setters, as this class's updateKeyAfterInsert
        // and in-place readEntity do.
        return true;
    }

}
