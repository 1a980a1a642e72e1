/*
 * Tests of the main screen, each reaching it through the harness's flows (reachMainScreen, or
 * signUp, tick and chooseFreePlan) and then reading the widgets the user sees. It checks the tabs
 * and the side menu, a search that filters the notices tab, the launcher route of a returning
 * user, and the header tap counter that wipes the stored Relay SSO data. State is shared through
 * the app's DAO session and the SharedPreferencesManager instance, so each assertion depends on
 * the flow that ran before it.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.R;
import com.d6.lib.utils.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A9: the main screen (tabs, side menu, search in a tab); A1: a returning user's start; A27: the hidden sign-in reset. */
public class MainScreenTest extends StartHarness {

    @Test
    public void theMainScreenShowsTheSettingsTabsAndTheFollowedSchools() {
        MainActivity main = reachMainScreen(101L);

        ActionBar bar = main.getSupportActionBar();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // A tab label may end in a count in parentheses, such as "Notices (3)", which becomes
            // "Notices". The order check therefore does not depend on how many items a tab holds.
            tabs.add(bar.getTabAt(i).getText().toString().replaceAll(" \\(\\d+\\)$", ""));
        }
        assertEquals(Arrays.asList("Notices", "News", "Events", "Gallery", "Resources", "Homework", "Contacts", "Coupons"), tabs);
        assertTrue(texts(main.findViewById(R.id.side_menu_list)).contains("Greenfield Primary School"));

        // Searching filters the tab on screen (the notices); clearing the search shows all again.
        RecyclerView notices = main.getMainPagerAdapter().getFragment(0).getView().findViewById(R.id.list_feeds);
        // The notices arrive asynchronously, so the test polls until a known notice appears before
        // it searches. Without this, the filter check below could pass on an empty list.
        waitUntil("the notices listed", () -> String.join("\n", rows(notices)).contains("School closes at 12:00 on Friday"));
        MenuItem searchItem = shadowOf(main).getOptionsMenu().findItem(R.id.action_main_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        // Passing false leaves the query unsubmitted, so the filtering must follow from the text
        // change alone.
        search.setQuery("sports kit", false);
        // Both halves are needed: the matching notice is shown and the other one is gone, which
        // proves the list was filtered and not merely reloaded.
        waitUntil("the search result", () -> String.join("\n", rows(notices)).contains("Bring your sports kit tomorrow")
                && !String.join("\n", rows(notices)).contains("School closes at 12:00 on Friday"));
        search.setQuery("", false);
        waitUntil("the notices listed again", () -> String.join("\n", rows(notices)).contains("School closes at 12:00 on Friday"));
    }

    /** A1: a user who follows schools and chose a plan starts at the main screen again. */
    @Test
    public void aReturningUserStartsAtTheMainScreen() {
        reachMainScreen(101L);
        Activity screen = startFromLauncher();
        // The launcher may pass through RegistrationActivity or SplashscreenActivity first. The
        // loop follows each next screen until MainActivity, and fails with the class name if any
        // other screen appears.
        while (!(screen instanceof MainActivity)) {
            assertTrue(screen.getClass().getSimpleName(), screen instanceof RegistrationActivity || screen instanceof SplashscreenActivity);
            screen = waitForNext(screen);
        }
    }

    /** A27: seven quick taps on the side menu's header clear the stored sign-in data; a pause starts the count over. */
    @Test
    public void sevenQuickTapsClearTheSignInData() {
        // The user signs up instead of skipping, so that there is a Relay SSO token to be cleared.
        FeedActivity feeds = signUp(startFromLauncher(), "Sipho", "sipho.reset@example.org");
        pickCountry("South Africa");
        tick(feeds, 101);
        feeds.findViewById(R.id.subscribe).performClick();
        MainActivity main = chooseFreePlan(waitForNext(feeds));
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance(app());
        assertNotNull(spm.getRelaySsoAccessToken());
        View header = main.findViewById(R.id.side_menu_header);

        // Six taps leave one to go, which the toast confirms.
        for (int i = 0; i < 6; i++) {
            header.performClick();
        }
        assertEquals("You are 1 taps away from clearing Relay SSO related data", ShadowToast.getTextOfLatestToast());
        // A three second pause resets the count. The seventh tap then counts as the first, so the
        // token survives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        header.performClick();
        assertNotNull(spm.getRelaySsoAccessToken());
        assertFalse(main.isFinishing());

        // The earlier tap plus these six make seven quick taps, which triggers the clearing.
        for (int i = 0; i < 6; i++) {
            header.performClick();
        }
        assertEquals("Relay SSO data cleared", ShadowToast.getTextOfLatestToast());
        assertNull(spm.getRelaySsoAccessToken());
        assertNull(spm.getRelaySsoRefreshToken());
        assertNull(spm.getRelaySsoEmail());
        assertNull(spm.getRelaySsoUserId());
        assertFalse(spm.hasRegisteredRelaySSO());
        assertEquals(-1L, (long) spm.getRegisteredRelaySSOAt());
        // Clearing finishes this main screen and starts a new MainActivity.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class, follow(main).getClass());
    }
}
