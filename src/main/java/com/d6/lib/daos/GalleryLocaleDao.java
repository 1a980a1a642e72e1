/*
 * Stores per-language titles for galleries, each row pointing at a gallery through GALLERY_ID and
 * keyed by an auto-incremented identifier. bindValues and the two readEntity methods use the
 * column order set in createTable and the Properties ordinals, so any new column must be placed
 * identically in each. _queryGallery_GalleryLocaleList returns every locale row for one gallery id
 * and serves as the lookup behind a gallery's locale list. No session is kept, so entities from
 * this DAO are not attached to one.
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

import com.d6.lib.models.GalleryLocale;

/** 
 * DAO for table "GALLERY_LOCALE".
*/
public class GalleryLocaleDao extends AbstractDao<GalleryLocale, Long> {

    public static final String TABLENAME = "GALLERY_LOCALE";

    /**
     * Properties of entity GalleryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key; ordinals 0 to 3 are cursor offsets, and adding one gives the bind
         * positions.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property GalleryId = new Property(1, Long.class, "galleryId", false, "GALLERY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Shared query for locales by gallery id, built on first use under a lock on this DAO.
     */
    private Query<GalleryLocale> gallery_GalleryLocaleListQuery;

    public GalleryLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from handing out a key again after its row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: identifier
                "'GALLERY_ID' INTEGER," + // 1: galleryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryLocale entity) {
        // Needed because the statement is reused: a skipped null field must end up NULL, not the
        // prior entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long galleryId = entity.getGalleryId();
        if (galleryId != null) {
            stmt.bindLong(2, galleryId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // Integer widened to long for binding.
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
    public GalleryLocale readEntity(Cursor cursor, int offset) {
        // Null checks keep a NULL column as a null field rather than a number.
        GalleryLocale entity = new GalleryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // galleryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryLocale entity, int offset) {
        // Refreshes an existing entity in place from the current row.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGalleryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryLocale entity, long rowId) {
        // Copies the key SQLite assigned on insert into the entity.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryLocale entity) {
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
    
    /** Internal query to resolve the "galleryLocaleList" to-many relationship of Gallery. */
    public List<GalleryLocale> _queryGallery_GalleryLocaleList(Long galleryId) {
        // Only the lazy build is synchronized; later calls reuse the finished query without
        // locking.
        synchronized (this) {
            if (gallery_GalleryLocaleListQuery == null) {
                QueryBuilder<GalleryLocale> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0; the gallery id is set per call.
                queryBuilder.where(Properties.GalleryId.eq(null));
                gallery_GalleryLocaleListQuery = queryBuilder.build();
            }
        }
        // A per-thread instance means the parameter set next affects only this thread's query.
        Query<GalleryLocale> query = gallery_GalleryLocaleListQuery.forCurrentThread();
        query.setParameter(0, galleryId);
        // A gallery without locale rows gives an empty list.
        return query.list();
    }

}
