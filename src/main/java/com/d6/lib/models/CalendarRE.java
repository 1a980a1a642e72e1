/*
 * Holds a calendar event record shaped like Calendar, but with a second key, id, beside
 * identifier, and its CalendarLocale rows are looked up by id. Dates and times are plain fields.
 * Localized title, location, details and URL come from the lazily loaded, cached locale list,
 * chosen by language index with the first row as fallback. Once __setDaoSession attaches a
 * session, delete, update and refresh forward to the cached CalendarREDao; before that, or after a
 * null session, they throw a DaoException. The remaining helpers format the start date and supply
 * a default image and display name.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.CalendarREDao;
import com.d6.lib.daos.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Calendar DB
 */
public class CalendarRE implements Serializable {

    public static final String IDENTIFIER = "identifier";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String LANG = "lang";
    public static final String ENDDATE = "endDate";
    public static final String STARTDATE = "startDate";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String CHANNELS = "channels";
    public static final String RELID = "relId";

    private Long identifier;
    private Date startDate;
    private Date endDate;
    private String startTime;
    private String endTime;
    private Integer relId;
    /**
     * A second key, separate from identifier. It is the value passed to the locale query, so it
     * must be set for getCalendarLocaleList to find this record's locales.
     */
    private Long id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CalendarREDao myDao;

    /**
     * Null until first access; resetCalendarLocaleList sets it back to null so the next getter
     * call reloads it.
     */
    private List<CalendarLocale> calendarLocaleList;

    public CalendarRE() {
    }

    public CalendarRE(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Takes id last, after the fields shared with Calendar, and leaves the entity detached until a
     * session is set.
     */
    public CalendarRE(Long identifier, Date startDate, Date endDate, String startTime, String endTime, Integer relId, Long id) {
        this.identifier = identifier;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.relId = relId;
        this.id = id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the cached DAO, so the write methods throw until a session is set
        // again.
        myDao = daoSession != null ? daoSession.getCalendarREDao() : null;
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

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CalendarLocale> getCalendarLocaleList() {
        // Two threads may both run the query. The check repeated under the lock keeps only the
        // first stored list, so every caller returns the same instance.
        if (calendarLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Keys the query by id rather than identifier, as Calendar does, so the two key fields
            // must not be mixed up when building records.
            List<CalendarLocale> calendarLocaleListNew = daoSession.getCalendarLocaleDao()._queryCalendar_CalendarLocaleList(id);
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
        // Shares the lock used when the list is stored; the next getter call queries the session
        // again.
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
        // Returns the title of the first row whose language equals langIndex. For example, with
        // rows for languages 1 and 2, langIndex 1 gives the first row's title, while langIndex 9
        // falls through to the fallback below.
        for(CalendarLocale locale: getCalendarLocaleList()) {
            if(locale.getLang() == langIndex) {
                return locale.getTitle();
            }
        }
        // Falls back to the first row, and an empty locale list makes get(0) throw
        // IndexOutOfBoundsException. The list was cached by the loop, so no second query runs.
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
        // Creates a fresh formatter per call because SimpleDateFormat is stateful. It renders the
        // start date in the default time zone as year-month-day.
        return new SimpleDateFormat("yyyy-MM-dd").format(getStartDate());
    }

    public int getDefaultImage() {
        // A drawable resource id shared by every record, not a loaded image.
        return R.drawable.event_default_image;
    }
    public String getDefaultName(D6CommunicatorApplication application) {
        // A string the application reports under the key tab.events takes precedence over the
        // bundled R.string.events text.
        if (application.hasString("tab.events")) {
            return application.getString("tab.events");
        }

        return application.getString(R.string.events);

    }


    // KEEP METHODS END
}
