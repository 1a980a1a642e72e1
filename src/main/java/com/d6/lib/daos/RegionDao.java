/*
 * Maps Region objects to and from rows of the REGION table for the greenDAO AbstractDao base
 * class, which calls these overrides when it inserts, updates, loads or refreshes entities. The
 * Properties ordinals fix the column order: createTable declares columns in that order, bindValues
 * binds field n to statement slot n+1, and both readEntity methods read field n at cursor index
 * offset+n, so all four must change together. One method lazily builds a query on COUNTRY_ID,
 * caches it in a field and runs a per-thread copy of it for each lookup.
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

import com.d6.lib.models.Region;

/** 
 * DAO for table "REGION".
*/
public class RegionDao extends AbstractDao<Region, Long> {

    public static final String TABLENAME = "REGION";

    /**
     * Properties of entity Region.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are the ordinal used for cursor offsets, the Java type, the entity field name,
         * whether it is the primary key, and the column name used in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CountryId = new Property(2, Long.class, "countryId", false, "COUNTRY_ID");
    };

    /**
     * Cached query for _queryCountry_RegionList; null until its first call, then reused for every
     * later call on this DAO instance.
     */
    private Query<Region> country_RegionListQuery;

    public RegionDao(DaoConfig config) {
        super(config);
    }
    
    public RegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, running this against an existing REGION table makes execSQL
        // throw instead of skipping the creation.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'REGION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'COUNTRY_ID' INTEGER);"); // 2: countryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REGION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Region entity) {
        // The statement is reused from row to row, so clearing first makes each null field below
        // go in as SQL NULL rather than the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound inserts NULL into an INTEGER PRIMARY KEY column, so SQLite
        // assigns the row id, which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(3, countryId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Region readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first because the primitive cursor getters cannot
        // return null, so a missing name or country stays null in the entity.
        Region entity = new Region( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // countryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Region entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountryId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Region entity, long rowId) {
        // Writes the SQLite row id back into the entity, so a Region inserted with a null id into
        // an empty table leaves with id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Region entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "regionList" to-many relationship of Country. */
    public List<Region> _queryCountry_RegionList(Long countryId) {
        // Only the lazy build is locked, so two threads calling at once cannot both build and
        // overwrite the cached query.
        synchronized (this) {
            if (country_RegionListQuery == null) {
                QueryBuilder<Region> queryBuilder = queryBuilder();
                // The null here is a placeholder that setParameter fills at index 0 on each call.
                queryBuilder.where(Properties.CountryId.eq(null));
                country_RegionListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps the parameter set below from being seen by the same query
        // running on another thread.
        Query<Region> query = country_RegionListQuery.forCurrentThread();
        query.setParameter(0, countryId);
        return query.list();
    }

}
