/*
 * Maps Gallery rows, each carrying a category id, an integer type and four optional media URL
 * columns, to and from objects. Column order is shared by createTable, the Properties ordinals,
 * bindValues and both readEntity methods, so these must change together. attachEntity hands each
 * loaded or saved entity the session, from which it can reach related data such as its locale list
 * in GalleryLocaleDao. _queryGalleryCategory_GalleryList looks the other way and returns every
 * gallery whose GALLERY_CATEGORY_ID equals a given id, the lookup behind a category's gallery
 * list.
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

import com.d6.lib.models.Gallery;

/** 
 * DAO for table "GALLERY".
*/
public class GalleryDao extends AbstractDao<Gallery, Long> {

    public static final String TABLENAME = "GALLERY";

    /**
     * Properties of entity Gallery.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 match the cursor offsets below; adding one gives the bind positions 1 to
         * 7.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property GalleryCategoryId = new Property(1, Long.class, "galleryCategoryId", false, "GALLERY_CATEGORY_ID");
        public final static Property GalleryType = new Property(2, Integer.class, "galleryType", false, "GALLERY_TYPE");
        public final static Property SmallImageUrl = new Property(3, String.class, "smallImageUrl", false, "SMALL_IMAGE_URL");
        public final static Property MeduimImageUrl = new Property(4, String.class, "meduimImageUrl", false, "MEDUIM_IMAGE_URL");
        public final static Property LargeImageUrl = new Property(5, String.class, "largeImageUrl", false, "LARGE_IMAGE_URL");
        public final static Property VideoUrl = new Property(6, String.class, "videoUrl", false, "VIDEO_URL");
    };

    /**
     * Set only by the two-argument constructor; otherwise attachEntity passes null to entities.
     */
    private DaoSession daoSession;

    /**
     * Query for galleries by category, created lazily and shared by all threads.
     */
    private Query<Gallery> galleryCategory_GalleryListQuery;

    public GalleryDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER is a plain INTEGER PRIMARY KEY, so an insert with a null identifier gets a
        // row id chosen by SQLite, normally one above the current maximum.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GALLERY_CATEGORY_ID' INTEGER," + // 1: galleryCategoryId
                "'GALLERY_TYPE' INTEGER," + // 2: galleryType
                "'SMALL_IMAGE_URL' TEXT," + // 3: smallImageUrl
                "'MEDUIM_IMAGE_URL' TEXT," + // 4: meduimImageUrl
                "'LARGE_IMAGE_URL' TEXT," + // 5: largeImageUrl
                "'VIDEO_URL' TEXT);"); // 6: videoUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Gallery entity) {
        // The statement is reused, so every column whose getter returns null must be left NULL
        // instead of keeping the previous gallery's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long galleryCategoryId = entity.getGalleryCategoryId();
        if (galleryCategoryId != null) {
            stmt.bindLong(2, galleryCategoryId);
        }
 
        Integer galleryType = entity.getGalleryType();
        if (galleryType != null) {
            // The Integer type is widened to long, because SQLite binds all integers as 64-bit
            // values.
            stmt.bindLong(3, galleryType);
        }
 
        // The URL columns are independent. A gallery may set any subset, and each null one stays
        // NULL in the row.
        String smallImageUrl = entity.getSmallImageUrl();
        if (smallImageUrl != null) {
            stmt.bindString(4, smallImageUrl);
        }
 
        String meduimImageUrl = entity.getMeduimImageUrl();
        if (meduimImageUrl != null) {
            stmt.bindString(5, meduimImageUrl);
        }
 
        String largeImageUrl = entity.getLargeImageUrl();
        if (largeImageUrl != null) {
            stmt.bindString(6, largeImageUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(7, videoUrl);
        }
    }

    @Override
    protected void attachEntity(Gallery entity) {
        super.attachEntity(entity);
        // The entity needs the session to load its related lists lazily.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Gallery readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 6, and a NULL column becomes a null
        // field.
        Gallery entity = new Gallery( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // galleryCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // galleryType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // smallImageUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // meduimImageUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // largeImageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // videoUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Gallery entity, int offset) {
        // Overwrites every field of an existing object from the row, including clearing fields
        // whose column is NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGalleryCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGalleryType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSmallImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMeduimImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLargeImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideoUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Gallery entity, long rowId) {
        // For example, inserting with a null identifier when the highest existing row id is 41
        // would store 42 here and return it as the key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Gallery entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /** Internal query to resolve the "galleryList" to-many relationship of GalleryCategory. */
    public List<Gallery> _queryGalleryCategory_GalleryList(Long galleryCategoryId) {
        // Locking only the lazy build keeps two threads from both creating the shared query.
        synchronized (this) {
            if (galleryCategory_GalleryListQuery == null) {
                QueryBuilder<Gallery> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is replaced with the requested
                // category id below.
                queryBuilder.where(Properties.GalleryCategoryId.eq(null));
                galleryCategory_GalleryListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own query instance, so the setParameter call below stays local
        // to it.
        Query<Gallery> query = galleryCategory_GalleryListQuery.forCurrentThread();
        query.setParameter(0, galleryCategoryId);
        // A category with no galleries gives an empty list.
        return query.list();
    }

}
