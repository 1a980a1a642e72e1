/*
 * Orders feed items that stand for gallery categories. Items from the same user feed sort by the
 * category title in the chosen language. Items from different feeds sort by feed title, falling
 * back to the item date when a feed cannot be loaded. Categories and feeds are loaded through the
 * DAO session on every comparison, so each compare call can hit storage.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.UserFeed;

import java.util.Comparator;
import java.util.List;

public class GalleryCategoryComparator implements Comparator<FeedItem> {

    private int lang;
    private DaoSession daoSession;

    public GalleryCategoryComparator(int lang, DaoSession daoSession) {
        this.lang = lang;
        this.daoSession = daoSession;
    }

    @Override
    public int compare(FeedItem feedItem1, FeedItem feedItem2) {

        Long feedItemUserFeed1Id = feedItem1.getUserFeedId();
        Long feedItemUserFeed2Id = feedItem2.getUserFeedId();

        if (feedItemUserFeed1Id.equals(feedItemUserFeed2Id)){
            // The feed item's identifier doubles as the gallery category key.
            GalleryCategory galleryCategory1 = daoSession.getGalleryCategoryDao().load(feedItem1.getIdentifier());
            GalleryCategory galleryCategory2 = daoSession.getGalleryCategoryDao().load(feedItem2.getIdentifier());
            if (galleryCategory1 != null && galleryCategory2 != null) {

                List<GalleryCategoryLocale> galleryCategoryLocaleList1 = galleryCategory1.getGalleryCategoryLocaleList();
                List<GalleryCategoryLocale> galleryCategoryLocaleList2 = galleryCategory2.getGalleryCategoryLocaleList();

                GalleryCategoryLocale locale1 = null;
                GalleryCategoryLocale locale2 = null;

                // This picks the locale whose language equals lang; if several match, the last one
                // in the list wins.
                for (GalleryCategoryLocale l: galleryCategoryLocaleList1){
                    if (l.getLang() == lang){
                        locale1 = l;
                    }
                }
                // With no match, the first locale is used, so each category is expected to have at
                // least one locale.
                if (locale1 == null){
                    locale1 = galleryCategoryLocaleList1.get(0);
                }

                for (GalleryCategoryLocale l: galleryCategoryLocaleList2){
                    if (l.getLang() == lang){
                        locale2 = l;
                    }
                }
                if (locale2 == null){
                    locale2 = galleryCategoryLocaleList2.get(0);
                }

                // Upper-casing makes 'apple' sort before 'Banana' ("APPLE" < "BANANA"); compared
                // raw, 'a' (97) would sort after 'B' (66).
                return locale1.getTitle().toUpperCase().compareTo(locale2.getTitle().toUpperCase());

            }
            else{
                // If either category is missing, the two items count as equal.
                return 0;
            }
        }

        else{
            UserFeed userFeed1 = daoSession.getUserFeedDao().load(feedItem1.getUserFeedId());
            UserFeed userFeed2 = daoSession.getUserFeedDao().load(feedItem2.getUserFeedId());

            if (userFeed1 != null && userFeed2 != null){
                return userFeed1.getTitle().toUpperCase().compareTo(userFeed2.getTitle().toUpperCase());
            }

            else{
                // If either feed cannot be loaded, items fall back to ascending order of getDate.
                return feedItem1.getDate().compareTo(feedItem2.getDate());
            }
        }
    }
}
