/*
 * No-argument callbacks for one-time code requests, shared by email and phone.
 */
package com.d6.lib.receivers;

public interface RelayMigrationOTPBroadcastListener {
    void onSuccess();
    void onFailed();
}
