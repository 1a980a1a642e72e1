/*
 * Holds a calendar event whose dates and times are stored directly. Its titles, locations, details
 * and URLs live in CalendarLocale rows that are loaded lazily through the DAO session, keyed by
 * identifier, and then cached. The getDefault helpers pick the row whose language matches a given
 * index and fall back to the first row. delete, update and refresh forward to the cached
 * CalendarDao and throw a DaoException while the entity is detached. The remaining helpers format
 * the start date and supply a default image and display name.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.CalendarDao;
import com.d6.lib.daos.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Calendar model, has calendar locales.
 */

public class Calendar implements Serializable {

    public static final String ID = "identifier";
    public static final String TITLE = "title";
    public static final String LANG = "lang";
    public static final String ENDDATE = "endDate";
    public static final String STARTDATE = "startDate";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String RELID = "relId";
    public static final String CHANNELS = "channels";

    private Long identifier;
    private Date startDate;
    private Date endDate;
    private String startTime;
    private String endTime;
    private Integer relId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CalendarDao myDao;

    /**
     * Null means not yet loaded: getCalendarLocaleList fills it on first access, and
     * resetCalendarLocaleList sets it back to null.
     */
    private List<CalendarLocale> calendarLocaleList;

    public Calendar() {
    }

    public Calendar(Long identifier) {
        this.identifier = identifier;
    }

    public Calendar(Long identifier, Date startDate, Date endDate, String startTime, String endTime, Integer relId) {
        this.identifier = identifier;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.relId = relId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the cached DAO, so delete, update and refresh throw again
        // until a session is set.
        myDao = daoSession != null ? daoSession.getCalendarDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getRelId() {
        return this.relId;
    }

    public void setRelId(Integer relId) {
        this.relId = relId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CalendarLocale> getCalendarLocaleList() {
        // The query runs outside the lock, so two threads may both load the list. The second null
        // check under the lock keeps the first stored result, and both callers then return that
        // same list.
        if (calendarLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loads locale rows by this calendar's identifier. A detached calendar that already
            // holds a loaded list keeps returning it without touching the session.
            List<CalendarLocale> calendarLocaleListNew = daoSession.getCalendarLocaleDao()._queryCalendar_CalendarLocaleList(identifier);
            synchronized (this) {
                if(calendarLocaleList == null) {
                    calendarLocaleList = calendarLocaleListNew;
                }
            }
        }
        return calendarLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCalendarLocaleList() {
        // Shares the lock used when the loaded list is stored, so a reset and a store never
        // interleave; the next getter call queries again.
        calendarLocaleList = null;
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

    // KEEP METHODS - put your custom methods here

    public String getDefaultTitle(int langIndex) {
        // Linear search for the first locale whose language equals langIndex. For example, with
        // rows for languages 1 and 2, langIndex 2 returns the second row's title, while langIndex
        // 5 falls back to the first row's.
        for(CalendarLocale locale: getCalendarLocaleList()) {
            if(locale.getLang() == langIndex) {
                return locale.getTitle();
            }
        }
        // Falls back to the first loaded row, and with no locale rows get(0) throws
        // IndexOutOfBoundsException. The list is cached by the loop's call, so this second call
        // does not query again.
        return getCalendarLocaleList().get(0).getTitle();
    }

    public String getDefaultLocation(int langIndex) {
        for(CalendarLocale locale: getCalendarLocaleList()) {
            if(locale.getLang() == langIndex) {
                return locale.getLocation();
            }
        }
        return getCalendarLocaleList().get(0).getLocation();
    }

    public String getDefaultDetails(int langIndex) {
        for(CalendarLocale locale: getCalendarLocaleList()) {
            if(locale.getLang() == langIndex) {
                return locale.getDetails();
            }
        }
        return getCalendarLocaleList().get(0).getDetails();
    }

    public String getDefaultURL(int langIndex) {
        for(CalendarLocale locale: getCalendarLocaleList()) {
            if(locale.getLang() == langIndex) {
                return locale.getUrl();
            }
        }
        return getCalendarLocaleList().get(0).getUrl();
    }


    public String getStartDateString() {
        // Creates a new formatter on each call, because SimpleDateFormat keeps internal state and
        // cannot be shared across threads. It renders the date in the default time zone as year,
        // month and day joined by dashes.
        return new SimpleDateFormat("yyyy-MM-dd").format(getStartDate());
    }

    /**
     * Returns a drawable resource id, not an image, and it is the same for every calendar.
     */
    public int getDefaultImage() {
        return R.drawable.event_default_image;
    }
    public String getDefaultName(D6CommunicatorApplication application) {
        // A string that the application reports under the key tab.events overrides the bundled
        // R.string.events text.
        if (application.hasString("tab.events")) {
            return application.getString("tab.events");
        }

         return application.getString(R.string.events);

    }
    // KEEP METHODS END
}
