/*
 * Maps ChannelLocale entities to and from the CHANNEL_LOCALE table. Each row holds a CHANNEL_ID, a
 * LANG number and a TITLE. The schema helpers, bindValues and both readEntity methods share one
 * column order. _queryChannel_ChannelLocaleList returns every row whose CHANNEL_ID equals a given
 * id, using a query that is built once and then copied per thread. No session is stored here, and
 * none is attached to entities.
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

import com.d6.lib.models.ChannelLocale;

/** 
 * DAO for table "CHANNEL_LOCALE".
*/
public class ChannelLocaleDao extends AbstractDao<ChannelLocale, Long> {

    public static final String TABLENAME = "CHANNEL_LOCALE";

    /**
     * Properties of entity ChannelLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset of its column; the bind index is the ordinal plus one.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property ChannelId = new Property(1, Long.class, "channelId", false, "CHANNEL_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Null until _queryChannel_ChannelLocaleList first runs. It then holds the built query that
     * all later calls reuse.
     */
    private Query<ChannelLocale> channel_ChannelLocaleListQuery;

    public ChannelLocaleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is handed only to the base class. There is no field for it and no attachEntity
     * override.
     */
    public ChannelLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing identifiers of deleted rows. CHANNEL_ID carries
        // no foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "'CHANNEL_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'CHANNEL_ID' INTEGER," + // 1: channelId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHANNEL_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChannelLocale entity) {
        // Because the statement is reused, clearing comes first. A null field then binds NULL
        // instead of whatever the previous entity left in that slot.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindLong(2, channelId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the identifier cell at offset is read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChannelLocale readEntity(Cursor cursor, int offset) {
        // Builds a new instance from four cells starting at offset. A NULL cell becomes null.
        ChannelLocale entity = new ChannelLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // channelId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChannelLocale entity, int offset) {
        // Overwrites the identifier, channel id, lang and title of an existing instance in place.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannelId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChannelLocale entity, long rowId) {
        // The row id from the insert becomes the identifier.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChannelLocale entity) {
        // null entity, null key.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class update and refresh ChannelLocale entities.
        return true;
    }
    
    /** Internal query to resolve the "channelLocaleList" to-many relationship of Channel. */
    public List<ChannelLocale> _queryChannel_ChannelLocaleList(Long channelId) {
        // Only building the shared query is locked, so concurrent first calls create it once. The
        // per-call copy and the database read happen after the lock is released.
        synchronized (this) {
            if (channel_ChannelLocaleListQuery == null) {
                QueryBuilder<ChannelLocale> queryBuilder = queryBuilder();
                // The null is a placeholder. The built query reads CHANNEL_ID = ?, and parameter 0
                // is filled on each call.
                queryBuilder.where(Properties.ChannelId.eq(null));
                channel_ChannelLocaleListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting parameter 0 here cannot change the id seen by
        // another thread running the same query.
        Query<ChannelLocale> query = channel_ChannelLocaleListQuery.forCurrentThread();
        // For example, channelId 7 returns all rows with CHANNEL_ID 7, or an empty list when none
        // match.
        query.setParameter(0, channelId);
        return query.list();
    }

}
