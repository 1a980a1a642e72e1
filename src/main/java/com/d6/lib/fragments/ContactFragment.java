/*
 * Shows contact feed items in a list, refreshes it from the shared DataCache after a data
 * broadcast, and narrows it through a raw SQL search over contacts joined to feed items. The
 * broadcast receiver is registered in onResume and unregistered in onPause, so refreshes arrive
 * only while the fragment is resumed. Search results are turned back into FeedItem objects by
 * identifier before going to the same adapter that shows the full list. Tapping a contact row
 * marks it read and opens ContactActivity with the item.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.ContactActivity;
import com.d6.lib.adapters.LiveFeedRecyclerViewAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;

import de.greenrobot.dao.query.Query;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends Fragment implements Searchable {
    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private RecyclerView liveFeedList;
    private LiveFeedRecyclerViewAdapter liveFeedAdapter;
    private View customAdView;
    /**
     * Caps the number of contact rows a search query returns, through the SQL LIMIT clause.
     */
    private final int MAX_LOAD_AMOUNT = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Gets the tracker instance for this screen name; the returned tracker is not kept.
        EmTracker.getInstance(getContext(), "app-domain.example", "school-communicator",
                "ContactFragment",
                "TRACKER_ID_PLACEHOLDER", false).getTracker();
        
        // Kept for search, which builds a raw contact query and loads feed items by key.
        daoSession = ((D6CommunicatorApplication)getActivity().getApplication()).getDaoSession();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        liveFeedList = (RecyclerView)view.findViewById(R.id.list_feeds);
        liveFeedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that item changes never change its own size, so it skips relayout
        // of the list view itself.
        liveFeedList.setHasFixedSize(true);
        liveFeedList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // The adapter gets the activity, two flags, the contacts_list integer resource and the
        // click listener below.
        liveFeedAdapter = new LiveFeedRecyclerViewAdapter(getActivity(), true,
                getResources().getInteger(R.integer.contacts_list), false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position comes from the view tag, so the adapter must tag each
                        // clickable view with an Integer; a missing or non-Integer tag fails this
                        // cast.
                        int position = (int)v.getTag();
                        // Only rows of view type 2 count as contacts; clicks on any other row type
                        // are ignored.
                        if(liveFeedAdapter.getItemViewType(position) == 2) {
                            onContactClick((FeedItem)liveFeedAdapter.getItem(position));
                        }
                    }
                });

        liveFeedList.setAdapter(liveFeedAdapter);

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {

                // Rereads the cache one second after the broadcast, on the looper of the thread
                // that created this Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retrieveAllFUserFeedItems();
                    }
                }, 1000);
            }

            // A failed load leaves the list as it is.
            @Override
            public void onContentLoadFailed() {

            }
        });


        return view;
    }

    /**
     * Retrieve all {@link FeedItem}s from {@link DataCache}
     */
    public void retrieveAllFUserFeedItems() {
        // The delayed refresh may run after the fragment is detached, when getActivity would
        // return null.
        if (!isAdded() || getActivity() == null) return;

        D6CommunicatorApplication applicationState = (D6CommunicatorApplication) getActivity().getApplication();
        ArrayList<FeedItem> contactFeedItems;
        contactFeedItems = DataCache.getInstance((D6CommunicatorApplication) applicationState).getContactFeedItems();
        // Replaces the adapter's whole list with the cached contact items.
        liveFeedAdapter.setFeedItemList(contactFeedItems, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onPause() {

        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void search(String text) {

        // Null or empty text restores the full cached list instead of running a query.
        if (text == null || text.isEmpty()) {
            retrieveAllFUserFeedItems();
            return;
        }
        ArrayList<FeedItem> feedItems = new ArrayList<>();

        List<Contact> feedItemList;
        ArrayList<Long> ids = new ArrayList<>();
        String sql;
        Query query;

        // Wrapping in % makes LIKE match anywhere in the field: "ann" becomes "%ann%", which
        // matches "Joanne".
        text = "%" + text + "%";
        // A selected feed id of -1 means no feed filter, so the first %s is empty; otherwise it
        // becomes a prefix such as "FEED_ITEM.USER_FEED_ID = 7 AND ". The four ? are bound to the
        // same wrapped text, and the SQL is appended after the DAO's own select from the contact
        // table aliased T.
        if (sharedPreferencesManager.getSelectedFeedId() == -1) {
            sql = String.format("LEFT OUTER JOIN FEED_ITEM ON FEED_ITEM.IDENTIFIER = T.IDENTIFIER " +
                    "WHERE %s (TITLE LIKE %s OR DETAILS LIKE %s OR PHONE LIKE %s OR EMAIL LIKE %s ) " +
                    "ORDER BY FEED_ITEM.DATE DESC LIMIT %d", "", "?", "?", "?", "?",MAX_LOAD_AMOUNT);
            query = daoSession.getContactDao().queryRawCreate(sql, text, text, text, text);
        } else {
            sql = String.format("LEFT OUTER JOIN FEED_ITEM ON FEED_ITEM.IDENTIFIER = T.IDENTIFIER " +
                    "WHERE %s (TITLE LIKE %s OR DETAILS LIKE %s OR PHONE LIKE %s OR EMAIL LIKE %s ) " +
                    "ORDER BY FEED_ITEM.DATE DESC LIMIT %d", "FEED_ITEM.USER_FEED_ID = " + sharedPreferencesManager.getSelectedFeedId() + " AND ", "?", "?", "?", "?",MAX_LOAD_AMOUNT);
            query = daoSession.getContactDao().queryRawCreate(sql, text, text, text, text);
        }
        // Runs the query and copies the contacts, newest feed date first.
        feedItemList = new ArrayList<>(query.list());

        // A contact and its feed item share an identifier, as the join condition shows, so these
        // ids double as FeedItem keys.
        for (Contact e : feedItemList) {
            ids.add(((Contact) e).getIdentifier());
        }

        FeedItem item;
        // Loads each FeedItem by key in query order; ids with no feed item are skipped, so the
        // list can be shorter than the contacts found.
        for (Long n : ids) {
            item = daoSession.getFeedItemDao().load(n);
            if (item != null) {
                feedItems.add(item);
            }
        }
        liveFeedAdapter.setFeedItemList(feedItems, true);
    }

    /**
     * a contact was selected so we update the UI and show the user the contact details
     * @param feedItem the {@link FeedItem} that was selected
     */
    private void onContactClick(FeedItem feedItem) {
        // Sets the read flag on the in-memory item and redraws the list before the detail screen
        // opens.
        feedItem.setRead(true);
        liveFeedAdapter.notifyDataSetChanged();
        Intent intent = new Intent(getActivity().getApplicationContext(), ContactActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is null if the view was never created; otherwise its list is emptied.
        if(liveFeedAdapter != null) {
            liveFeedAdapter.setFeedItemList(new ArrayList<FeedItem>(), true);
        }
    }
}
