package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.NewsLocaleDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "NEWS".
 * A news item. rel is the identifier of a related item in the table named by rel_module
 * (0 for none); getFeedItem resolves the feed item of that related item.
 */
public class News implements Serializable, DefaultListViewInterface {

    private Long identifier;
    private Long rel;
    private String rel_module;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private FeedItem feedItem;
    private Long feedItem__resolvedKey;

    private List<NewsLocale> newsLocaleList;

    public News() {
    }

    public News(Long identifier, Long rel, String rel_module) {
        this.identifier = identifier;
        this.rel = rel;
        this.rel_module = rel_module;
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

    public Long getRel() {
        return rel;
    }

    public void setRel(Long rel) {
        this.rel = rel;
    }

    public String getRel_module() {
        return rel_module;
    }

    public void setRel_module(String rel_module) {
        this.rel_module = rel_module;
    }

    /** To-one relationship, resolved on first access. */
    public FeedItem getFeedItem() {
        Long __key = this.rel;
        if (feedItem__resolvedKey == null || !feedItem__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedItemDao targetDao = daoSession.getFeedItemDao();
            FeedItem feedItemNew = targetDao.load(__key);
            synchronized (this) {
                feedItem = feedItemNew;
                feedItem__resolvedKey = __key;
            }
        }
        return feedItem;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NewsLocale> getNewsLocaleList() {
        if (newsLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NewsLocaleDao targetDao = daoSession.getNewsLocaleDao();
            List<NewsLocale> newsLocaleListNew = targetDao._queryNews_NewsLocaleList(identifier);
            synchronized (this) {
                if(newsLocaleList == null) {
                    newsLocaleList = newsLocaleListNew;
                }
            }
        }
        return newsLocaleList;
    }

    // KEEP METHODS - put your custom methods here

    public String getDefaultName(D6CommunicatorApplication application) {
        if (application.hasString("tab.news")) {
            return application.getString("tab.news");
        }
        return application.getString(R.string.news);
    }

    public String getDefaultTitle(int langIndex) {
        for (NewsLocale locale : getNewsLocaleList()) {
            if (locale.getLang() == langIndex) {
                return locale.getTitle();
            }
        }
        return getNewsLocaleList().get(0).getTitle();
    }

    public String getDefaultBody(int langIndex) {
        for (NewsLocale locale : getNewsLocaleList()) {
            if (locale.getLang() == langIndex) {
                return locale.getBody();
            }
        }
        return getNewsLocaleList().get(0).getBody();
    }

    public String getDefaultUrl(int langIndex) {
        for (NewsLocale locale : getNewsLocaleList()) {
            if (locale.getLang() == langIndex) {
                return locale.getUrl();
            }
        }
        return getNewsLocaleList().get(0).getUrl();
    }

    public int getDefaultImage() {
        return R.drawable.news_white;
    }
    // KEEP METHODS END
}
