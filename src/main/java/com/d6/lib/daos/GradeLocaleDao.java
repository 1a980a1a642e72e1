/*
 * Stores per-language titles for grades, each row linked to a grade through GRADE_ID and keyed by
 * an auto-incremented identifier. bindValues and both readEntity methods use the column order from
 * createTable and the Properties ordinals, so a new column must be added at the same position in
 * every one of them. _queryGrade_GradeLocaleList returns all locale rows for a grade id and backs
 * a grade's locale list. The DAO holds no session, so its entities are not attached to one.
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

import com.d6.lib.models.GradeLocale;

/** 
 * DAO for table "GRADE_LOCALE".
*/
public class GradeLocaleDao extends AbstractDao<GradeLocale, Long> {

    public static final String TABLENAME = "GRADE_LOCALE";

    /**
     * Properties of entity GradeLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets used below; adding one gives the bind position.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property GradeId = new Property(1, Long.class, "gradeId", false, "GRADE_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Query for locales by grade id, created once and shared across threads.
     */
    private Query<GradeLocale> grade_GradeLocaleListQuery;

    public GradeLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public GradeLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means a deleted row's key is never handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'GRADE_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'GRADE_ID' INTEGER," + // 1: gradeId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRADE_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GradeLocale entity) {
        // Clearing matters because the statement is reused: null fields skip their bind and must
        // stay NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindLong(2, gradeId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The lang Integer is widened to long for binding.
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GradeLocale readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL, so an absent value becomes a null field rather than a
        // number.
        GradeLocale entity = new GradeLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // gradeId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GradeLocale entity, int offset) {
        // Refreshes an existing object from the row, overwriting all four fields.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGradeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GradeLocale entity, long rowId) {
        // Stores the key SQLite generated on insert in the entity and returns it.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GradeLocale entity) {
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
    
    /** Internal query to resolve the "gradeLocaleList" to-many relationship of Grade. */
    public List<GradeLocale> _queryGrade_GradeLocaleList(Long gradeId) {
        // Synchronizing only around the lazy build stops two threads from both creating the shared
        // query.
        synchronized (this) {
            if (grade_GradeLocaleListQuery == null) {
                QueryBuilder<GradeLocale> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which is filled with the grade id on each call.
                queryBuilder.where(Properties.GradeId.eq(null));
                grade_GradeLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so the next setParameter cannot
        // race with other callers.
        Query<GradeLocale> query = grade_GradeLocaleListQuery.forCurrentThread();
        query.setParameter(0, gradeId);
        // A grade with no locale rows gives an empty list.
        return query.list();
    }

}
