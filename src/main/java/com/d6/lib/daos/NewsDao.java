/*
 * Maps News objects, holding an id, a numeric rel and a rel_module string, to a three-column
 * SQLite table through the greenDAO base class. The static createTable and dropTable manage the
 * table, and the base class calls bindValues when writing and readKey or readEntity when reading,
 * using the column positions set by Properties. A DaoSession given at construction is stored and
 * handed to each entity when it is attached.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.News;

/** 
 * DAO for table "NEWS".
*/
public class NewsDao extends AbstractDao<News, Long> {

    public static final String TABLENAME = "NEWS";

    /**
     * Properties of entity News.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Ordinals 1 and 2 place REL and REL_MODULE at bind indexes 2 and 3 and at cursor
         * positions offset + 1 and offset + 2.
         */
        public final static Property Rel = new Property(1, Long.class, "rel", false, "REL");
        public final static Property Rel_module = new Property(2, String.class, "rel_module", false, "REL_MODULE");
    };

    /**
     * Null when the config-only constructor is used, in which case attachEntity passes null on.
     */
    private DaoSession daoSession;

    public NewsDao(DaoConfig config) {
        super(config);
    }
    
    public NewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With a plain INTEGER PRIMARY KEY, a null IDENTIFIER is filled from SQLite's rowid, and
        // an id freed from the top of the table may be reused.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'REL' INTEGER," + // 1: rel
                "'REL_MODULE' TEXT);"); // 2: rel_module
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, News entity) {
        // Clears the previous entity's values from the reused statement so null fields are written
        // as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long rel = entity.getRel();
        if (rel != null) {
            stmt.bindLong(2, rel);
        }
 
        String rel_module = entity.getRel_module();
        if (rel_module != null) {
            stmt.bindString(3, rel_module);
        }
    }

    @Override
    protected void attachEntity(News entity) {
        super.attachEntity(entity);
        // Called after the base attach so every entity this DAO tracks holds the same session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public News readEntity(Cursor cursor, int offset) {
        // Positions follow the Properties ordinals from offset; a NULL REL stays null rather than
        // becoming 0.
        News entity = new News( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // rel
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // rel_module
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, News entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRel(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRel_module(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(News entity, long rowId) {
        // Puts the id SQLite chose into the entity so that later updates can find the row by key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(News entity) {
        // A null entity and an entity not yet inserted both give a null key.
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
