/*
 * Stores NewsLocale rows, each linking a news id to a language number, title, body and URL, in a
 * six-column SQLite table through the greenDAO base class. The static createTable and dropTable
 * manage the table, and the base class calls bindValues when writing and readKey or readEntity
 * when reading, using the column order fixed by Properties. _queryNews_NewsLocaleList lists the
 * rows for one news id. It builds its query once under a lock, then sets the id on a copy owned by
 * the calling thread.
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

import com.d6.lib.models.NewsLocale;

/** 
 * DAO for table "NEWS_LOCALE".
*/
public class NewsLocaleDao extends AbstractDao<NewsLocale, Long> {

    public static final String TABLENAME = "NEWS_LOCALE";

    /**
     * Properties of entity NewsLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property NewsId = new Property(1, Long.class, "newsId", false, "NEWS_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Body = new Property(4, String.class, "body", false, "BODY");
        /**
         * The last ordinal, 5, means URL is bound at index 6 and read at offset + 5; a new column
         * must take the next ordinal in all four places.
         */
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
    };

    /**
     * Shared, lazily built query; it is never given parameters directly, only through per-thread
     * copies.
     */
    private Query<NewsLocale> news_NewsLocaleListQuery;

    public NewsLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public NewsLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'NEWS_ID' INTEGER," + // 1: newsId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'BODY' TEXT," + // 4: body
                "'URL' TEXT);"); // 5: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewsLocale entity) {
        // The statement is reused for each write, so clearing stops a null title, body or URL from
        // taking the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long newsId = entity.getNewsId();
        if (newsId != null) {
            stmt.bindLong(2, newsId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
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
 
        String url = entity.getUrl();
        if (url != null) {
            // Bound as parameter 6, matching URL's place as the sixth column.
            stmt.bindString(6, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewsLocale readEntity(Cursor cursor, int offset) {
        // Each value reads offset + ordinal and maps SQL NULL to Java null; for example, with
        // offset 2 the URL is read from index 7.
        NewsLocale entity = new NewsLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // newsId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // body
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNewsId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBody(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewsLocale entity, long rowId) {
        // Puts the id SQLite generated into the entity so getKey returns it afterwards.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsLocale entity) {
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
    
    /** Internal query to resolve the "newsLocaleList" to-many relationship of News. */
    public List<NewsLocale> _queryNews_NewsLocaleList(Long newsId) {
        // Locking only around the build means concurrent first calls still create a single shared
        // query.
        synchronized (this) {
            if (news_NewsLocaleListQuery == null) {
                QueryBuilder<NewsLocale> queryBuilder = queryBuilder();
                // The null fills parameter 0 only until each call sets the real news id.
                queryBuilder.where(Properties.NewsId.eq(null));
                news_NewsLocaleListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy, so parameters set here do not leak into another
        // thread's query.
        Query<NewsLocale> query = news_NewsLocaleListQuery.forCurrentThread();
        // Sets the only parameter the where clause defines before the list runs.
        query.setParameter(0, newsId);
        return query.list();
    }

}
