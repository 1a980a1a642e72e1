package com.d6.lib.services;

import com.d6.lib.models.FeedItem;

import java.util.List;

/**
 * Called by DataCache once its items are loaded.
 */
public interface OnDataCacheReadyListener {
    void onDataCacheReady(List<FeedItem> feedItemList);
}
