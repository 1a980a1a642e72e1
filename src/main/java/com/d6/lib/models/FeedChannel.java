/*
 * Joins a feed item key to a channel key and resolves the Channel lazily through the DAO session
 * set by __setDaoSession. getChannel caches the loaded Channel together with the key it was loaded
 * for, so repeated calls reuse it until channelId changes.
 */
package com.d6.lib.models;

import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "FEED_CHANNEL".
 * Links a feed item to a channel it was sent on.
 */
public class FeedChannel implements Serializable {

    private Long identifier;
    private Long feedItemId;
    private Long channelId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Channel channel;
    /**
     * Key the cached channel belongs to; it is null before the first load.
     */
    private Long channel__resolvedKey;

    public FeedChannel() {
    }

    public FeedChannel(Long identifier, Long feedItemId, Long channelId) {
        this.identifier = identifier;
        this.feedItemId = feedItemId;
        this.channelId = channelId;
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

    public Long getFeedItemId() {
        return feedItemId;
    }

    public void setFeedItemId(Long feedItemId) {
        this.feedItemId = feedItemId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    /** To-one relationship, resolved on first access. */
    public Channel getChannel() {
        Long __key = this.channelId;
        // With channelId 3, the first call loads 3 and later calls return the cache; after
        // setChannelId(4) the next call loads 4. A null channelId never matches, so every call
        // queries again, and a detached entity throws.
        if (channel__resolvedKey == null || !channel__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChannelDao targetDao = daoSession.getChannelDao();
            Channel channelNew = targetDao.load(__key);
            synchronized (this) {
                channel = channelNew;
                channel__resolvedKey = __key;
            }
        }
        return channel;
    }
}
