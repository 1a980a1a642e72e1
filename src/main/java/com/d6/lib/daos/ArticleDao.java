/*
 * Maps Article objects to and from rows of one SQLite table with eighteen columns, one per entry
 * in Properties. createTable and dropTable issue the DDL. bindValues writes an entity's fields
 * into a prepared statement by parameter index, and the two readEntity methods read them back from
 * a cursor by column offset, so all four must keep the same column order. Dates are stored as
 * epoch milliseconds and the read flag as 1 or 0. The session given to the second constructor is
 * kept and handed to each entity the base class attaches.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Article;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "ARTICLE".
 */
public class ArticleDao extends AbstractDao<Article, Long> {

    /**
     * Upper-case name used by the base class; the DDL below quotes 'Article', and SQLite treats
     * both as the same table because identifier matching ignores ASCII case.
     */
    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It matches the cursor offset in readEntity and
         * is one less than the bind index in bindValues. Only Identifier passes true, which marks
         * it as the primary key.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Date properties map to INTEGER columns holding milliseconds since the epoch, as written
         * by bindValues.
         */
        public final static Property StartDate = new Property(1, Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(2, Date.class, "endDate", false, "END_DATE");
        public final static Property CellTitle = new Property(3, String.class, "cellTitle", false, "CELL_TITLE");
        public final static Property CellSubtitle = new Property(4, String.class, "cellSubtitle", false, "CELL_SUBTITLE");
        public final static Property CellAdyoKeyword = new Property(5, String.class, "cellAdyoKeyword", false, "CELL_ADYO_KEYWORD");
        public final static Property CellRightText = new Property(6, String.class, "cellRightText", false, "CELL_RIGHT_TEXT");
        public final static Property CellRightTextColor = new Property(7, String.class, "cellRightTextColor", false, "CELL_RIGHT_TEXT_COLOR");
        public final static Property CellLogoUrl = new Property(8, String.class, "cellLogoUrl", false, "CELL_LOGO_URL");
        public final static Property CellLeftImageUrl = new Property(9, String.class, "cellLeftImageUrl", false, "CELL_LEFT_IMAGE_URL");
        public final static Property ContentText = new Property(10, String.class, "contentText", false, "CONTENT_TEXT");
        public final static Property ContentAdyoKeyword = new Property(11, String.class, "contentAdyoKeyword", false, "CONTENT_ADYO_KEYWORD");
        public final static Property ContentButtonTitle = new Property(12, String.class, "contentButtonTitle", false, "CONTENT_BUTTON_TITLE");
        public final static Property ContentButtonUrl = new Property(13, String.class, "contentButtonUrl", false, "CONTENT_BUTTON_URL");
        public final static Property ContentButtonColor = new Property(14, String.class, "contentButtonColor", false, "CONTENT_BUTTON_COLOR");
        public final static Property ContentButtonTextColor = new Property(15, String.class, "contentButtonTextColor", false, "CONTENT_BUTTON_TEXT_COLOR");
        public final static Property CommunicatorIds = new Property(16, String.class, "communicatorIds", false, "COMMUNICATOR_IDS");
        /**
         * Boolean property kept in an INTEGER column as 1 or 0.
         */
        public final static Property IsRead = new Property(17, Boolean.class, "isRead", false, "IS_READ");
    };

    /**
     * Stays null when the single-argument constructor is used, so attachEntity then hands entities
     * a null session.
     */
    private DaoSession daoSession;


    public ArticleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can pass it to each entity the base class attaches.
     */
    public ArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'Article' (" and
        // does nothing on an existing table; with false, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER is INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so a row inserted
        // without an identifier receives the next rowid. The column order here must match the
        // Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'Article' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'START_DATE' INTEGER," + // 1: startDate
                "'END_DATE' INTEGER," + // 2: endDate
                "'CELL_TITLE' TEXT," + // 3: cellTitle
                "'CELL_SUBTITLE' TEXT," + // 4: cellSubtitle
                "'CELL_ADYO_KEYWORD' TEXT," + // 5: cellAdyoKeyword
                "'CELL_RIGHT_TEXT' TEXT," + // 6: cellRightText
                "'CELL_RIGHT_TEXT_COLOR' TEXT," + // 7: cellRightTextColor
                "'CELL_LOGO_URL' TEXT," + // 8: cellLogoUrl
                "'CELL_LEFT_IMAGE_URL' TEXT," + // 9: cellLeftImageUrl
                "'CONTENT_TEXT' TEXT," + // 10: contentText
                "'CONTENT_ADYO_KEYWORD' TEXT," + // 11: contentAdyoKeyword
                "'CONTENT_BUTTON_TITLE' TEXT," + // 12: contentButtonTitle
                "'CONTENT_BUTTON_URL' TEXT," + // 13: contentButtonUrl
                "'CONTENT_BUTTON_COLOR' TEXT," + // 14: contentButtonColor
                "'CONTENT_BUTTON_TEXT_COLOR' TEXT," + // 15: contentButtonTextColor
                "'COMMUNICATOR_IDS' TEXT," + // 16: communicatorIds
                "'IS_READ' INTEGER);"); // 17: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does nothing instead of raising an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Article'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Article entity) {
        // Clearing first matters because the statement is reused. A null field skips its bind, and
        // without this the value bound for the previous entity would stay in that slot instead of
        // NULL.
        stmt.clearBindings();
 
