package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.d6.lib.R;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import stubs.server.SchoolBackend;

/** A3: pick country and region, follow and drop schools (FeedActivity, FeedSelectionAdapter); A5: a single-school build. */
public class FeedSelectionTest extends StartHarness {

    /** Two schools of South Africa are followed (the private one with its login); later one is dropped again. */
    @Test
    public void followTwoSchoolsOfACountryThenDropOne() {
        FeedActivity feeds = skipToSchools(startFromLauncher());
        pickCountry("South Africa");
        tick(feeds, 101);                           // Greenfield Primary, Gauteng
        // Listed: the app's kind of school in the chosen region (not Hillcrest in Western Cape, not the business centre).
        ListView list = feeds.findViewById(R.id.list_feeds);
        assertEquals(1, list.getAdapter().getCount());
        pickRegion(feeds, 1);                       // Western Cape
        tick(feeds, 102);                           // Hillcrest High, private
        feeds.findViewById(R.id.subscribe).performClick();
        Intent request = shadowOf(feeds).peekNextStartedActivity();
        LoginActivity login = (LoginActivity) follow(feeds);
        logIn(login, "hillcrest", "parents2024");
        waitUntil("the login accepted", login::isFinishing);
        returnResult(feeds, request, login);

        MainActivity main = chooseFreePlan(waitForNext(feeds));
        UserFeed greenfield = app().getDaoSession().getUserFeedDao().load(101L);
        assertTrue(greenfield.getActive() && app().getDaoSession().getUserFeedDao().load(102L).getActive());
        assertTrue(texts(main.findViewById(R.id.side_menu_list)).contains("Greenfield Primary School"));

        // Drop Greenfield again: its user is deleted at the school's server.
        shadowOf(main).clickMenuItem(R.id.action_main_schools);
        feeds = (FeedActivity) follow(main);
        pickRegion(feeds, 0);                       // Gauteng
        assertTrue(isTicked(feeds, 101));
        tick(feeds, 101);
        assertFalse(isTicked(feeds, 101));
        feeds.findViewById(R.id.subscribe).performClick();
        MainActivity after = (MainActivity) waitForNext(feeds);

        JsonArray deleted = SchoolBackend.lastUserDelete();
        assertEquals(1, deleted.size());
        JsonObject user = deleted.get(0).getAsJsonObject();
        assertEquals(101, user.get("feedID").getAsLong());
        assertEquals("token-greenfield", user.get("feedToken").getAsString());
        assertEquals(greenfield.getUuid(), user.get("uuid").getAsString());
        app().getDaoSession().clear();
        assertFalse(app().getDaoSession().getUserFeedDao().load(101L).getActive());
        assertTrue(app().getDaoSession().getUserFeedDao().load(102L).getActive());
        waitUntil("the side menu", () -> texts(after.findViewById(R.id.side_menu_list)).contains("Hillcrest High School"));
        assertFalse(texts(after.findViewById(R.id.side_menu_list)).contains("Greenfield Primary School"));
    }

    /** Schools of two countries are both kept: the app picks the country from the whole school list itself. */
    @Test
    public void followASchoolInEachOfTwoCountries() {
        JsonArray deletedBefore = SchoolBackend.lastUserDelete();
        FeedActivity feeds = skipToSchools(startFromLauncher());
        pickCountry("South Africa");
        tick(feeds, 101);
        tapMenu(feeds, R.id.action_select_country);
        pickCountry("Namibia");
        tick(feeds, 103);
        feeds.findViewById(R.id.subscribe).performClick();

        MainActivity main = chooseFreePlan(waitForNext(feeds));
        assertTrue(app().getDaoSession().getUserFeedDao().load(101L).getActive() && app().getDaoSession().getUserFeedDao().load(103L).getActive());
        assertTrue(texts(main.findViewById(R.id.side_menu_list)).containsAll(Arrays.asList("Greenfield Primary School", "Riverside College")));
        assertEquals(deletedBefore, SchoolBackend.lastUserDelete());
    }

    /** A country the server sends without regions can be picked: it has no region to list, and the screen stays up. */
    @Test
    public void aCountryWithoutRegionsCanBePicked() {
        FeedActivity feeds = skipToSchools(startFromLauncher());
        app().getDaoSession().getRegionDao().deleteByKey(21L);     // Khomas, Namibia's only region
        pickCountry("Namibia");
        idle();
        assertFalse(feeds.isFinishing());
        assertEquals(0, feeds.getSupportActionBar().getNavigationItemCount());
    }

    /**
     * A5: a build whose settings switch the school list off (clients.enabled false, its one school in clientDetails)
     * registers that school without a choice and opens the main screen. The seed's settings list schools, so the
     * stored settings are set as such a build's settings.php reply leaves them.
     */
    @Test
    public void aSingleSchoolBuildRegistersItsSchoolWithoutAChoice() {
        Activity registration = startFromLauncher();
        Settings global = app().getDaoSession().getSettingsDao().load(0L);
        global.setClientsEnabled(false);
        app().getDaoSession().getSettingsDao().update(global);
        app().getDaoSession().getFeedDao().insertOrReplace(new Feed(101L, "Greenfield Primary School", "token-greenfield",
                app().getString(R.string.server_base_url) + "/img.schoolfeeds.example/logo-101.png", false, "en", 0, 1L, 1L, false, false));
        app().loadGlobalSettings();
        assertTrue(app().isSingleSchool());

        registration.findViewById(R.id.button_skip).performClick();
        waitForAlert(registration.getString(R.string.tcs_title)).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Activity screen = waitForNext(registration);
        assertEquals(FeedActivity.class, screen.getClass());
        screen = follow(screen);
        assertEquals(AutoRegisterActivity.class, screen.getClass());
        MainActivity main = (MainActivity) waitForNext(screen);

        JsonObject update = SchoolBackend.lastUserUpdate();
        assertEquals(101, update.get("feedID").getAsLong());
        assertEquals(update.get("uuid").getAsString(), app().getDaoSession().getUserFeedDao().load(101L).getUuid());
        assertTrue(app().getDaoSession().getFeedItemDao().count() > 0);
        assertTrue(texts(main.findViewById(R.id.side_menu_list)).contains("Greenfield Primary School"));
        // The main screen is the school's own: its web tab is there.
        androidx.appcompat.app.ActionBar bar = main.getSupportActionBar();
        assertEquals("Parent portal", bar.getTabAt(bar.getTabCount() - 1).getText().toString());

        // Schools in the menu offers no choice either: the school list moves on to the plans (none chosen yet).
        shadowOf(main).clickMenuItem(R.id.action_main_schools);
        assertEquals(SubscriptionRegistrationActivity.class, waitForNext(follow(main)).getClass());
    }

    /** A1: a user who follows schools but has not chosen a plan yet starts at the plans. */
    @Test
    public void aUserWithoutAPlanStartsAtThePlans() {
        FeedActivity feeds = skipToSchools(startFromLauncher());
        pickCountry("South Africa");
        tick(feeds, 101);
        feeds.findViewById(R.id.subscribe).performClick();
        assertEquals(SubscriptionRegistrationActivity.class, waitForNext(feeds).getClass());

        assertEquals(SubscriptionRegistrationActivity.class, startFromLauncher().getClass());
    }
}
