/*
 * Stores HomeworkLocale rows, each linking a homework id to a language number, a title and a body,
 * in a five-column SQLite table through the greenDAO base class. The static createTable and
 * dropTable manage the table, and the base class calls bindValues when writing and readKey or
 * readEntity when reading, all using the column order set by Properties.
 * _queryHomework_HomeworkLocaleList returns the rows whose HOMEWORK_ID equals a given id. It
 * builds its query once under a lock and reuses it through per-thread copies.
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

import com.d6.lib.models.HomeworkLocale;

/** 
 * DAO for table "HOMEWORK_LOCALE".
*/
public class HomeworkLocaleDao extends AbstractDao<HomeworkLocale, Long> {

    public static final String TABLENAME = "HOMEWORK_LOCALE";

    /**
     * Properties of entity HomeworkLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals double as column positions: createTable order, bind index minus one, and cursor
         * index relative to offset must all match them.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property HomeworkId = new Property(1, Long.class, "homeworkId", false, "HOMEWORK_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Body = new Property(4, String.class, "body", false, "BODY");
    };

    /**
     * Filled on the first call to _queryHomework_HomeworkLocaleList and never rebuilt; callers
     * only set parameters on per-thread copies.
     */
    private Query<HomeworkLocale> homework_HomeworkLocaleListQuery;

    public HomeworkLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids, so each new row gets an id above every id
        // this table has held.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'HOMEWORK_ID' INTEGER," + // 1: homeworkId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'BODY' TEXT);"); // 4: body
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkLocale entity) {
        // The insert statement is reused, so without clearing, a null title or body would be
        // written with the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long homeworkId = entity.getHomeworkId();
        if (homeworkId != null) {
            stmt.bindLong(2, homeworkId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // Widened from Integer to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(5, body);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkLocale readEntity(Cursor cursor, int offset) {
        // Every column checks isNull first, so SQL NULL becomes Java null rather than 0 or an
        // empty value.
        HomeworkLocale entity = new HomeworkLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // homeworkId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // body
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkLocale entity, int offset) {
        // Overwrites every field of the given instance, including setting fields to null where the
        // row holds NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBody(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkLocale entity, long rowId) {
        // Stores the id SQLite generated so the entity can later be found and updated by key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkLocale entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to refill an existing instance through the three-argument
        // readEntity.
        return true;
    }
    
    /** Internal query to resolve the "homeworkLocaleList" to-many relationship of Homework. */
    public List<HomeworkLocale> _queryHomework_HomeworkLocaleList(Long homeworkId) {
        // Only the lazy build is locked, so at most one shared query is created even under
        // concurrent first calls.
        synchronized (this) {
            if (homework_HomeworkLocaleListQuery == null) {
                QueryBuilder<HomeworkLocale> queryBuilder = queryBuilder();
                // The null is a placeholder; the real homework id is set as parameter 0 on each
                // call.
                queryBuilder.where(Properties.HomeworkId.eq(null));
                homework_HomeworkLocaleListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps one thread's setParameter from affecting a list call running on
        // another thread.
        Query<HomeworkLocale> query = homework_HomeworkLocaleListQuery.forCurrentThread();
        query.setParameter(0, homeworkId);
        // Runs the query and returns every matching row as a list.
        return query.list();
    }

}
