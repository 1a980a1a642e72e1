/*
 * Maps CalendarLocale entities to and from the CALENDAR_LOCALE table. Each row holds a
 * CALENDAR_ID, a LANG number and four text columns. The schema helpers, bindValues and both
 * readEntity methods share one column order, where each Properties ordinal equals its cursor
 * offset and its bind index is one higher. On top of the AbstractDao hooks,
 * _queryCalendar_CalendarLocaleList returns every row whose CALENDAR_ID equals a given id; it
 * builds its query once and reuses it. No session is stored here, and entities are not given one
 * on attach.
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

import com.d6.lib.models.CalendarLocale;

/** 
 * DAO for table "CALENDAR_LOCALE".
*/
public class CalendarLocaleDao extends AbstractDao<CalendarLocale, Long> {

    public static final String TABLENAME = "CALENDAR_LOCALE";

    /**
     * Properties of entity CalendarLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals match the DDL column order. QueryBuilder conditions such as
         * CalendarId.eq(...) are built from these constants.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property CalendarId = new Property(1, Long.class, "calendarId", false, "CALENDAR_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Details = new Property(4, String.class, "details", false, "DETAILS");
        public final static Property Location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
    };

    /**
     * Stays null until _queryCalendar_CalendarLocaleList first runs. After that it holds one built
     * query that every later call shares.
     */
    private Query<CalendarLocale> calendar_CalendarLocaleListQuery;

    public CalendarLocaleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class. Unlike CalendarDao, nothing keeps it and
     * attachEntity is not overridden.
     */
    public CalendarLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses an identifier, even after the row with the
        // highest one is deleted. CALENDAR_ID is a plain INTEGER with no foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "'CALENDAR_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'CALENDAR_ID' INTEGER," + // 1: calendarId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'DETAILS' TEXT," + // 4: details
                "'LOCATION' TEXT," + // 5: location
                "'URL' TEXT);"); // 6: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CALENDAR_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CalendarLocale entity) {
        // Without clearing, a field that is null on this entity would keep the value bound for the
        // previous entity on this reused statement, instead of becoming NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long calendarId = entity.getCalendarId();
        if (calendarId != null) {
            stmt.bindLong(2, calendarId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer widens to long for binding, and readEntity reads it back with getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(5, details);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0, so only the cell at offset is checked.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CalendarLocale readEntity(Cursor cursor, int offset) {
        // Builds a new instance from the row, starting at offset. Every NULL cell becomes a null
        // field, so no field gets a default of 0 or an empty string.
        CalendarLocale entity = new CalendarLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // calendarId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // details
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // location
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CalendarLocale entity, int offset) {
        // Fills an existing instance in the same column order as the constructor form, overwriting
        // all seven fields.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCalendarId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetails(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CalendarLocale entity, long rowId) {
        // Stores the row id that SQLite generated into identifier, so the entity can be found and
        // updated by key afterwards.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CalendarLocale entity) {
        // Returns null for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update and refresh on these entities.
        return true;
    }
    
    /** Internal query to resolve the "calendarLocaleList" to-many relationship of Calendar. */
    public List<CalendarLocale> _queryCalendar_CalendarLocaleList(Long calendarId) {
        // The lock guards only the one-time build, so two threads arriving together do not both
        // build the query. Running the query happens outside the lock.
        synchronized (this) {
            if (calendar_CalendarLocaleListQuery == null) {
                QueryBuilder<CalendarLocale> queryBuilder = queryBuilder();
                // eq(null) creates the condition CALENDAR_ID = ? with a placeholder. Each call
                // fills in the real id as parameter 0.
                queryBuilder.where(Properties.CalendarId.eq(null));
                calendar_CalendarLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own copy. Setting its parameter then
        // cannot disturb a caller on another thread that is using the same built query.
        Query<CalendarLocale> query = calendar_CalendarLocaleListQuery.forCurrentThread();
        // For example, calendarId 42 returns every row whose CALENDAR_ID is 42, or an empty list
        // when none match.
        query.setParameter(0, calendarId);
        return query.list();
    }

}
