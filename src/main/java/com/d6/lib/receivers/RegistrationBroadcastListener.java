package com.d6.lib.receivers;

/**
 * Called for requests 2 (register) and 5 (deregister).
 */
public interface RegistrationBroadcastListener {
    void onRegistrationSuccessful();

    void onRegistrationPartiallySuccessful();

    void onRegistrationFailure();

    /**
     * A failed registration that came back with an "AMADEUSDATA" text.
     */
    void onAmadeusRegistrationFailure(String error);

    void onDeregistrationSuccessful();

    void onDeregistrationFailure();
}
