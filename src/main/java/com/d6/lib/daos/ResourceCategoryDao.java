/*
 * Maps ResourceCategory objects, which hold only a key, to the one-column RESOURCE_CATEGORY table
 * for the greenDAO AbstractDao base class. Unlike the plain DAOs, it keeps the DaoSession handed
 * to its two-argument constructor and stamps it onto every entity the base class attaches.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.ResourceCategory;

/** 
 * DAO for table "RESOURCE_CATEGORY".
*/
public class ResourceCategoryDao extends AbstractDao<ResourceCategory, Long> {

    public static final String TABLENAME = "RESOURCE_CATEGORY";

    /**
     * Properties of entity ResourceCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
    };

    /**
     * Set only by the two-argument constructor; a DAO built with the one-argument constructor
     * leaves it null, and attachEntity then hands entities a null session.
     */
    private DaoSession daoSession;

    public ResourceCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is the only column, so inserting an entity with a null identifier creates a row
        // that holds nothing but a SQLite-assigned key.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_CATEGORY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY );"); // 0: identifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceCategory entity) {
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
    }

    @Override
    protected void attachEntity(ResourceCategory entity) {
        super.attachEntity(entity);
        // Called after the base attach so the entity receives the same session this DAO was built
        // with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceCategory readEntity(Cursor cursor, int offset) {
        ResourceCategory entity = new ResourceCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // identifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceCategory entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceCategory entity, long rowId) {
        // The identifier column is the INTEGER PRIMARY KEY, so the row id returned by the insert
        // is the key itself and is written straight back.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceCategory entity) {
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
