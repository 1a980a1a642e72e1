/*
 * Backs a RecyclerView that lists the user's active feeds, loaded from the DAO session and sorted
 * with FeedComparator. Each row shows the feed's title and image, and may also show a sponsored
 * placement. The row at position lastSelected, which callers set, is drawn highlighted. Binding a
 * row records its ad view against its feed in adViews, so setOpen can later request placements
 * again for every recorded view, or clear them. retrieveUserFeeds, called directly or through
 * setDaoSession, rebuilds both lists and empties that map, and must run again whenever the stored
 * feeds change.
 */
package com.d6.lib.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.CombinationAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

public class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants: getItemViewType returns one of them and onCreateViewHolder picks a
     * layout by comparing against USER_FEED_TYPE.
     */
    public static final int USER_FEED_TYPE = 6;
    public static final int ADVERT_FEED_TYPE = 7;
    private ArrayList<FeedItem> feedItemList;
    private boolean open = false;
    private ArrayList<UserFeed> userFeedList = new ArrayList<>();
    /**
     * Rows actually shown. Item count, ids and view types index this list, while getDefaultView
     * reads titles, images and tags from userFeedList at the same position, so both lists must
     * keep the same order and length.
     */
    private ArrayList<Object> displayList = new ArrayList<>();
    private DaoSession daoSession;
    private Context context;
    private View.OnClickListener listener;
    private D6CommunicatorApplication application;
    private Settings settings;
    /**
     * Positions start at 0, so -1 (set in the constructor) means no row is highlighted.
     */
    private int lastSelected;
    /**
     * Keyed by view instance, so when a recycled holder is bound to another feed its entry is
     * overwritten, and the map holds at most one entry per ad view.
     */
    private HashMap<CombinationAdView, UserFeed> adViews;

    private SharedPreferencesManager spm;

    public FeedListAdapter(DaoSession daoSession, Activity context, View.OnClickListener listener) {

        this.context = context;
        this.daoSession = daoSession;
        lastSelected = -1;

        // Both the application context and the activity's application are cast to
        // D6CommunicatorApplication, so construction throws ClassCastException under any other
        // application class.
        settings = ((D6CommunicatorApplication) context.getApplicationContext()).getApplicationSettings();
        application = (D6CommunicatorApplication) context.getApplication();

        // With a null session both lists stay empty until setDaoSession supplies one.
        if (this.daoSession != null) {
            retrieveUserFeeds();
        }
        this.listener = listener;

        adViews = new HashMap<>();
        spm = SharedPreferencesManager.getInstance(context);
    }

    public void retrieveUserFeeds() {
        // Only feeds with Active set to true are kept; copying into a new ArrayList lets the sort
        // below reorder this adapter's own list.
        userFeedList = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());

        Collections.sort(userFeedList, new FeedComparator(daoSession.getFeedDao()));

        FeedItem feedItem = new FeedItem(0L);
        feedItem.setItemType(FeedListAdapter.ADVERT_FEED_TYPE);

        // displayList receives the sorted feeds in the same order, which keeps position i pointing
        // at the same feed in both lists.
        displayList = new ArrayList<>();
        for (int i = 0; i < userFeedList.size(); i++) {
            displayList.add(userFeedList.get(i));

            int size = displayList.size();
        }

        // Previous views may now be bound to different feeds, so the map is dropped and rebound
        // rows refill it.
        adViews = new HashMap<>();
        notifyDataSetChanged();
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            retrieveUserFeeds();
        } else {
            // Only the displayed list is emptied; userFeedList keeps its previous entries, which
            // getAdCount still iterates.
            displayList = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Feed rows use their identifier as item id; any other object gives -1.
        if (displayList.get(position) instanceof UserFeed) {
            return ((UserFeed) displayList.get(position)).getIdentifier();
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than USER_FEED_TYPE gets the ad layout and an AdViewHolder.
        if (viewType == USER_FEED_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_subscribed_feed, parent, false);
            return new UserFeedViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_subscribed_feed_add,
                    parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the position's view type.
        if (holder instanceof UserFeedViewHolder) {
            getDefaultView(position, (UserFeedViewHolder) holder);
        } else if (holder instanceof AdViewHolder) {
            getAdvertView((AdViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (displayList.get(position) instanceof UserFeed) {
            return USER_FEED_TYPE;
        }

        return ADVERT_FEED_TYPE;
    }

    private void getAdvertView(AdViewHolder holder, int position) {
        // Reads the feed one position earlier, so an ad row is expected to come directly after its
        // feed row; the bound ad view is then cleared.
        UserFeed userFeed = (UserFeed) displayList.get(position - 1);
        Settings settings = application.getDaoSession().getSettingsDao().load(userFeed.getIdentifier());
        CombinationAdView combinationAdView = holder.view.findViewById(R.id.sponsoredAd);

        combinationAdView.clearView();
    }

    private void getDefaultView(int position, UserFeedViewHolder viewHolder) {
        // Colours are reset on every bind because holders are recycled; otherwise a reused row
        // would keep the highlight of its previous position.
        if (lastSelected == position) {
            viewHolder.textView.setBackgroundColor(context.getResources().getColor(R.color.blue));
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.textView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }

        viewHolder.textView.setText(userFeedList.get(position).getTitle());
        viewHolder.image.setImageUrl(userFeedList.get(position).getImageURL(), application.getImageLoader());

        // Text size, one-line ellipsizing and the bold typeface are applied on every bind.
        viewHolder.textView.setTextSize(14);
        viewHolder.textView.setMaxLines(1);
        viewHolder.textView.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.textView.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        UserFeed userFeed = (UserFeed) displayList.get(position);
        CombinationAdView combinationAdView = viewHolder.view.findViewById(R.id.sponsoredAd);
        // A feed that shows no ads has its ad view removed from layout.
        if (showsAds(userFeed)) {
            // The network and placement ids come from integer resources, and keywords and custom
            // data come from AdHelper for this feed; the listener is null, so the outcome is not
            // observed here.
            PlacementRequestParams params = new PlacementRequestParams(context, context.getResources().getInteger(R.integer.network),
                    context.getResources().getInteger(R.integer.side_menu_feed_sponsor), null, AdHelper.getKeywords(context, userFeed),
                    null, null, AdHelper.getCustom(context, userFeed));

            combinationAdView.requestPlacement((Activity) context, params, null);
        } else {
            combinationAdView.setVisibility(View.GONE);
        }

        // Records every bound ad view, including hidden ones, so setOpen can revisit it; setOpen
        // calls showsAds again before requesting.
        adViews.put(combinationAdView, userFeed);

        // The tag carries the feed identifier, so the shared click listener can tell from the
        // clicked view which feed was tapped.
        viewHolder.view.setTag(userFeedList.get(position).getIdentifier());
    }

    /**
     * An ad is shown only when the feed has a settings row with both ads and third-party ads
     * enabled, and the user has not hidden ads.
     */
    private boolean showsAds(UserFeed userFeed) {
        // The settings row is loaded with the feed's identifier as its key.
        Settings settings = application.getDaoSession().getSettingsDao().load(userFeed.getIdentifier());
        // The null check short-circuits, so the getters run only when a settings row exists.
        return settings != null && settings.getAdsEnabled() && settings.getThirdPartyEnabled() && !spm.getHideAds();
    }

    /**
     * Only stores the value; the caller must refresh the list for the highlight to move.
     */
    public void setLastSelected(int lastSelected) {
        this.lastSelected = lastSelected;
    }

    public int getLastSelected() {
        return lastSelected;
    }

    /**
     * Counts feeds whose settings enable ads, ignoring the third-party flag and the hide-ads
     * preference that showsAds checks. Example: three feeds, two with adsEnabled and one with no
     * settings row, give 2.
     */
    public int getAdCount() {
        int total = 0;

        for (UserFeed userFeed : userFeedList) {
            Settings settings = application.getDaoSession().getSettingsDao().load(userFeed.getIdentifier());

            if (settings != null) {
                if (settings.getAdsEnabled()) {
                    total++;
                }
            }
        }

        return total;
    }

    public void setOpen(boolean open) {
        this.open = open;

        // Iterates a snapshot of the keys rather than the live key set.
        ArrayList<CombinationAdView> combinationAdViews = new ArrayList<>(adViews.keySet());

        for (CombinationAdView combinationAdView : combinationAdViews) {
            // When opening, each recorded view whose feed passes showsAds gets a fresh placement
            // request built exactly as in getDefaultView; when closing, every recorded view is
            // cleared.
            if (open) {
                if (!showsAds(adViews.get(combinationAdView))) {
                    continue;
                }
                PlacementRequestParams params = new PlacementRequestParams(context, context.getResources().getInteger(R.integer.network),
                        context.getResources().getInteger(R.integer.side_menu_feed_sponsor), null, AdHelper.getKeywords(context, adViews.get(combinationAdView)),
                        null, null, AdHelper.getCustom(context, adViews.get(combinationAdView)));
                // Both callbacks are empty, so success and failure are not acted on.
                combinationAdView.requestPlacement((Activity) context, params, new PlacementRequestListener() {
                    @Override
                    public void onRequestComplete(boolean b, Placement placement) {

                    }

                    @Override
                    public void onRequestError(String s) {

                    }
                });
            } else {
                combinationAdView.clearView();
            }
        }
    }

    /**
     * Holds a feed row; the shared click listener is attached once, when the holder is created.
     */
    static class UserFeedViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView textView;
        NetworkImageView image;

        UserFeedViewHolder(View view, View.OnClickListener listener) {
            super(view);

            this.view = view;

            textView = (TextView) view.findViewById(R.id.subscribed_feed_name);
            image = (NetworkImageView) view.findViewById(R.id.image_feed);

            view.setOnClickListener(listener);
        }


    }

    /**
     * Holds an ad row; the CombinationAdView is looked up on each bind.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        View view;

        AdViewHolder(View view) {
            super(view);

            this.view = view;
        }
    }
}
