/*
 * Holds one language's name and description for a subscription plan;
 * Subscription.getSubscriptionLocalList loads these rows for a plan's identifier, and they are
 * plain serializable data without a session.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "SUBSCRIPTION_LOCALE".
 */
public class SubscriptionLocale implements Serializable {

    private Long identifier;
    /**
     * Identifier of the owning Subscription; this value links the row to that plan's locale list.
     */
    private Long subscriptionId;
    /**
     * Integer language code that tells a plan's locale rows apart.
     */
    private Integer lang;
    private String name;
    /**
     * Longer text kept next to name.
     */
    private String description;

    public SubscriptionLocale() {
    }

    public SubscriptionLocale(Long identifier, Long subscriptionId, Integer lang, String name, String description) {
        this.identifier = identifier;
        this.subscriptionId = subscriptionId;
        this.lang = lang;
        this.name = name;
        this.description = description;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Integer getLang() {
        return lang;
    }

    public void setLang(Integer lang) {
        this.lang = lang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
