package com.d6.lib.models;

import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryCategoryLocaleDao;
import com.d6.lib.daos.GalleryDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "GALLERY_CATEGORY".
 */
public class GalleryCategory implements Serializable {

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<GalleryCategoryLocale> galleryCategoryLocaleList;

    private List<Gallery> galleryList;

    public GalleryCategory() {
    }

    public GalleryCategory(Long identifier) {
        this.identifier = identifier;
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

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GalleryCategoryLocale> getGalleryCategoryLocaleList() {
        if (galleryCategoryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryCategoryLocaleDao targetDao = daoSession.getGalleryCategoryLocaleDao();
            List<GalleryCategoryLocale> galleryCategoryLocaleListNew = targetDao._queryGalleryCategory_GalleryCategoryLocaleList(identifier);
            synchronized (this) {
                if(galleryCategoryLocaleList == null) {
                    galleryCategoryLocaleList = galleryCategoryLocaleListNew;
                }
            }
        }
        return galleryCategoryLocaleList;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Gallery> getGalleryList() {
        if (galleryList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryDao targetDao = daoSession.getGalleryDao();
            List<Gallery> galleryListNew = targetDao._queryGalleryCategory_GalleryList(identifier);
            synchronized (this) {
                if(galleryList == null) {
                    galleryList = galleryListNew;
                }
            }
        }
        return galleryList;
    }

    // KEEP METHODS - put your custom methods here

    /**
     * The title of the category's first locale, or "" when it has none.
     */
    public String getDefaultName() {
        List<GalleryCategoryLocale> locales = getGalleryCategoryLocaleList();
        return locales.isEmpty() ? "" : locales.get(0).getTitle();
    }

    public int getDefaultImage() {
        return R.drawable.multimedia_default_image;
    }
    // KEEP METHODS END
}
