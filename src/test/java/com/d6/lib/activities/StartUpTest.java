/*
 * Checks start-up routing: a first launch lands on registration, and a new user for school 101
 * gets through to the main screen.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.d6.lib.AppHarness;

import org.junit.Test;

public class StartUpTest extends AppHarness {

    @Test
    public void firstRunGoesToRegistration() {
        Activity screen = startFromLauncher();
        assertEquals(RegistrationActivity.class, screen.getClass());
    }

    @Test
    public void newUserReachesTheMainScreen() {
        assertEquals(MainActivity.class, reachMainScreen(101L).getClass());
    }
}
