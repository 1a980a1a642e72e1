/*
 * Checks the news tab end to end: the list fills from the cache, a tapped item opens on the news
 * screen with its text, and that screen shares the item, enlarges its text and opens a related
 * event. The private tap helper sends a real press and release to the item's touch layout, because
 * the zoom bar shows in answer to touch events rather than to a click. The one test runs as a
 * single sequence, since every later step acts on the news screen or the list that an earlier step
 * opened.
 */
package com.d6.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.R;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.services.DataCache;

import org.junit.Test;

import java.util.List;

public class NewsTest extends FeedLists {

    /** Taps the view where the user would (a press and a release at the same place). */
    private static void tap(View view) {
        // Both events share one down time, and the release comes 50 ms after the press at the same
        // point (10, 10), so the view sees one short tap and not a drag or a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A11: the news list; an item opens with its text; it can be shared and its text made larger. */
    @Test
    public void newsItemOpensWithItsTextSharesAndZooms() {
        MainActivity main = reachMainScreen(101L);
        // The tab is opened only once the cache holds news, and the list is then polled again,
        // because its rows can appear after the fragment is created.
        waitUntil("the news in the cache", () -> !DataCache.getInstance(app()).getNewsFeedItems().isEmpty());
        NewsFragment tab = openTab(main, NewsFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.list_feeds);
        waitUntil("the news listed", () -> find(list, "Reading week starts on Monday") >= 0);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("Choir wins the regional festival")));

        // The row is found by its title, not by a fixed index, so the order the server sends does
        // not matter.
        row(list, find(list, "Reading week starts on Monday")).performClick();
        Activity item = follow(main);
        assertEquals(NewsActivity.class, item.getClass());
        assertEquals("Reading week starts on Monday", text(item, R.id.text_title));
        assertEquals("Every learner reads for twenty minutes a day. The reading list is attached.", text(item, R.id.text_details));
        assertEquals("Reading list", text(item, R.id.text_feed_description));

        item.findViewById(R.id.button_share).performClick();
        // Sharing first asks in a dialog; only after the positive button does the chooser start,
        // wrapping the ACTION_SEND intent as its EXTRA_INTENT.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Reading week starts on Monday", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start of the text is compared, so whatever the share text adds after the body
        // is not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Every learner reads for twenty minutes a day."));

        // Only a tap on the touch layout brings up the zoom bar, which must be visible before its
        // seek bar is moved.
        tap(item.findViewById(R.id.layout_touch));
        assertEquals(View.VISIBLE, item.findViewById(R.id.zoom_bar_container).getVisibility());
        ((SeekBar) item.findViewById(R.id.zoom_bar)).setProgress(5);
        // Text sizes are reported in pixels, so one sp is converted through the display metrics:
        // at progress 5 the title must be 30 sp and the details 18 sp, within 0.01 px.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, item.getResources().getDisplayMetrics());
        assertEquals(30 * sp, ((TextView) item.findViewById(R.id.text_title)).getTextSize(), 0.01);
        assertEquals(18 * sp, ((TextView) item.findViewById(R.id.text_details)).getTextSize(), 0.01);

        // A related event opens on the event screen.
        row(list, find(list, "Choir wins the regional festival")).performClick();
        // The list is still the one in the main activity, so this tap starts the next screen from
        // main and not from the open news screen.
        Activity choir = follow(main);
        assertEquals("Sports day", text(choir, R.id.text_feed_description));
        // The related event is reached from the news item's background view, and the event screen
        // it starts is created from that news screen.
        choir.findViewById(R.id.feed_background).performClick();
        Activity event = follow(choir);
        assertEquals(EventActivity.class, event.getClass());
        assertEquals("Sports day", text(event, R.id.text_title));
    }
}
