/*
 * Drives the calendar tab of the main screen to check that events from the cache are marked on the
 * month view and listed below it with their title, day and time. Each test reaches the main
 * screen, waits until at least one month in the cache holds events, and then opens the tab. The
 * tests scroll the month view when the day under test lies in another month, because the list and
 * the marks follow the visible month. A tapped row opens the event screen, whose add button starts
 * an intent for the phone's calendar that the tests read.
 */
package com.d6.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.d6.lib.R;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.models.CalendarLocale;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.CalendarFeedItem;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarTest extends FeedLists {

    /**
     * Each row is built straight from the adapter into a detached view, so rows that are off
     * screen are read too; texts() joins a row's visible texts with " | ", which is the separator
     * the tests match on.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private NewEventFragment calendarTab(MainActivity main) {
        // The cache keeps its calendar items per month, and the loop covers months 0 to 11, the
        // range of Calendar.MONTH. The wait ends as soon as any month holds items, and stays false
        // while all twelve are empty.
        waitUntil("the events in the cache", () -> {
            for (int month = 0; month < 12; month++) {
                if (!DataCache.getInstance(app()).getCalendarFeedItems(month).isEmpty()) {
                    return true;
                }
            }
            return false;
        });
        return openTab(main, NewEventFragment.class);
    }

    /** A12: each day of the series is marked on the month and listed; a day opens and goes to the phone's calendar. */
    @Test
    public void seriesShowsOnEachOfItsDays() {
        MainActivity main = reachMainScreen(101L);
        NewEventFragment tab = calendarTab(main);
        tab.getView().findViewById(R.id.hideBtn).performClick();
        CompactCalendarView month = tab.getView().findViewById(R.id.compactcalendar_view);
        ListView list = tab.getView().findViewById(R.id.list_feeds);

        // This formatter uses the default locale, so the expected day text matches the list only
        // while the list formats its days with that same locale.
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM");
        for (int day = 1; day <= 3; day++) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, day);
            Calendar visible = Calendar.getInstance();
            visible.setTime(month.getFirstDayOfCurrentMonth());
            // Days +1 to +3 cross at most one month boundary, so a single scroll to the right is
            // enough. After it, the later days fall in the newly visible month and no further
            // scroll happens.
            if (visible.get(Calendar.MONTH) != date.get(Calendar.MONTH)) {
                month.scrollRight();
                idle();
            }
            List<Event> marks = month.getEvents(date.getTime());
            // Each day of the series must carry exactly one mark, and the mark's data is the feed
            // item whose title is checked next.
            assertEquals("marks on day +" + day, 1, marks.size());
            assertEquals("Swimming gala heats", ((CalendarFeedItem) marks.get(0).getData()).getDefaultTitle(0));
            String row = "Swimming gala heats | " + shown.format(date.getTime()) + " 14:00";
            assertTrue(rows(list).toString(), rows(list).stream().anyMatch(r -> r.contains(row)));
        }

        // The day +2 row is sought in the visible month. The loop keeps the last matching
        // position, and position stays -1 if no row matches.
        Calendar second = Calendar.getInstance();
        second.add(Calendar.DATE, 2);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rows(list).get(i).contains("Swimming gala heats | " + shown.format(second.getTime()))) {
                position = i;
            }
        }
        // If today is the 29th of a 31-day month, day +3 falls on the 1st, so the loop above
        // scrolled right. Day +2, the 31st, is then not listed, and the view has to scroll back
        // one month.
        if (position < 0) {
            month.scrollLeft();
            idle();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (rows(list).get(i).contains("Swimming gala heats | " + shown.format(second.getTime()))) {
                    position = i;
                }
            }
        }
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Activity event = follow(main);
        assertEquals(EventActivity.class, event.getClass());
        assertEquals("Swimming gala heats", text(event, R.id.text_title));
        assertEquals("Day 2 of the heats.", text(event, R.id.text_description));
        assertEquals("School pool", text(event, R.id.text_location));
        assertEquals("Greenfield Primary School", text(event, R.id.text_host));

        event.findViewById(R.id.button_add_to_calendar).performClick();
        Intent add = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("Swimming gala heats", add.getStringExtra(CalendarContract.Events.TITLE));
        // Calendar.getInstance() carried the current time of day, so the expected start is set to
        // 14:00:00.000 on day +2 to match the event's start.
        second.set(Calendar.HOUR_OF_DAY, 14);
        second.set(Calendar.MINUTE, 0);
        second.set(Calendar.SECOND, 0);
        second.set(Calendar.MILLISECOND, 0);
        assertEquals(second.getTimeInMillis(), add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    /**
     * A12: a search lists only the matching events; an event from an afternoon to the next morning, without a location,
     * marks both days and goes to the phone's calendar without the placeholder, ending on its end day.
     */
    @Test
    public void searchListsMatchesAndEventMarksEachOfItsDays() {
        MainActivity main = reachMainScreen(101L);
        // The stored event is moved to start five days ahead at 14:00 and to end the next day, so
        // that it spans two days of the month view.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 5);
        start.set(Calendar.HOUR_OF_DAY, 14);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 1);
        end.set(Calendar.HOUR_OF_DAY, 10);
        // The changed row and its locales, with no location left, are written before the tab
        // opens, and the test then waits until the sports day is listed.
        com.d6.lib.models.Calendar sportsDay = app().getDaoSession().getCalendarDao().load(11301L);
        sportsDay.setStartDate(start.getTime());
        sportsDay.setEndDate(end.getTime());
        sportsDay.update();
        for (CalendarLocale locale : sportsDay.getCalendarLocaleList()) {
            locale.setLocation(null);
            app().getDaoSession().getCalendarLocaleDao().update(locale);
        }

        NewEventFragment tab = calendarTab(main);
        CompactCalendarView month = tab.getView().findViewById(R.id.compactcalendar_view);
        ListView list = tab.getView().findViewById(R.id.list_feeds);
        Calendar visible = Calendar.getInstance();
        visible.setTime(month.getFirstDayOfCurrentMonth());
        // Five days ahead crosses at most one month boundary, so one scroll to the right brings
        // the start day's month into view.
        if (visible.get(Calendar.MONTH) != start.get(Calendar.MONTH)) {
            month.scrollRight();
        }
        waitUntil("the sports day listed", () -> rows(list).stream().anyMatch(row -> row.contains("Sports day")));
        // A search of "sports" leaves exactly the one matching row, a search of "concert" leaves
        // none, and the empty search brings the full list back before the day marks are checked.
        tab.search("sports");
        assertEquals(rows(list).toString(), 1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).contains("Sports day"));
        tab.search("concert");
        assertEquals(rows(list).toString(), 0, rows(list).size());

        tab.search("");
        assertEquals(1, month.getEvents(start.getTime()).size());
        assertEquals(1, month.getEvents(end.getTime()).size());

        List<String> shown = rows(list);
        // The position is that of the first row that shows "Sports day". If no row matches,
        // findFirst().get() throws, and the test fails there.
        int position = shown.indexOf(shown.stream().filter(row -> row.contains("Sports day")).findFirst().get());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Activity event = follow(main);
        event.findViewById(R.id.button_add_to_calendar).performClick();
        Intent add = shadowOf(event).getNextStartedActivity();
        // With the location cleared, the calendar intent must not carry the placeholder text for a
        // missing location.
        assertNotEquals("Location currently unavailable", add.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        end.set(Calendar.HOUR_OF_DAY, 13);                  // the event's end time
        assertEquals(end.getTimeInMillis(), add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
