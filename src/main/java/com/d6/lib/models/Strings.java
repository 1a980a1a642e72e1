/*
 * Keeps one server-sent text value as a plain serializable row, found by its key, language and
 * feed, with no relations or DAO session.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "STRINGS".
 * A server sent text: key and language, for feed feedId (0 for the app's own texts).
 */
public class Strings implements Serializable {

    private Long identifier;
    /**
     * Lookup key; the same key can appear in several rows that differ by language or feedId.
     */
    private String key;
    private String value;
    /**
     * Language is a String here, while the locale entities in this package store an Integer lang.
     */
    private String language;
    /**
     * Kept as a Long object, so a row read back with a null feedId is distinct from one holding 0.
     */
    private Long feedId;

    public Strings() {
    }

    public Strings(Long identifier, String key, String value, String language, Long feedId) {
        this.identifier = identifier;
        this.key = key;
        this.value = value;
        this.language = language;
        this.feedId = feedId;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }
}
