/*
 * Maps Subscription objects to rows of the SUBSCRIPTION table for the greenDAO base class, which
 * runs inserts, loads and updates through the hooks overridden here. The static createTable and
 * dropTable methods manage the schema. bindValues copies the five fields into a prepared
 * statement, and the two readEntity forms copy a cursor row back. Positions must agree across the
 * Properties ordinals, the CREATE TABLE column order, the bind indices (ordinal plus one) and the
 * cursor offsets, so a new column must go in the same place in all four. Loaded and saved entities
 * get the DAO session through attachEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Subscription;

/** 
 * DAO for table "SUBSCRIPTION".
*/
public class SubscriptionDao extends AbstractDao<Subscription, Long> {

    public static final String TABLENAME = "SUBSCRIPTION";

    /**
     * Properties of entity Subscription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; getKey, readKey and updateKeyAfterInsert all
         * work on this same column.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Price = new Property(1, String.class, "price", false, "PRICE");
        public final static Property CurrencySymbol = new Property(2, String.class, "currencySymbol", false, "CURRENCY_SYMBOL");
        public final static Property NumDays = new Property(3, Integer.class, "numDays", false, "NUM_DAYS");
        public final static Property Order = new Property(4, Integer.class, "order", false, "ORDER");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    public SubscriptionDao(DaoConfig config) {
        super(config);
    }
    
    public SubscriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the SQLite rowid
        // and the id of a deleted row may be given out again. ORDER is quoted because it is an SQL
        // keyword.
        db.execSQL("CREATE TABLE " + constraint + "'SUBSCRIPTION' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'PRICE' TEXT," + // 1: price
                "'CURRENCY_SYMBOL' TEXT," + // 2: currencySymbol
                "'NUM_DAYS' INTEGER," + // 3: numDays
                "'ORDER' INTEGER);"); // 4: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUBSCRIPTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subscription entity) {
        // The statement is reused for many entities, so the old bindings are cleared first. A null
        // field is then left unbound and is written as NULL rather than the previous entity's
        // value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // With a null identifier nothing is bound, so on insert SQLite chooses the rowid and
            // updateKeyAfterInsert copies it back.
            stmt.bindLong(1, identifier);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(2, price);
        }
 
        String currencySymbol = entity.getCurrencySymbol();
        if (currencySymbol != null) {
            stmt.bindString(3, currencySymbol);
        }
 
        Integer numDays = entity.getNumDays();
        if (numDays != null) {
            stmt.bindLong(4, numDays);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(5, order);
        }
    }

    @Override
    protected void attachEntity(Subscription entity) {
        super.attachEntity(entity);
        // Gives the entity the session after it is loaded or inserted, so it can reach other DAOs
        // for its relations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; it is nonzero when these
        // columns follow another table's columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Subscription readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, because getLong or getInt on a NULL may return
        // 0, and zero and absent would then look the same.
        Subscription entity = new Subscription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // price
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // currencySymbol
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // numDays
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // order
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subscription entity, int offset) {
        // Refills an existing object in place instead of creating a new one, and sets every field,
        // including back to null.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrice(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCurrencySymbol(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNumDays(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setOrder(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Subscription entity, long rowId) {
        // Receives the rowid SQLite assigned on insert. For example, inserting with a null
        // identifier into an empty table gives rowid 1, which becomes the entity's identifier.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Subscription entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and refreshes for this entity type.
        return true;
    }
    
}
