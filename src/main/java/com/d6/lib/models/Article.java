/*
 * Holds one article record that Gson fills from JSON, using the string constants as serialized
 * names, and that a greenDAO session can write back. The DAO session attaches itself through
 * __setDaoSession, and update then writes the current field values through the cached ArticleDao.
 * Before a session is set, or after a null one, update throws instead. Getters and setters only
 * read and write fields, with no validation. The two transient fields are left out of Java
 * serialization and, by Gson's default, out of JSON, so a deserialized Article stays detached
 * until a session is set again.
 */
package com.d6.lib.models;

import com.d6.lib.daos.ArticleDao;
import com.d6.lib.daos.DaoSession;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;

/**
 * Article
 */
public class Article implements Serializable {
    /**
     * Keys used as Gson serialized names below; annotation values must be compile-time constants,
     * which is why these are static final Strings.
     */
    public static final String ID = "id";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String CELL_TITLE = "cell_title";
    public static final String CELL_SUBTITLE = "cell_subtitle";
    public static final String CELL_ADYO_KEYWORD = "cell_adyo_keyword";
    public static final String CELL_RIGHT_TEXT = "cell_right_text";
    public static final String CELL_RIGHT_TEXT_COLOR = "cell_right_text_color";
    public static final String CELL_LOGO_URL = "cell_logo_url";
    public static final String CELL_LEFT_IMAGE_URL = "cell_left_image_url";
    public static final String CONTENT_TEXT = "content_text";
    public static final String CONTENT_ADYO_KEYWORD = "content_adyo_keyword";
    public static final String CONTENT_BUTTON_TITLE = "content_button_title";
    public static final String CONTENT_BUTTON_URL = "content_button_url";
    public static final String CONTENT_BUTTON_COLOR = "content_button_color";
    public static final String CONTENT_BUTTON_TEXT_COLOR = "content_button_text_color";
    public static final String COMMUNICATOR_IDS = "d6_ids";
    public static final String IS_READ = "is_read";

    private Long identifier;

    /**
     * Each annotation binds a field to the JSON key held in the matching constant, so changing a
     * constant's value changes the wire format, while renaming the field does not.
     */
    @SerializedName(START_DATE)
    private Date startDate;
    /**
     * Parsed through Gson's Date handling, so the accepted date text depends on how the Gson
     * instance in use is configured.
     */
    @SerializedName(END_DATE)
    private Date endDate;
    @SerializedName(CELL_TITLE)
    private String cellTitle;
    @SerializedName(CELL_SUBTITLE)
    private String cellSubtitle;
    @SerializedName(CELL_ADYO_KEYWORD)
    private String cellAdyoKeyword;
    @SerializedName(CELL_RIGHT_TEXT)
    private String cellRightText;
    @SerializedName(CELL_RIGHT_TEXT_COLOR)
    private String cellRightTextColor;
    @SerializedName(CELL_LOGO_URL)
    private String cellLogoUrl;
    @SerializedName(CELL_LEFT_IMAGE_URL)
    private String cellLeftImageUrl;
    @SerializedName(CONTENT_TEXT)
    private String contentText;
    @SerializedName(CONTENT_ADYO_KEYWORD)
    private String contentAdyoKeyword;
    @SerializedName(CONTENT_BUTTON_TITLE)
    private String contentButtonTitle;
    @SerializedName(CONTENT_BUTTON_URL)
    private String contentButtonUrl;
    @SerializedName(CONTENT_BUTTON_COLOR)
    private String contentButtonColor;
    @SerializedName(CONTENT_BUTTON_TEXT_COLOR)
    private String contentButtonTextColor;
    @SerializedName("communicator_ids")
    private String communicatorIds;
    /**
     * Boxed so it can be null: the no-arg constructor leaves it null, and it stays null when the
     * JSON has no is_read value, in which case isRead() returns null.
     */
    @SerializedName(IS_READ)
    private Boolean isRead;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ArticleDao myDao;

