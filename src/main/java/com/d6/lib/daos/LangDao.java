/*
 * Maps Lang objects, an id paired with a locale string, to a two-column SQLite table through the
 * greenDAO base class. The static createTable and dropTable manage the table. The base class calls
 * bindValues when writing and readKey or readEntity when reading, using the column positions set
 * by Properties. Unlike some sibling DAOs, this one keeps no session and does not override
 * attachEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Lang;

/** 
 * DAO for table "LANG".
*/
public class LangDao extends AbstractDao<Lang, Long> {

    public static final String TABLENAME = "LANG";

    /**
     * Properties of entity Lang.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Ordinal 1 ties LOCALE to the second column, bind index 2, and cursor position offset +
         * 1.
         */
        public final static Property Locale = new Property(1, String.class, "locale", false, "LOCALE");
    };

    public LangDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; nothing here keeps it for the entities.
     */
    public LangDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means ids freed by deletes are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'LANG' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'LOCALE' TEXT);"); // 1: locale
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LANG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Lang entity) {
        // Clearing makes a null locale go in as NULL instead of whatever the reused statement held
        // before.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(2, locale);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Lang readEntity(Cursor cursor, int offset) {
        // A NULL in either column becomes Java null; the offset lets these two columns sit
        // anywhere in a wider row.
        Lang entity = new Lang( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // locale
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Lang entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocale(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Lang entity, long rowId) {
        // Puts the rowid SQLite assigned into the entity; for example, a null identifier inserted
        // into a table whose highest id so far is 4 gets 5.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Lang entity) {
        // Yields null for a null entity or for one whose identifier has not been assigned.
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
