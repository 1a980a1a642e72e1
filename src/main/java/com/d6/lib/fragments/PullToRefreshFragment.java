package com.d6.lib.fragments;

/**
 * A tab with a pull-to-refresh spinner that MainActivity can drive.
 */
public interface PullToRefreshFragment {
    void startRefreshing();

    void stopRefreshing();
}
