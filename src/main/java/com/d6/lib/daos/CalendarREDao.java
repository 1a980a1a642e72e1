/*
 * Maps CalendarRE entities to and from the CALENDAR_RE table, which has the same six columns as
 * CALENDAR. Here IDENTIFIER is an ordinary column, and the primary key is a separate autoincrement
 * _id placed last. So readKey, getKey and updateKeyAfterInsert all work on position 6 and the id
 * field, not on identifier. Each entity is given the session when it is attached. The Properties
 * ordinals, DDL order, bind indexes and cursor offsets must stay aligned.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.CalendarRE;

/** 
 * DAO for table "CALENDAR_RE".
*/
public class CalendarREDao extends AbstractDao<CalendarRE, Long> {

    public static final String TABLENAME = "CALENDAR_RE";

    /**
     * Properties of entity CalendarRE.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key flag is false here, and IDENTIFIER has no UNIQUE constraint, so several rows may
         * share one identifier value. Id, at ordinal 6, carries the key flag.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", false, "IDENTIFIER");
        public final static Property StartDate = new Property(1, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(2, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property StartTime = new Property(3, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, String.class, "endTime", false, "END_TIME");
        public final static Property RelId = new Property(5, Integer.class, "relId", false, "REL_ID");
        public final static Property Id = new Property(6, Long.class, "id", true, "_id");
    };

    /**
     * Only the two-argument constructor fills this field. With the one-argument constructor,
     * attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    public CalendarREDao(DaoConfig config) {
        super(config);
    }
    
    public CalendarREDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because the key column comes last, its cursor offset is 6 and its bind index is 7.
        db.execSQL("CREATE TABLE " + constraint + "'CALENDAR_RE' (" + //
                "'IDENTIFIER' INTEGER," + // 0: identifier
                "'START_DATE' INTEGER," + // 1: startDate
                "'END_DATE' INTEGER," + // 2: endDate
                "'START_TIME' TEXT," + // 3: startTime
                "'END_TIME' TEXT," + // 4: endTime
                "'REL_ID' INTEGER," + // 5: relId
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT );"); // 6: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CALENDAR_RE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CalendarRE entity) {
        // Clearing resets every parameter to NULL. A null field skipped below therefore binds
        // NULL, not a value left over from an earlier entity.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Dates are bound as epoch milliseconds and rebuilt with new Date(long) in readEntity.
            stmt.bindLong(2, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(3, endDate.getTime());
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }
 
        Integer relId = entity.getRelId();
        if (relId != null) {
            stmt.bindLong(6, relId);
        }
 
        // A null id leaves parameter 7 as NULL, so on insert SQLite assigns the next _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(7, id);
        }
    }

    @Override
    protected void attachEntity(CalendarRE entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset + 6, the _id column, not from the first column as the other
        // DAOs here do.
        return cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
    }    

    /** @inheritdoc */
    @Override
    public CalendarRE readEntity(Cursor cursor, int offset) {
        // The seven cells are read from offset onward in DDL order. A NULL cell becomes a null
        // field, and dates come back from their millisecond values.
        CalendarRE entity = new CalendarRE( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // startDate
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // endDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // endTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // relId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CalendarRE entity, int offset) {
        // Overwrites all seven fields of an existing instance in place, including both identifier
        // and id.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setEndDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRelId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CalendarRE entity, long rowId) {
        // The new row id goes into id. identifier keeps whatever value it had before the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CalendarRE entity) {
        if(entity != null) {
            // The key is id, so an entity with an identifier but no id still has a null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class update and refresh these entities by their _id key.
        return true;
    }
    
}
