/*
 * Holds one language's title and body for an alert as a plain persisted row, filled either field
 * by field through the setters or all at once by the full constructor. It carries no DAO session,
 * so nothing here loads or saves it, and alertId is only a stored key value.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "ALERT_LOCALE".
 */
public class AlertLocale implements Serializable {

    private Long identifier;
    private Long alertId;
    private Integer lang;
    private String title;
    private String body;

    public AlertLocale() {
    }

    /**
     * Arguments are stored as given, in column order; any of them may be null, since every field
     * is a boxed type or a String.
     */
    public AlertLocale(Long identifier, Long alertId, Integer lang, String title, String body) {
        this.identifier = identifier;
        this.alertId = alertId;
        this.lang = lang;
        this.title = title;
        this.body = body;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getAlertId() {
        return alertId;
    }

    public void setAlertId(Long alertId) {
        this.alertId = alertId;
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
