/*
 * Maps Tab objects, each a fragment name with an unread counter, to the three-column TAB table for
 * the greenDAO base class. createTable and dropTable manage the schema, bindValues writes an
 * entity into a prepared insert or update statement, and the readEntity methods turn a cursor row
 * back into an object. The DAO keeps no session and does not override attachEntity, so Tab objects
 * get nothing from it beyond their column values.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Tab;

/** 
 * DAO for table "TAB".
*/
public class TabDao extends AbstractDao<Tab, Long> {

    public static final String TABLENAME = "TAB";

    /**
     * Properties of entity Tab.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key; the bind index is ordinal plus one and the cursor column is offset
         * plus ordinal, a rule used in every method below.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property FragmentName = new Property(1, String.class, "fragmentName", false, "FRAGMENT_NAME");
        public final static Property UnreadCount = new Property(2, Integer.class, "unreadCount", false, "UNREAD_COUNT");
    };

    public TabDao(DaoConfig config) {
        super(config);
    }
    
    public TabDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ever-increasing identifiers and never reuse the id
        // of a deleted tab.
        db.execSQL("CREATE TABLE " + constraint + "'TAB' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'FRAGMENT_NAME' TEXT," + // 1: fragmentName
                "'UNREAD_COUNT' INTEGER);"); // 2: unreadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TAB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tab entity) {
        // Without this, a tab with a null unread count would inherit the count bound for the
        // previously saved tab.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String fragmentName = entity.getFragmentName();
        if (fragmentName != null) {
            stmt.bindString(2, fragmentName);
        }
 
        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            // The Integer is widened to long for binding; a null count is stored as NULL, not as
            // 0.
            stmt.bindLong(3, unreadCount);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key, which is how a row without an identifier is reported to the
        // base class.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tab readEntity(Cursor cursor, int offset) {
        // Three columns starting at offset; for example, with offset 2 the fields come from cursor
        // columns 2, 3 and 4.
        Tab entity = new Tab( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fragmentName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // unreadCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tab entity, int offset) {
        // Overwrites all three fields on the given object, turning NULL columns into null fields.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFragmentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnreadCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Tab entity, long rowId) {
        // Stores the new rowid on the tab so later updates target the inserted row.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Tab entity) {
        // A tab that was never inserted has a null identifier, so it yields null just like a null
        // tab.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to update and refresh tabs.
        return true;
    }
    
}
