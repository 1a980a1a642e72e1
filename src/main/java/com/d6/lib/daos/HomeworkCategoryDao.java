/*
 * Maps HomeworkCategory objects to a one-column SQLite table keyed by a 64-bit integer, on top of
 * the greenDAO base class that drives inserts, loads and updates. The static createTable must run
 * before any instance reads or writes, and dropTable removes the table again. After that, the base
 * class calls bindValues when writing and readKey or readEntity when reading, all using the column
 * positions fixed by Properties. A DaoSession given at construction is kept and handed to each
 * entity as it is attached.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.HomeworkCategory;

/** 
 * DAO for table "HOMEWORK_CATEGORY".
*/
public class HomeworkCategoryDao extends AbstractDao<HomeworkCategory, Long> {

    public static final String TABLENAME = "HOMEWORK_CATEGORY";

    /**
     * Properties of entity HomeworkCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 must match the first column in createTable, bind index 1 in bindValues, and
         * cursor position offset + 0 in the read methods.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
    };

    /**
     * Stays null when the config-only constructor is used, so attachEntity then hands null to
     * every entity.
     */
    private DaoSession daoSession;

    public HomeworkCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no AUTOINCREMENT, so a row inserted with a null IDENTIFIER takes SQLite's next
        // rowid, normally one above the current largest. An id freed by deleting the top row can
        // therefore come back.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_CATEGORY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY );"); // 0: identifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkCategory entity) {
        // The statement is reused between writes, so clearing first makes a null identifier go in
        // as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
    }

    @Override
    protected void attachEntity(HomeworkCategory entity) {
        super.attachEntity(entity);
        // Runs after the base attach so that every entity this DAO tracks also carries the
        // session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row where this entity's columns do not start at
        // index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkCategory readEntity(Cursor cursor, int offset) {
        HomeworkCategory entity = new HomeworkCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // identifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkCategory entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkCategory entity, long rowId) {
        // Writes the rowid SQLite chose back into the entity; for example, a null identifier
        // inserted into an empty table comes back as 1.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkCategory entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells the base class an existing instance may be refilled through the
        // three-argument readEntity.
        return true;
    }
    
}
