/*
 * Shows one combined feed list with pull-to-refresh. The list merges cached feed items, filtered
 * by the per-type toggles in the application settings, with articles read from the database.
 * onCreateView gathers the DAO session, cache, settings and views. onViewCreated builds the
 * adapter, whose click listener routes each row type to a detail activity, and wires a receiver
 * for data-service broadcasts. onStart asks the host activity's refresh listener to load and
 * registers that receiver. When content has loaded, the receiver rebuilds the list through
 * retrieveAllFUserFeedItems. search narrows the shown items by title, and an empty query restores
 * the full list.
 */
package com.d6.lib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.ArticleActivity;
import com.d6.lib.activities.ContactActivity;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.GalleryActivity;
import com.d6.lib.activities.HomeworkActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.activities.RelayMigrationEmailValidationActivity;
import com.d6.lib.activities.RelayMigrationVerifyActivity;
import com.d6.lib.activities.ResourceActivity;
import com.d6.lib.adapters.LiveFeedRecyclerViewAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.AdsLoadedEvent;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.Article;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the host's refresh target through startRefreshing and stopRefreshing, and as its search
 * target through search.
 */
public class LiveFeedFragment extends Fragment implements PullToRefreshFragment, Searchable {

    private final int MAX_LOAD_AMOUNT = 100;
    private int loadAmount = MAX_LOAD_AMOUNT;
    private DaoSession daoSession;
    private LiveFeedRecyclerViewAdapter liveFeedAdapter;
    private MainActivity mainActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView liveFeedList;
    /**
     * Guards against registering twice with the event bus, because onViewCreated runs again
     * whenever the view is recreated for the same fragment instance. onDestroy unregisters and
     * clears it.
     */
    private boolean ebBusRegistered = false;
    private boolean firstCallMade = false;
    /**
     * Holds the last settings-filtered list built by retrieveAllFUserFeedItems. Search results are
     * handed to the adapter without replacing it.
     */
    private ArrayList<FeedItem> filteredList = new ArrayList<>();
    private DataCache dataCache;
    private Settings settings;
    /**
     * Created anew in each onViewCreated, registered in onStart and unregistered in onStop, so
     * broadcasts only reach it while the fragment is started.
     */
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private SharedPreferencesManager sharedPreferencesManager;


