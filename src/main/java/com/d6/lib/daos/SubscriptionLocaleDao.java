/*
 * Maps SubscriptionLocale rows, which are per-language name and description texts, to the
 * SUBSCRIPTION_LOCALE table through the greenDAO base class. Writes go through bindValues and
 * reads through readEntity, using one column order shared by Properties, the table and the cursor.
 * The rows link to a subscription only through SUBSCRIPTION_ID.
 * _querySubscription_SubscriptionLocalList returns the rows for one subscription id from a query
 * that is compiled once and then reused. No attachEntity override exists here, so loaded locale
 * objects are not given the session.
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

import com.d6.lib.models.SubscriptionLocale;

/** 
 * DAO for table "SUBSCRIPTION_LOCALE".
*/
public class SubscriptionLocaleDao extends AbstractDao<SubscriptionLocale, Long> {

    public static final String TABLENAME = "SUBSCRIPTION_LOCALE";

    /**
     * Properties of entity SubscriptionLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Plain INTEGER column holding a subscription's identifier; the table declares no foreign
         * key, so nothing stops it from pointing at a missing subscription.
         */
        public final static Property SubscriptionId = new Property(1, Long.class, "subscriptionId", false, "SUBSCRIPTION_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
    };

    /**
     * Built lazily by the first call to _querySubscription_SubscriptionLocalList and reused
     * afterwards; it is guarded by the DAO's own monitor.
     */
    private Query<SubscriptionLocale> subscription_SubscriptionLocalListQuery;

    public SubscriptionLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public SubscriptionLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps ids strictly increasing and never reuses the id of a deleted row,
        // unlike the plain rowid key in SUBSCRIPTION.
        db.execSQL("CREATE TABLE " + constraint + "'SUBSCRIPTION_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'SUBSCRIPTION_ID' INTEGER," + // 1: subscriptionId
                "'LANG' INTEGER," + // 2: lang
                "'NAME' TEXT," + // 3: name
                "'DESCRIPTION' TEXT);"); // 4: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUBSCRIPTION_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SubscriptionLocale entity) {
        // Clearing first matters because unbound parameters keep their last value. A locale with a
        // null name would otherwise store the previous row's name.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long subscriptionId = entity.getSubscriptionId();
        if (subscriptionId != null) {
            // Bound only when the link is set; a locale saved without it gets NULL and no
            // subscription's query will ever return it.
            stmt.bindLong(2, subscriptionId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            stmt.bindLong(3, lang);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; this lets the base class find a cached
        // entity before it reads the whole row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SubscriptionLocale readEntity(Cursor cursor, int offset) {
        // Uses the constructor argument order identifier, subscriptionId, lang, name, description,
        // which must follow the column order.
        SubscriptionLocale entity = new SubscriptionLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // subscriptionId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // description
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SubscriptionLocale entity, int offset) {
        // Each setter receives null when its column is NULL, so stale values on the passed object
        // are overwritten.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubscriptionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SubscriptionLocale entity, long rowId) {
        // The row id SQLite assigned becomes the identifier, so the object can be updated or
        // deleted right after insertion.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SubscriptionLocale entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Enables updates and refreshes in the base class.
        return true;
    }
    
    /** Internal query to resolve the "subscriptionLocalList" to-many relationship of Subscription. */
    public List<SubscriptionLocale> _querySubscription_SubscriptionLocalList(Long subscriptionId) {
        // The lock covers only the one-time build. Two threads arriving together cannot each build
        // and store a separate query.
        synchronized (this) {
            if (subscription_SubscriptionLocalListQuery == null) {
                QueryBuilder<SubscriptionLocale> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0 while the query is built; every call
                // fills in the real id before running it.
                queryBuilder.where(Properties.SubscriptionId.eq(null));
                subscription_SubscriptionLocalListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the query, so setting the parameter
        // here cannot change a query that another thread is running.
        Query<SubscriptionLocale> query = subscription_SubscriptionLocalListQuery.forCurrentThread();
        // A subscriptionId of 7 runs the equivalent of WHERE SUBSCRIPTION_ID = 7 and returns every
        // matching locale, or an empty list when there are none.
        query.setParameter(0, subscriptionId);
        return query.list();
    }

}
