/*
 * Holds one gallery entry of a category, with image urls at three sizes and a video url, and
 * lazily loads its per-language GalleryLocale rows through the DAO session set by __setDaoSession.
 * getDefaultTitle picks a title from those rows, so the entity must be attached the first time it
 * runs; once the list is cached, later calls work even if the entity is detached.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "GALLERY".
 * An image (galleryType 1) or a video (galleryType 2) of a gallery category.
 */
public class Gallery implements Serializable {

    private Long identifier;
    private Long galleryCategoryId;
    private Integer galleryType;
    private String smallImageUrl;
    private String meduimImageUrl;
    private String largeImageUrl;
    private String videoUrl;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached list of locale rows. It stays null until the first getGalleryLocaleList call and is
     * not refreshed afterwards, so rows added later are not seen by this instance.
     */
    private List<GalleryLocale> galleryLocaleList;

    public Gallery() {
    }

    public Gallery(Long identifier, Long galleryCategoryId, Integer galleryType, String smallImageUrl, String meduimImageUrl, String largeImageUrl, String videoUrl) {
        this.identifier = identifier;
        this.galleryCategoryId = galleryCategoryId;
        this.galleryType = galleryType;
        this.smallImageUrl = smallImageUrl;
        this.meduimImageUrl = meduimImageUrl;
        this.largeImageUrl = largeImageUrl;
        this.videoUrl = videoUrl;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    public Integer getGalleryType() {
        return galleryType;
    }

    public void setGalleryType(Integer galleryType) {
        this.galleryType = galleryType;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getMeduimImageUrl() {
        return meduimImageUrl;
    }

    public void setMeduimImageUrl(String meduimImageUrl) {
        this.meduimImageUrl = meduimImageUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GalleryLocale> getGalleryLocaleList() {
        // Queries only while no list is cached; the re-check inside the lock keeps the first
        // stored list if two threads load at the same time.
        if (galleryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryLocaleDao targetDao = daoSession.getGalleryLocaleDao();
            List<GalleryLocale> galleryLocaleListNew = targetDao._queryGallery_GalleryLocaleList(identifier);
            synchronized (this) {
                if(galleryLocaleList == null) {
                    galleryLocaleList = galleryLocaleListNew;
                }
            }
        }
        return galleryLocaleList;
    }

    // KEEP METHODS - put your custom methods here

    public String getDefaultTitle(int langIndex) {
        // Returns the title of the first locale whose lang equals langIndex; with locales for
        // langs 0 and 1 and langIndex 1, the second one's title is returned.
        for (GalleryLocale locale : getGalleryLocaleList()) {
            if (locale.getLang() == langIndex) {
                return locale.getTitle();
            }
        }
        // When nothing matches, it falls back to the first locale's title, which may itself be
        // null; with no locales at all the result is an empty string. The list comes from the
        // cache filled by the loop above, so no second query runs.
        List<GalleryLocale> locales = getGalleryLocaleList();
        return locales.isEmpty() ? "" : locales.get(0).getTitle();
    }
    // KEEP METHODS END
}
