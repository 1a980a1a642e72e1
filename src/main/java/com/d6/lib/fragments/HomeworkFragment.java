/*
 * Shows homework items grouped by category in an expandable list, refreshed from the shared
 * DataCache one second after a data broadcast while the fragment is resumed. Search filters the
 * cached items by their title in the user's chosen language and also refreshes an ad row kept at
 * the top of the layout. The ad row exists only when the app settings enable ads and the user has
 * not hidden them; otherwise the ad steps are skipped. Tapping an item opens HomeworkActivity for
 * a result, and on return the list is redrawn. The host activity must be a MainActivity, whose
 * pager adapter is passed to the list adapter.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.HomeworkActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.HomeworkResourceCategoriesAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Homework;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.views.CombinationAdView;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import za.co.adyo.android.requests.PlacementRequestParams;

public class HomeworkFragment extends Fragment implements Searchable {
    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private ExpandableListView liveFeedList;
    private HomeworkResourceCategoriesAdapter homeworkResourceCategoriesAdapter;
    private CombinationAdView adImage;
    /**
     * view holds the root layout, which refreshAd treats as a LinearLayout; customAdView is the
     * inflated ad row and is null when ads are off.
     */
    private View view, customAdView;
    final private int MAX_LOAD_AMOUNT = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        EmTracker.getInstance(getContext(), "app-domain.example", "school-communicator",
                "HomeworkFragment",
                "TRACKER_ID_PLACEHOLDER", false).getTracker();

        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_resource_homework, container, false);

        liveFeedList = (ExpandableListView) view.findViewById(R.id.list_feeds);
        // Stored so refreshAd can put the ad row at index 0 of the root layout.
        this.view = view;
        D6CommunicatorApplication applicationState = (D6CommunicatorApplication) getActivity().getApplication();

        // The cast to MainActivity throws if the fragment is hosted by any other activity.
        homeworkResourceCategoriesAdapter = new HomeworkResourceCategoriesAdapter(applicationState,
                4, ((MainActivity) getActivity()).getMainPagerAdapter());
        liveFeedList.setAdapter(homeworkResourceCategoriesAdapter);
        liveFeedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), HomeworkActivity.class);
                // Each child is a Homework; request code 0 is matched in onActivityResult to
                // redraw the list.
                intent.putExtra("FEED_ITEM", (Homework) (homeworkResourceCategoriesAdapter.getChild(groupPosition, childPosition)));
                startActivityForResult(intent, 0);
                // Returning false reports the click as not consumed, so the list's default
                // child-click handling still runs.
                return false;
            }
        });

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed refresh can fire after the fragment is detached, when there
                        // is no activity to read the cache through.
                        if (getActivity() == null || getActivity().getApplication() == null)
                            return;

                        retrieveHomework();
                    }
                }, 1000);
            }

            @Override
            public void onContentLoadFailed() {

            }
        });

        // When this condition is false, adImage stays null and refreshAd and onDestroy skip all ad
        // work.
        if (applicationState.getApplicationSettings().getAdsEnabled() && !sharedPreferencesManager.getHideAds()) {
            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            adImage = (CombinationAdView) customAdView.findViewById(R.id.imgAd);
        }
        return view;
    }

    /**
     * For a clickable banner, fills the format placeholders in order: client id, the user id
     * stored for that client, banner id, banner client id, pf "m", and a new random int for r on
     * each click. For banner 9 of client 3 the query becomes "?clientId=3&userId=<user of client
     * 3>&bannerId=9&...&type=c&pf=m&r=<random>"; each %d needs an integer value, or String.format
     * throws.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {
        if (banner.getClickable()) {
            String urlToLoad = new StringBuilder(banner.getAdLogUrl())
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d").toString();
            urlToLoad = String.format(urlToLoad,
                    banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt());

            // Any failure to open the URL, such as no app handling it, shows a toast instead of
            // crashing.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(urlToLoad));
                startActivity(i);
            } catch (Exception ex) {
                Toast.makeText(getActivity(), getString(R.string.no_app_homework), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause so the receiver is active only while resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onPause() {

        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    /**
     * Needs an attached activity; the broadcast path checks this before calling, while search
     * assumes it.
     */
    public void retrieveHomework() {

        D6CommunicatorApplication applicationState = (D6CommunicatorApplication) getActivity().getApplication();
        ArrayList<Homework> homeworks = DataCache.getInstance((D6CommunicatorApplication) applicationState).getHomeworkFeedItems();
        homeworkResourceCategoriesAdapter.setHomeworks(homeworks);
    }

    @Override
    public void search(String text) {

        // The ad is refreshed on every search, including an empty one that resets the list.
        refreshAd();
        if (text == null || text.isEmpty()) {
            retrieveHomework();
            return;
        }
        ArrayList<Homework> homeworks;
        homeworks = new ArrayList<>();
        // Both the query and each title are upper-cased, so "math" matches "Maths Revision".
        text = text.toUpperCase();
        D6CommunicatorApplication applicationState = (D6CommunicatorApplication) getActivity().getApplication();
        ArrayList<Homework> donationFeedItems = DataCache.getInstance((D6CommunicatorApplication) applicationState).getHomeworkFeedItems();
        for (Homework homework : donationFeedItems) {

            // Titles are compared in the language the user chose in preferences.
            if (homework.getDefaultTitle(SharedPreferencesManager.getInstance(getActivity()).getLanguageChoice()).toUpperCase().contains(text)) {
                homeworks.add(homework);
            }
        }

        homeworkResourceCategoriesAdapter.setHomeworks(homeworks);
        // Results go into collapsed category groups, so the toast tells the user to expand them.
        Toast.makeText(getActivity(), "Please expand the categories to find results! ", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds placement parameters for the homework_list placement: every available placement in
     * multi-school mode, or one built from the user feed whose key is the app settings identifier
     * in single-school mode. If that feed is missing, the list stays empty and an empty array is
     * passed to requestRandomPlacement.
     */
    private void refreshAd() {
        if (adImage != null) {
            D6CommunicatorApplication application = (D6CommunicatorApplication) getActivity().getApplication();
            List<PlacementRequestParams> params = new ArrayList<>();
            if (!application.isSingleSchool()) {
                Collections.addAll(
                        params, AdHelper.getAvailablePlacementParams(application, getResources().getInteger(R.integer.homework_list)));
            } else {
                UserFeed userFeed = application.getDaoSession().getUserFeedDao()
                        .load(application.getApplicationSettings().getIdentifier());
                if (userFeed != null) {
                    PlacementRequestParams placementRequestParams =
                            new PlacementRequestParams(application,
                                    application.getResources().getInteger(R.integer.network),
                                    getResources().getInteger(R.integer.homework_list),
                                    null,
                                    AdHelper.getKeywords(application, userFeed),
                                    null,
                                    null,
                                    AdHelper.getCustom(application, userFeed));
                    params.add(placementRequestParams);
                }
            }
            this.adImage.clearView();
            this.adImage.requestRandomPlacement(getActivity(), params.toArray(new PlacementRequestParams[params.size()]));
            // If the ad row is already attached, the view at index 0 is removed first so the row
            // is never added twice; addView throws for a view that already has a parent.
            if (customAdView != null && customAdView.getParent() != null) {
                ((LinearLayout) this.view).removeViewAt(0);
            }
            ((LinearLayout) this.view).addView(customAdView, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears and resets the ad view when the fragment is destroyed, only if one was created.
        if (adImage != null) {
            this.adImage.clearView();
            this.adImage.reset();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the list on any return from HomeworkActivity, whatever the result code, so item
        // changes made there show up.
        if (requestCode == 0) {
            homeworkResourceCategoriesAdapter.notifyDataSetChanged();
        }
    }
}
