package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.GradeLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "GRADE".
 */
public class Grade implements Serializable {

    private Long identifier;
    private Long feedId;
    private Integer order;
    private Boolean subscribed;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GradeDao myDao;

    private List<FeedGrades> feedGradesList;

    private List<GradeLocale> gradeLocaleList;

    public Grade() {
    }

    public Grade(Long identifier, Long feedId, Integer order, Boolean subscribed) {
        this.identifier = identifier;
        this.feedId = feedId;
        this.order = order;
        this.subscribed = subscribed;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGradeDao() : null;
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
    public List<FeedGrades> getFeedGradesList() {
        if (feedGradesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedGradesDao targetDao = daoSession.getFeedGradesDao();
            List<FeedGrades> feedGradesListNew = targetDao._queryGrade_FeedGradesList(identifier);
            synchronized (this) {
                if(feedGradesList == null) {
                    feedGradesList = feedGradesListNew;
                }
            }
        }
        return feedGradesList;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GradeLocale> getGradeLocaleList() {
        if (gradeLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GradeLocaleDao targetDao = daoSession.getGradeLocaleDao();
            List<GradeLocale> gradeLocaleListNew = targetDao._queryGrade_GradeLocaleList(identifier);
            synchronized (this) {
                if(gradeLocaleList == null) {
                    gradeLocaleList = gradeLocaleListNew;
                }
            }
        }
        return gradeLocaleList;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
