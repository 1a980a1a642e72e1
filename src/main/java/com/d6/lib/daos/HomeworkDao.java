/*
 * Maps Homework objects, which hold an id, a date, a homework category id and a URL, to a
 * four-column SQLite table through the greenDAO base class. The static createTable and dropTable
 * manage the table. The base class then calls bindValues when writing and readKey or readEntity
 * when reading, all using the column positions fixed by Properties. The date is kept as an INTEGER
 * of epoch milliseconds and turned back into a Date when read. A DaoSession given at construction
 * is stored and passed to each entity on attach.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Homework;

/** 
 * DAO for table "HOMEWORK".
*/
public class HomeworkDao extends AbstractDao<Homework, Long> {

    public static final String TABLENAME = "HOMEWORK";

    /**
     * Properties of entity Homework.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * The Java type is Date, but the column is INTEGER; bindValues and readEntity convert
         * through milliseconds.
         */
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property HomeworkCategoryId = new Property(2, Long.class, "homeworkCategoryId", false, "HOMEWORK_CATEGORY_ID");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    public HomeworkDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no AUTOINCREMENT, so a null IDENTIFIER gets SQLite's next rowid, and an id
        // freed from the top of the table may be reused.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'DATE' INTEGER," + // 1: date
                "'HOMEWORK_CATEGORY_ID' INTEGER," + // 2: homeworkCategoryId
                "'URL' TEXT);"); // 3: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Homework entity) {
        // Clearing stops values bound for the previous entity on this reused statement from
        // filling columns that are null now.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch; for example, a Date one second after the
            // epoch is written as 1000.
            stmt.bindLong(2, date.getTime());
        }
 
        Long homeworkCategoryId = entity.getHomeworkCategoryId();
        if (homeworkCategoryId != null) {
            stmt.bindLong(3, homeworkCategoryId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    @Override
    protected void attachEntity(Homework entity) {
        super.attachEntity(entity);
        // Done after the base attach so every entity this DAO tracks also carries the session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Homework readEntity(Cursor cursor, int offset) {
        // Positions are offset + ordinal, so a row where these columns begin at offset 3 reads
        // DATE from index 4.
        Homework entity = new Homework( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // homeworkCategoryId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Homework entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setHomeworkCategoryId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Homework entity, long rowId) {
        // Puts the rowid SQLite chose into the entity so later updates and getKey find the row.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Homework entity) {
        // Returns null both for a null entity and for one not yet inserted with a null identifier.
        if(entity != null) {
            return entity.getIdentifier();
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