    /**
     * Fills every field in declaration order and leaves the entity detached. isRead comes in as a
     * primitive and is autoboxed, so unlike the no-arg constructor this path never leaves the flag
     * null.
     */
    public Article(
            Long identifier, Date startDate, Date endDate, String cellTitle, String cellSubtitle, String cellAdyoKeyword,
            String cellRightText, String cellRightTextColor, String cellLogoUrl, String cellLeftImageUrl, String contentText,
            String contentAdyoKeyword, String contentButtonTitle, String contentButtonUrl, String contentButtonColor,
            String contentButtonTextColor, String communicatorIds, boolean isRead) {
        this.identifier = identifier;
        this.startDate = startDate;
        this.endDate = endDate;
        this.cellTitle = cellTitle;
        this.cellSubtitle = cellSubtitle;
        this.cellAdyoKeyword = cellAdyoKeyword;
        this.cellRightText = cellRightText;
        this.cellRightTextColor = cellRightTextColor;
        this.cellLogoUrl = cellLogoUrl;
        this.cellLeftImageUrl = cellLeftImageUrl;
        this.contentText = contentText;
        this.contentAdyoKeyword = contentAdyoKeyword;
        this.contentButtonTitle = contentButtonTitle;
        this.contentButtonUrl = contentButtonUrl;
        this.contentButtonColor = contentButtonColor;
        this.contentButtonTextColor = contentButtonTextColor;
        this.communicatorIds = communicatorIds;
        this.isRead = isRead;
    }

    /**
     * Gives Gson an instance to fill field by field; all fields start null and the entity starts
     * detached.
     */
    public Article() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caching the ArticleDao here lets update skip a session lookup; passing null detaches the
        // entity by clearing both references.
        myDao = daoSession != null ? daoSession.getArticleDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getCellTitle() {
        return cellTitle;
    }

    public void setCellTitle(String cellTitle) {
        this.cellTitle = cellTitle;
    }

    public String getCellSubtitle() {
        return cellSubtitle;
    }

    public void setCellSubtitle(String cellSubtitle) {
        this.cellSubtitle = cellSubtitle;
    }

    public String getCellAdyoKeyword() {
        return cellAdyoKeyword;
    }

    public void setCellAdyoKeyword(String cellAdyoKeyword) {
        this.cellAdyoKeyword = cellAdyoKeyword;
    }

    public String getCellRightText() {
        return cellRightText;
    }

    public void setCellRightText(String cellRightText) {
        this.cellRightText = cellRightText;
    }

    public String getCellRightTextColor() {
        return cellRightTextColor;
    }

    public void setCellRightTextColor(String cellRightTextColor) {
        this.cellRightTextColor = cellRightTextColor;
    }

    public String getCellLogoUrl() {
        return cellLogoUrl;
    }

    public void setCellLogoUrl(String cellLogoUrl) {
        this.cellLogoUrl = cellLogoUrl;
    }

    public String getCellLeftImageUrl() {
        return cellLeftImageUrl;
    }

    public void setCellLeftImageUrl(String cellLeftImageUrl) {
        this.cellLeftImageUrl = cellLeftImageUrl;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getContentAdyoKeyword() {
        return contentAdyoKeyword;
    }

    public void setContentAdyoKeyword(String contentAdyoKeyword) {
        this.contentAdyoKeyword = contentAdyoKeyword;
    }

    public String getContentButtonTitle() {
        return contentButtonTitle;
    }

    public void setContentButtonTitle(String contentButtonTitle) {
        this.contentButtonTitle = contentButtonTitle;
    }

    public String getContentButtonUrl() {
        return contentButtonUrl;
    }

    public void setContentButtonUrl(String contentButtonUrl) {
        this.contentButtonUrl = contentButtonUrl;
    }

    public String getContentButtonColor() {
        return contentButtonColor;
    }

    public void setContentButtonColor(String contentButtonColor) {
        this.contentButtonColor = contentButtonColor;
    }

    public String getContentButtonTextColor() {
        return contentButtonTextColor;
    }

    public void setContentButtonTextColor(String contentButtonTextColor) {
        this.contentButtonTextColor = contentButtonTextColor;
    }

    public String getCommunicatorIds() {
        return communicatorIds;
    }

    public void setCommunicatorIds(String communicatorIds) {
        this.communicatorIds = communicatorIds;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it in a condition gets a
     * NullPointerException when the flag was never set.
     */
    public Boolean isRead() {
        return isRead;
    }

    /**
     * Accepts null, which returns the flag to its unset state.
     */
    public void setRead(Boolean read) {
        isRead = read;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Detached entities fail here with a DaoException carrying a clear message, rather than
        // with a NullPointerException on the call below.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the values this instance holds now, so every setter change made since loading is
        // persisted in this one call.
        myDao.update(this);
    }
}
