/*
 * Sorts user feeds by title, ignoring case by upper-casing both titles.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.UserFeed;

import java.util.Comparator;

public class FeedComparator implements Comparator<UserFeed> {

    private FeedDao feedDao;

    public FeedComparator(FeedDao feedDao) {
        this.feedDao = feedDao;
    }

    @Override
    public int compare(UserFeed userFeedLeft, UserFeed userFeedRight) {
        // If either title is null, the pair counts as equal, so those feeds keep their relative
        // places under a stable sort.
        if (userFeedLeft.getTitle() != null && userFeedRight.getTitle() != null) {
            return userFeedLeft.getTitle().toUpperCase().compareTo(userFeedRight.getTitle().toUpperCase());
        } else {
            return 0;
        }
    }

}
