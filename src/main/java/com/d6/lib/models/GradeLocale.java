/*
 * Holds one title of a grade in one language, mapped to a GRADE_LOCALE row. Grade fetches these
 * rows through its DAO session by its own identifier and caches the list on first access.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "GRADE_LOCALE".
 */
public class GradeLocale implements Serializable {

    private Long identifier;
    private Long gradeId;
    private Integer lang;
    private String title;

    public GradeLocale() {
    }

    /**
     * Fields are stored as given with no checks, so any of them, including lang, may stay null.
     */
    public GradeLocale(Long identifier, Long gradeId, Integer lang, String title) {
        this.identifier = identifier;
        this.gradeId = gradeId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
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
