/*
 * Models a resource item and its per-language title and body rows. Those rows are read once
 * through the attached DAO session and kept. The default title and body look up the row for a
 * language index, falling back to the first row. The default name and image supply a tab label and
 * an icon resource.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.ResourceLocaleDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "RESOURCE".
 */
public class Resource implements Serializable, DefaultListViewInterface {

    private Long identifier;
    private Date date;
    private Long resourceCategoryId;
    private String url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached after the first successful read, so rows added or edited later in the database do not
     * appear here for this instance.
     */
    private List<ResourceLocale> resourceLocaleList;

    public Resource() {
    }

    public Resource(Long identifier, Date date, Long resourceCategoryId, String url) {
        this.identifier = identifier;
        this.date = date;
        this.resourceCategoryId = resourceCategoryId;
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

    public Long getResourceCategoryId() {
        return resourceCategoryId;
    }

    public void setResourceCategoryId(Long resourceCategoryId) {
        this.resourceCategoryId = resourceCategoryId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ResourceLocale> getResourceLocaleList() {
        if (resourceLocaleList == null) {
            // A constructed or deserialized instance has no session, because the field is
            // transient and set only by __setDaoSession. Such an instance throws here until it is
            // attached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourceLocaleDao targetDao = daoSession.getResourceLocaleDao();
            // The query is done outside the lock, so racing first callers may each run it. The
            // null re-check under the lock stores only the first result, and each caller returns
            // that stored list.
            List<ResourceLocale> resourceLocaleListNew = targetDao._queryResource_ResourceLocaleList(identifier);
            synchronized (this) {
                if(resourceLocaleList == null) {
                    resourceLocaleList = resourceLocaleListNew;
                }
            }
        }
        return resourceLocaleList;
    }

    // KEEP METHODS - put your custom methods here

    public String getDefaultName(D6CommunicatorApplication application) {
        // The text stored under "tab.resources", when the application has it, wins over the
        // packaged R.string.resources.
        if (application.hasString("tab.resources")) {
            return application.getString("tab.resources");
        }
        return application.getString(R.string.resources);
    }

    public String getDefaultTitle(int langIndex) {
        for (ResourceLocale locale : getResourceLocaleList()) {
            // getLang() is unboxed here, so each row needs a non-null lang.
            if (locale.getLang() == langIndex) {
                return locale.getTitle();
            }
        }
        // With rows for lang 1 and 2 and a langIndex of 3, nothing matches, so the first row's
        // title is returned. An item with no rows throws IndexOutOfBoundsException.
        return getResourceLocaleList().get(0).getTitle();
    }

    public String getDefaultBody(int langIndex) {
        for (ResourceLocale locale : getResourceLocaleList()) {
            if (locale.getLang() == langIndex) {
                return locale.getBody();
            }
        }
        return getResourceLocaleList().get(0).getBody();
    }

    public int getDefaultImage() {
        return R.drawable.resources_white;
    }
    // KEEP METHODS END
}
