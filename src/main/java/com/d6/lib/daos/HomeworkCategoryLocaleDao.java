/*
 * Stores HomeworkCategoryLocale rows, each linking a homework category id to a language number and
 * a title, in a four-column SQLite table. The static createTable and dropTable manage the table,
 * and the greenDAO base class calls bindValues when writing and readKey or readEntity when
 * reading, always with the column order set by Properties.
 * _queryHomeworkCategory_HomeworkCategoryLocaleList lists the rows whose HOMEWORK_CATEGORY_ID
 * equals a given id. It builds its query once under a lock and then gives each calling thread its
 * own copy to fill in.
 */
package com.d6.lib.daos;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import com.d6.lib.models.HomeworkCategoryLocale;

/** 
 * DAO for table "HOMEWORK_CATEGORY_LOCALE".
*/
public class HomeworkCategoryLocaleDao extends AbstractDao<HomeworkCategoryLocale, Long> {

    public static final String TABLENAME = "HOMEWORK_CATEGORY_LOCALE";

    /**
     * Properties of entity HomeworkCategoryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's index in createTable, is one less than its bind index, and
         * is its cursor position relative to offset; the four must stay aligned when a column is
         * added.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property HomeworkCategoryId = new Property(1, Long.class, "homeworkCategoryId", false, "HOMEWORK_CATEGORY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Built lazily on the first relationship lookup and shared by all threads from then on; only
     * per-thread copies are given parameters.
     */
    private Query<HomeworkCategoryLocale> homeworkCategory_HomeworkCategoryLocaleListQuery;

    public HomeworkCategoryLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkCategoryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids above any ever used in this table, so ids freed
        // by deletes are not reused.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_CATEGORY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'HOMEWORK_CATEGORY_ID' INTEGER," + // 1: homeworkCategoryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_CATEGORY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkCategoryLocale entity) {
        // Without clearing, a field that is null now would keep the value bound for the previous
        // entity on this reused statement.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long homeworkCategoryId = entity.getHomeworkCategoryId();
        if (homeworkCategoryId != null) {
            stmt.bindLong(2, homeworkCategoryId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer lang is widened to long for binding and read back with getInt, so it
            // keeps its value in both directions.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column holds NULL, which readEntity also passes on into the
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkCategoryLocale readEntity(Cursor cursor, int offset) {
        // Each argument reads position offset + ordinal and turns SQL NULL into a Java null
        // instead of the 0 that getLong or getInt would return.
        HomeworkCategoryLocale entity = new HomeworkCategoryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // homeworkCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkCategoryLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkCategoryLocale entity, long rowId) {
        // Copies the id SQLite assigned into the entity so that getKey returns it after the
        // insert.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkCategoryLocale entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class refill an existing instance through the three-argument readEntity.
        return true;
    }
    
    /** Internal query to resolve the "homeworkCategoryLocaleList" to-many relationship of HomeworkCategory. */
    public List<HomeworkCategoryLocale> _queryHomeworkCategory_HomeworkCategoryLocaleList(Long homeworkCategoryId) {
        // The lock ensures two threads reaching this point together build only one query; the
        // per-thread copy taken after the block needs no lock.
        synchronized (this) {
            if (homeworkCategory_HomeworkCategoryLocaleListQuery == null) {
                QueryBuilder<HomeworkCategoryLocale> queryBuilder = queryBuilder();
                // null is only a placeholder for parameter 0, which is replaced on every call
                // before the query runs.
                queryBuilder.where(Properties.HomeworkCategoryId.eq(null));
                homeworkCategory_HomeworkCategoryLocaleListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting the parameter here cannot change the value
        // another thread is running with.
        Query<HomeworkCategoryLocale> query = homeworkCategory_HomeworkCategoryLocaleListQuery.forCurrentThread();
        // Parameter 0 is the only one the where clause above defines.
        query.setParameter(0, homeworkCategoryId);
        return query.list();
    }

}