        // Bind indexes are one-based, so each column binds at its Properties ordinal plus one;
        // identifier, ordinal 0, binds at 1 and isRead, ordinal 17, binds at 18.
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // A null identifier leaves parameter 1 NULL, so SQLite assigns the key on insert.
            stmt.bindLong(1, identifier);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Stores the date as epoch milliseconds. For example, a date 1000 ms after the epoch
            // is stored as 1000 and read back by new Date(1000).
            stmt.bindLong(2, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(3, endDate.getTime());
        }
 
        String cellTitle = entity.getCellTitle();
        if (cellTitle != null) {
            stmt.bindString(4, cellTitle);
        }
 
        String cellSubtitle = entity.getCellSubtitle();
        if (cellSubtitle != null) {
            stmt.bindString(5, cellSubtitle);
        }
 
        String cellAdyoKeyword = entity.getCellAdyoKeyword();
        if (cellAdyoKeyword != null) {
            stmt.bindString(6, cellAdyoKeyword);
        }
 
        String cellRightText = entity.getCellRightText();
        if (cellRightText != null) {
            stmt.bindString(7, cellRightText);
        }
 
        String cellRightTextColor = entity.getCellRightTextColor();
        if (cellRightTextColor != null) {
            stmt.bindString(8, cellRightTextColor);
        }
 
        String cellLogoUrl = entity.getCellLogoUrl();
        if (cellLogoUrl != null) {
            stmt.bindString(9, cellLogoUrl);
        }
 
        String cellLeftImageUrl = entity.getCellLeftImageUrl();
        if (cellLeftImageUrl != null) {
            stmt.bindString(10, cellLeftImageUrl);
        }
 
        String contentText = entity.getContentText();
        if (contentText != null) {
            stmt.bindString(11, contentText);
        }
 
        String contentAdyoKeyword = entity.getContentAdyoKeyword();
        if (contentAdyoKeyword != null) {
            stmt.bindString(12, contentAdyoKeyword);
        }
 
        String contentButtonTitle = entity.getContentButtonTitle();
        if (contentButtonTitle != null) {
            stmt.bindString(13, contentButtonTitle);
        }
 
        String contentButtonUrl = entity.getContentButtonUrl();
        if (contentButtonUrl != null) {
            stmt.bindString(14, contentButtonUrl);
        }
 
        String contentButtonColor = entity.getContentButtonColor();
        if (contentButtonColor != null) {
            stmt.bindString(15, contentButtonColor);
        }
 
        String contentButtonTextColor = entity.getContentButtonTextColor();
        if (contentButtonTextColor != null) {
            stmt.bindString(16, contentButtonTextColor);
        }
 
        String communicatorIds = entity.getCommunicatorIds();
        if (communicatorIds != null) {
            stmt.bindString(17, communicatorIds);
        }
 
        Boolean isRead = entity.isRead();
        if (isRead != null) {
            // Maps true to 1 and false to 0; a null flag leaves the column NULL.
            stmt.bindLong(18, isRead ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(Article entity) {
        // The base class runs first, then the entity receives the session kept by the constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key sits at offset
        // + 0. A NULL column yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Article readEntity(Cursor cursor, int offset) {
        // The argument order must match the Article constructor's parameter order. A NULL column
        // becomes null, except isRead, which the constructor takes as a primitive, so NULL reads as
        // false. isRead is true only when the stored value is exactly 1, so a stored 2
        // reads back as false, not true.
        Article entity = new Article( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // startDate
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // endDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cellTitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cellSubtitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cellAdyoKeyword
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cellRightText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cellRightTextColor
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cellLogoUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cellLeftImageUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // contentText
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // contentAdyoKeyword
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // contentButtonTitle
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // contentButtonUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // contentButtonColor
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // contentButtonTextColor
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // communicatorIds
            cursor.isNull(offset + 17) ? false : cursor.getInt(offset + 17) == 1 // isRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Article entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, using the same offsets as
        // the constructor-based readEntity.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setEndDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setCellTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCellSubtitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCellAdyoKeyword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCellRightText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCellRightTextColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCellLogoUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCellLeftImageUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContentText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setContentAdyoKeyword(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContentButtonTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContentButtonUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContentButtonColor(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setContentButtonTextColor(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCommunicatorIds(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Unlike the constructor-based readEntity, a NULL IS_READ column passes null to setRead
        // here rather than false.
        entity.setRead(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) == 1);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Article entity, long rowId) {
        // rowId is the rowid SQLite returned for the insert. Because IDENTIFIER aliases the rowid,
        // it equals the stored key, so writing it back keeps the entity and the row in step. For
        // example, inserting with a null identifier that SQLite numbers 7 sets identifier to 7 and
        // returns 7.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Article entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Article entities may be updated in place, which
        // relies on bindValues and the in-place readEntity.
        return true;
    }
    
}
