/*
 * Reactivation result callbacks, where only failure carries a message, possibly null.
 */
package com.d6.lib.receivers;

public interface ReactivateSubscriptionBroadcastListener {

    void onSuccess();
    void onFailed(String errorMessage);

}
