/*
 * Maps ResourceCategoryLocale objects to the RESOURCE_CATEGORY_LOCALE table, where each row pairs
 * a resource category id with an integer lang value and a title. The greenDAO base class drives
 * the bind and read overrides, which share the column order set by the Properties ordinals. The
 * query method returns every row whose RESOURCE_CATEGORY_ID equals a given value, building that
 * query once and caching it for later calls.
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

import com.d6.lib.models.ResourceCategoryLocale;

/** 
 * DAO for table "RESOURCE_CATEGORY_LOCALE".
*/
public class ResourceCategoryLocaleDao extends AbstractDao<ResourceCategoryLocale, Long> {

    public static final String TABLENAME = "RESOURCE_CATEGORY_LOCALE";

    /**
     * Properties of entity ResourceCategoryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Not declared as a foreign key in createTable, so the database does not check that a
         * matching category row exists.
         */
        public final static Property ResourceCategoryId = new Property(1, Long.class, "resourceCategoryId", false, "RESOURCE_CATEGORY_ID");
        /**
         * Stored as an INTEGER column and carried in Java as Integer, so a missing value stays
         * null rather than becoming 0.
         */
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Lazily built by the query method below and shared by every later call on this DAO instance.
     */
    private Query<ResourceCategoryLocale> resourceCategory_ResourceCategoryLocaleListQuery;

    public ResourceCategoryLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceCategoryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out keys larger than any it has used in this table
        // before, so keys of deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_CATEGORY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'RESOURCE_CATEGORY_ID' INTEGER," + // 1: resourceCategoryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_CATEGORY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceCategoryLocale entity) {
        // Cleared first because the prepared statement is reused, so a null title or lang is
        // inserted as NULL, not left over from the last row bound.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long resourceCategoryId = entity.getResourceCategoryId();
        if (resourceCategoryId != null) {
            stmt.bindLong(2, resourceCategoryId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // bindLong widens the Integer, so lang 3 is stored as the integer 3 and read back with
            // getInt in readEntity.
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceCategoryLocale readEntity(Cursor cursor, int offset) {
        // Cursor indices run offset+0 to offset+3 in the same order as the Properties ordinals and
        // the CREATE TABLE columns.
        ResourceCategoryLocale entity = new ResourceCategoryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // resourceCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceCategoryLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceCategoryLocale entity, long rowId) {
        // Copies the key SQLite assigned on insert into the entity so later updates and deletes by
        // key find the right row.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceCategoryLocale entity) {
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
    
    /** Internal query to resolve the "resourceCategoryLocaleList" to-many relationship of ResourceCategory. */
    public List<ResourceCategoryLocale> _queryResourceCategory_ResourceCategoryLocaleList(Long resourceCategoryId) {
        // Guards only the one-time build; the built query is then used outside the lock through a
        // per-thread copy.
        synchronized (this) {
            if (resourceCategory_ResourceCategoryLocaleListQuery == null) {
                QueryBuilder<ResourceCategoryLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ResourceCategoryId.eq(null));
                resourceCategory_ResourceCategoryLocaleListQuery = queryBuilder.build();
            }
        }
        Query<ResourceCategoryLocale> query = resourceCategory_ResourceCategoryLocaleListQuery.forCurrentThread();
        // Fills the placeholder set by eq(null), so a call with 7 lists the rows whose
        // RESOURCE_CATEGORY_ID is 7, or an empty list when none match.
        query.setParameter(0, resourceCategoryId);
        return query.list();
    }

}
