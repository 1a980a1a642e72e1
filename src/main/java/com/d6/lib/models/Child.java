/*
 * Holds a child's name, surname and grade and links the child to one UserFeed by userFeedID.
 * getUserFeed loads that UserFeed lazily through the session set by __setDaoSession and caches it
 * with the key it was loaded for; setUserFeed replaces the object and the key together.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "CHILD".
 */
public class Child implements Serializable {

    private Long identifier;
    private String name;
    private String surname;
    private Long grade;
    private Long userFeedID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private UserFeed userFeed;
    /**
     * Key the cached userFeed belongs to; comparing it with userFeedID tells getUserFeed whether
     * to reload.
     */
    private Long userFeed__resolvedKey;

    public Child() {
    }

    public Child(Long identifier, String name, String surname, Long grade, Long userFeedID) {
        this.identifier = identifier;
        this.name = name;
        this.surname = surname;
        this.grade = grade;
        this.userFeedID = userFeedID;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public Long getGrade() {
        return grade;
    }

    public void setGrade(Long grade) {
        this.grade = grade;
    }

    public Long getUserFeedID() {
        return userFeedID;
    }

    public void setUserFeedID(Long userFeedID) {
        this.userFeedID = userFeedID;
    }

    /** To-one relationship, resolved on first access. */
    public UserFeed getUserFeed() {
        Long __key = this.userFeedID;
        // Reloads when nothing is resolved yet or the key has changed: with userFeedID 5 the first
        // call loads 5, a repeat call returns the cache, and after setUserFeedID(7) the next call
        // loads 7. A null key never matches, so each call goes to the DAO again.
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

    public void setUserFeed(UserFeed userFeed) {
        synchronized (this) {
            this.userFeed = userFeed;
            // The key follows the given entity and is marked resolved, so a later getUserFeed
            // skips loading; passing null clears both.
            userFeedID = userFeed == null ? null : userFeed.getIdentifier();
            userFeed__resolvedKey = userFeedID;
        }
    }
}
