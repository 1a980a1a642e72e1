/*
 * Holds one alert by identifier and loads its per-language AlertLocale texts on demand through the
 * DAO session. getAlertLocaleList runs the AlertLocaleDao query once and caches the result. The
 * display helpers pick the locale whose language matches the requested index and fall back to the
 * first locale. The session must be set through __setDaoSession before the list is first read.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.AlertLocaleDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "ALERT".
 */
public class Alert implements Serializable, DefaultListViewInterface {

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until first read; once loaded it is kept, so locale rows added later are not seen by
     * this object.
     */
    private List<AlertLocale> alertLocaleList;

    public Alert() {
    }

    public Alert(Long identifier) {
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
    public List<AlertLocale> getAlertLocaleList() {
        // The query runs outside the lock, so two threads may both run it. Only the first result
        // is stored, and both threads then return that same list.
        if (alertLocaleList == null) {
            if (daoSession == null) {
                // Thrown only when the list still has to be loaded; an alert whose list is already
                // cached keeps working without a session.
                throw new DaoException("Entity is detached from DAO context");
            }
            AlertLocaleDao targetDao = daoSession.getAlertLocaleDao();
            List<AlertLocale> alertLocaleListNew = targetDao._queryAlert_AlertLocaleList(identifier);
            synchronized (this) {
                if(alertLocaleList == null) {
                    alertLocaleList = alertLocaleListNew;
                }
            }
        }
        return alertLocaleList;
    }

    // KEEP METHODS - put your custom methods here

    public String getDefaultName(D6CommunicatorApplication application) {
        return application.getString(R.string.alert);
    }

    public String getDefaultTitle(int langIndex) {
        // Returns the title of the first locale whose language equals langIndex; for example, with
        // locales for languages 0 and 1, langIndex 1 gives the second locale's title.
        for (AlertLocale locale : getAlertLocaleList()) {
            if (locale.getLang() == langIndex) {
                return locale.getTitle();
            }
        }
        // When no locale matches, the first loaded locale's title is used. This requires at least
        // one locale, since get(0) on an empty list throws IndexOutOfBoundsException.
        return getAlertLocaleList().get(0).getTitle();
    }

    public String getDefaultBody(int langIndex) {
        // Same lookup as getDefaultTitle, returning the body instead, with the same fallback to
        // the first locale and the same need for a non-empty list.
        for (AlertLocale locale : getAlertLocaleList()) {
            if (locale.getLang() == langIndex) {
                return locale.getBody();
            }
        }
        return getAlertLocaleList().get(0).getBody();
    }

    public int getDefaultImage() {
        return R.drawable.alert_white_default;
    }
    // KEEP METHODS END
}
