/*
 * Maps FeedChannel entities to rows of the FEED_CHANNEL table, where each row links a feed item id
 * to a channel id. AbstractDao drives the calls: bindValues fills insert statements, readKey and
 * the readEntity methods turn cursor rows back into objects, and updateKeyAfterInsert writes the
 * new row id into the entity. Four things must stay aligned: each Property ordinal, the CREATE
 * TABLE column order, the bind index (ordinal plus one) and the cursor offset. Each _query method
 * builds one cached query on first use and lists rows by feed item id or by channel id.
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

import com.d6.lib.models.FeedChannel;

/** 
 * DAO for table "FEED_CHANNEL".
*/
public class FeedChannelDao extends AbstractDao<FeedChannel, Long> {

    public static final String TABLENAME = "FEED_CHANNEL";

    /**
     * Properties of entity FeedChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make this column the entity key that readKey and
         * getKey return.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property FeedItemId = new Property(1, Long.class, "feedItemId", false, "FEED_ITEM_ID");
        public final static Property ChannelId = new Property(2, Long.class, "channelId", false, "CHANNEL_ID");
    };

    /**
     * Kept so attachEntity can pass the session to each entity; it stays null when the
     * one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Each of these is built at most once, on the first call of its _query method, and is guarded
     * by the lock on this DAO.
     */
    private Query<FeedChannel> feedItem_FeedChannelListQuery;
    private Query<FeedChannel> channel_FeedChannelListQuery;

    public FeedChannelDao(DaoConfig config) {
        super(config);
    }
    
    public FeedChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes the column the SQLite rowid, and AUTOINCREMENT stops ids of
        // deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'FEED_CHANNEL' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'FEED_ITEM_ID' INTEGER," + // 1: feedItemId
                "'CHANNEL_ID' INTEGER);"); // 2: channelId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_CHANNEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedChannel entity) {
        // The statement is reused, so it is cleared first; otherwise a field skipped below as null
        // would keep the previous entity's value. Unbound parameters are stored as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind indices are one-based, so ordinal 0 binds at 1. A null identifier stays unbound
            // and SQLite assigns the key.
            stmt.bindLong(1, identifier);
        }
 
        Long feedItemId = entity.getFeedItemId();
        if (feedItemId != null) {
            stmt.bindLong(2, feedItemId);
        }
 
        Long channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindLong(3, channelId);
        }
    }

    @Override
    protected void attachEntity(FeedChannel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, and the key is always the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedChannel readEntity(Cursor cursor, int offset) {
        // Example: with offset 4, identifier comes from column 4, feedItemId from 5 and channelId
        // from 6. A NULL column gives a null field, not 0.
        FeedChannel entity = new FeedChannel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // feedItemId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // channelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedChannel entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChannelId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedChannel entity, long rowId) {
        // Copying the row id works because the INTEGER PRIMARY KEY column is the rowid itself.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedChannel entity) {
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
    
    /** Internal query to resolve the "feedChannelList" to-many relationship of FeedItem. */
    public List<FeedChannel> _queryFeedItem_FeedChannelList(Long feedItemId) {
        // The lock stops two threads from both building the cached query, and it is released
        // before the query runs.
        synchronized (this) {
            if (feedItem_FeedChannelListQuery == null) {
                QueryBuilder<FeedChannel> queryBuilder = queryBuilder();
                // eq(null) only reserves a placeholder; each call fills in the real feed item id
                // at parameter index 0.
                queryBuilder.where(Properties.FeedItemId.eq(null));
                feedItem_FeedChannelListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance that belongs to the calling thread, so setting
        // its parameter does not disturb other threads.
        Query<FeedChannel> query = feedItem_FeedChannelListQuery.forCurrentThread();
        query.setParameter(0, feedItemId);
        return query.list();
    }

    /** Internal query to resolve the "feedChannelList" to-many relationship of Channel. */
    public List<FeedChannel> _queryChannel_FeedChannelList(Long channelId) {
        // Uses the same lazy, locked build as the feed item lookup, but filters on CHANNEL_ID.
        synchronized (this) {
            if (channel_FeedChannelListQuery == null) {
                QueryBuilder<FeedChannel> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ChannelId.eq(null));
                channel_FeedChannelListQuery = queryBuilder.build();
            }
        }
        Query<FeedChannel> query = channel_FeedChannelListQuery.forCurrentThread();
        query.setParameter(0, channelId);
        return query.list();
    }

}
