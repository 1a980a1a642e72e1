/*
 * Login update callbacks: success carries a logged-in flag, failure an error string.
 */
package com.d6.lib.receivers;

public interface RelayMigrationLoginUpdateBroadcastListener {
    void onSuccess(boolean loggedIn);
    void onFailed(String error);
}
