package com.d6.lib.receivers;

/**
 * Called for the item requests 6, 7, 9, 10, 13, 15, 16 and 18; every failure goes to the one
 * error callback.
 */
public interface FeedItemsBroadcastListener {
    void onNewsComplete();

    void onHomeworkComplete();

    void onGalleryComplete();

    void onAlertComplete();

    void onContactComplete();

    void onCalendarComplete();

    void onResourceComplete();

    void onFeedItemComplete();

    void onFeedItemBroadcastListenerError();
}
