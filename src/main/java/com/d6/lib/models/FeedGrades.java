package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.daos.GradeDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Feed Grade Information
 */
public class FeedGrades implements Serializable {

    private Long identifier;
    private Long gradeId;
    private Long feedItemId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FeedGradesDao myDao;

    private Grade grade;
    private Long grade__resolvedKey;


    public FeedGrades() {
    }

    public FeedGrades(Long identifier) {
        this.identifier = identifier;
    }

    public FeedGrades(Long identifier, Long gradeId, Long feedItemId) {
        this.identifier = identifier;
        this.gradeId = gradeId;
        this.feedItemId = feedItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFeedGradesDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGradeId() {
        return this.gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getFeedItemId() {
        return this.feedItemId;
    }

    public void setFeedItemId(Long feedItemId) {
        this.feedItemId = feedItemId;
    }

    /** To-one relationship, resolved on first access. */
    public Grade getGrade() {
        Long __key = this.gradeId;
        // Reloads whenever the key differs from the last resolved one. A null key leaves the
        // resolved key null, so it queries on every call.
        if (grade__resolvedKey == null || !grade__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GradeDao targetDao = daoSession.getGradeDao();
            Grade gradeNew = targetDao.load(__key);
            // The load happens outside the lock. The lock only keeps grade and its resolved key
            // consistent with each other.
            synchronized (this) {
                grade = gradeNew;
                grade__resolvedKey = __key;
            }
        }
        return grade;
    }

    public void setGrade(Grade grade) {
        synchronized (this) {
            this.grade = grade;
            gradeId = grade == null ? null : grade.getIdentifier();
            // Marks the relation as resolved, so the next getGrade returns this object without a
            // query.
            grade__resolvedKey = gradeId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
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
}
