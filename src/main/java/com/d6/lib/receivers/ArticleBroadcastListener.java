/*
 * Callback pair the data service receiver uses to report whether an article request succeeded.
 */
package com.d6.lib.receivers;

public interface ArticleBroadcastListener {
    void onSuccess();

    void onFailed();
}