    public LiveFeedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmTracker.getInstance(getContext(), String.valueOf("tracker-host.example"), String.valueOf("school-communicator"), "LiveFeedFragment", "YOUR_TRACKER_APP_ID", false).getTracker();
        // The casts require the host to be MainActivity and the application to be
        // D6CommunicatorApplication; any other host throws ClassCastException here.
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        mainActivity = (MainActivity)getActivity();
        dataCache = DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication());
        settings = ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();

        View v = inflater.inflate(R.layout.fragment_live_feed, container, false);

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.list_live_feeds_refresh);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.list_live_feeds_refresh);

        // Without a configured color the spinner keeps its default colors. A color string that
        // Color.parseColor cannot read makes it throw IllegalArgumentException.
        if(settings.getColor() != null){
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor(settings.getColor()));
        }

        // The pull gesture is handed to the host activity's listener, so this fragment never loads
        // data itself. The list is rebuilt later, when the data-service broadcast arrives.
        swipeRefreshLayout.setOnRefreshListener(mainActivity.getRefreshListener());

        liveFeedList = (RecyclerView) v.findViewById(R.id.list_feeds);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        liveFeedList.requestFocus();

        // The fourth argument is true while no relay SSO email is stored; setShowVerified keeps
        // the same rule on every reload.
        if(getActivity() != null
                && getActivity().getApplication() != null
                && dataCache != null) {
            liveFeedAdapter = new LiveFeedRecyclerViewAdapter(
                    getActivity()
                    , true
                    , getResources().getInteger(R.integer.notice_board_list)
                    , sharedPreferencesManager.getRelaySsoEmail() == null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Relies on the adapter tagging each clickable view with its adapter
                            // position as an Integer; any other tag breaks this cast.
                            int position = (int) view.getTag();
                            int itemType = liveFeedAdapter.getItemViewType(position);
                            // Routes by view type: 1 calendar, 2 contact, 3 gallery, 4 homework, 5
                            // news, 6 resource, 8 article, plus the relay migration cell. Because
                            // switch labels must differ, that cell's constant is none of those
                            // numbers. Any other type is ignored.
                            switch (itemType) {
                                // Relay migration alert
                                case LiveFeedRecyclerViewAdapter.RELAY_SSO_VERIFIED_CELL:
                                    // With an email already stored, the user goes straight to
                                    // verification; otherwise email validation comes first. Both
                                    // use request code 1010, which onActivityResult watches for.
                                    if (sharedPreferencesManager.getRelaySsoEmail() != null) {
                                        Intent intent = new Intent(requireActivity(), RelayMigrationVerifyActivity.class);
                                        requireActivity().startActivityForResult(intent, 1010);
                                    } else {
                                        Intent intent = new Intent(requireActivity(), RelayMigrationEmailValidationActivity.class);
                                        requireActivity().startActivityForResult(intent, 1010);
                                    }
                                    break;
                                case 5:
                                    FeedItem newsItem = (FeedItem) liveFeedAdapter.getItem(position);
                                    LiveFeedFragment.this.onNewsItemClick(newsItem);
                                    break;
                                case 4:
                                    FeedItem homeworkItem = (FeedItem) liveFeedAdapter.getItem(position);
                                    LiveFeedFragment.this.onHomeworkItemClick(homeworkItem);
                                    break;
                                case 1:
                                    FeedItem calendarItem = (FeedItem) liveFeedAdapter.getItem(position);
                                    LiveFeedFragment.this.onCalendarItemClick(calendarItem);
                                    break;
                                case 3:
                                    FeedItem galleryItem = (FeedItem) liveFeedAdapter.getItem(position);
                                    LiveFeedFragment.this.onGalleryItemClick(galleryItem);
                                    break;
                                case 6:
                                    FeedItem resourceItem = (FeedItem) liveFeedAdapter.getItem(position);
                                    LiveFeedFragment.this.onResourceHomeworkItemClick(resourceItem);
                                    break;
                                case 2:
                                    FeedItem contactItem = (FeedItem) liveFeedAdapter.getItem(position);
                                    LiveFeedFragment.this.onContactItemClick(contactItem);
                                    break;
                                case 8:
                                    FeedItem articleItem = (FeedItem) liveFeedAdapter.getItem(position);
                                    // Article rows carry the article id as their identifier. The
                                    // article itself is looked up in the list that
                                    // retrieveAllFUserFeedItems handed to the adapter.
                                    Article article = liveFeedAdapter.getArticleById(articleItem.getIdentifier());
                                    LiveFeedFragment.this.onArticleItemClick(article);
                                    break;
                            }
                        }
                    });
        }

        liveFeedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        liveFeedList.setHasFixedSize(true);
        liveFeedList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        liveFeedList.setAdapter(liveFeedAdapter);

        if(!ebBusRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            ebBusRegistered = true;
        }

        // Setup a broadcast receiver listening for data service broadcasts.
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                // LocalBroadcastManager delivers on the main thread, so this Handler posts back to
                // it. The reload waits 100 ms and runs only if the fragment is visible, while the
                // spinner is stopped either way.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(MainActivity.isFragmentVisible(LiveFeedFragment.this)){
                            retrieveAllFUserFeedItems();
                        }
                        stopRefreshing();
                    }
                }, 100);
            }

            @Override
            public void onContentLoadFailed() {
                stopRefreshing();
            }
        });

        // Matches the spinner to DataService's download flag. startRefreshing also calls the
        // host's refresh listener, so an ongoing download triggers another load request.
        if(isAdded()){
            if (DataService.isDownloadingContent) {
                startRefreshing();
            }
            else{
                stopRefreshing();
            }
        }

        // Fills the list at once only for a visible fragment. A hidden one is filled later by a
        // content broadcast or by a feed-settings event.
        if(MainActivity.isFragmentVisible(this)){
            retrieveAllFUserFeedItems();
        }

    }

    /**
     * Load all relevant FeedItems from the Application and update the List in the RecyclerView
     */
    public void retrieveAllFUserFeedItems() {
        Long tsStart = System.nanoTime();
        if (getActivity() == null) {
            return;
        }

        // Feed items come from the shared DataCache. Articles come from the database: all of them
        // for a multi-school app, otherwise only those whose COMMUNICATOR_IDS list contains the
        // current user feed's id.
        ArrayList<FeedItem> allFeedItems = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getAllFeedItems();
        D6CommunicatorApplication application = ((D6CommunicatorApplication) getActivity().getApplication());
        List<Article> articles = new ArrayList<>();

        if (!application.isSingleSchool()) {
            articles = daoSession.getArticleDao().queryBuilder().list();
        } else {
            UserFeed userFeed = application.getDaoSession().getUserFeedDao().load(application.getApplicationSettings().getIdentifier());

            // The four LIKE patterns match the id as the only, first, last or middle element of a
            // bracketed, comma-separated list with no spaces. For id 7 they match "[7]", "[7,9]",
            // "[3,7]" and "[3,7,9]", but not "[17]" or "[3,71]".
            articles = daoSession.getArticleDao().queryRaw("WHERE T.'COMMUNICATOR_IDS' LIKE '[" + userFeed.getIdentifier() + ",%' "
                    + "OR T.'COMMUNICATOR_IDS' LIKE '[" + userFeed.getIdentifier() + "]' "
                    + "OR T.'COMMUNICATOR_IDS' LIKE '%," + userFeed.getIdentifier() + "]' "
                    + "OR T.'COMMUNICATOR_IDS' LIKE '%," + userFeed.getIdentifier() + ",%'"
            );
        }

        ArrayList<FeedItem> allowedFeedItems = new ArrayList<>();
        // Types 1 to 6 are kept only when their settings toggle is on, and type 0 is always kept.
        // Any other type, 8 included, is dropped from this list.
        for (FeedItem item : allFeedItems) {
            switch (item.getItemType()) {
                case 1:
                    if(settings.getCalendarFeed()) {
                        allowedFeedItems.add(item);
                    }
                    break;
                case 2:
                    if(settings.getContactFeed()) {
                        allowedFeedItems.add(item);
                    }
                    break;
                case 3:
                    if(settings.getGalleryFeed()) {
                        allowedFeedItems.add(item);
                    }
                    break;
                case 4:
                    if(settings.getHomeworkFeed()) {
                        allowedFeedItems.add(item);
                    }
                    break;
                case 5:
                    if(settings.getNewsFeed()) {
                        allowedFeedItems.add(item);
                    }
                    break;
                case 6:
                    if(settings.getResourceFeed()) {
                        allowedFeedItems.add(item);
                    }
                    break;
                case 0:
                    allowedFeedItems.add(item);
                    break;
            }
        }


        // The adapter gets settings, items, articles and the verified-cell flag first, then a
        // single notifyListChanged, so it redraws with all data in place.
        this.liveFeedAdapter.setSettings(((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings());
        this.filteredList = allowedFeedItems;
        this.liveFeedAdapter.setFeedItemList(allowedFeedItems, false);
        this.liveFeedAdapter.setArticleList(articles);
        this.liveFeedAdapter.setShowVerified(sharedPreferencesManager.getRelaySsoEmail() == null);
        this.liveFeedAdapter.notifyListChanged();

        // Logs the elapsed time in nanoseconds, not milliseconds.
        Long tsLong = System.nanoTime() - tsStart;
        String ts = tsLong.toString();
        Log.i("LiveFeedFragment", "(retrieveAllFUserFeedItems)=" + ts);
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void startRefreshing() {
        // Posted to the layout's message queue, so it runs on the UI thread after pending layout
        // work. It both shows the spinner and triggers a load through the host's listener, so
        // every caller of startRefreshing starts a data load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                mainActivity.getRefreshListener().onRefresh();
            }
        });
    }

    @Override
    public void onStop() {
        // After this, completion broadcasts are missed until onStart registers the receiver again
        // and requests a fresh load.
        super.onStop();
        // Unregister the broadcast receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Register the broadcast receiver.
        startRefreshing();
        // Each start requests a refresh, and the receiver registered here receives the
        // "DATA_INTENT" broadcast that reports the outcome.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void search(String string) {
        // Matching is a case-insensitive substring test, done by upper-casing both query and
        // title. For example, "math" becomes "MATH" and matches "Maths homework". A null or empty
        // query rebuilds the full list instead.
        if (string != null && !string.isEmpty()) {
            string = string.toUpperCase();
            ArrayList<FeedItem> allFeedItems = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getAllFeedItems();
            ArrayList<FeedItem> results = new ArrayList<>();
            for (FeedItem item : allFeedItems) {
                // Types 1 to 6 are searched only when their feed toggle is on, type 0 (alerts)
                // always. Articles are not searched, and the adapter's article list is left as it
                // was.
                switch (item.getItemType()) {
                    case 0:
                        if (dataCache.getAlert(item.getIdentifier()).getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(string))
                            results.add(item);
                        break;
                    case 1:
                        if(settings.getCalendarFeed()) {
                            if (dataCache.getCalendar(item.getIdentifier()).getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(string)) {
                                results.add(item);
                            }
                        }
                        break;
                    case 2:
                        if(settings.getContactFeed()) {
                            if (dataCache.getContact(item.getIdentifier()).getTitle().toUpperCase().contains(string))
                                results.add(item);
                        }
                        break;
                    case 3:
                        if(settings.getGalleryFeed()) {
                            if (dataCache.getGalleryCategory(item.getIdentifier()).getDefaultName().toUpperCase().contains(string))
                                results.add(item);
                        }
                        break;
                    case 4:
                        if(settings.getHomeworkFeed()) {
                            if (dataCache.getHomework(item.getIdentifier()).getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(string))
                                results.add(item);
                        }
                        break;
                    case 5:
                        if(settings.getNewsFeed()) {
                            if (dataCache.getNews(item.getIdentifier()).getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(string))
                                results.add(item);
                        }
                        break;
                    case 6:
                        if(settings.getResourceFeed()) {
                            if (dataCache.getResource(item.getIdentifier()).getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(string))
                                results.add(item);
                        }
                        break;
                }
            }

            // Only the adapter's list changes; filteredList still holds the unfiltered,
            // settings-allowed items.
            liveFeedAdapter.setFeedItemList(results, true);
        } else {
            retrieveAllFUserFeedItems();
        }
    }

    /**
     * Like the calendar, contact and gallery handlers, this marks the FeedItem read in memory
     * only. It then passes the item under "FEED_ITEM", which requires FeedItem to be Serializable
     * or Parcelable.
     */
    private void onNewsItemClick(FeedItem item) {
        item.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), NewsActivity.class);
        intent.putExtra("FEED_ITEM", item);
        startActivity(intent);
    }

    private void onCalendarItemClick(FeedItem item) {
        item.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), EventActivity.class);
        intent.putExtra("FEED_ITEM", item);
        startActivity(intent);
    }

    private void onContactItemClick(FeedItem item) {
        item.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), ContactActivity.class);
        intent.putExtra("FEED_ITEM", item);
        startActivity(intent);
    }

    private void onGalleryItemClick(FeedItem item) {
        item.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), GalleryActivity.class);
        intent.putExtra("FEED_ITEM", item);
        startActivity(intent);
    }

    private void onResourceHomeworkItemClick(FeedItem item) {
        // Rechecks the type and does nothing for other items. Unlike the simpler handlers, it
        // passes the full Resource row loaded by id under the same "FEED_ITEM" key.
        if (item.getItemType() == 6) {
            item.setRead(true);
            Intent intent = new Intent(getActivity(), ResourceActivity.class);
            intent.putExtra("FEED_ITEM", daoSession.getResourceDao().load(item.getIdentifier()));
            startActivity(intent);
        }
    }

    private void onHomeworkItemClick(FeedItem item) {
        // Same pattern as the resource handler: for type 4 it passes the Homework row loaded from
        // the database rather than the FeedItem.
        if (item.getItemType() == 4) {
            item.setRead(true);
            Intent intent = new Intent(getActivity(), HomeworkActivity.class);
            intent.putExtra("FEED_ITEM", daoSession.getHomeworkDao().load(item.getIdentifier()));
            startActivity(intent);
        }
    }

    private void onArticleItemClick(Article article) {
        // Attaches the article to the greenDAO session so that update() can write the read flag to
        // the database. The FeedItem handlers, by contrast, only change the object in memory.
        article.__setDaoSession(daoSession);
        article.setRead(true);
        article.update();

        Intent intent = new Intent(getActivity().getApplicationContext(), ArticleActivity.class);
        intent.putExtra("FEED_ITEM", article);
        startActivity(intent);
    }

    @Subscribe
    public void adsLoaded(final AdsLoadedEvent event) {}

    @Subscribe
    public void feedSettingLoaded(final FeedSettingsLoadedEvent event) {
        retrieveAllFUserFeedItems();
    }

    @Override
    public void onDestroy() {
        // Empties both adapter lists before the fragment goes away. The bus is unregistered only
        // if this instance registered, which keeps register and unregister paired.
        if (liveFeedAdapter != null) {
            liveFeedAdapter.setFeedItemList(new ArrayList<FeedItem>(), true);
            liveFeedAdapter.setArticleList(new ArrayList<Article>());
        }

        if (ebBusRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            ebBusRegistered = false;
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1010 comes from the relay migration screens. On success a refresh runs, and
        // the reload that follows resets the verified-cell flag from the stored email.
        if(1010 == requestCode && resultCode == Activity.RESULT_OK){
            startRefreshing();
        }
    }

}
