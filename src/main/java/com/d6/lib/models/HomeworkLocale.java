/*
 * Holds the title and body of a homework item in one language, mapped to a HOMEWORK_LOCALE row.
 * Homework picks the row whose lang equals a requested index and falls back to its first row.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "HOMEWORK_LOCALE".
 */
public class HomeworkLocale implements Serializable {

    private Long identifier;
    private Long homeworkId;
    /**
     * Homework unboxes this to compare it with a language index, so it must not be null in any row
     * that gets searched.
     */
    private Integer lang;
    private String title;
    private String body;

    public HomeworkLocale() {
    }

    public HomeworkLocale(Long identifier, Long homeworkId, Integer lang, String title, String body) {
        this.identifier = identifier;
        this.homeworkId = homeworkId;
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

    public Long getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(Long homeworkId) {
        this.homeworkId = homeworkId;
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
