/*
 * Shows the news feed items held by DataCache in a vertical list. onCreateView sets up the
 * RecyclerView, and onViewCreated builds the adapter and the broadcast receiver, then fills the
 * list at once if MainActivity reports this fragment as visible. While the fragment is started, a
 * local "DATA_INTENT" broadcast causes a delayed reload, but only until firstCallMade is set.
 * search narrows the list by title, tapping a news row opens NewsActivity with that item, and a
 * FeedSettingsLoadedEvent delivered to the subscriber method also reloads.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.adapters.LiveFeedRecyclerViewAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.FeedItem;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsFragment extends Fragment implements Searchable {

    /**
     * The list view responsible for displaying all the news feed items
     */
    private RecyclerView liveFeedList;
    /**
     * Adapter used to populate the {@link #liveFeedList} with its content
     */
    @SuppressWarnings("rawtypes")
    private LiveFeedRecyclerViewAdapter liveFeedAdapter;
    /**
     * Receives the local "DATA_INTENT" broadcasts telling that content was loaded
     */
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    /**
     * {@link MainActivity} This gets initialised in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * and is here as a lifecycle reference of the {@link android.app.Activity} that this {@link Fragment} is part of
     */
    private MainActivity mainActivity;
    private DataCache dataCache;
    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;
    private final int MAX_LOAD_AMOUNT = 100;
    private Map<String, Integer> bannerViewsMap = new HashMap<>();
    /**
     * Set by the first delayed broadcast reload or by an empty search; once true, later broadcasts
     * no longer reload the list.
     */
    private boolean firstCallMade = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmTracker tracker = EmTracker.getInstance(getContext(), "tracker.example", "school-communicator", "NewsFragment", "YOUR_TRACKER_APP_ID", false);
        tracker.getTracker();
        daoSession = ((D6CommunicatorApplication)getActivity().getApplication()).getDaoSession();
        mainActivity = ((MainActivity)getActivity());
        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        liveFeedList = view.findViewById(R.id.list_feeds);
        liveFeedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that adapter changes do not alter its own size, so it skips
        // re-measuring itself on updates.
        liveFeedList.setHasFixedSize(true);
        liveFeedList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liveFeedAdapter = new LiveFeedRecyclerViewAdapter(getActivity(), true, getResources().getInteger(R.integer.news_list), false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter must tag each clickable view with its Integer position, or this cast
                // fails. Only rows of view type 5 are treated as news items and opened.
                int position = (int) view.getTag();
                if(liveFeedAdapter.getItemViewType(position) == 5){
                    onNewsItemClick((FeedItem) liveFeedAdapter.getItem(position));
                }
            }
        });
        liveFeedList.setAdapter(liveFeedAdapter);
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The reload waits 1000 ms and runs only if the fragment is visible and no
                        // first reload has happened yet, so repeated broadcasts give at most one
                        // reload.
                        if (MainActivity.isFragmentVisible(NewsFragment.this)) {
                            if(!firstCallMade){
                                firstCallMade = true;
                                retrieveAllFUserFeedItems();
                            }
                        }
                    }
                }, 1000);
            }
            @Override
            public void onContentLoadFailed() {
            }
        });
        // Set after the receiver is built; search reads dataCache, so it needs onViewCreated to
        // have run first.
        dataCache = DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication());
        bannerViewsMap.clear();
        if (MainActivity.isFragmentVisible(NewsFragment.this)) {
            retrieveAllFUserFeedItems();
        }
    }

    /**
     * This method just reloads all the news feed items into the adapter
     */
    public void retrieveAllFUserFeedItems() {
        // Returns without doing anything when the fragment is detached or the adapter is not yet
        // built, so the broadcast, subscriber and search paths can call it at any point in the
        // lifecycle.
        if(getActivity()!=null)
            if(liveFeedAdapter != null){
                // Application settings are passed to the adapter before the items, so the new list
                // is shown with the current settings.
                liveFeedAdapter.setSettings(((D6CommunicatorApplication)getActivity().getApplication()).getApplicationSettings());
                liveFeedAdapter.setFeedItemList(DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication()).getNewsFeedItems(), true);
            }
    }

    /**
     * Registers the {@link LocalBroadcastManager} receiver for the "DATA_INTENT" broadcasts
     */
    @Override
    public void onStart() {
        super.onStart();
        bannerViewsMap.clear();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT")
        );
    }

    /**
     * On stop again just unregisters the {@link LocalBroadcastManager} receiver
     * so that this fragment stops receiving updates
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                dataServiceBroadcastReceiver
        );
    }

    @Override
    public void search(String queryString) {
        // An empty query shows the full list again and sets firstCallMade, so a later broadcast
        // does not trigger a reload on top of it.
        if(queryString == null || queryString.isEmpty()){
            retrieveAllFUserFeedItems();
            firstCallMade = true;
        }else{
            queryString = queryString.toUpperCase();
            ArrayList<FeedItem> newsFeedItems = dataCache.getNewsFeedItems();
            ArrayList<FeedItem> matchingItems = new ArrayList<>();
            for(FeedItem newsFeedItem : newsFeedItems){
                com.d6.lib.models.News news = dataCache.getNews(newsFeedItem.getIdentifier());
                // Title and query are both upper-cased, so the match is a case-insensitive
                // substring test in the user's chosen language.
                if(news.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(queryString)){
                    matchingItems.add(newsFeedItem);
                }
            }
            liveFeedAdapter.setFeedItemList(matchingItems, true);
            // The adapter is told to refresh after its list is replaced with the matches.
            liveFeedAdapter.notifyListChanged();
        }
    }

    private void onNewsItemClick(FeedItem feedItem){
        // Marked read and the list refreshed before NewsActivity opens, so the row shows as read
        // on return.
        feedItem.setRead(true);
        liveFeedAdapter.notifyDataSetChanged();
        Intent i = new Intent(getActivity().getApplicationContext(), NewsActivity.class);
        i.putExtra("FEED_ITEM", feedItem);
        startActivity(i);
    }

    @Subscribe
    public void feedSettingLoaded(FeedSettingsLoadedEvent feedSettingsLoadedEvent){
        retrieveAllFUserFeedItems();
    }

    @Override
    public void onDestroy() {
        // Empties the adapter's list when the fragment is destroyed.
        super.onDestroy();
        if(liveFeedAdapter != null){
            liveFeedAdapter.setFeedItemList(new ArrayList<>(), true);
        }
    }
}
