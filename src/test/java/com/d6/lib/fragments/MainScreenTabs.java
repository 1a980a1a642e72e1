package com.d6.lib.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.d6.lib.AppHarness;

/** What the user sees on the tabs of the main screen: what a tab or screen started, and the server's base URL. */
public abstract class MainScreenTabs extends AppHarness {

    /** The intent the activity started last (carried out by the device, not here). */
    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started by " + activity.getClass().getSimpleName(), intent);
        return intent;
    }

    /** The base URL the app reaches the server replacements under. */
    protected String base() {
        return app().getString(com.d6.lib.R.string.server_base_url);
    }
}
