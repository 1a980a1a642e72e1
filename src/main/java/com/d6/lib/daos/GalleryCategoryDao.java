/*
 * Maps GalleryCategory objects to a one-column SQLite table that holds only the integer key. The
 * greenDAO AbstractDao base calls bindValues to fill insert and update statements, readKey and
 * readEntity to turn cursor rows into objects, and updateKeyAfterInsert to copy the new row id
 * back. Objects this DAO loads or saves are attached to the session passed to the second
 * constructor.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.GalleryCategory;

/** 
 * DAO for table "GALLERY_CATEGORY".
*/
public class GalleryCategoryDao extends AbstractDao<GalleryCategory, Long> {

    public static final String TABLENAME = "GALLERY_CATEGORY";

    /**
     * Properties of entity GalleryCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is both the cursor column offset+0 and, plus one, bind position 1.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null on.
     */
    private DaoSession daoSession;

    public GalleryCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes IDENTIFIER the SQLite row id, so an insert with no bound value
        // gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_CATEGORY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY );"); // 0: identifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryCategory entity) {
        // The statement is reused, so a null identifier must leave slot 1 NULL rather than the
        // previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
    }

    @Override
    protected void attachEntity(GalleryCategory entity) {
        super.attachEntity(entity);
        // Lets the entity use the session to resolve its related lists through other DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryCategory readEntity(Cursor cursor, int offset) {
        GalleryCategory entity = new GalleryCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // identifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryCategory entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryCategory entity, long rowId) {
        // For example, inserting a category with a null identifier into an empty table yields
        // rowId 1, which is stored on the entity and returned as its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryCategory entity) {
        // A null entity gives a null key instead of throwing.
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
