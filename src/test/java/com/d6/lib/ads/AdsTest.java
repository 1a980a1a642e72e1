/*
 * Checks the contact screen's ad placement against the ad hits the school backend logs. With ads
 * shown, the placement shows an image and exactly one new impression is logged for its zone; with
 * ads hidden, the placement is gone and neither it nor the side menu's zone is requested. Zones
 * are matched by a "zone=" suffix built from app integer resources, and hits are counted before
 * each action so earlier traffic is not counted.
 */
package com.d6.lib.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.AppHarness;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.ContactActivity;
import com.d6.lib.fragments.ContactFragment;
import com.d6.lib.utils.SharedPreferencesManager;

import org.junit.Test;

import java.time.Duration;

import stubs.server.SchoolBackend;

public class AdsTest extends AppHarness {

    @Test
    public void contactShowsAdZoneAndLogsItsImpression() {
        MainActivity main = reachMainScreen(101);
        String zone = "zone=" + main.getResources().getInteger(R.integer.contacts_item);
        // Counted before opening the contact so only the impression this screen causes is
        // compared.
        long before = zoneHits("impression?", zone);
        View adZone = openContact(main).findViewById(R.id.imgAd);
        // Both conditions must hold together: an image shown in the placement and exactly one more
        // impression, not two.
        waitUntil("the placement shown and its impression logged", () -> shownImage(adZone) != null
                && zoneHits("impression?", zone) == before + 1);
        assertEquals(View.VISIBLE, adZone.getVisibility());
    }

    @Test
    public void hiddenAdsShowNoAdZone() {
        MainActivity main = reachMainScreen(101);
        // Set after the main screen is reached and before the contact opens, so the contact screen
        // reads it as it loads.
        SharedPreferencesManager.getInstance(app()).setHideAds(true);
        String zone = "zone=" + main.getResources().getInteger(R.integer.contacts_item);
        long before = zoneHits("", zone);
        Activity contact = openContact(main);
        // Twenty 100 ms steps of looper time give any pending ad request two seconds to go out
        // before asserting that none did.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, contact.findViewById(R.id.imgAd).getVisibility());
        assertEquals(before, zoneHits("", zone));

        // Opening the side menu asks for none of its ads either.
        String sideMenuZone = "zone=" + main.getResources().getInteger(R.integer.side_menu_feed_sponsor);
        long sideMenuBefore = zoneHits("", sideMenuZone);
        shadowOf(main).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // The device draws the slide frame by frame; here its frames are stepped.
        waitUntil("the side menu open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // Two seconds of real time give the side menu a chance to request its ads before the count
        // is checked.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("two seconds to pass", () -> System.currentTimeMillis() > end);
        assertEquals(sideMenuBefore, zoneHits("", sideMenuZone));
    }

    /** The Adyo stand-in's hits of a kind ("impression?", "click?" or "" for both) for a zone. */
    private static long zoneHits(String kind, String zone) {
        // An empty kind matches every hit, since every string starts with "", so impressions and
        // clicks are counted together.
        return SchoolBackend.adHits().stream().filter(hit -> hit.startsWith(kind) && hit.endsWith(zone)).count();
    }

    /** Opens the contacts tab and taps its first contact. */
    private Activity openContact(MainActivity main) {
        RecyclerView list = openTab(main, ContactFragment.class).getView().findViewById(R.id.list_feeds);
        final View[] item = new View[1];
        waitUntil("a contact listed", () -> {
            // Only the rows laid out on screen are checked, and the loop stops at the first match.
            for (int i = 0; i < list.getChildCount() && item[0] == null; i++) {
                Object position = list.getChildAt(i).getTag();
                // Each row's tag holds its adapter position; only a row whose view type is 2 is
                // taken.
                if (position instanceof Integer && list.getAdapter().getItemViewType((Integer) position) == 2) {
                    item[0] = list.getChildAt(i);
                }
            }
            return item[0] != null;
        });
        item[0].performClick();
        Activity contact = follow(main);
        assertEquals(ContactActivity.class, contact.getClass());
        return contact;
    }

    /** The image a view shows, looked for among its descendants. */
    private static Object shownImage(View view) {
        // Only an image view that has a drawable and is shown counts; the search is depth-first
        // and returns the first found.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.isShown()) {
            return ((ImageView) view).getDrawable();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Object image = shownImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
