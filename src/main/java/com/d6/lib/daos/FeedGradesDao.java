/*
 * Maps FeedGrades entities to the FEED_GRADES table. Each row pairs a grade id with a feed item id
 * under its own auto-incremented key. AbstractDao uses bindValues for inserts, readKey and
 * readEntity to turn cursor rows back into objects, and updateKeyAfterInsert to write the new row
 * id into the entity. Property ordinals, column order, bind indices and cursor offsets must stay
 * aligned. _queryGrade_FeedGradesList lists the rows for one grade id through a query built once
 * and cached on the DAO.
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

import com.d6.lib.models.FeedGrades;

/** 
 * DAO for table "FEED_GRADES".
*/
public class FeedGradesDao extends AbstractDao<FeedGrades, Long> {

    public static final String TABLENAME = "FEED_GRADES";

    /**
     * Properties of entity FeedGrades.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Grade id comes at ordinal 1 and feed item id at ordinal 2, the reverse of FEED_CHANNEL's
         * layout. So the grade binds at index 2 and is read at offset + 1.
         */
        public final static Property GradeId = new Property(1, Long.class, "gradeId", false, "GRADE_ID");
        public final static Property FeedItemId = new Property(2, Long.class, "feedItemId", false, "FEED_ITEM_ID");
    };

    private DaoSession daoSession;

    /**
     * Built lazily by _queryGrade_FeedGradesList under the lock on this DAO, then reused.
     */
    private Query<FeedGrades> grade_FeedGradesListQuery;

    public FeedGradesDao(DaoConfig config) {
        super(config);
    }
    
    public FeedGradesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FEED_GRADES' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'GRADE_ID' INTEGER," + // 1: gradeId
                "'FEED_ITEM_ID' INTEGER);"); // 2: feedItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_GRADES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedGrades entity) {
        // Cleared first so that a null field left unbound below becomes NULL rather than the
        // previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindLong(2, gradeId);
        }
 
        Long feedItemId = entity.getFeedItemId();
        if (feedItemId != null) {
            stmt.bindLong(3, feedItemId);
        }
    }

    @Override
    protected void attachEntity(FeedGrades entity) {
        super.attachEntity(entity);
        // Passes this DAO's session to the entity once the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedGrades readEntity(Cursor cursor, int offset) {
        // Example: with offset 2, identifier comes from column 2, gradeId from 3 and feedItemId
        // from 4. NULL columns give null fields.
        FeedGrades entity = new FeedGrades( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // gradeId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // feedItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedGrades entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGradeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFeedItemId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedGrades entity, long rowId) {
        // Valid because the auto-incremented INTEGER PRIMARY KEY is the rowid.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedGrades entity) {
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
    
    /** Internal query to resolve the "feedGradesList" to-many relationship of Grade. */
    public List<FeedGrades> _queryGrade_FeedGradesList(Long gradeId) {
        // The lock makes sure only one thread builds and stores the cached query.
        synchronized (this) {
            if (grade_FeedGradesListQuery == null) {
                QueryBuilder<FeedGrades> queryBuilder = queryBuilder();
                // The null is a placeholder; the real grade id is set at parameter index 0 on each
                // call.
                queryBuilder.where(Properties.GradeId.eq(null));
                grade_FeedGradesListQuery = queryBuilder.build();
            }
        }
        // A per-thread instance lets concurrent callers set different grade ids without clashing.
        Query<FeedGrades> query = grade_FeedGradesListQuery.forCurrentThread();
        query.setParameter(0, gradeId);
        return query.list();
    }

}
