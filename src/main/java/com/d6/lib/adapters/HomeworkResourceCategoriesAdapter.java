/*
 * Groups homework or resource items into their database categories for a two-level expandable
 * list, and feedType picks which of the two kinds is shown (4 for homework, 6 for resources; the
 * accessor methods treat any value other than 4 as resources). setHomeworks or setResources stores
 * the items and regroups them: each item's category is loaded through the DaoSession, categories
 * become groups in order of first appearance, and the items become their children. Group and child
 * views then read the grouped lists, pick the title locale that matches the saved language choice,
 * and look up FeedItem rows by item identifier to show the feed name and read state.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeworkResourceCategoriesAdapter extends BaseExpandableListAdapter {


    /**
     * Groups shown when feedType is 4; after retrieveHomeworkCategories each category object holds
     * its homework as children.
     */
    private ArrayList<HomeworkCategory> homeworkDisplayList;
    private ArrayList<ResourceCategory> resourceDisplayList;
    /**
     * Raw items last passed to setHomeworks or setResources; regrouping reads a copy of them.
     */
    private ArrayList<Homework> homeworks;
    private ArrayList<com.d6.lib.models.Resource> resources;
    private D6CommunicatorApplication application;
    private Context context;
    private ImageLoader imageLoader;
    private DaoSession daoSession;
    private DataCache dataCache;
    private SharedPreferencesManager sharedPreferencesManager;
    private String addOn;
    /**
     * 4 selects the homework groups; every other value selects the resource lists, but only 6
     * triggers resource grouping and fills resource views.
     */
    private int feedType;

    public HomeworkResourceCategoriesAdapter(D6CommunicatorApplication application, int feedType, MainPagerAdapter mainPagerAdapter) {
        addOn = "";
        homeworks = new ArrayList<>();
        resources = new ArrayList<>();
        homeworkDisplayList = new ArrayList<>();
        resourceDisplayList = new ArrayList<>();
        dataCache = DataCache.getInstance(application);
        this.feedType = feedType;
        daoSession = application.getDaoSession();
        context = application.getApplicationContext();
        this.application = application;
        imageLoader = application.getImageLoader();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
        // The item lists are still empty at this point, so this only publishes an empty group
        // list; real groups appear after setHomeworks or setResources.
        if (feedType == 4) retrieveHomeworkCategories();
        else if (feedType == 6) retrieveResourcesCategories();
    }

    public void retrieveHomeworkCategories() {
        HashMap<Long, HomeworkCategory> identifierToHomeworkCategoryMap = new HashMap<>();
        ArrayList<HomeworkCategory> newAdapterList = new ArrayList<>();
        // The loop iterates a copy, so it works on a fixed snapshot of the stored list.
        ArrayList<Homework> homeworkArrayList = new ArrayList<>(homeworks);
        for (Homework homework : homeworkArrayList) {
            HomeworkCategory homeworkCategory = daoSession.getHomeworkCategoryDao().load(homework.getHomeworkCategoryId());
            // A homework whose category row can't be loaded is left out of the list entirely.
            if (homeworkCategory == null) continue;
            // On first sighting of a category, its children from an earlier grouping are cleared
            // so they don't pile up, and it becomes a group in order of first appearance. For
            // example, homework A, B, C in categories 1, 2, 1 give groups [1, 2], with 1 holding A
            // and C.
            if (!identifierToHomeworkCategoryMap.containsKey(homeworkCategory.getIdentifier())) {
                homeworkCategory.clearHomework();
                identifierToHomeworkCategoryMap.put(homeworkCategory.getIdentifier(), homeworkCategory);
                newAdapterList.add(homeworkCategory);
            }
            // Runs for every homework, including the one that first introduced the category.
            homeworkCategory.addHomework(homework);
        }
        // The shown list is replaced only once grouping is complete, and then the views are
        // refreshed.
        homeworkDisplayList = newAdapterList;
        notifyDataSetChanged();
    }

    public void retrieveResourcesCategories() {
        HashMap<Long, ResourceCategory> identifierToResourcesCategoryMap = new HashMap<>();
        ArrayList<ResourceCategory> newAdapterList = new ArrayList<>();
        ArrayList<com.d6.lib.models.Resource> resourceArrayList = new ArrayList<>(resources);
        for (com.d6.lib.models.Resource resource : resourceArrayList) {
            ResourceCategory resourceCategory = daoSession.getResourceCategoryDao().load(resource.getResourceCategoryId());
            // Categories without an identifier are also skipped, because the identifier keys the
            // map and becomes the group id.
            if (resourceCategory == null || resourceCategory.getIdentifier() == null) continue;
            if (!identifierToResourcesCategoryMap.containsKey(resourceCategory.getIdentifier())) {
                resourceCategory.clearResources();
                identifierToResourcesCategoryMap.put(resourceCategory.getIdentifier(), resourceCategory);
                newAdapterList.add(resourceCategory);
            }
            resourceCategory.addResource(resource);
        }
        resourceDisplayList = newAdapterList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (feedType == 4) return homeworkDisplayList.size();
        else return resourceDisplayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Grouping only creates a group together with its first child, so a listed group always
        // has at least one child.
        if (feedType == 4) return homeworkDisplayList.get(groupPosition).getHomework().size();
        else return resourceDisplayList.get(groupPosition).getResources().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (feedType == 4) return homeworkDisplayList.get(groupPosition);
        else return resourceDisplayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (feedType == 4) return homeworkDisplayList.get(groupPosition).getHomework().get(childPosition);
        else return resourceDisplayList.get(groupPosition).getResources().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the category's database identifier, unboxed to long.
        if (feedType == 4) return homeworkDisplayList.get(groupPosition).getIdentifier();
        else return resourceDisplayList.get(groupPosition).getIdentifier();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (feedType == 4) return ((Homework) getChild(groupPosition, childPosition)).getIdentifier();
        else return ((Resource) getChild(groupPosition, childPosition)).getIdentifier();
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are database identifiers, so they stay stable for the same rows.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        UserFeed userFeed = null;

        // Views are inflated and cached in a holder only for a fresh row; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_resource_group, parent, false);
            ViewHolderGroup viewHolder = new ViewHolderGroup();
            viewHolder.background = (LinearLayout)convertView.findViewById(R.id.background);
            viewHolder.feed = (TextView)convertView.findViewById(R.id.text_feed_name);
            viewHolder.title = (TextView)convertView.findViewById(R.id.text_title);
            viewHolder.image = (NetworkImageView)convertView.findViewById(R.id.image_feed);
            convertView.setTag(viewHolder);
        }
        String title = "";
        if (feedType == 4) {
            HomeworkCategory homeworkCategory = (HomeworkCategory) getGroup(groupPosition);
            // The first locale is the fallback, so each category needs at least one locale. If
            // several locales match the saved language choice, the last one wins.
            HomeworkCategoryLocale locale = homeworkCategory.getHomeworkCategoryLocaleList().get(0);
            for (HomeworkCategoryLocale iteratedLocale : homeworkCategory.getHomeworkCategoryLocaleList()) {
                if (iteratedLocale.getLang() == sharedPreferencesManager.getLanguageChoice()) {
                    locale = iteratedLocale;
                }
            }
            title = locale.getTitle();
            // The group's feed is taken from its first child, which always exists. The FeedItem is
            // looked up by the homework identifier.
            Homework homework = (Homework) getChild(groupPosition, 0);
            FeedItem feedItem = daoSession.getFeedItemDao().load(homework.getIdentifier());
            if (feedItem != null) {
                userFeed = feedItem.getUserFeed();
            }
        } else if (feedType == 6) {
            ResourceCategory resourceCategory = (ResourceCategory) getGroup(groupPosition);
            ResourceCategoryLocale locale = resourceCategory.getResourceCategoryLocaleList().get(0);
            for (ResourceCategoryLocale iteratedLocale : resourceCategory.getResourceCategoryLocaleList()) {
                if (iteratedLocale.getLang() == sharedPreferencesManager.getLanguageChoice()) {
                    locale = iteratedLocale;
                }
            }
            title = locale.getTitle();
            Resource resource = (Resource) getChild(groupPosition, 0);
            FeedItem feedItem = daoSession.getFeedItemDao().load(resource.getIdentifier());
            if (feedItem != null) {
                userFeed = feedItem.getUserFeed();
            }
        }
        ViewHolderGroup holder = (ViewHolderGroup) convertView.getTag();
        holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        holder.title.setText(title);
        // The feed name and image are filled only when the first child's feed item and its feed
        // are found.
        if (userFeed != null) {

            // The feed name and image are shown only when the application settings identifier is
            // 0; for any other value both views are hidden.
            if (application.getApplicationSettings().getIdentifier() == 0) {
                holder.feed.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
                holder.feed.setText(userFeed.getTitle());
                holder.image.setImageUrl(userFeed.getImageURL(), imageLoader);
            } else {
                holder.image.setVisibility(View.GONE);
                holder.feed.setVisibility(View.GONE);
            }
        } else {
            // Clears any feed name or image that a recycled row still shows from another group.
            holder.feed.setText("");
            holder.image.setImageUrl(null, imageLoader);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_resource_homework, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (NetworkImageView)convertView.findViewById(R.id.image_feed);
            // These defaults are set only when the row is inflated; later binds overwrite the
            // title and feed name but not the file name or size.
            holder.image.setBackgroundResource(R.drawable.resource_icons_defualt);
            holder.fileName = (TextView)convertView.findViewById(R.id.text_feed_file_name);
            holder.fileName.setText("");
            holder.title = (TextView)convertView.findViewById(R.id.text_feed_title);
            holder.size = (TextView)convertView.findViewById(R.id.text_feed_size);
            holder.size.setText("");
            holder.feedName = (TextView)convertView.findViewById(R.id.text_feed_name);
            holder.background = (LinearLayout)convertView.findViewById(R.id.feed_background);
            holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            holder.fileName.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
            holder.size.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The feed item is looked up by the child's identifier, the same key that getGroupView
        // uses.
        FeedItem feedItem = daoSession.getFeedItemDao().load(getChildId(groupPosition, childPosition));
        holder.feedName.setText(feedItem != null ? feedItem.getUserFeed().getTitle() : "");
        if (feedType == 4) {
            // The title comes from DataCache by identifier, not from the grouped homework object.
            Homework homework = dataCache.getHomework(getChildId(groupPosition, childPosition));
            holder.title.setText(homework.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        } else if (feedType == 6) {
            Resource resource = dataCache.getResource(getChildId(groupPosition, childPosition));
            holder.title.setText(resource.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        }

        // A row is marked unread only when a feed item exists and isn't read; rows without a feed
        // item look read.
        if (feedItem == null || feedItem.getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's view lookups; it is stored as the row's tag when the row is inflated.
     */
    static class ViewHolder {
        LinearLayout background;
        NetworkImageView image;
        TextView fileName;
        TextView title;
        TextView size;
        TextView feedName;
    }

    /**
     * Caches the group row's view lookups in the same way for getGroupView.
     */
    static class ViewHolderGroup {
        LinearLayout background;
        NetworkImageView image;
        TextView title;
        TextView feed;
    }


    /**
     * Keeps the given list itself and regroups it at once; the new groups show only when feedType
     * is 4.
     */
    public void setHomeworks(ArrayList<Homework> homeworks) {
        this.homeworks = homeworks;
        retrieveHomeworkCategories();
    }

    /**
     * Keeps the given list and regroups it as resource categories; they show only when feedType is
     * 6.
     */
    public void setResources(ArrayList<Resource> resources) {
        this.resources = resources;
        retrieveResourcesCategories();
    }
}
