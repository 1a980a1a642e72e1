package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedChannelDao;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "FEED_ITEM".
 * One entry of a feed. itemType: 0 alert, 1 calendar, 2 contact, 3 gallery, 4 homework, 5 news,
 * 6 resource. The identifier is the one of the item it stands for (the category for a gallery).
 */
public class FeedItem implements Serializable, Comparable<FeedItem> {

    private Long identifier;
    private Long userFeedId;
    private Integer itemType;
    private Long date;
    private Long serial;
    private Boolean read;
    private Boolean hasGrades;
    private Boolean hasChannels;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private UserFeed userFeed;
    private Long userFeed__resolvedKey;

    private List<FeedChannel> feedChannelList;

    public FeedItem() {
    }

    public FeedItem(Long identifier) {
        this.identifier = identifier;
    }

    public FeedItem(Long identifier, Long userFeedId, Integer itemType, Long date, Long serial, Boolean read, Boolean hasGrades, Boolean hasChannels) {
        this.identifier = identifier;
        this.userFeedId = userFeedId;
        this.itemType = itemType;
        this.date = date;
        this.serial = serial;
        this.read = read;
        this.hasGrades = hasGrades;
        this.hasChannels = hasChannels;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getUserFeedId() {
        return userFeedId;
    }

    public void setUserFeedId(Long userFeedId) {
        this.userFeedId = userFeedId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getHasGrades() {
        return hasGrades;
    }

    public void setHasGrades(Boolean hasGrades) {
        this.hasGrades = hasGrades;
    }

    public Boolean getHasChannels() {
        return hasChannels;
    }

    public void setHasChannels(Boolean hasChannels) {
        this.hasChannels = hasChannels;
    }

    /** To-one relationship, resolved on first access. */
    public UserFeed getUserFeed() {
        Long __key = this.userFeedId;
        if (userFeed__resolvedKey == null || !userFeed__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserFeedDao targetDao = daoSession.getUserFeedDao();
            UserFeed userFeedNew = targetDao.load(__key);
            synchronized (this) {
                userFeed = userFeedNew;
                userFeed__resolvedKey = __key;
            }
        }
        return userFeed;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FeedChannel> getFeedChannelList() {
        if (feedChannelList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedChannelDao targetDao = daoSession.getFeedChannelDao();
            List<FeedChannel> feedChannelListNew = targetDao._queryFeedItem_FeedChannelList(identifier);
            synchronized (this) {
                if(feedChannelList == null) {
                    feedChannelList = feedChannelListNew;
                }
            }
        }
        return feedChannelList;
    }

    // KEEP METHODS - put your custom methods here

    /**
     * Two feed items are equal when they have the same identifier.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedItem)) {
            return false;
        }
        FeedItem other = (FeedItem) o;
        return identifier == null ? other.identifier == null : identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return identifier == null ? 0 : identifier.hashCode();
    }

    /**
     * Newest first: an item with a later date sorts before one with an earlier date, and items
     * without a date come last.
     */
    @Override
    public int compareTo(FeedItem another) {
        long left = date == null ? Long.MIN_VALUE : date;
        long right = another.date == null ? Long.MIN_VALUE : another.date;
        return left < right ? 1 : (left == right ? 0 : -1);
    }
    // KEEP METHODS END
}
