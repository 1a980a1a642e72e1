/*
 * Shows active user feeds as the groups of an expandable list and each feed's channels as that
 * group's children. retrieveChannels runs from the constructor and can be called again later; it
 * reloads the active feeds, sorts them with FeedComparator and notifies the list. Children are not
 * cached. The child count, child, child id and child view each run a fresh channel query by feed
 * id, so subscription changes appear on the next redraw without a reload.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.d6.lib.R;
import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Channel;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelListAdapter extends BaseExpandableListAdapter
{

    private ArrayList<Channel> channelArrayList = new ArrayList<>();
    /**
     * Group list, filled only by retrieveChannels.
     */
    private ArrayList<UserFeed> userFeedArrayList = new ArrayList<>();
    private DaoSession daoSession;
    private Context context;

    public ChannelListAdapter(Context context, DaoSession daoSession)
    {
        this.daoSession = daoSession;
        this.context = context;
        retrieveChannels();

    }




    @Override
    public int getGroupCount()
    {
        return userFeedArrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPostion)
    {
        return daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPostion).getIdentifier())).orderDesc(ChannelDao.Properties.Order).list().size();
    }

    @Override
    public Object getGroup(int groupPostion)
    {
        return userFeedArrayList.get(groupPostion);
    }

    @Override
    public Object getChild(int groupPostion, int childPostion)
    {
        // Children are indexed by ascending Order, the same order getChildId and getChildView use,
        // so a child position maps to the same channel in all three.
        return daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPostion).getIdentifier())).orderAsc(ChannelDao.Properties.Order).list().get(childPostion);
    }

    @Override
    public long getGroupId(int groupPostion)
    {
        return userFeedArrayList.get(groupPostion).getIdentifier();
    }

    @Override
    public long getChildId(int groupPostion, int childPostion)
    {
        return daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPostion).getIdentifier())).orderAsc(ChannelDao.Properties.Order).list().get(childPostion).getIdentifier();
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are database identifiers of feeds and channels, so they stay with an item when
        // positions shift.
        return true;
    }

    @Override
    public View getGroupView(int groupPostion, boolean b, View convertView, ViewGroup viewGroup)
    {
        View v = convertView;
        if (convertView == null)
        {
            final LayoutInflater layoutInflator = LayoutInflater.from(context);
            v = layoutInflator.inflate(R.layout.view_resource_homework_category_item, viewGroup, false);
            final TextView title = (TextView) v.findViewById(R.id.text_title);
            // The tag holds the title TextView itself rather than a holder object, since that is
            // the only view this row needs.
            v.setTag(title);
        }
        final TextView text = (TextView) v.getTag();
        // The typeface is set on every bind, not only at inflation.
        text.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        text.setText(this.userFeedArrayList.get(groupPostion).getTitle());
        return v;

    }

    private static class ViewHolder
    {
        TextView textView;
        ImageView imageView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int i)
    {
        return true;
    }

    @Override
    public View getChildView(int groupPostion, int childposition, boolean p2, View convertView, ViewGroup viewGroup)
    {
        View v = convertView;
        ChannelLocale channelLocale = null;
        if (convertView == null)
        {
            ViewHolder viewHolder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.list_item_channel,viewGroup,false);
            viewHolder.textView = ((TextView) v.findViewById(R.id.channel_title));
            viewHolder.imageView = (ImageView) v.findViewById(R.id.channel_checkmark);
            v.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder) v.getTag();

        List<Channel> channelList = daoSession.getChannelDao().queryBuilder()
                .where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPostion).getIdentifier()))
                .orderAsc(ChannelDao.Properties.Order)
                .list();


        //Use the locale of the chosen language, otherwise the first one
        for (ChannelLocale cl : channelList.get(childposition).getChannelLocaleList())
        {
            // The loop has no break, so if several locales match the chosen language, the last one
            // wins.
            if (cl.getLang().intValue() == SharedPreferencesManager.getInstance(context).getLanguageChoice())
                channelLocale = cl;

        }
        // Falls back to the first locale; a channel with no locales at all throws
        // IndexOutOfBoundsException here.
        if (channelLocale == null)
            channelLocale = channelList.get(childposition).getChannelLocaleList().get(0);


        viewHolder.textView.setText(channelLocale.getTitle());

        if (channelList.get(childposition).getSubscribed())
        {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE, unlike GONE, keeps the checkmark's layout space, so the row layout does
            // not shift between subscribed and unsubscribed channels.
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }


        return v;
    }


    @Override
    public boolean isEmpty()
    {
        return this.channelArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Only feeds with Active set to true are loaded.
     */
    public void retrieveChannels()
    {

        //Reload the channels
        userFeedArrayList = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        Collections.sort(userFeedArrayList, new FeedComparator(daoSession.getFeedDao()));
        notifyDataSetChanged();
    }
}
