/*
 * Maps FeedItem entities to rows of the FEED_ITEM table. Each row is tied to a user feed id and
 * holds a type, a date and a serial stored as integers, plus read, has-grades and has-channels
 * flags. AbstractDao fills insert statements through bindValues, rebuilds objects from cursor rows
 * through readKey and readEntity, and stores the row id back through updateKeyAfterInsert.
 * Property ordinals, CREATE TABLE order, bind indices and cursor offsets must change together.
 * _queryUserFeed_FeedItemList returns the items for one user feed id from a lazily built query,
 * cached on the DAO and copied per thread on each call.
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

import com.d6.lib.models.FeedItem;

/** 
 * DAO for table "FEED_ITEM".
*/
public class FeedItemDao extends AbstractDao<FeedItem, Long> {

    public static final String TABLENAME = "FEED_ITEM";

    /**
     * Properties of entity FeedItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property UserFeedId = new Property(1, Long.class, "userFeedId", false, "USER_FEED_ID");
        public final static Property ItemType = new Property(2, Integer.class, "itemType", false, "ITEM_TYPE");
        /**
         * Held as a Long, bound with bindLong and read with getLong, so this DAO performs no date
         * conversion.
         */
        public final static Property Date = new Property(3, Long.class, "date", false, "DATE");
        public final static Property Serial = new Property(4, Long.class, "serial", false, "SERIAL");
        /**
         * Read, HasGrades and HasChannels are Booleans stored in INTEGER columns as 1 or 0.
         */
        public final static Property Read = new Property(5, Boolean.class, "read", false, "READ");
        public final static Property HasGrades = new Property(6, Boolean.class, "hasGrades", false, "HAS_GRADES");
        public final static Property HasChannels = new Property(7, Boolean.class, "hasChannels", false, "HAS_CHANNELS");
    };

    private DaoSession daoSession;

    /**
     * Built on the first _queryUserFeed_FeedItemList call under the lock on this DAO, then reused.
     */
    private Query<FeedItem> userFeed_FeedItemListQuery;

    public FeedItemDao(DaoConfig config) {
        super(config);
    }
    
    public FeedItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Plain INTEGER PRIMARY KEY without AUTOINCREMENT: a null key gets one more than the
        // current largest id.
        db.execSQL("CREATE TABLE " + constraint + "'FEED_ITEM' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'USER_FEED_ID' INTEGER," + // 1: userFeedId
                "'ITEM_TYPE' INTEGER," + // 2: itemType
                "'DATE' INTEGER," + // 3: date
                "'SERIAL' INTEGER," + // 4: serial
                "'READ' INTEGER," + // 5: read
                "'HAS_GRADES' INTEGER," + // 6: hasGrades
                "'HAS_CHANNELS' INTEGER);"); // 7: hasChannels
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedItem entity) {
        // The statement is reused, so old bindings are cleared. Null fields then stay unbound and
        // are stored as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long userFeedId = entity.getUserFeedId();
        if (userFeedId != null) {
            stmt.bindLong(2, userFeedId);
        }
 
        Integer itemType = entity.getItemType();
        if (itemType != null) {
            // The Integer type is widened to long for binding and read back with getInt.
            stmt.bindLong(3, itemType);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }
 
        Long serial = entity.getSerial();
        if (serial != null) {
            stmt.bindLong(5, serial);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // Example: read true binds 1, false binds 0, and null leaves the column NULL.
            stmt.bindLong(6, read ? 1l: 0l);
        }
 
        Boolean hasGrades = entity.getHasGrades();
        if (hasGrades != null) {
            stmt.bindLong(7, hasGrades ? 1l: 0l);
        }
 
        Boolean hasChannels = entity.getHasChannels();
        if (hasChannels != null) {
            stmt.bindLong(8, hasChannels ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(FeedItem entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session, which is null if the single-argument constructor
        // was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which begins at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedItem readEntity(Cursor cursor, int offset) {
        // With offset 0, userFeedId comes from column 1 and hasChannels from column 7. A stored
        // flag reads true only when it equals 1, and NULL reads as null.
        FeedItem entity = new FeedItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userFeedId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // itemType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // serial
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) == 1, // read
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) == 1, // hasGrades
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) == 1 // hasChannels
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedItem entity, int offset) {
        // Refreshes an existing instance in place, with the same column layout as the constructor
        // form.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserFeedId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setItemType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSerial(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRead(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) == 1);
        entity.setHasGrades(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) == 1);
        entity.setHasChannels(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) == 1);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedItem entity, long rowId) {
        // The rowid from the insert equals the INTEGER PRIMARY KEY value, so it becomes the
        // identifier.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedItem entity) {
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
    
    /** Internal query to resolve the "feedItemList" to-many relationship of UserFeed. */
    public List<FeedItem> _queryUserFeed_FeedItemList(Long userFeedId) {
        // Synchronizing on the DAO stops concurrent first calls from each building the query.
        synchronized (this) {
            if (userFeed_FeedItemListQuery == null) {
                QueryBuilder<FeedItem> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which is filled with the user feed id on every
                // call.
                queryBuilder.where(Properties.UserFeedId.eq(null));
                userFeed_FeedItemListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so setParameter here cannot change another
        // thread's lookup.
        Query<FeedItem> query = userFeed_FeedItemListQuery.forCurrentThread();
        query.setParameter(0, userFeedId);
        return query.list();
    }

}
