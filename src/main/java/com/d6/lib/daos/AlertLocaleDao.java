/*
 * Maps AlertLocale, one per-language title and body of an alert, onto ALERT_LOCALE. Several places
 * must keep the same column order 0 to 4: Properties, createTable, both readEntity methods, and
 * bindValues, whose positions are one higher. Null fields stay unbound on write and come back as
 * null on read. _queryAlert_AlertLocaleList serves the alert's locale list from one query that it
 * builds lazily and reuses.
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

import com.d6.lib.models.AlertLocale;

/** 
 * DAO for table "ALERT_LOCALE".
*/
public class AlertLocaleDao extends AbstractDao<AlertLocale, Long> {

    public static final String TABLENAME = "ALERT_LOCALE";

    /**
     * Properties of entity AlertLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Holds the owning Alert's identifier as a plain INTEGER column; the to-many query below
         * filters on it.
         */
        public final static Property AlertId = new Property(1, Long.class, "alertId", false, "ALERT_ID");
        /**
         * Nullable Integer, so a locale row may carry no language.
         */
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Body = new Property(4, String.class, "body", false, "BODY");
    };

    /**
     * Built on first use, then shared as a template that each thread copies through
     * forCurrentThread.
     */
    private Query<AlertLocale> alert_AlertLocaleListQuery;

    public AlertLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public AlertLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike ALERT, this key uses AUTOINCREMENT, so SQLite does not reuse identifiers of
        // deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'ALERT_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'ALERT_ID' INTEGER," + // 1: alertId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'BODY' TEXT);"); // 4: body
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALERT_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AlertLocale entity) {
        // Bind positions start at 1, one above each property's ordinal; for example, lang (ordinal
        // 2) binds at 3.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long alertId = entity.getAlertId();
        if (alertId != null) {
            stmt.bindLong(2, alertId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer is widened to long for bindLong, since SQLite has one integer storage
            // type.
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AlertLocale readEntity(Cursor cursor, int offset) {
        // Argument order must match the column order; for example, offset + 3 is TITLE.
        AlertLocale entity = new AlertLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // alertId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // body
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlertLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlertId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // The isNull check keeps a NULL LANG null instead of the 0 that getInt would return.
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBody(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AlertLocale entity, long rowId) {
        // Copies the row id back, so a locale inserted without an identifier learns its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AlertLocale entity) {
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
    
    /** Internal query to resolve the "alertLocaleList" to-many relationship of Alert. */
    public List<AlertLocale> _queryAlert_AlertLocaleList(Long alertId) {
        // Locking the DAO while creating the query stops two threads from each building and
        // storing one.
        synchronized (this) {
            if (alert_AlertLocaleListQuery == null) {
                QueryBuilder<AlertLocale> queryBuilder = queryBuilder();
                // eq(null) leaves a parameter slot at index 0, which setParameter fills on each
                // call.
                queryBuilder.where(Properties.AlertId.eq(null));
                alert_AlertLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb other threads.
        Query<AlertLocale> query = alert_AlertLocaleListQuery.forCurrentThread();
        query.setParameter(0, alertId);
        // Example: alertId 12 returns every row whose ALERT_ID is 12, in no stated order.
        return query.list();
    }

}
