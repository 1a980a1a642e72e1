/*
 * Holds a news item's title, body and link in one language, mapped to a NEWS_LOCALE row. For each
 * of these three values, News looks up the row whose lang equals a language index and falls back
 * to its first row.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "NEWS_LOCALE".
 */
public class NewsLocale implements Serializable {

    private Long identifier;
    private Long newsId;
    /**
     * News unboxes this to compare it with an int index, so rows it searches need a non-null lang.
     */
    private Integer lang;
    private String title;
    private String body;
    /**
     * Per-language link. News.getDefaultUrl returns it, using the first row's link when no row
     * matches.
     */
    private String url;

    public NewsLocale() {
    }

    public NewsLocale(Long identifier, Long newsId, Integer lang, String title, String body, String url) {
        this.identifier = identifier;
        this.newsId = newsId;
        this.lang = lang;
        this.title = title;
        this.body = body;
        this.url = url;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
