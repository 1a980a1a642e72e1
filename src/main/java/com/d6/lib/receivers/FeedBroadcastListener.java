package com.d6.lib.receivers;

/**
 * Called for request 0 (school list).
 */
public interface FeedBroadcastListener {
    void onLoadingFeedsSuccessful();

    void onLoadingFeedsFailed();
}
