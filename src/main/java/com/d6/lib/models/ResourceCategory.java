package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.ResourceCategoryLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "RESOURCE_CATEGORY".
 */
public class ResourceCategory implements Serializable {

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<ResourceCategoryLocale> resourceCategoryLocaleList;

    private transient List<Resource> resources;

    public ResourceCategory() {
    }

    public ResourceCategory(Long identifier) {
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
    public List<ResourceCategoryLocale> getResourceCategoryLocaleList() {
        if (resourceCategoryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourceCategoryLocaleDao targetDao = daoSession.getResourceCategoryLocaleDao();
            List<ResourceCategoryLocale> resourceCategoryLocaleListNew = targetDao._queryResourceCategory_ResourceCategoryLocaleList(identifier);
            synchronized (this) {
                if(resourceCategoryLocaleList == null) {
                    resourceCategoryLocaleList = resourceCategoryLocaleListNew;
                }
            }
        }
        return resourceCategoryLocaleList;
    }

    // KEEP METHODS - put your custom methods here

    /**
     * Items of this category gathered by the screen that lists them; not stored.
     */
    public List<Resource> getResources() {
        if (resources == null) {
            resources = new ArrayList<>();
        }
        return resources;
    }

    public void addResource(Resource item) {
        getResources().add(item);
    }

    public void clearResources() {
        getResources().clear();
    }
    // KEEP METHODS END
}
