/*
 * Maps Grade objects, each with a feed id, an integer order and a subscribed flag, to a SQLite
 * table, and attaches every loaded or saved entity to the DAO session. The Boolean flag is written
 * as 1 or 0 and read back by comparing with 1. Column order in createTable, the Properties
 * ordinals, bindValues and both readEntity methods must stay aligned.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Grade;

/** 
 * DAO for table "GRADE".
*/
public class GradeDao extends AbstractDao<Grade, Long> {

    public static final String TABLENAME = "GRADE";

    /**
     * Properties of entity Grade.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 double as cursor offsets; adding one gives the bind positions.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property FeedId = new Property(1, Long.class, "feedId", false, "FEED_ID");
        public final static Property Order = new Property(2, Integer.class, "order", false, "ORDER");
        public final static Property Subscribed = new Property(3, Boolean.class, "subscribed", false, "SUBSCRIBED");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity passes it on as it is.
     */
    private DaoSession daoSession;

    public GradeDao(DaoConfig config) {
        super(config);
    }
    
    public GradeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ORDER is an SQL keyword. Quoting every column name lets it serve as a column here.
        db.execSQL("CREATE TABLE " + constraint + "'GRADE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'FEED_ID' INTEGER," + // 1: feedId
                "'ORDER' INTEGER," + // 2: order
                "'SUBSCRIBED' INTEGER);"); // 3: subscribed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRADE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Grade entity) {
        // The statement is reused, so clearing first keeps null fields NULL rather than carrying
        // over the prior grade's values.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(2, feedId);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(3, order);
        }
 
        Boolean subscribed = entity.getSubscribed();
        if (subscribed != null) {
            // A non-null flag is stored as 1 for true and 0 for false; null leaves the column
            // NULL.
            stmt.bindLong(4, subscribed ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(Grade entity) {
        super.attachEntity(entity);
        // Gives the entity the session so it can resolve related data, such as its locale list in
        // GradeLocaleDao.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Grade readEntity(Cursor cursor, int offset) {
        // subscribed is true only when the stored integer is exactly 1; a 0, or for example a 2
        // written outside this DAO, reads as false, and NULL reads as null.
        Grade entity = new Grade( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // feedId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // order
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) == 1 // subscribed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Grade entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // Uses the same rule as the constructor path: only 1 maps to true.
        entity.setSubscribed(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) == 1);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Grade entity, long rowId) {
        // The row id from the insert becomes the identifier, so the entity can later be found by
        // key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Grade entity) {
        // A null entity yields a null key rather than an exception.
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
