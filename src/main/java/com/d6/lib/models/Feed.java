/*
 * Describes one school feed: title, token, image url, language settings, country and province
 * keys, and the selected, authenticated and secure flags. Unlike the entities that hold relations,
 * it keeps only its own DAO from the session, and update uses that DAO to write the whole row
 * back. The setters alone change nothing in the database until update runs on an attached
 * instance.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "FEED".
 * A school feed offered by the clients list. The same fields are copied onto the UserFeed
 * of a subscribed feed.
 */
public class Feed implements Serializable {

    private Long identifier;
    private String title;
    private String token;
    private String imageURL;
    private Boolean secure;
    /**
     * lang is held as a String while defaultLang is an Integer; each keeps whatever value was set,
     * with no check between them.
     */
    private String lang;
    private Integer defaultLang;
    private Long countryId;
    private Long provinceId;
    private Boolean selected;
    private Boolean authenticated;

    /** Used for active entity operations. */
    private transient FeedDao myDao;

    public Feed() {
    }

    /**
     * Boolean flags may be passed as null; nothing here turns a null into false.
     */
    public Feed(Long identifier, String title, String token, String imageURL, Boolean secure, String lang, Integer defaultLang, Long countryId, Long provinceId, Boolean selected, Boolean authenticated) {
        this.identifier = identifier;
        this.title = title;
        this.token = token;
        this.imageURL = imageURL;
        this.secure = secure;
        this.lang = lang;
        this.defaultLang = defaultLang;
        this.countryId = countryId;
        this.provinceId = provinceId;
        this.selected = selected;
        this.authenticated = authenticated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Only the FeedDao is kept, and it sits in a transient field, so a null session or a
        // serialized and restored Feed leaves the entity detached and update throws until this
        // runs again with a session.
        myDao = daoSession != null ? daoSession.getFeedDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Boolean getSecure() {
        return secure;
    }

    public void setSecure(Boolean secure) {
        this.secure = secure;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Integer getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(Integer defaultLang) {
        this.defaultLang = defaultLang;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(Boolean authenticated) {
        this.authenticated = authenticated;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // A detached entity fails fast with DaoException instead of being written through a
        // missing DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
