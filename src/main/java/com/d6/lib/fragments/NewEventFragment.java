/*
 * Shows a month calendar with a list of events beneath it. retrieveEvents takes the visible
 * month's calendar feed items from DataCache and pairs each with its cached single calendar entry,
 * or else with its repeat entries (CalendarRE) from the database. It keeps the pairs that start or
 * end in the visible month and year, marks every day they cover on the calendar, and shows them
 * sorted in the list. Tapping a day narrows the list to that day's events, and scrolling to
 * another month reloads. search filters by title, and a local "DATA_INTENT" broadcast, received
 * only between onResume and onPause, triggers a delayed reload.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.CalendarFeedAdapter;
import com.d6.lib.daos.CalendarREDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.FeedItem;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.SharedPreferencesManager;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewEventFragment extends Fragment implements Searchable {

    /**
     * Formats the month label as the short month name, a dash and the four-digit year, in the
     * device locale; it is used for the current month and again on each month scroll.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView liveFeedList;
    private CompactCalendarView compactCalendarView;
    private CalendarFeedAdapter liveFeedAdapter;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private ArrayList feedItemArrayList;
    private MainActivity mainActivity;
    private TextView monthLabel;
    private TextView showHideBtn;
    /**
     * When true, the next tap on the toggle shows the calendar; it flips after every tap, so taps
     * alternate between showing and hiding.
     */
    private boolean shouldShow = true;
    /**
     * Set in onCreateView and read by retrieveEvents, search and the delayed broadcast reload;
     * onStart runs after onCreateView, so it is already set on the first reload.
     */
    private DataCache dataCache;
    private DaoSession daoSession;
    private Button moreButton;
    private SharedPreferencesManager sharedPreferencesManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtains the tracker instance for this screen; the returned tracker is not kept in a
        // field.
        EmTracker tracker = EmTracker.getInstance(getContext(), "tracker.example", "school-communicator", "EventFragment", "YOUR_TRACKER_APP_ID", false);
        tracker.getTracker();
        daoSession = ((D6CommunicatorApplication)getActivity().getApplication()).getDaoSession();
        mainActivity = ((MainActivity)getActivity());
        View view = inflater.inflate(R.layout.fragment_new_calendar_feed, container, false);
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        swipeRefreshLayout = view.findViewById(R.id.list_live_feeds_refresh);
        liveFeedList = view.findViewById(R.id.list_feeds);
        // The click listener below reads this adapter at click time, so it must exist before any
        // row can be tapped.
        liveFeedAdapter = new CalendarFeedAdapter(getActivity().getApplication(), false);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only rows of view type 1 are treated as events and cast to CalendarFeedItem;
                // taps on other row types do nothing.
                if(liveFeedAdapter.getItemViewType(i) == 1){
                    CalendarFeedItem calendarFeedItem = (CalendarFeedItem)liveFeedAdapter.getItem(i);
                    onCalendarItemClick(calendarFeedItem);
                }
            }
        });
        dataCache = DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication());
        showHideBtn = view.findViewById(R.id.hideBtn);
        showHideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes both the calendar visibility and the button label, which names the
                // action the next tap will take.
                if (shouldShow) {
                    compactCalendarView.showCalendarWithAnimation();
                    showHideBtn.setText("Hide");
                } else {
                    compactCalendarView.hideCalendarWithAnimation();
                    showHideBtn.setText("Show");
                }
                shouldShow = !shouldShow;
            }
        });
        monthLabel = view.findViewById(R.id.monthLabel);
        // Starts on the current month; onMonthScroll replaces it with the newly shown month.
        monthLabel.setText(dateFormatForMonth.format(new Date()));
        compactCalendarView = view.findViewById(R.id.compactcalendar_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateClicked);
                int localeMonthClicked = cal.get(Calendar.MONTH);
                List<Event> eventList = compactCalendarView.getEvents(dateClicked);
                List<CalendarFeedItem> calendarFeedItemList = new ArrayList<>();
                for(Event eventItem : eventList){
                    calendarFeedItemList.add((CalendarFeedItem) eventItem.getData());
                }
                Collections.sort(calendarFeedItemList);
                liveFeedAdapter.setFeedItemList(calendarFeedItemList);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                monthLabel.setText(dateFormatForMonth.format(firstDayOfNewMonth));
                retrieveEvents();
            }
        });
        liveFeedList.setAdapter(liveFeedAdapter);
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                // Waits 1000 ms on the current thread's looper before reloading. By then the
                // fragment may have been detached, so the reload is skipped when there is no
                // activity or cache, since retrieveEvents needs the activity's application.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() != null){
                            if(getActivity().getApplication() !=null){
                                if(dataCache!=null)
                                    retrieveEvents();
                            }
                        }
                    }
                }, 1000);
            }
            @Override
            public void onContentLoadFailed() {
            }
        });
        return view;

    }

    /**
     * Requires onCreateView to have run and the fragment to be attached: it uses daoSession, the
     * calendar view, dataCache, the adapter and getActivity().
     */
    public void retrieveEvents() {
        daoSession.getCalendarDao().loadAll();
        Date firstDateVisible = compactCalendarView.getFirstDayOfCurrentMonth();
        Calendar firstDateVisibleCal = Calendar.getInstance();
        firstDateVisibleCal.setTime(firstDateVisible);
        // Calendar.MONTH is zero-based (0 for January to 11 for December), and this index is what
        // DataCache.getCalendarFeedItems receives.
        int monthOffsetToGet = firstDateVisibleCal.get(Calendar.MONTH);
        // Clears every marker before adding the new month's markers, so markers from previously
        // viewed months do not pile up.
        compactCalendarView.removeAllEvents();
        monthOffsetToGet = monthOffsetToGet < 0?11:monthOffsetToGet;
        ArrayList<FeedItem> feedItems = DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication()).getCalendarFeedItems(monthOffsetToGet);
        ArrayList<CalendarFeedItem> calendarFeedItems = new ArrayList<>();
        for(FeedItem feedItem : feedItems){
            // A null here means there is no cached single entry, so repeat entries are looked up
            // by the same identifier. Each repeat entry that passes the month test becomes its own
            // CalendarFeedItem, so one feed item can give several rows and marker runs.
            com.d6.lib.models.Calendar calendar = dataCache.getCalendar(feedItem.getIdentifier());
            if(calendar == null){
                List<CalendarRE> calendarREs = daoSession.getCalendarREDao().queryBuilder().where(CalendarREDao.Properties.Identifier.eq(feedItem.getIdentifier())).list();
                Calendar calendarInstanceS = Calendar.getInstance();
                Calendar calendarInstanceE = Calendar.getInstance();
                for(CalendarRE calendarRe : calendarREs){
                    calendarRe.getCalendarLocaleList();
                    calendarInstanceS.setTime(calendarRe.getStartDate());
                    calendarInstanceE.setTime(calendarRe.getEndDate());
                    // && binds tighter than ||, so an entry is kept if its start falls in the
                    // visible month and year, or its end does. For example, with March visible
                    // (month 2), an entry running from late February to early March is kept
                    // through its end date.
                    if(calendarInstanceS.get(Calendar.YEAR) == firstDateVisibleCal.get(Calendar.YEAR) &&
                            calendarInstanceS.get(Calendar.MONTH) == monthOffsetToGet||
                            calendarInstanceE.get(Calendar.YEAR) == firstDateVisibleCal.get(Calendar.YEAR) &&
                            calendarInstanceE.get(Calendar.MONTH) == monthOffsetToGet){
                        calendarFeedItems.add(new CalendarFeedItem(feedItem, calendarRe));
                    }
                }
            }else{
                Calendar calendarInstanceS = Calendar.getInstance();
                Calendar calendarInstanceE = Calendar.getInstance();
                calendarInstanceS.setTime(calendar.getStartDate());
                calendarInstanceE.setTime(calendar.getEndDate());
                // The same start-or-end month test as for repeat entries, applied to the single
                // cached entry.
                if(calendarInstanceS.get(Calendar.YEAR) == firstDateVisibleCal.get(Calendar.YEAR) &&
                        calendarInstanceS.get(Calendar.MONTH) == monthOffsetToGet||
                        calendarInstanceE.get(Calendar.YEAR) == firstDateVisibleCal.get(Calendar.YEAR) &&
                        calendarInstanceE.get(Calendar.MONTH) == monthOffsetToGet){
                    calendarFeedItems.add(new CalendarFeedItem(feedItem, calendar));
                }
            }
        }
        for(CalendarFeedItem calendarFeedItem: calendarFeedItems){
            com.d6.lib.models.Calendar calendar = calendarFeedItem.getCalendar();
            //Single event: mark every day from its start to its end
            if(calendar != null){
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                // Both ends are cut back to midnight, so the loop compares whole days and the end
                // day is included. For a start at 10:00 on day 5 and an end at 09:00 on day 7,
                // markers go on days 5, 6 and 7; the next step reaches day 8 at midnight, which is
                // past the end, and the loop stops.
                startCalendar.setTime(calendar.getStartDate());
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);
                endCalendar.setTime(calendar.getEndDate());
                endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.SECOND, 0);
                endCalendar.set(Calendar.MILLISECOND, 0);
                // A do-while adds at least one marker, even when the end is not after the start.
                do{
                    Event launchEvent = new Event(Color.GREEN, startCalendar.getTimeInMillis(), calendarFeedItem);
                    // The second argument asks the calendar view to redraw after each added event.
                    compactCalendarView.addEvent(launchEvent, true);
                    startCalendar.add(Calendar.DATE, 1);
                } while(startCalendar.getTimeInMillis() <= endCalendar.getTimeInMillis());
            }else{
                //We use repeat event
                CalendarRE calendarRE = calendarFeedItem.getCalendarRE();
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                // Here only minutes and smaller fields are cleared, so markers keep the start's
                // hour. For a start at 14:30 on day 5 and an end at 16:00 on day 6, markers fall
                // at 14:00 on days 5 and 6, and 14:00 on day 7 is past the end.
                startCalendar.setTime(calendarRE.getStartDate());
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);
                endCalendar.setTime(calendarRE.getEndDate());
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.SECOND, 0);
                endCalendar.set(Calendar.MILLISECOND, 0);
                do{
                    Event launchEvent = new Event(Color.GREEN, startCalendar.getTimeInMillis(), calendarFeedItem);
                    compactCalendarView.addEvent(launchEvent, true);
                    startCalendar.add(Calendar.DATE, 1);
                } while(startCalendar.getTimeInMillis() <= endCalendar.getTimeInMillis());
            }


        }
        // Uses CalendarFeedItem's own ordering; the same sort is applied to day taps and search
        // results.
        Collections.sort(calendarFeedItems);
        liveFeedAdapter.setFeedItemList(calendarFeedItems);
    }

    private ArrayList<FeedItem> filter(ArrayList<FeedItem> feedItems) {
        ArrayList<FeedItem> fIs = new ArrayList<>();
        Calendar calendarSelected = Calendar.getInstance();
        for (FeedItem feedItem: feedItems) {
            com.d6.lib.models.Calendar calendar = dataCache.getCalendar(feedItem.getIdentifier());
            Calendar nowCalendar = Calendar.getInstance();
            calendarSelected.setTime(calendar.getStartDate());
            Date lastExaminedMonthDate = compactCalendarView.getFirstDayOfCurrentMonth();
            Calendar c1 = Calendar.getInstance();
            c1.setTime(lastExaminedMonthDate);
            int monthVisible = c1.get(Calendar.MONTH);
            int dayVisible = c1.get(Calendar.DATE);
            if(nowCalendar.get(Calendar.YEAR) == calendarSelected.get(Calendar.YEAR) &&
                    monthVisible == calendarSelected.get(Calendar.MONTH) &&
                        dayVisible == calendarSelected.get(Calendar.DATE)) {
                fIs.add(feedItem);
            }
        }
        return fIs;
    }

    @Override
    public void search(String queryString) {
        Date lastExaminedMonthDate = compactCalendarView.getFirstDayOfCurrentMonth();
        Calendar c1 = Calendar.getInstance();
        c1.setTime(lastExaminedMonthDate);
        int monthVisible = c1.get(Calendar.MONTH);
        monthVisible = monthVisible < 0?11:monthVisible;
        if(queryString == null || queryString.isEmpty()){
            retrieveEvents();
        }else{
            queryString = queryString.toUpperCase();
            ArrayList<FeedItem> arrayListCF = dataCache.getCalendarFeedItems(monthVisible);
            ArrayList<CalendarFeedItem> matchedItems = new ArrayList<>();
            for(FeedItem calendarFeedItem : arrayListCF){
                com.d6.lib.models.Calendar calendar = dataCache.getCalendar(calendarFeedItem.getIdentifier());
                if(calendar != null){
                    // Both the title and the query are upper-cased, so "party" matches a title
                    // containing "Party".
                    if(calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(queryString)){
                        matchedItems.add(new CalendarFeedItem(calendarFeedItem, calendar));
                    }
                }
            }
            Collections.sort(matchedItems);
            liveFeedAdapter.setFeedItemList(matchedItems);
        }

    }

    private void onCalendarItemClick(CalendarFeedItem feedItem){
        // The item is marked read and the list is refreshed before the event screen opens, so the
        // row already shows as read on return.
        feedItem.getFeedItem().setRead(true);
        liveFeedAdapter.notifyDataSetChanged();
        Intent i = new Intent(getActivity().getApplicationContext(), EventActivity.class);
        i.putExtra("FEED_ITEM", feedItem);
        startActivity(i);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts, so returning to it shows the visible month again
        // and discards any day selection or search filter.
        retrieveEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so broadcasts only reload the
        // list while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT")
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                dataServiceBroadcastReceiver
        );
    }

}
