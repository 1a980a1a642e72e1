/*
 * Maps ResourceLocale objects to the RESOURCE_LOCALE table, where each row ties a resource id to
 * an integer lang value with a title and a body. The greenDAO base class calls the bind and read
 * overrides, which rely on the five Properties ordinals matching the CREATE TABLE column order. A
 * cached query lists every row for one RESOURCE_ID, built on first use and run through a
 * per-thread copy.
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

import com.d6.lib.models.ResourceLocale;

/** 
 * DAO for table "RESOURCE_LOCALE".
*/
public class ResourceLocaleDao extends AbstractDao<ResourceLocale, Long> {

    public static final String TABLENAME = "RESOURCE_LOCALE";

    /**
     * Properties of entity ResourceLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Plain INTEGER column with no declared foreign key; it is the column the cached query
         * filters on.
         */
        public final static Property ResourceId = new Property(1, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Body = new Property(4, String.class, "body", false, "BODY");
    };

    /**
     * Null until _queryResource_ResourceLocaleList first runs; afterwards the same query object is
     * reused for all resource ids.
     */
    private Query<ResourceLocale> resource_ResourceLocaleListQuery;

    public ResourceLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, a new key is always above the largest key the table has ever held,
        // even after that row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'RESOURCE_ID' INTEGER," + // 1: resourceId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'BODY' TEXT);"); // 4: body
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceLocale entity) {
        // Reset before binding so that fields left null below, such as a missing body, are stored
        // as NULL instead of a stale value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(2, resourceId);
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
            // Body and title are bound as text; the last slot, 5, is Properties.Body's ordinal 4
            // plus one.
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
    public ResourceLocale readEntity(Cursor cursor, int offset) {
        // Reads five columns from offset+0 to offset+4; a NULL column gives null for that field
        // instead of a zero or empty value.
        ResourceLocale entity = new ResourceLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // resourceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // body
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceLocale entity, int offset) {
        // Overwrites every field of the given object, including the identifier, so the object
        // matches the row under the cursor.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBody(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceLocale entity, long rowId) {
        // The rowId returned by the insert becomes the identifier, so an entity inserted without
        // one gains its key here.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceLocale entity) {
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
    
    /** Internal query to resolve the "resourceLocaleList" to-many relationship of Resource. */
    public List<ResourceLocale> _queryResource_ResourceLocaleList(Long resourceId) {
        // Only the null check and build are locked; without the lock two first calls could each
        // build a query and one would be lost.
        synchronized (this) {
            if (resource_ResourceLocaleListQuery == null) {
                QueryBuilder<ResourceLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ResourceId.eq(null));
                resource_ResourceLocaleListQuery = queryBuilder.build();
            }
        }
        Query<ResourceLocale> query = resource_ResourceLocaleListQuery.forCurrentThread();
        // Index 0 is the placeholder from ResourceId.eq(null); a call with 12 lists the rows whose
        // RESOURCE_ID is 12, possibly none.
        query.setParameter(0, resourceId);
        return query.list();
    }

}
