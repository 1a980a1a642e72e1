/*
 * Maps CustomTab objects to a five-column SQLite table whose key is an AUTOINCREMENT row id.
 * bindValues writes the fields into a prepared statement by position, and readKey and the two
 * readEntity forms read them back from a cursor starting at a given offset. After an insert,
 * updateKeyAfterInsert writes the database-chosen id into the entity, which getKey then returns
 * for later updates and deletes. The ordinals in Properties, the column order in createTable, the
 * bind indexes and the cursor offsets all have to line up.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.CustomTab;

/** 
 * DAO for table "CUSTOM_TAB".
*/
public class CustomTabDao extends AbstractDao<CustomTab, Long> {

    public static final String TABLENAME = "CUSTOM_TAB";

    /**
     * Properties of entity CustomTab.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor column index and one below the bind index; true marks
         * IDENTIFIER as the primary key.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        /**
         * feedId is a plain INTEGER column; the DDL declares no foreign key, so the database does
         * not check it against any other table.
         */
        public final static Property FeedId = new Property(3, Long.class, "feedId", false, "FEED_ID");
        public final static Property Params = new Property(4, String.class, "params", false, "PARAMS");
    };

    /**
     * Neither constructor stores the session here; both only pass their arguments on to
     * AbstractDao.
     */
    public CustomTabDao(DaoConfig config) {
        super(config);
    }
    
    public CustomTabDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so a second call with false on an existing table
        // throws from execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses an id: after rows 1 to 5 exist and row 5 is
        // deleted, the next insert gets 6, where a plain INTEGER PRIMARY KEY would give 5 again.
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOM_TAB' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'KEY' TEXT," + // 1: key
                "'URL' TEXT," + // 2: url
                "'FEED_ID' INTEGER," + // 3: feedId
                "'PARAMS' TEXT);"); // 4: params
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOM_TAB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CustomTab entity) {
        // Clearing first ensures that every null field below is written as NULL, not as a value
        // left over from the previous entity.
        stmt.clearBindings();
 
        // A null identifier stays unbound, so the database assigns the next AUTOINCREMENT id.
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(4, feedId);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(5, params);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds the key; offset lets this read work when the tab's columns start
        // later in a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomTab readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter because getLong and getString cannot produce null
        // for an absent value.
        CustomTab entity = new CustomTab( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // feedId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // params
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomTab entity, int offset) {
        // Refills an existing instance, overwriting every field, including with null.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFeedId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setParams(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CustomTab entity, long rowId) {
        // A tab inserted with a null identifier that receives row 3 now reports identifier 3.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomTab entity) {
        // Returns null for a null entity rather than throwing.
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
