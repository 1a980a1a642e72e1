package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "USER_FEED".
 * A feed the user subscribed to. It shares its identifier with its Feed and keeps its own copy
 * of the feed fields, set by setFeed.
 */
public class UserFeed implements Serializable {

    private Long identifier;
    private String uuid;
    private Long userId;
    private Long serial;
    private Boolean active;
    private Boolean synced;
    private String title;
    private String token;
    private String imageURL;
    private Boolean secure;
    private String lang;
    private Integer defaultLang;
    private Long countryId;
    private Long provinceId;
    private Boolean selected;
    private Boolean authenticated;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserFeedDao myDao;

    private Feed feed;
    private Long feed__resolvedKey;

    private List<FeedItem> feedItemList;

    public UserFeed() {
    }

    public UserFeed(Long identifier) {
        this.identifier = identifier;
    }

    public UserFeed(Long identifier, String uuid, Long userId, Long serial, Boolean active, Boolean synced, String title, String token, String imageURL, Boolean secure, String lang, Integer defaultLang, Long countryId, Long provinceId, Boolean selected, Boolean authenticated) {
        this.identifier = identifier;
        this.uuid = uuid;
        this.userId = userId;
        this.serial = serial;
        this.active = active;
        this.synced = synced;
        this.title = title;
        this.token = token;
        this.imageURL = imageURL;
        this.secure = secure;
        this.lang = lang;
        this.defaultLang = defaultLang;
        this.countryId = countryId;
        this.provinceId = provinceId;
        this.selected = selected;
        this.authenticated = authenticated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserFeedDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Boolean getSecure() {
        return secure;
    }

    public void setSecure(Boolean secure) {
        this.secure = secure;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Integer getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(Integer defaultLang) {
        this.defaultLang = defaultLang;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(Boolean authenticated) {
        this.authenticated = authenticated;
    }

    /** To-one relationship, resolved on first access. */
    public Feed getFeed() {
        Long __key = this.identifier;
        if (feed__resolvedKey == null || !feed__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedDao targetDao = daoSession.getFeedDao();
            Feed feedNew = targetDao.load(__key);
            synchronized (this) {
                feed = feedNew;
                feed__resolvedKey = __key;
            }
        }
        return feed;
    }

    /**
     * Links this user feed to its feed and copies the feed's fields onto it, so a new user
     * feed carries the title, token and flags it is registered and shown with.
     */
    public void setFeed(Feed feed) {
        synchronized (this) {
            this.feed = feed;
            if (feed != null) {
                identifier = feed.getIdentifier();
                title = feed.getTitle();
                token = feed.getToken();
                imageURL = feed.getImageURL();
                secure = feed.getSecure();
                lang = feed.getLang();
                defaultLang = feed.getDefaultLang();
                countryId = feed.getCountryId();
                provinceId = feed.getProvinceId();
                selected = feed.getSelected();
                authenticated = feed.getAuthenticated();
            }
            feed__resolvedKey = feed == null ? null : identifier;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FeedItem> getFeedItemList() {
        if (feedItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedItemDao targetDao = daoSession.getFeedItemDao();
            List<FeedItem> feedItemListNew = targetDao._queryUserFeed_FeedItemList(identifier);
            synchronized (this) {
                if(feedItemList == null) {
                    feedItemList = feedItemListNew;
                }
            }
        }
        return feedItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFeedItemList() {
        feedItemList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here

    /**
     * Shows the feed title, for adapters that display the object itself.
     */
    @Override
    public String toString() {
        return title;
    }
    // KEEP METHODS END
}
