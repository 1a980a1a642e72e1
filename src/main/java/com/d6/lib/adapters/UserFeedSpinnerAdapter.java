/*
 * Supplies a spinner with the active user feeds from the DAO session, sorted by FeedComparator,
 * and shows each feed's title in a reused dropdown row. The constructor loads the list at once,
 * and retrieveUserFeeds can be called again to reload it and redraw the spinner. The adapter only
 * stores lastSelected for callers and never reads it.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.Collections;

public class UserFeedSpinnerAdapter extends BaseAdapter {

    private ArrayList<UserFeed> userFeedList = new ArrayList<>();
    private Context context;
    private DaoSession daoSession;
    /**
     * Starts at -1, meaning nothing recorded, until a caller sets it.
     */
    private int lastSelected;

    public UserFeedSpinnerAdapter (DaoSession daoSession, Context context) {
        this.context = context;
        this.daoSession = daoSession;
        lastSelected = -1;

        retrieveUserFeeds();
    }


    public void retrieveUserFeeds()
    {
        // Builds a new list rather than changing the old one, so getCount and getView see the new
        // rows once the notify runs.
        userFeedList = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());

        Collections.sort(userFeedList, new FeedComparator(daoSession.getFeedDao()));
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return userFeedList.size();
    }

    @Override
    public Object getItem(int position) {
        return userFeedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the feed's identifier rather than its row index, so the spinner's selected id
        // follows the feed after a re-sort.
        return userFeedList.get(position).getIdentifier();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            // Keeps the TextView in the tag so that recycled rows skip findViewById.
            convertView.setTag((TextView) convertView.findViewById(android.R.id.text1));
        }

        TextView tv = (TextView) convertView.getTag();
        tv.setText(userFeedList.get(position).getTitle());
        
        // The colour is set on every bind, so recycled rows get it as well.
        tv.setTextColor(context.getResources().getColor(android.R.color.white));
        return convertView;
    }

    public void setLastSelected(int lastSelected) {
        this.lastSelected = lastSelected;
    }

    public int getLastSelected() {
        return lastSelected;
    }
}
