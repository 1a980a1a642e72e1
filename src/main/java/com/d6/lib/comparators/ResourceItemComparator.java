/*
 * Orders resources by loading each resource's feed item through the DAO session. Resources from
 * different feeds sort by feed title. Resources in the same feed but in different categories sort
 * by localized category title, or by descending date if a category is missing. Resources in the
 * same category sort by feed item serial, highest first. If either feed item is missing, resources
 * sort by descending date.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;

import java.util.Comparator;
import java.util.List;

public class ResourceItemComparator implements Comparator<Resource> {

    private int lang;
    private DaoSession daoSession;

    public ResourceItemComparator(int lang, DaoSession daoSession) {
        this.lang = lang;
        this.daoSession = daoSession;
    }

    @Override
    public int compare(Resource resourceLeft, Resource resourceRight) {

        // A null resource compares equal to anything, so under a stable sort it keeps its place.
        if (resourceLeft == null || resourceRight == null) {

            return 0;
        }

        // Binds the session to each resource before its getters are used.
        resourceLeft.__setDaoSession(daoSession);
        resourceRight.__setDaoSession(daoSession);

        // The resource identifier is also the key of its feed item.
        FeedItem feedItemLeft = daoSession.getFeedItemDao().load(resourceLeft.getIdentifier());
        FeedItem feedItemRight = daoSession.getFeedItemDao().load(resourceRight.getIdentifier());

        if (feedItemLeft != null && feedItemRight != null) {

            if (feedItemLeft.getUserFeedId().equals(feedItemRight.getUserFeedId())) {

                // Only resources in different categories are ordered by category title; the same
                // category falls to the serial comparison.
                if (!resourceLeft.getResourceCategoryId().equals(resourceRight.getResourceCategoryId())) {

                    ResourceCategory resourceCategory1 = daoSession.getResourceCategoryDao().load(resourceLeft.getResourceCategoryId());
                    ResourceCategory resourceCategory2 = daoSession.getResourceCategoryDao().load((resourceRight.getResourceCategoryId()));

                    if (resourceCategory1 != null && resourceCategory2 != null) {

                        List<ResourceCategoryLocale> locales1 = resourceCategory1.getResourceCategoryLocaleList();
                        List<ResourceCategoryLocale> locales2 = resourceCategory2.getResourceCategoryLocaleList();

                        ResourceCategoryLocale locale1 = null;
                        ResourceCategoryLocale locale2 = null;

                        // This keeps the last locale matching lang.
                        for (ResourceCategoryLocale l: locales1){

                            if (l.getLang() == lang){
                                locale1 = l;
                            }
                        }
                        // With no locale in lang, the first one is used, so each category needs at
                        // least one locale.
                        if (locale1 == null){
                            locale1 = locales1.get(0);
                        }

                        for (ResourceCategoryLocale l: locales2){
                            if (l.getLang() == lang){
                                locale2 = l;
                            }
                        }
                        if (locale2 == null){
                            locale2 = locales2.get(0);
                        }

                        // Upper-casing makes the title order ignore case, e.g. "guides" before
                        // "Maps".
                        return locale1.getTitle().toUpperCase().compareTo(locale2.getTitle().toUpperCase());
                    }
                    else{
                        // If either category cannot be loaded, the order falls back to descending
                        // date.
                        return resourceRight.getDate().compareTo(resourceLeft.getDate());
                    }
                }

                else{
                    // The arguments are swapped so that higher serials sort first, e.g. 9 before
                    // 4.
                    return feedItemRight.getSerial().compareTo(feedItemLeft.getSerial());
                }

            }

            else{

                return feedItemLeft.getUserFeed().getTitle().toUpperCase().compareTo(feedItemRight.getUserFeed().getTitle().toUpperCase());
            }
        }

        else{
            // The swapped arguments give descending date order when a feed item is missing.
            return resourceRight.getDate().compareTo(resourceLeft.getDate());
        }
    }

}
