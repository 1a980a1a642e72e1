/*
 * Shows plain strings in a list and keeps a parallel UserFeed array, so getUserItem returns the
 * feed at the same position as the shown string. The two arrays must be in the same order.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.d6.lib.models.UserFeed;

public class SponsorArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private UserFeed[] userFeeds;
    public SponsorArrayAdapter(Context context, int resource, UserFeed[] userFeeds, String[] objects) {
        super(context, resource, objects);
        this.userFeeds = userFeeds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    public UserFeed getUserItem(int position) {
        return userFeeds[position];
    }
}
