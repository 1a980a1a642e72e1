/*
 * Maps Child entities to and from the CHILD table, keyed by an autoincrement IDENTIFIER. Each row
 * holds NAME, SURNAME, GRADE and USER_FEED_ID columns. bindValues writes entity fields into a
 * reused statement, readEntity rebuilds entities from a cursor at a given offset, and the
 * generated key is copied back after insert. Each attached entity receives the session. The
 * Properties ordinals, DDL order, bind indexes and cursor offsets must stay in step.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Child;

/** 
 * DAO for table "CHILD".
*/
public class ChildDao extends AbstractDao<Child, Long> {

    public static final String TABLENAME = "CHILD";

    /**
     * Properties of entity Child.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 4 are the cursor offsets, and the bind indexes run one higher, from 1
         * to 5.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Surname = new Property(2, String.class, "surname", false, "SURNAME");
        public final static Property Grade = new Property(3, Long.class, "grade", false, "GRADE");
        public final static Property UserFeedID = new Property(4, Long.class, "userFeedID", false, "USER_FEED_ID");
    };

    /**
     * Set by the two-argument constructor only. Otherwise it is null, and attachEntity passes that
     * null on.
     */
    private DaoSession daoSession;

    public ChildDao(DaoConfig config) {
        super(config);
    }
    
    public ChildDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means SQLite never hands out an identifier that a deleted row once had.
        // USER_FEED_ID is a plain INTEGER with no constraint.
        db.execSQL("CREATE TABLE " + constraint + "'CHILD' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'NAME' TEXT," + // 1: name
                "'SURNAME' TEXT," + // 2: surname
                "'GRADE' INTEGER," + // 3: grade
                "'USER_FEED_ID' INTEGER);"); // 4: userFeedID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHILD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Child entity) {
        // The statement is reused, so its bindings are cleared first. Each null field skipped
        // below then reads as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(3, surname);
        }
 
        Long grade = entity.getGrade();
        if (grade != null) {
            // GRADE is a Long, bound as is and read back with getLong.
            stmt.bindLong(4, grade);
        }
 
        Long userFeedID = entity.getUserFeedID();
        if (userFeedID != null) {
            stmt.bindLong(5, userFeedID);
        }
    }

    @Override
    protected void attachEntity(Child entity) {
        super.attachEntity(entity);
        // Called after the base class attaches the entity; gives it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0, so only the cell at offset is read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Child readEntity(Cursor cursor, int offset) {
        // Reads five cells from offset onward in DDL order. Each NULL becomes a null field.
        Child entity = new Child( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // surname
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // grade
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // userFeedID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Child entity, int offset) {
        // Overwrites all five fields of an existing instance in place.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSurname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGrade(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUserFeedID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Child entity, long rowId) {
        // The identifier is set from the row id that SQLite generated on insert.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Child entity) {
        // Returns null for a null entity or one not yet inserted.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class update and refresh Child entities.
        return true;
    }
    
}
