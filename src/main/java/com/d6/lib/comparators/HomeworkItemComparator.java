/*
 * Orders homework entries by loading each entry's feed item through the DAO session. Entries from
 * different feeds sort by feed title. Entries in the same feed but in different categories sort by
 * localized category title. Entries in the same category sort by feed item serial, highest first.
 * If either feed item is missing, entries sort by date in descending order.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;

import java.util.Comparator;
import java.util.List;

public class HomeworkItemComparator implements Comparator<Homework> {

    private int lang;
    private DaoSession daoSession;

    public HomeworkItemComparator(int lang, DaoSession daoSession) {
        this.lang = lang;
        this.daoSession = daoSession;
    }

    @Override
    public int compare(Homework homeworkLeft, Homework homeworkRight) {

        // A null entry compares equal to anything, so under a stable sort it stays where it is.
        if (homeworkLeft == null || homeworkRight == null) {

            return 0;
        }

        // Binds the session to each entry before any of its getters are called.
        homeworkLeft.__setDaoSession(daoSession);
        homeworkRight.__setDaoSession(daoSession);

        // The homework identifier is also the key of its feed item.
        FeedItem feedItemLeft = daoSession.getFeedItemDao().load(homeworkLeft.getIdentifier());
        FeedItem feedItemRight = daoSession.getFeedItemDao().load(homeworkRight.getIdentifier());

        if (feedItemLeft != null && feedItemRight != null) {

            if (feedItemLeft.getUserFeedId().equals(feedItemRight.getUserFeedId())) {

                // Different category ids are ordered by category title; equal ids go to the serial
                // comparison below.
                if (!homeworkLeft.getHomeworkCategoryId().equals(homeworkRight.getHomeworkCategoryId())) {

                    HomeworkCategory homeworkCategory1 = daoSession.getHomeworkCategoryDao().load(homeworkLeft.getHomeworkCategoryId());
                    HomeworkCategory homeworkCategory2 = daoSession.getHomeworkCategoryDao().load((homeworkRight.getHomeworkCategoryId()));

                    if (homeworkCategory1 != null && homeworkCategory2 != null) {

                        List<HomeworkCategoryLocale> locales1 = homeworkCategory1.getHomeworkCategoryLocaleList();
                        List<HomeworkCategoryLocale> locales2 = homeworkCategory2.getHomeworkCategoryLocaleList();

                        HomeworkCategoryLocale locale1 = null;
                        HomeworkCategoryLocale locale2 = null;

                        // This keeps the last locale whose language matches lang.
                        for (HomeworkCategoryLocale l: locales1){

                            if (l.getLang() == lang){
                                locale1 = l;
                            }
                        }
                        // With no locale in lang, the first one is used, so each category needs at
                        // least one locale.
                        if (locale1 == null){
                            locale1 = locales1.get(0);
                        }

                        for (HomeworkCategoryLocale l: locales2){
                            if (l.getLang() == lang){
                                locale2 = l;
                            }
                        }
                        if (locale2 == null){
                            locale2 = locales2.get(0);
                        }

                        return locale1.getTitle().toUpperCase().compareTo(locale2.getTitle().toUpperCase());
                    }
                    else{
                        // If either category cannot be loaded, the default titles for lang are
                        // compared, here without ignoring case.
                        return homeworkLeft.getDefaultTitle(lang).compareTo(homeworkRight.getDefaultTitle(lang));
                    }
                }

                else{
                    // The arguments are swapped so that higher serials come first, e.g. serial 7
                    // sorts before serial 3.
                    return feedItemRight.getSerial().compareTo(feedItemLeft.getSerial());
                }

            }

            else{

                // Entries from different feeds are ordered by feed title, ignoring case.
                return feedItemLeft.getUserFeed().getTitle().toUpperCase().compareTo(feedItemRight.getUserFeed().getTitle().toUpperCase());
            }
        }

        else{
            // The swapped arguments give descending date order.
            return homeworkRight.getDate().compareTo(homeworkLeft.getDate());
        }
    }

}
