/*
 * Keeps one web tab's settings as a plain persisted bean: a name key, the url to open, a feed key
 * and the parameter names string. No DAO session is held, so feedId is only a stored value and no
 * relation is resolved from it.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "CUSTOM_TAB".
 * A school's web tab: its name key, url and the comma separated names of the url parameters.
 */
public class CustomTab implements Serializable {

    private Long identifier;
    private String key;
    private String url;
    private Long feedId;
    /**
     * Kept as one unsplit string; any splitting into separate names is left to the code that reads
     * it.
     */
    private String params;

    public CustomTab() {
    }

    public CustomTab(Long identifier, String key, String url, Long feedId, String params) {
        this.identifier = identifier;
        this.key = key;
        this.url = url;
        this.feedId = feedId;
        this.params = params;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
