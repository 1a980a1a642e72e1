/*
 * Holds one language's title and body for a resource as a plain serializable row; it has no DAO
 * session and no lazy relations.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "RESOURCE_LOCALE".
 */
public class ResourceLocale implements Serializable {

    private Long identifier;
    /**
     * Identifier of the resource this text belongs to; the rows for one resource differ by lang.
     */
    private Long resourceId;
    private Integer lang;
    private String title;
    /**
     * Body text kept next to the title, which the resource category locale rows do not have.
     */
    private String body;

    public ResourceLocale() {
    }

    public ResourceLocale(Long identifier, Long resourceId, Integer lang, String title, String body) {
        this.identifier = identifier;
        this.resourceId = resourceId;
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

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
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
