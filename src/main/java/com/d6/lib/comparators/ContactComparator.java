/*
 * Orders feed items so that items from different user feeds sort by feed title, ignoring case,
 * while items from the same feed sort by the order value of their contacts in the data cache. The
 * DAO session is attached to each item first so that its user feed can be read.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.services.DataCache;

import java.util.Comparator;

public class ContactComparator implements Comparator<FeedItem> {

    private DataCache dataCache;
    private DaoSession daoSession;

    public ContactComparator(DataCache d6DataCache, DaoSession daoSession){
        dataCache = d6DataCache;
        this.daoSession = daoSession;
    }

    @Override
    public int compare(FeedItem left, FeedItem right) {
        left.__setDaoSession(daoSession);
        right.__setDaoSession(daoSession);

        if (left.getUserFeed().getIdentifier().equals(right.getUserFeed().getIdentifier())) {

            // The feed item's identifier is used as the contact key in the cache.
            Contact contactLeft = dataCache.getContact(left.getIdentifier());
            Contact contactRight = dataCache.getContact(right.getIdentifier());

            if (contactLeft != null && contactRight != null) {

                return contactLeft.getOrder().compareTo(contactRight.getOrder());
            } else {

                return left.getUserFeed().getTitle().toUpperCase().compareTo(right.getUserFeed().getTitle().toUpperCase());
            }
        }
        else {
            return left.getUserFeed().getTitle().toUpperCase().compareTo(right.getUserFeed().getTitle().toUpperCase());
        }
    }
}
