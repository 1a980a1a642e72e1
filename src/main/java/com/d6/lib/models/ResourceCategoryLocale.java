/*
 * Holds one language's title for a resource category as a plain serializable row with no DAO
 * session, so it has no lazy relations and is filled only through the constructor or setters.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "RESOURCE_CATEGORY_LOCALE".
 */
public class ResourceCategoryLocale implements Serializable {

    private Long identifier;
    /**
     * Identifier of the owning resource category; several locale rows can share it and differ by
     * lang.
     */
    private Long resourceCategoryId;
    /**
     * Language is an Integer code here, not the String form that Strings keeps.
     */
    private Integer lang;
    private String title;

    public ResourceCategoryLocale() {
    }

    public ResourceCategoryLocale(Long identifier, Long resourceCategoryId, Integer lang, String title) {
        this.identifier = identifier;
        this.resourceCategoryId = resourceCategoryId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getResourceCategoryId() {
        return resourceCategoryId;
    }

    public void setResourceCategoryId(Long resourceCategoryId) {
        this.resourceCategoryId = resourceCategoryId;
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
}
