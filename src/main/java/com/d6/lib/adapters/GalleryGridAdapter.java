/*
 * Feeds a grid in one of two modes, fixed at construction. With a null category id it shows
 * gallery categories, using feed items taken from DataCache. Otherwise it shows the galleries of
 * one category, loaded from GalleryDao with the highest identifier first. The getCategory flag
 * decides which list getCount, getItem, getItemId and getView read. A category cell shows a
 * localized title, the owning feed's title, a relative date and its last gallery's image; a
 * gallery cell shows only a title and an image.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryDao;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.DateTime;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {
    private ArrayList<FeedItem> displayList = new ArrayList<>();
    private ArrayList<Gallery> galleryList = new ArrayList<>();
    private DaoSession daoSession;
    private Context context;
    /**
     * Set once in the constructor; a Boolean that is unboxed in every mode check.
     */
    private Boolean getCategory;
    private D6CommunicatorApplication application;
    private SharedPreferencesManager sharedPreferencesManager;
    private ImageLoader imageLoader;

    private static final int MAX_LOAD_AMOUNT = 30;
    private int loadAmount = MAX_LOAD_AMOUNT;

    public GalleryGridAdapter(D6CommunicatorApplication application, Long categoryId) {
        daoSession = application.getDaoSession();

        context = application.getApplicationContext();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);

        imageLoader = application.getImageLoader();

        this.application = application;

        // A null category id selects category mode; any other value lists that category's
        // galleries.
        if (categoryId == null) {
            retrieveGalleryCategories();
            getCategory = true;
        } else {
            retrieveGalleryItems(categoryId, loadAmount);
            getCategory = false;

        }
    }

    @Override
    public int getCount() {
        if (getCategory) {
            return displayList.size();
        }
        return galleryList.size();
    }

    @Override
    public Object getItem(int position) {
        if (getCategory) {
            return displayList.get(position);
        }

        return galleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (getCategory) {
            // In category mode the id is the feed item's identifier, which is also the key used to
            // fetch the category from DataCache.
            return displayList.get(position).getIdentifier();
        }

        return galleryList.get(position).getIdentifier();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getCategory) {
            return getGalleryCategoryView(position, convertView, parent);
        } else {
            return getGalleryView(position, convertView, parent);
        }
    }

    private View getGalleryCategoryView(int position, View convertView, ViewGroup parent) {
        // Returns null while no category items are loaded.
        if (displayList.size() == 0) {
            return null;
        }

        FeedItem feedItem = displayList.get(position);
        // The feed item's identifier is used as the gallery category key.
        GalleryCategory galleryCategory = DataCache.getInstance(application).getGalleryCategory(feedItem.getIdentifier());

        // Views are inflated, wired into a ViewHolder and given typefaces only once; recycled
        // views reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multimedia_grid_item, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.text_multimedia_title);
            viewHolder.feed = (TextView) convertView.findViewById(R.id.text_multimedia_feed_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.text_video_time);
            viewHolder.date = (TextView) convertView.findViewById(R.id.text_multimedia_date);

            viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF"));
            viewHolder.feed.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewHolder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewHolder.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Starts from the first locale, so a category needs at least one, or get(0) throws. The
        // loop then takes the locale matching the chosen language, and if several match, the last
        // one wins.
        GalleryCategoryLocale galleryCategoryLocale = galleryCategory.getGalleryCategoryLocaleList().get(0);
        for (GalleryCategoryLocale galleryCategoryLocale1 : galleryCategory.getGalleryCategoryLocaleList()) {
            if (galleryCategoryLocale1.getLang() == sharedPreferencesManager.getLanguageChoice()) {
                galleryCategoryLocale = galleryCategoryLocale1;
            }
        }

        // Looks the feed up by the item's user feed id first and falls back to the item's own
        // identifier; if neither loads, the feed text is left as it was.
        UserFeed feedTemp = daoSession.getUserFeedDao().load(feedItem.getUserFeedId());

        if (feedTemp == null) {
            feedTemp = daoSession.getUserFeedDao().load(feedItem.getIdentifier());
        }

        viewHolder.title.setText(galleryCategoryLocale.getTitle());
        if (feedTemp != null) {
            viewHolder.feed.setText(feedTemp.getTitle());
        }
        viewHolder.date.setText(new DateTime(context, feedItem.getDate()).calculateDate());

        // Category cells never show a video time, so its container is hidden.
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.video_time_container);
        layout.setVisibility(View.GONE);

        NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.image_gallery);
        List<Gallery> galleries = galleryCategory.getGalleryList();
        Gallery gallery;
        // The last gallery in the category is the cover. Example: galleries [A type 1, B type 2]
        // show B's medium image with the youtube placeholder; an empty or null list shows only the
        // default placeholder.
        if (galleries != null && galleries.size() > 0) {
            gallery = galleries.get(galleries.size() - 1);
            imageView.setImageUrl(gallery.getMeduimImageUrl(), imageLoader);

            if (gallery.getGalleryType() == 2) {
                imageView.setDefaultImageResId(R.drawable.youtube);
            } else {
                imageView.setDefaultImageResId(R.drawable.multimedia_default_image);
            }
        } else {
            imageView.setDefaultImageResId(R.drawable.multimedia_default_image);
        }



        return convertView;
    }

    /**
     * No holder is used here, so both child views are looked up on every call.
     */
    private View getGalleryView(int position, View convertView, ViewGroup parent) {
        Gallery gallery = galleryList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_grid_item, parent, false);
        }

        NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.image_gallery);
        TextView textView = (TextView) convertView.findViewById(R.id.text_multimedia_title);

        // The title is resolved for the language stored in preferences.
        textView.setText(gallery.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        imageView.setImageUrl(gallery.getMeduimImageUrl(), imageLoader);

        if (gallery.getGalleryType() == 2) {
            imageView.setDefaultImageResId(R.drawable.youtube);

        } else {
            imageView.setDefaultImageResId(R.drawable.multimedia_default_image);

        }

        return convertView;
    }

    public void retrieveGalleryCategories() {
        // Replaces the category list with the items DataCache returns and redraws.
        displayList = DataCache.getInstance(application).getGalleryFeedItems();

        notifyDataSetChanged();
    }

    public void retrieveGalleryCategories(ArrayList<FeedItem> feedItems) {
        // Uses the caller's list object directly, without copying it.
        this.displayList = feedItems;

        notifyDataSetChanged();
    }

    /**
     * Keeps only galleries whose category id matches, ordered by identifier, descending; the limit
     * argument is not used in the query.
     */
    public void retrieveGalleryItems(long id, int limit) {
        galleryList = new ArrayList<>(daoSession.getGalleryDao().queryBuilder()
                .where(GalleryDao.Properties.GalleryCategoryId.eq(id))
                .orderDesc(GalleryDao.Properties.Identifier)
                .list());

        notifyDataSetChanged();
    }

    /**
     * Caches a category cell's child views; time and type are filled but never set after creation.
     */
    static class ViewHolder {
        TextView title;
        TextView feed;
        TextView time;
        ImageView type;
        TextView date;
    }
}
