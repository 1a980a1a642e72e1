/*
 * Models a homework item and its per-language title and body rows. The locale list is loaded once
 * through the DAO session and cached. The default title and body search it for a language index
 * and fall back to its first row. The default name and image give a tab label and an icon
 * resource.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.HomeworkLocaleDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "HOMEWORK".
 */
public class Homework implements Serializable, DefaultListViewInterface {

    private Long identifier;
    private Date date;
    private Long homeworkCategoryId;
    private String url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until first read, then cached, so locale rows changed in the database afterwards are
     * not seen by this instance.
     */
    private List<HomeworkLocale> homeworkLocaleList;

    public Homework() {
    }

    public Homework(Long identifier, Date date, Long homeworkCategoryId, String url) {
        this.identifier = identifier;
        this.date = date;
        this.homeworkCategoryId = homeworkCategoryId;
        this.url = url;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getHomeworkCategoryId() {
        return homeworkCategoryId;
    }

    public void setHomeworkCategoryId(Long homeworkCategoryId) {
        this.homeworkCategoryId = homeworkCategoryId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<HomeworkLocale> getHomeworkLocaleList() {
        if (homeworkLocaleList == null) {
            if (daoSession == null) {
                // daoSession is transient and set only by __setDaoSession, so a constructed or
                // deserialized instance fails here until it is attached.
                throw new DaoException("Entity is detached from DAO context");
            }
            HomeworkLocaleDao targetDao = daoSession.getHomeworkLocaleDao();
            // The query runs outside the lock, so two threads may both query on first access. The
            // re-check under the lock keeps only the first list, and both callers return that one.
            List<HomeworkLocale> homeworkLocaleListNew = targetDao._queryHomework_HomeworkLocaleList(identifier);
            synchronized (this) {
                if(homeworkLocaleList == null) {
                    homeworkLocaleList = homeworkLocaleListNew;
                }
            }
        }
        return homeworkLocaleList;
    }

    // KEEP METHODS - put your custom methods here

    public String getDefaultName(D6CommunicatorApplication application) {
        // A string under the key "tab.homework", when the application has one, takes precedence
        // over the packaged R.string.homework text.
        if (application.hasString("tab.homework")) {
            return application.getString("tab.homework");
        }
        return application.getString(R.string.homework);
    }

    public String getDefaultTitle(int langIndex) {
        for (HomeworkLocale locale : getHomeworkLocaleList()) {
            // lang is unboxed for this comparison, so every locale row needs a non-null lang.
            if (locale.getLang() == langIndex) {
                return locale.getTitle();
            }
        }
        // When no row matches, the first row's title is returned; for example, rows with lang 1
        // and 2 and a langIndex of 3 give the first row. An empty list throws
        // IndexOutOfBoundsException.
        return getHomeworkLocaleList().get(0).getTitle();
    }

    public String getDefaultBody(int langIndex) {
        for (HomeworkLocale locale : getHomeworkLocaleList()) {
            if (locale.getLang() == langIndex) {
                return locale.getBody();
            }
        }
        return getHomeworkLocaleList().get(0).getBody();
    }

    public int getDefaultImage() {
        return R.drawable.homework_white;
    }
    // KEEP METHODS END
}
