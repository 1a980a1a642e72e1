/*
 * Drives an expandable list. Its groups are the active user feeds whose settings row enables
 * homework, sorted with FeedComparator. Each group's children are that feed's grades, ordered
 * ascending by their Order property. The grades are not cached: each child count, child, child id
 * and child view runs a fresh GradeDao query on the feed's identifier. A child row shows the
 * grade's title in the chosen language and a checkmark when the grade is subscribed. retrieveGrade
 * rebuilds the groups and must run again for the list to reflect stored changes.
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
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GradeListAdapter extends BaseExpandableListAdapter {
    private ArrayList<Grade> gradeArrayList = new ArrayList<>();
    private ArrayList<UserFeed> userFeedArrayList = new ArrayList<>();
    private DaoSession daoSession;
    private Context context;

    public GradeListAdapter(Context context, DaoSession daoSession) {
        this.daoSession = daoSession;
        this.context = context;
        retrieveGrade();
    }

    @Override
    public int getGroupCount() {
        return userFeedArrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of a full query for this feed's grades; it is run anew on
        // every call.
        return daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(GradeDao.Properties.Order).list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return userFeedArrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child positions index a fresh query, so they stay meaningful only while the grade rows
        // do not change between the count and this lookup.
        return daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(GradeDao.Properties.Order).list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return userFeedArrayList.get(groupPosition).getIdentifier();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(GradeDao.Properties.Order).list().get(childPosition).getIdentifier();
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold because group ids are feed identifiers and child ids are grade
        // identifiers, not positions.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_resource_homework_category_item, parent,
                    false);
            TextView textView = (TextView) convertView.findViewById(R.id.text_title);

            // The tag holds the title TextView itself rather than a holder object.
            convertView.setTag(textView);
        }

        TextView textView = (TextView) convertView.getTag();
        textView.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textView.setText(userFeedArrayList.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_channel, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.channel_title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.channel_checkmark);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        // The grade list is queried again for every child row drawn.
        List<Grade> gradeList = daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(GradeDao.Properties.Order).list();
        GradeLocale gradeLocale = null;

        // Takes the locale whose language matches the preference, the last one if several match;
        // with no match it falls back to the first locale, which throws if the grade has none.
        for (GradeLocale gradeLocaleTemp : gradeList.get(childPosition).getGradeLocaleList()) {
            if (gradeLocaleTemp.getLang() == SharedPreferencesManager.getInstance(context).getLanguageChoice()) {
                gradeLocale = gradeLocaleTemp;
            }
        }

        if (gradeLocale == null) {
            gradeLocale = gradeList.get(childPosition).getGradeLocaleList().get(0);
        }

        viewHolder.textView.setText(gradeLocale.getTitle());

        // INVISIBLE rather than GONE keeps the checkmark's space, so titles stay aligned whether
        // or not a grade is subscribed.
        if (gradeList.get(childPosition).getSubscribed() == true) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends only on the groups; feeds with no grades still count.
        return userFeedArrayList.isEmpty();
    }

    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * A feed qualifies only if it is active and has a settings row with homework enabled; a feed
     * with no settings row is skipped.
     */
    public void retrieveGrade() {
        userFeedArrayList = new ArrayList<>();

        ArrayList<UserFeed> userFeedsTemp = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());

        for (UserFeed userFeed : userFeedsTemp) {
            if (daoSession.getSettingsDao().load(userFeed.getIdentifier()) != null) {
                if (daoSession.getSettingsDao().load(userFeed.getIdentifier()).getHomeworkEnabled()) {
                    userFeedArrayList.add(userFeed);
                }
            }
        }

        // Groups are sorted only after filtering, with the same comparator as the feed list.
        Collections.sort(userFeedArrayList, new FeedComparator(daoSession.getFeedDao()));

        notifyDataSetChanged();
    }
}
