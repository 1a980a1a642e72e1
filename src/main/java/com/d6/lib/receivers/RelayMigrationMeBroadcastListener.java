/*
 * No-argument success and failure callbacks for the get-me request result.
 */
package com.d6.lib.receivers;

public interface RelayMigrationMeBroadcastListener {
    void onSuccess();
    void onFailed();
}
