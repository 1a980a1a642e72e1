package com.d6.lib.receivers;

/**
 * Called for request 19 (feed login). Denied means the server answered but refused the details.
 */
public interface AuthenticateBroadcastReceiver {
    void onAuthenticatedSuccessful();

    void onAuthenticatedFailure();

    void onAuthenticatedDenied();
}
