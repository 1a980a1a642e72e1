package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.d6.lib.R;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubs.server.SchoolBackend;

/** A4: the login of a private school's feed, and its password reset page. */
public class LoginTest extends StartHarness {

    @Test
    public void aPrivateSchoolIsFollowedOnlyWithItsLogin() {
        FeedActivity feeds = skipToSchools(startFromLauncher());
        pickCountry("South Africa");
        pickRegion(feeds, 1);                       // Western Cape, after the default Gauteng
        tick(feeds, 102);                           // Hillcrest High, private
        feeds.findViewById(R.id.subscribe).performClick();

        Intent request = shadowOf(feeds).peekNextStartedActivity();
        LoginActivity login = (LoginActivity) follow(feeds);
        assertEquals("Hillcrest High School", ((android.widget.TextView) login.findViewById(R.id.text_feed_name)).getText().toString());

        // The reset page of this school's login opens in the browser.
        login.findViewById(R.id.request_password).performClick();
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        Uri page = reset.getData();
        assertTrue(page.getPath(), page.getPath().endsWith("/afeed.schoolfeeds.example/password.php"));
        assertEquals("102", page.getQueryParameter("feedID"));

        // A wrong password is refused and the screen stays for another try.
        logIn(login, "hillcrest", "not-the-password");
        waitForAlert("Invalid details").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.button_login).isEnabled());

        logIn(login, "hillcrest", "parents2024");
        waitUntil("the login accepted", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(app().getDaoSession().getFeedDao().load(102L).getAuthenticated());
        returnResult(feeds, request, login);

        Activity plans = waitForNext(feeds);
        JsonObject update = SchoolBackend.lastUserUpdate();
        assertEquals(102, update.get("feedID").getAsLong());
        assertEquals("token-hillcrest", update.get("feedToken").getAsString());
        UserFeed followed = app().getDaoSession().getUserFeedDao().load(102L);
        assertTrue(followed.getActive());
        assertEquals(update.get("uuid").getAsString(), followed.getUuid());

        // The school's notices reach the app once its login was accepted.
        chooseFreePlan(plans);
        waitUntil("Hillcrest's notices", () -> app().getDaoSession().getAlertDao().load(12101L) != null);
    }

    /** When the school's login server fails, the login screen says so and returns without the school. */
    @Test
    public void aFailingLoginServerIsReported() {
        FeedActivity feeds = skipToSchools(startFromLauncher());
        pickCountry("South Africa");
        pickRegion(feeds, 1);
        tick(feeds, 102);
        // The login server fails: the settings' login address is one the server does not answer.
        Settings settings = app().getApplicationSettings();
        settings.setAuthUrl(settings.getAuthUrl().replace("auth.php", "auth-unavailable.php"));
        feeds.findViewById(R.id.subscribe).performClick();
        Intent request = shadowOf(feeds).peekNextStartedActivity();
        LoginActivity login = (LoginActivity) follow(feeds);

        logIn(login, "hillcrest", "parents2024");
        android.app.AlertDialog error = waitForAlert("Error");
        assertEquals("There was a problem authenticating with the server.", String.valueOf(shadowOf(error).getMessage()));
        error.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        returnResult(feeds, request, login);

        assertTrue(feeds.findViewById(R.id.subscribe).isEnabled());
        assertTrue(feeds.findViewById(R.id.list_feeds).isEnabled());
        assertEquals(0, app().getDaoSession().getUserFeedDao().count());
    }
}
