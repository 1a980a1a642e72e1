/*
 * Holds one title of a homework category in one language, mapped to a HOMEWORK_CATEGORY_LOCALE
 * row. HomeworkCategory loads these rows by its own identifier through its DAO session and caches
 * them.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "HOMEWORK_CATEGORY_LOCALE".
 */
public class HomeworkCategoryLocale implements Serializable {

    private Long identifier;
    /**
     * Only the category's identifier is kept; this class holds no reference to the category object
     * and no DAO session.
     */
    private Long homeworkCategoryId;
    private Integer lang;
    private String title;

    public HomeworkCategoryLocale() {
    }

    /**
     * Arguments are stored as given, unchecked.
     */
    public HomeworkCategoryLocale(Long identifier, Long homeworkCategoryId, Integer lang, String title) {
        this.identifier = identifier;
        this.homeworkCategoryId = homeworkCategoryId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getHomeworkCategoryId() {
        return homeworkCategoryId;
    }

    public void setHomeworkCategoryId(Long homeworkCategoryId) {
        this.homeworkCategoryId = homeworkCategoryId;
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
