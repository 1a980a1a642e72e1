/*
 * Loads feeds through the greenDAO session, filters them in memory by country, region and
 * upper-cased search text, sorts them by title, and binds each one to a row with a checkbox. Three
 * identifier lists decide the ticks. preselectedFeedIds is rebuilt from the active user feeds on
 * every retrieveFeeds. selectedList and unselectedList hold the toggles and survive reloads, so
 * changing the filter or the search keeps pending changes. Callers read the change lists through
 * the getters and can restore them with the setters.
 */
package com.d6.lib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The feeds (schools) the user can follow, for the chosen country and region and narrowed by the
 * search text. Feeds of active user feeds start ticked ("preselected"). Ticking a feed that was
 * not preselected adds it to the selected list; unticking a preselected one adds it to the
 * unselected list. Both lists therefore hold only the changes, as feed identifiers.
 */
public class FeedSelectionAdapter extends BaseAdapter {

    private D6CommunicatorApplication application;
    private DaoSession daoSession;
    private ArrayList<Feed> feedList = new ArrayList<>();
    private ArrayList<Long> preselectedFeedIds = new ArrayList<>();
    private ArrayList<Long> selectedList = new ArrayList<>();
    private ArrayList<Long> unselectedList = new ArrayList<>();
    private Long countryId = null;
    private long regionId = -1;
    /**
     * Starts empty, so the first load shows every feed that passes the country and region checks.
     */
    private String searchText = "";

    public FeedSelectionAdapter(D6CommunicatorApplication application) {
        this.application = application;
        this.daoSession = application.getDaoSession();
        retrieveFeeds();
    }

    /**
     * Reloads the stored feeds and the preselection. A country of null or -1 and a region of -1
     * do not filter; a feed without a province shows in every region.
     */
    public void retrieveFeeds() {
        // Rebuilt on each reload; the two change lists are not reconciled against the new
        // preselection.
        preselectedFeedIds = new ArrayList<>();
        for (UserFeed userFeed : daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list()) {
            preselectedFeedIds.add(userFeed.getIdentifier());
        }

        // Upper-casing both sides makes the match case-insensitive: "park" matches the title
        // "Parkview High".
        String search = searchText == null ? "" : searchText.toUpperCase();
        ArrayList<Feed> feeds = new ArrayList<>();
        for (Feed feed : daoSession.getFeedDao().loadAll()) {
            // equals compares the Long values, not references; once a country is set, a feed with
            // a null country is dropped.
            if (countryId != null && countryId != -1 && !countryId.equals(feed.getCountryId())) {
                continue;
            }
            Long provinceId = feed.getProvinceId();
            // provinceId is unboxed against the primitive regionId. For example, regionId 5 drops
            // a feed in province 7 but keeps one whose province is null.
            if (regionId != -1 && provinceId != null && provinceId != regionId) {
                continue;
            }
            // A feed without a title never matches a non-empty search.
            if (!search.isEmpty() && (feed.getTitle() == null || !feed.getTitle().toUpperCase().contains(search))) {
                continue;
            }
            feeds.add(feed);
        }
        // Titles compare case-insensitively; any pair with a null title counts as equal.
        Collections.sort(feeds, new Comparator<Feed>() {
            @Override
            public int compare(Feed left, Feed right) {
                if (left.getTitle() != null && right.getTitle() != null) {
                    return left.getTitle().toUpperCase().compareTo(right.getTitle().toUpperCase());
                }
                return 0;
            }
        });
        // The list is replaced in one step after filtering, then the view is told to redraw.
        feedList = feeds;
        notifyDataSetChanged();
    }

    public void setCountryId(Long countryId, long regionId) {
        this.countryId = countryId;
        this.regionId = regionId;
        retrieveFeeds();
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        retrieveFeeds();
    }

    /**
     * Toggles the feed at this position.
     */
    public void selectItem(int position) {
        // position indexes the current filtered and sorted list, so it must come from the view
        // showing that list.
        Long id = feedList.get(position).getIdentifier();
        // Preselected feeds toggle through unselectedList and other feeds through selectedList, so
        // each list records only departures from the stored state. A second click removes the
        // entry again.
        if (preselectedFeedIds.contains(id)) {
            if (unselectedList.contains(id)) {
                // id is a Long, so remove(Object) removes the value rather than treating id as an
                // index.
                unselectedList.remove(id);
            } else {
                unselectedList.add(id);
            }
        } else {
            if (selectedList.contains(id)) {
                selectedList.remove(id);
            } else {
                selectedList.add(id);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isTicked(Long id) {
        // A feed is ticked if it was newly chosen, or if it was preselected and has not been
        // unticked.
        return selectedList.contains(id) || (preselectedFeedIds.contains(id) && !unselectedList.contains(id));
    }

    /**
     * True when at least one feed stays followed after the pending changes.
     */
    public boolean isFeedsSelected() {
        // Example: 3 preselected, 3 unticked and none chosen gives 0 > 0 false and 3 < 3 false, so
        // nothing stays followed.
        return selectedList.size() > 0 || unselectedList.size() < preselectedFeedIds.size();
    }

    public ArrayList<Long> getSelectedList() {
        return selectedList;
    }

    public ArrayList<Long> getUnselectedList() {
        return unselectedList;
    }

    public ArrayList<Long> getPreselectedFeedIds() {
        return preselectedFeedIds;
    }

    /**
     * Restores the selected list, e.g. after the activity was recreated.
     */
    public void setSelectedList(ArrayList<Long> selectedFeedIds) {
        // Copying keeps later toggles from changing the caller's list.
        this.selectedList = new ArrayList<>(selectedFeedIds);
        notifyDataSetChanged();
    }

    public void setUnselectedList(ArrayList<Long> unselectedList) {
        this.unselectedList = new ArrayList<>(unselectedList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feedList.size();
    }

    @Override
    public Object getItem(int position) {
        return feedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Feed identifiers double as row ids, which is what hasStableIds reports.
        return feedList.get(position).getIdentifier();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused; the holder keeps the child views so recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_feed_selection, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.feed_selection_title);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.feed_selection_image);
            holder.check = (CheckBox) convertView.findViewById(R.id.feed_selection_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Feed feed = feedList.get(position);
        holder.title.setText(feed.getTitle());
        holder.image.setImageUrl(feed.getImageURL(), application.getImageLoader());
        // Set on every bind, because a recycled row still shows the previous feed's tick.
        holder.check.setChecked(isTicked(feed.getIdentifier()));
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        NetworkImageView image;
        CheckBox check;
    }
}
