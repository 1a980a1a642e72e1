/*
 * Stores the translated text of one calendar event for one language: title, details, location and
 * a url, alongside the key of the event it belongs to. It is a plain bean without a DAO session,
 * so it cannot resolve its event by itself, and changes reach the database only through whatever
 * DAO persists it.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "CALENDAR_LOCALE".
 * A translation of a Calendar or CalendarRE event. calendarId holds the Calendar identifier or
 * the CalendarRE id.
 */
public class CalendarLocale implements Serializable {

    /**
     * Row key; it stays null until a value is assigned, as does every boxed field here.
     */
    private Long identifier;
    private Long calendarId;
    private Integer lang;
    private String title;
    private String details;
    private String location;
    private String url;

    public CalendarLocale() {
    }

    /**
     * Full constructor taking the columns in table order; each value is assigned unchanged, with
     * no check on the key or the language.
     */
    public CalendarLocale(Long identifier, Long calendarId, Integer lang, String title, String details, String location, String url) {
        this.identifier = identifier;
        this.calendarId = calendarId;
        this.lang = lang;
        this.title = title;
        this.details = details;
        this.location = location;
        this.url = url;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    public Integer getLang() {
        return lang;
    }

    public void setLang(Integer lang) {
        this.lang = lang;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
