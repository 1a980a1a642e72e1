/*
 * Holds one title of a gallery in one language, mapped to a GALLERY_LOCALE row. It carries no DAO
 * session and loads nothing, so its values are only what the constructor or setters put in.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "GALLERY_LOCALE".
 */
public class GalleryLocale implements Serializable {

    private Long identifier;
    private Long galleryId;
    private Integer lang;
    private String title;

    public GalleryLocale() {
    }

    /**
     * Arguments are stored as given, with no checks, so any field may be null.
     */
    public GalleryLocale(Long identifier, Long galleryId, Integer lang, String title) {
        this.identifier = identifier;
        this.galleryId = galleryId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(Long galleryId) {
        this.galleryId = galleryId;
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
