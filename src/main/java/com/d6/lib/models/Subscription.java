/*
 * Describes a subscription plan with its price, currency symbol, duration and order, and loads its
 * per-language texts through a greenDAO session. Loaded entities get the session through
 * __setDaoSession, and getSubscriptionLocalList then queries the locale rows once and caches them.
 * setSubscriptionLocalList lets a plan built in code carry locales without any session.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.SubscriptionLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "SUBSCRIPTION".
 * A subscription plan.
 */
public class Subscription implements Serializable {

    private Long identifier;
    /**
     * Price is stored as text and shown with currencySymbol; nothing here parses it.
     */
    private String price;
    private String currencySymbol;
    private Integer numDays;
    private Integer order;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached locale rows; null means not loaded yet, and the getter fills it on its first call.
     */
    private List<SubscriptionLocale> subscriptionLocalList;

    public Subscription() {
    }

    public Subscription(Long identifier) {
        this.identifier = identifier;
    }

    public Subscription(Long identifier, String price, String currencySymbol, Integer numDays, Integer order) {
        this.identifier = identifier;
        this.price = price;
        this.currencySymbol = currencySymbol;
        this.numDays = numDays;
        this.order = order;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // If this is never called, the lazy getter throws a DaoException while the list is still
        // null.
        this.daoSession = daoSession;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public Integer getNumDays() {
        return numDays;
    }

    public void setNumDays(Integer numDays) {
        this.numDays = numDays;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SubscriptionLocale> getSubscriptionLocalList() {
        // Only the first call queries; later calls return the cached list, so locale rows written
        // afterwards are not seen until the list is set again.
        if (subscriptionLocalList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SubscriptionLocaleDao targetDao = daoSession.getSubscriptionLocaleDao();
            List<SubscriptionLocale> subscriptionLocalListNew = targetDao._querySubscription_SubscriptionLocalList(identifier);
            // The query runs outside the lock; if two threads race, the re-check keeps whichever
            // list was stored first and drops the other.
            synchronized (this) {
                if(subscriptionLocalList == null) {
                    subscriptionLocalList = subscriptionLocalListNew;
                }
            }
        }
        return subscriptionLocalList;
    }

    /** Sets the locales of a plan that is not stored, such as the local free plan. */
    public synchronized void setSubscriptionLocalList(List<SubscriptionLocale> subscriptionLocalList) {
        // Passing null clears the cache, so an attached plan queries again on the next get, while
        // a detached one then throws.
        this.subscriptionLocalList = subscriptionLocalList;
    }
}
