package com.d6.lib.models;

import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.ChannelLocaleDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedChannelDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "CHANNEL".
 */
public class Channel implements Serializable {

    private Long identifier;
    private Long feedId;
    private Integer order;
    private Boolean subscribed;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChannelDao myDao;

    private List<ChannelLocale> channelLocaleList;

    private List<FeedChannel> feedChannelList;

    public Channel() {
    }

    public Channel(Long identifier, Long feedId, Integer order, Boolean subscribed) {
        this.identifier = identifier;
        this.feedId = feedId;
        this.order = order;
        this.subscribed = subscribed;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getChannelDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ChannelLocale> getChannelLocaleList() {
        if (channelLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChannelLocaleDao targetDao = daoSession.getChannelLocaleDao();
            List<ChannelLocale> channelLocaleListNew = targetDao._queryChannel_ChannelLocaleList(identifier);
            synchronized (this) {
                if(channelLocaleList == null) {
                    channelLocaleList = channelLocaleListNew;
                }
            }
        }
        return channelLocaleList;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FeedChannel> getFeedChannelList() {
        if (feedChannelList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedChannelDao targetDao = daoSession.getFeedChannelDao();
            List<FeedChannel> feedChannelListNew = targetDao._queryChannel_FeedChannelList(identifier);
            synchronized (this) {
                if(feedChannelList == null) {
                    feedChannelList = feedChannelListNew;
                }
            }
        }
        return feedChannelList;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
