/*
 * Payment result callbacks: success receives a payment id, failure an error message.
 */
package com.d6.lib.receivers;

public interface PaySubscriptionBroadcastListener {

    void onSuccess(String paymentId);
    void onFailed(String errorMessage);

}
