package com.d6.lib.receivers;

/**
 * Called for request 1 (content of the user feeds).
 */
public interface ContentBroadcastListener {
    void onContentLoaded();

    void onContentLoadFailed();
}
