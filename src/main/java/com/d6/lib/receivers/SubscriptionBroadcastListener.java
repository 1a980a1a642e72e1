/*
 * No-argument success and failure callbacks, used for three distinct subscription requests.
 */
package com.d6.lib.receivers;

public interface SubscriptionBroadcastListener {

    void onSuccess();
    void onFailed();

}
