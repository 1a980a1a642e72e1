/*
 * Maps UserFeed objects to the 16-column USER_FEED table through the greenDAO base class. The base
 * class calls bindValues to write an entity and readEntity to rebuild one from a cursor, and both
 * use the column order fixed by the Properties ordinals. The table has no BOOLEAN type, so the six
 * Boolean fields are stored as INTEGER 1 or 0 and read back by comparing with 1. Every field is
 * nullable: a null is stored as SQL NULL and reads back as null. Loaded and inserted entities get
 * the DAO session through attachEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.UserFeed;

/** 
 * DAO for table "USER_FEED".
*/
public class UserFeedDao extends AbstractDao<UserFeed, Long> {

    public static final String TABLENAME = "USER_FEED";

    /**
     * Properties of entity UserFeed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column; the other fifteen columns follow in ordinal order 1 to 15, and this
         * order must stay the same in createTable, bindValues and both readEntity methods.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property Serial = new Property(3, Long.class, "serial", false, "SERIAL");
        /**
         * Boolean property stored in an INTEGER column; ACTIVE, SYNCED, SECURE, SELECTED and
         * AUTHENTICATED work the same way.
         */
        public final static Property Active = new Property(4, Boolean.class, "active", false, "ACTIVE");
        public final static Property Synced = new Property(5, Boolean.class, "synced", false, "SYNCED");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Token = new Property(7, String.class, "token", false, "TOKEN");
        public final static Property ImageURL = new Property(8, String.class, "imageURL", false, "IMAGE_URL");
        public final static Property Secure = new Property(9, Boolean.class, "secure", false, "SECURE");
        /**
         * LANG holds text, while DEFAULT_LANG beside it holds a number, so each is bound and read
         * with a different cursor and statement type.
         */
        public final static Property Lang = new Property(10, String.class, "lang", false, "LANG");
        public final static Property DefaultLang = new Property(11, Integer.class, "defaultLang", false, "DEFAULT_LANG");
        public final static Property CountryId = new Property(12, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property ProvinceId = new Property(13, Long.class, "provinceId", false, "PROVINCE_ID");
        public final static Property Selected = new Property(14, Boolean.class, "selected", false, "SELECTED");
        public final static Property Authenticated = new Property(15, Boolean.class, "authenticated", false, "AUTHENTICATED");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity passes it to every loaded or
     * inserted UserFeed.
     */
    private DaoSession daoSession;

    public UserFeedDao(DaoConfig config) {
        super(config);
    }
    
    public UserFeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER has no AUTOINCREMENT, so it aliases the SQLite rowid and the ids of deleted
        // rows may come back. Boolean columns are declared INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'USER_FEED' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'UUID' TEXT," + // 1: uuid
                "'USER_ID' INTEGER," + // 2: userId
                "'SERIAL' INTEGER," + // 3: serial
                "'ACTIVE' INTEGER," + // 4: active
                "'SYNCED' INTEGER," + // 5: synced
                "'TITLE' TEXT," + // 6: title
                "'TOKEN' TEXT," + // 7: token
                "'IMAGE_URL' TEXT," + // 8: imageURL
                "'SECURE' INTEGER," + // 9: secure
                "'LANG' TEXT," + // 10: lang
                "'DEFAULT_LANG' INTEGER," + // 11: defaultLang
                "'COUNTRY_ID' INTEGER," + // 12: countryId
                "'PROVINCE_ID' INTEGER," + // 13: provinceId
                "'SELECTED' INTEGER," + // 14: selected
                "'AUTHENTICATED' INTEGER);"); // 15: authenticated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_FEED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserFeed entity) {
        // The statement is reused between entities. Clearing it makes every null field below stay
        // unbound and be stored as NULL, rather than repeating the value from the last bind.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Leaving this unbound for a new feed lets SQLite choose the rowid on insert.
            stmt.bindLong(1, identifier);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        Long serial = entity.getSerial();
        if (serial != null) {
            stmt.bindLong(4, serial);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // A true value is bound as 1 and false as 0; a null Boolean skips binding entirely and
            // becomes NULL, so three states survive the round trip.
            stmt.bindLong(5, active ? 1l: 0l);
        }
 
        Boolean synced = entity.getSynced();
        if (synced != null) {
            stmt.bindLong(6, synced ? 1l: 0l);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(8, token);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(9, imageURL);
        }
 
        Boolean secure = entity.getSecure();
        if (secure != null) {
            stmt.bindLong(10, secure ? 1l: 0l);
        }
 
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(11, lang);
        }
 
        Integer defaultLang = entity.getDefaultLang();
        if (defaultLang != null) {
            // The Integer is widened to long for binding; null stays unbound and is stored as
            // NULL.
            stmt.bindLong(12, defaultLang);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(13, countryId);
        }
 
        Long provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindLong(14, provinceId);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            stmt.bindLong(15, selected ? 1l: 0l);
        }
 
        Boolean authenticated = entity.getAuthenticated();
        if (authenticated != null) {
            // Index 16 is the last parameter and matches ordinal 15. A statement with fewer
            // placeholders would reject this index.
            stmt.bindLong(16, authenticated ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(UserFeed entity) {
        super.attachEntity(entity);
        // Gives the feed the session so it can resolve relations after load or insert.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at the offset, without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserFeed readEntity(Cursor cursor, int offset) {
        // Boolean columns are decoded as getInt == 1, so only 1 becomes true. Any other stored
        // number, for example 2, comes back as false, and NULL comes back as null.
        UserFeed entity = new UserFeed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serial
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) == 1, // active
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) == 1, // synced
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // token
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // imageURL
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) == 1, // secure
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lang
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // defaultLang
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // countryId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // provinceId
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) == 1, // selected
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) == 1 // authenticated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserFeed entity, int offset) {
        // Same decoding as the constructor form, but applied to an existing object through
        // setters; every one of the sixteen fields is overwritten.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSerial(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setActive(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) == 1);
        entity.setSynced(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) == 1);
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImageURL(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSecure(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) == 1);
        entity.setLang(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDefaultLang(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCountryId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setProvinceId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSelected(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) == 1);
        entity.setAuthenticated(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) == 1);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserFeed entity, long rowId) {
        // Copies the rowid SQLite assigned onto the entity. A feed inserted with a null identifier
        // thus gets its id right after the insert.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserFeed entity) {
        // Null for a null feed and for a feed that has no identifier yet.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class issue updates and refreshes for feeds.
        return true;
    }
    
}
