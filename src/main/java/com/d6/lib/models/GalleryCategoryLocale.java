/*
 * Holds one title of a gallery category in one language, mapped to a GALLERY_CATEGORY_LOCALE row.
 * It has plain getters and setters and no DAO session, so it loads nothing itself.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "GALLERY_CATEGORY_LOCALE".
 */
public class GalleryCategoryLocale implements Serializable {

    private Long identifier;
    /**
     * Identifier of a category. GalleryCategory loads its locale rows by its own identifier and
     * uses the title of the first row as its default name.
     */
    private Long galleryCategoryId;
    private Integer lang;
    private String title;

    public GalleryCategoryLocale() {
    }

    public GalleryCategoryLocale(Long identifier, Long galleryCategoryId, Integer lang, String title) {
        this.identifier = identifier;
        this.galleryCategoryId = galleryCategoryId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGalleryCategoryId() {
        return galleryCategoryId;
    }

    public void setGalleryCategoryId(Long galleryCategoryId) {
        this.galleryCategoryId = galleryCategoryId;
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
