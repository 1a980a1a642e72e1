package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.HomeworkCategoryLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "HOMEWORK_CATEGORY".
 */
public class HomeworkCategory implements Serializable {

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<HomeworkCategoryLocale> homeworkCategoryLocaleList;

    private transient List<Homework> homework;

    public HomeworkCategory() {
    }

    public HomeworkCategory(Long identifier) {
        this.identifier = identifier;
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

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<HomeworkCategoryLocale> getHomeworkCategoryLocaleList() {
        if (homeworkCategoryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HomeworkCategoryLocaleDao targetDao = daoSession.getHomeworkCategoryLocaleDao();
            List<HomeworkCategoryLocale> homeworkCategoryLocaleListNew = targetDao._queryHomeworkCategory_HomeworkCategoryLocaleList(identifier);
            synchronized (this) {
                if(homeworkCategoryLocaleList == null) {
                    homeworkCategoryLocaleList = homeworkCategoryLocaleListNew;
                }
            }
        }
        return homeworkCategoryLocaleList;
    }

    // KEEP METHODS - put your custom methods here

    /**
     * Items of this category gathered by the screen that lists them; not stored.
     */
    public List<Homework> getHomework() {
        if (homework == null) {
            homework = new ArrayList<>();
        }
        return homework;
    }

    public void addHomework(Homework item) {
        getHomework().add(item);
    }

    public void clearHomework() {
        getHomework().clear();
    }
    // KEEP METHODS END
}
