/*
 * Maps Feed entities to rows of the FEED table. Each row holds a title, a token, an image URL,
 * language settings, country and province ids, and three flags. AbstractDao calls bindValues to
 * fill insert statements, readKey and readEntity to rebuild objects from cursor rows, and
 * updateKeyAfterInsert to store the row id back into the entity. For each column, the Property
 * ordinal, the CREATE TABLE position, the bind index (ordinal plus one) and the cursor offset must
 * stay in step, so adding or moving a column means changing all four. Boolean fields are stored as
 * INTEGER 1 or 0, and any field may be null.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Feed;

/** 
 * DAO for table "FEED".
*/
public class FeedDao extends AbstractDao<Feed, Long> {

    public static final String TABLENAME = "FEED";

    /**
     * Properties of entity Feed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, flagged as the primary key. The other properties follow in column order up to
         * ordinal 10.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property ImageURL = new Property(3, String.class, "imageURL", false, "IMAGE_URL");
        /**
         * Declared Boolean but kept in an INTEGER column, as are Selected and Authenticated.
         */
        public final static Property Secure = new Property(4, Boolean.class, "secure", false, "SECURE");
        public final static Property Lang = new Property(5, String.class, "lang", false, "LANG");
        /**
         * An Integer, so it is bound with bindLong and read back with getInt.
         */
        public final static Property DefaultLang = new Property(6, Integer.class, "defaultLang", false, "DEFAULT_LANG");
        public final static Property CountryId = new Property(7, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property ProvinceId = new Property(8, Long.class, "provinceId", false, "PROVINCE_ID");
        public final static Property Selected = new Property(9, Boolean.class, "selected", false, "SELECTED");
        public final static Property Authenticated = new Property(10, Boolean.class, "authenticated", false, "AUTHENTICATED");
    };

    /**
     * Passed to each entity by attachEntity; it is null if the DAO was built without a session.
     */
    private DaoSession daoSession;

    public FeedDao(DaoConfig config) {
        super(config);
    }
    
    public FeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, SQLite picks one more than the current largest id when the key is
        // left null, so the id of a deleted highest row can be used again.
        db.execSQL("CREATE TABLE " + constraint + "'FEED' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'TOKEN' TEXT," + // 2: token
                "'IMAGE_URL' TEXT," + // 3: imageURL
                "'SECURE' INTEGER," + // 4: secure
                "'LANG' TEXT," + // 5: lang
                "'DEFAULT_LANG' INTEGER," + // 6: defaultLang
                "'COUNTRY_ID' INTEGER," + // 7: countryId
                "'PROVINCE_ID' INTEGER," + // 8: provinceId
                "'SELECTED' INTEGER," + // 9: selected
                "'AUTHENTICATED' INTEGER);"); // 10: authenticated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Feed entity) {
        // Clearing is required because the statement is reused. Any null field skipped below must
        // end up as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Left unbound when null, so SQLite chooses the key and updateKeyAfterInsert copies it
            // back.
            stmt.bindLong(1, identifier);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(4, imageURL);
        }
 
        Boolean secure = entity.getSecure();
        if (secure != null) {
            // Example: true binds 1, false binds 0, and null binds nothing, so NULL is stored.
            stmt.bindLong(5, secure ? 1l: 0l);
        }
 
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(6, lang);
        }
 
        Integer defaultLang = entity.getDefaultLang();
        if (defaultLang != null) {
            // Widened to long only for binding; it is read back with getInt, which covers the full
            // int range.
            stmt.bindLong(7, defaultLang);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(8, countryId);
        }
 
        Long provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindLong(9, provinceId);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            stmt.bindLong(10, selected ? 1l: 0l);
        }
 
        Boolean authenticated = entity.getAuthenticated();
        if (authenticated != null) {
            stmt.bindLong(11, authenticated ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(Feed entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, which start at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feed readEntity(Cursor cursor, int offset) {
        // Flags read true only when the stored value is exactly 1: 1 gives true, 0 or 2 give
        // false, NULL gives null. With offset 0, title comes from column 1 and authenticated from
        // column 10.
        Feed entity = new Feed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageURL
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) == 1, // secure
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lang
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // defaultLang
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // countryId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // provinceId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) == 1, // selected
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) == 1 // authenticated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feed entity, int offset) {
        // Overwrites every field of an existing instance, using the same column layout as the
        // constructor form above.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSecure(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) == 1);
        entity.setLang(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDefaultLang(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCountryId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setProvinceId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSelected(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) == 1);
        entity.setAuthenticated(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) == 1);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Feed entity, long rowId) {
        // The row id can be copied directly because the INTEGER PRIMARY KEY column is the rowid.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feed entity) {
        // A null entity yields a null key instead of an exception.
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
