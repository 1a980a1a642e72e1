/*
 * Shows resource items grouped into expandable categories, fills them from the shared data cache,
 * and narrows them by title when search is called. Data flows from DataCache into the categories
 * adapter, either whole through retrieveResources or filtered through search. A local broadcast
 * receiver reloads the list about a second after new content arrives, but it only runs between
 * onResume and onPause. Tapping a child item opens ResourceActivity for it, and the adapter is
 * redrawn when that activity returns. When ads are enabled and not hidden by the user, an ad row
 * is inflated once and placed at the top of the layout on each search.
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
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.ResourceActivity;
import com.d6.lib.adapters.HomeworkResourceCategoriesAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Resource;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.views.CombinationAdView;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import za.co.adyo.android.requests.PlacementRequestParams;

public class ResourceFragment extends Fragment implements Searchable{
    private DaoSession daoSession;
    private HomeworkResourceCategoriesAdapter homeworkResourceCategoriesAdapter;
    private ExpandableListView liveFeedList;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Null unless ads were allowed in onCreateView, like customAdView; refreshAd does nothing
     * while it is null.
     */
    private CombinationAdView adImage;
    private View customAdView;
    /**
     * Root layout from onCreateView; refreshAd casts it to LinearLayout and keeps the ad row at
     * child index 0.
     */
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity());
        EmTracker.getInstance(getContext(), "vendor.example", "school-communicator", "ResourceFragment", "TRACKER_APP_ID", false).getTracker();

        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_resource_homework, container, false);

        liveFeedList = (ExpandableListView)rootView.findViewById(R.id.list_feeds);

        view = rootView;
        // The cast requires the host activity to be MainActivity; any other host fails here with
        // ClassCastException.
        homeworkResourceCategoriesAdapter = new HomeworkResourceCategoriesAdapter((D6CommunicatorApplication) getActivity().getApplication(), 6, ((MainActivity)getActivity()).getMainPagerAdapter());
        liveFeedList.setAdapter(homeworkResourceCategoriesAdapter);
        liveFeedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupIndex, int childIndex, long l) {
                Intent intent = new Intent(getActivity(), ResourceActivity.class);
                intent.putExtra("FEED_ITEM",(Resource)homeworkResourceCategoriesAdapter.getChild(groupIndex,childIndex));
                // Request code 0 is the one onActivityResult checks to redraw the adapter after
                // the resource screen closes.
                startActivityForResult(intent,0);
                // Returning false reports the click as not handled.
                return false;
            }
        });

        // Created here but registered only in onResume and unregistered in onPause, so reloads
        // happen only while the fragment is resumed.
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            // LocalBroadcastManager delivers on the main thread, so the Handler created in this
            // callback posts the reload to the main looper 1000 ms later.
            @Override
            public void onContentLoaded() {
                //Slightly delay rebuilding the resource categories
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay. Without this
                        // check, getActivity() would be null inside retrieveResources.
                        if(getActivity()!= null && getActivity().getApplication() != null)
                        retrieveResources();
                    }
                }, 1000);
            }

            // A failed load leaves the current list as it is.
            @Override
            public void onContentLoadFailed() {
            }
        });
        // Both the application's ad setting and the user's hide-ads preference must allow ads
        // before the row is inflated; the row is not attached here, only later by refreshAd.
        if(((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getAdsEnabled() && !sharedPreferencesManager.getHideAds()) {
            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            adImage = (CombinationAdView)customAdView.findViewById(R.id.imgAd);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause; only intents whose action is
        // "DATA_INTENT" reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    private void onBannerClicked(AdConfigCache.Banner banner) {
        if(banner.getClickable()) {
            String url = new StringBuilder(banner.getAdLogUrl())
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d")
                    .toString();
            String destinationUrl = String.format(url, banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt());
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(destinationUrl));
            startActivity(myIntent);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    /**
     * Replaces the adapter's contents with every cached resource item. It needs an attached
     * activity, because it reaches the application through getActivity().
     */
    public void retrieveResources(){
        homeworkResourceCategoriesAdapter.setResources(DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getResourceFeedItems());
    }

    @Override
    public void search(String query) {
        // The ad is requested again on every search, including an empty one.
        refreshAd();
        // A null or empty query restores the full, unfiltered list.
        if (query == null || query.isEmpty()) {
            retrieveResources();
        } else {
            // Both sides are upper-cased, so matching ignores case: the query "math" becomes
            // "MATH" and matches a title "Mathematics Grade 7", whose upper-case form contains it.
            query = query.toUpperCase();
            //Search all resources
            ArrayList<Resource> resources = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getResourceFeedItems();
            ArrayList<Resource> searchResources = new ArrayList<>();
            for(Resource resource: resources) {
                // Titles are read in the language chosen in preferences, so the same query can
                // match different items after the language changes.
                if (resource.getDefaultTitle(SharedPreferencesManager.getInstance(getActivity()).getLanguageChoice()).toUpperCase().contains(query)) {
                    searchResources.add(resource);
                }
            }
            homeworkResourceCategoriesAdapter.setResources(searchResources);
            // The toast appears on every non-empty query, whether or not anything matched.
            Toast.makeText(getActivity(), "Please expand the categories to find results! ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the ad view for a new random placement and keeps the ad row once at the top of the
     * layout. If the row is already attached, index 0 is removed first, because adding a view that
     * still has a parent throws IllegalStateException. Nothing happens when ads were not allowed
     * at creation.
     */
    private void refreshAd(){

        if (adImage != null) {
            D6CommunicatorApplication application = ((D6CommunicatorApplication) getActivity().getApplication());
            ArrayList<PlacementRequestParams> params = new ArrayList<>();

            //only supply keywords, targeting or custom data if we have a single school
            if(!application.isSingleSchool()) {
                Collections.addAll(params, AdHelper.getAvailablePlacementParams(application, getResources().getInteger(R.integer.resources_list)));
            } else {
                // The user feed is looked up by the application's identifier. When none is stored,
                // params stays empty and the placement request below gets an empty array.
                UserFeed userFeed = application.getDaoSession().getUserFeedDao().load(application.getApplicationSettings().getIdentifier());

                if (userFeed != null) {
                    PlacementRequestParams placementRequestParams = new PlacementRequestParams(application, application.getResources().getInteger(R.integer.network),
                            getResources().getInteger(R.integer.resources_list), null, AdHelper.getKeywords(application, userFeed), null, null, AdHelper.getCustom(application, userFeed));
                    params.add(placementRequestParams);
                }

            }
            //clear any existing image view
            adImage.clearView();
            // Removes any click listener left by an earlier placement before the new request.
            adImage.setOnClickListener(null);
            // request a random placement from the ad service
            adImage.requestRandomPlacement(getActivity(), params.toArray(new PlacementRequestParams[params.size()]));
            //re-add view to the layout
            if (customAdView != null && customAdView.getParent() != null) {
                ((LinearLayout) view).removeViewAt(0);
            }
            ((LinearLayout) view).addView(customAdView, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's content and state; skipped when ads were never set up.
        if(adImage != null) {
            adImage.clearView();
            adImage.reset();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request made by a child click is handled; the adapter redraws its current data
        // without reloading from the cache.
        if(requestCode == 0){
            homeworkResourceCategoriesAdapter.notifyDataSetChanged();
        }
    }



}
