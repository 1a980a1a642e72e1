package com.d6.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.d6.lib.R;
import com.d6.lib.activities.ArticleActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.SchoolBackend;

public class LiveFeedTest extends FeedLists {

    private RecyclerView liveFeed(MainActivity main) {
        LiveFeedFragment tab = openTab(main, LiveFeedFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.list_feeds);
        waitUntil("the notices listed", () -> find(list, "School closes at 12:00 on Friday") >= 0);
        return list;
    }

    /** Pulls the list down: the gesture shows the spinner and hands on to the listener the fragment set. */
    private void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A10, A18: the synced notices and a sponsored article are listed; the article opens with its text. */
    @Test
    public void listsNoticesAndArticleAndOpensIt() {
        MainActivity main = reachMainScreen(101L);
        RecyclerView list = liveFeed(main);
        waitUntil("the sponsored article listed", () -> find(list, "Back-to-school deals") >= 0);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("Alert") && row.contains("Bring your sports kit tomorrow")));
        assertTrue(rows.stream().noneMatch(row -> row.contains("Sent in error")));
        assertEquals("Back-to-school deals | Stationery packs at 20% off | Sponsored", rows.get(find(list, "Back-to-school deals")));

        row(list, find(list, "Back-to-school deals")).performClick();
        Activity article = follow(main);
        assertEquals(ArticleActivity.class, article.getClass());
        assertEquals("Back-to-school deals", text(article, R.id.text_title));
        assertEquals("Stationery packs for every grade are 20% off this month at partner stores.", text(article, R.id.text_body));
    }

    /** A10: pulling to refresh syncs what the school changed since (a notice it deleted goes), also after a failed refresh. */
    @Test
    public void pullToRefreshSyncsTheSchoolsChanges() throws Exception {
        MainActivity main = reachMainScreen(101L);
        RecyclerView list = liveFeed(main);
        SwipeRefreshLayout layout = main.findViewById(R.id.list_live_feeds_refresh);
        waitUntil("the sync spinner to stop", () -> !layout.isRefreshing());
        // The first refresh can't reach the server.
        Settings settings = app().getApplicationSettings();
        String content = settings.getContentUrl();
        settings.setContentUrl("http://localhost:1/content");
        pull(layout);
        waitUntil("the failed sync to end", () -> !layout.isRefreshing());
        settings.setContentUrl(content);
        assertTrue(SchoolBackend.deleteItem(101L, "alert", 11102L));

        pull(layout);
        waitUntil("the deleted notice gone", () -> find(list, "Bring your sports kit tomorrow") < 0);
        assertTrue(find(list, "School closes at 12:00 on Friday") >= 0);
    }

    /** A10: without ads (a paid plan), the verify cell on top hides no item: the newest one shows below it. */
    @Test
    public void withoutAdsTheVerifyCellHidesNoItem() {
        MainActivity main = reachMainScreen(101L);
        RecyclerView list = liveFeed(main);
        SharedPreferencesManager.getInstance(app()).setHideAds(true);
        openTab(main, NewsFragment.class);
        openTab(main, LiveFeedFragment.class);

        List<String> rows = rows(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("Verify your account"));
        assertTrue(rows.get(1), rows.get(1).contains("Spelling list"));
    }
}
