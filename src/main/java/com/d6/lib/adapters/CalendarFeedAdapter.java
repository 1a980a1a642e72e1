/*
 * Backs a list of calendar feed entries and draws each row either as a calendar event or as an
 * advert banner, according to the item type on its FeedItem. setFeedItemList copies the caller's
 * list into displayList, and every count, item, id and view-type lookup reads from that copy.
 * Calendar rows keep their child views in a ViewHolderCalendar stored as the view tag, and build
 * date and time text from the item's dates and time strings. Advert rows get a random banner once
 * per position, and bannerList remembers it. The singleSchool flag, read once at construction,
 * replaces the per-feed network image with a tinted local icon.
 */
package com.d6.lib.adapters;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarFeedAdapter extends BaseAdapter
{
    private final static int displayLimit = 25;

    private static int displayCounter = 1;
    public final String TAG = "CalendarFeedAdapter";
    private Context context;
    private List<CalendarFeedItem> feedItemList;
    /**
     * Rows actually shown. It starts as the same list object as feedItemList and is replaced by a
     * fresh copy on each setFeedItemList call.
     */
    private List<CalendarFeedItem> displayList;
    private DaoSession daoSession;
    private ImageLoader imageLoader;
    private SharedPreferencesManager sharedPreferencesManager;
    private boolean adverts=false;
    private boolean filtered = false;
    private DataCache dataCache;
    private ImageView replaceImage;
    private Settings settings;
    private D6CommunicatorApplication application;
    private boolean singleSchool=false;


    public CalendarFeedAdapter(Application application, boolean adverts)
    {
        this.adverts = adverts;
        context = application.getApplicationContext();
        // The casts assume the Application passed in is a D6CommunicatorApplication; any other
        // subclass throws ClassCastException here.
        daoSession = ((D6CommunicatorApplication) application).getDaoSession();
        imageLoader = ((D6CommunicatorApplication) application).getImageLoader();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
        feedItemList = new ArrayList<>();
        displayList = feedItemList;
        dataCache = DataCache.getInstance((D6CommunicatorApplication) application);
        replaceImage = new ImageView(context);
        settings = ((D6CommunicatorApplication) application).getApplicationSettings();
        this.application = (D6CommunicatorApplication) application;
        singleSchool = this.application.isSingleSchool();
        bannerList.clear();
    }

    /**
     * Banner picked for each advert row position, so scrolling away and back shows the same banner
     * instead of a new random one.
     */
    private Map<Integer, AdConfigCache.Banner> bannerList = new HashMap<>();

    @Override
    public int getViewTypeCount()
    {
        // List view recycling requires every value from getItemViewType to lie in 0..7, so the
        // item types stored on FeedItem must stay below 8.
        return 8;
    }


    @Override
    public int getCount()
    {

        return displayList.size();
    }

    @Override
    public Object getItem(int i)
    {
      return displayList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Uses the underlying FeedItem's identifier rather than the position.
        return displayList.get(i).getFeedItem().getIdentifier();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        View v = view;
        FeedItem feedItem = displayList.get(position).getFeedItem();
        int itemType = getItemViewType(position);
        // A view is built only for the calendar type and the advert type; for any other item type
        // the recycled view passed in is returned as is.
        switch (itemType)
        {
            case 1:
                //Get a calendar type view
                v = getCalendarView(view, viewGroup, displayList.get(position));
                break;
            case FeedListAdapter.ADVERT_FEED_TYPE:
                v = getNewAdvertView(view, viewGroup, position);
                break;
        }
        return v;
    }

    /**
     * Inflates a new list_item_ad_gif row on every call and fills it with the banner remembered
     * for this position. If no banner is stored, it first picks a random one from AdConfigCache
     * and remembers it. When no banner is available, nothing is remembered, so a later call for
     * the same position tries again, and the row comes back with both image views hidden.
     */
    private View getNewAdvertView(View view, ViewGroup viewGroup, int position)
    {
        View v = null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        LayoutInflater inflater = LayoutInflater.from(context);
        AdConfigCache.Banner banner;
        banner=bannerList.get(new Integer(position));
        if (banner == null)
        {
            banner=AdConfigCache.getInstance().getRandomBanner();
            if (banner!=null)
                bannerList.put(new Integer(position), banner);

        }

        if (banner!=null)
        {

            // Scales the banner to 90% of the screen width and keeps its aspect ratio. On a 1080
            // px wide screen, a 320x50 banner gives 1080 / 320 * 0.9 = 3.0375, so it is laid out
            // at 972 x 151 px after the int casts truncate.
            double displayRatio=((double)displayWidth/(double)banner.getWidth())*0.9;

            // Only a file name ending in lowercase ".gif" takes the Fresco path; ".GIF" falls
            // through to the NetworkImageView branch.
            if (banner.getFileName().endsWith(".gif"))
            {
                //The image is animated, so we must use the fresco library
                v=inflater.inflate(R.layout.list_item_ad_gif,viewGroup,false);
                SimpleDraweeView ad = (SimpleDraweeView) v.findViewById(R.id.imgAdGif);
                Uri uri = Uri.parse(banner.getAdUrl());
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri).setAutoPlayAnimations(true)
                        .build();
                ad.setController(controller);
                ad.getLayoutParams().width=(int)(banner.getWidth() * displayRatio);
                ad.getLayoutParams().height=(int)(banner.getHeight() * displayRatio);
            }
            else
            {
                v=inflater.inflate(R.layout.list_item_ad_gif,viewGroup,false);
                NetworkImageView ad = (NetworkImageView) v.findViewById(R.id.imgAd);
                ad.setImageUrl(banner.getAdUrl(), imageLoader);
                // The minimum size is the banner's native size plus 20 px each way, separate from
                // the scaled layout size set below.
                ad.setMinimumHeight(banner.getHeight() + 20);
                ad.setMinimumWidth(banner.getWidth() + 20);
                ad.getLayoutParams().width=(int)(banner.getWidth() * displayRatio);
                ad.getLayoutParams().height=(int)(banner.getHeight() * displayRatio);
            }
            Log.i(TAG, "BannerURL: " + banner.getAdUrl());

            // Stores the banner on the row so code holding the view can read it back with getTag.
            v.setTag(banner);
        }
        else
        {
            //No adverts are available
            v= inflater.inflate(R.layout.list_item_ad_gif,viewGroup,false);
            NetworkImageView ad = (NetworkImageView) v.findViewById(R.id.imgAd);
            // The list_item_ad_gif layout must contain both imgAd and imgAdGif, because both are
            // hidden here.
            SimpleDraweeView adGif = (SimpleDraweeView) v.findViewById(R.id.imgAdGif);
            ad.setVisibility(View.GONE);
            adGif.setVisibility(View.GONE);
            return v;
        }

        return v;
    }

    /**
     * Inflates the row and its ViewHolderCalendar only when no recycled view is given; a recycled
     * view must already carry a ViewHolderCalendar tag. Date and time text come from the item's
     * start and end values. The title and name come from the item's default name and title, and
     * the background shows whether the item is read.
     */
    private View getCalendarView(View view, ViewGroup viewGroup, CalendarFeedItem feedItem)
    {

        if (view == null)
        {
            // Inflate a new calendar item view
            view = LayoutInflater.from(context).inflate(R.layout.list_item_calendar_feed, viewGroup, false);
            // Create a new ViewHolder object containing the required views
            final ViewHolderCalendar viewHolderCalendar = new ViewHolderCalendar();

            viewHolderCalendar.image = (ImageView) view.findViewById(R.id.image_feed);

            // Keeping the child index and layout params preserves the row's geometry. Outside this
            // mode image_feed must be a NetworkImageView, because the binding further down casts
            // to it.
            if(singleSchool)
            {
                // Replace the network image with a plain ImageView in the same position
                ViewGroup parent = (ViewGroup) viewHolderCalendar.image.getParent();

                int index = parent.indexOfChild(viewHolderCalendar.image);

                Matrix imageMatrix = viewHolderCalendar.image.getImageMatrix();

                parent.removeView(viewHolderCalendar.image);
                ViewGroup.LayoutParams params = viewHolderCalendar.image.getLayoutParams();

                viewHolderCalendar.image = new ImageView(context);
                viewHolderCalendar.image.setImageMatrix(imageMatrix);
                viewHolderCalendar.image.setLayoutParams(params);
                parent.addView(viewHolderCalendar.image,index);
            }

            viewHolderCalendar.title = (TextView) view.findViewById(R.id.text_feed_type);
            viewHolderCalendar.time = (TextView) view.findViewById(R.id.text_feed_calendar_time);
            viewHolderCalendar.name = (TextView) view.findViewById(R.id.text_feed_calendar_name);
            viewHolderCalendar.date = (TextView) view.findViewById(R.id.text_feed_calendar_date);
            viewHolderCalendar.background = (LinearLayout) view.findViewById(R.id.feed_background);
            viewHolderCalendar.itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
            viewHolderCalendar.feedName = (TextView) view.findViewById(R.id.text_feed_name);

            // Typefaces are set only at inflation, so recycled rows keep them; only the title is
            // bold.
            viewHolderCalendar.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewHolderCalendar.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            viewHolderCalendar.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            viewHolderCalendar.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));


            view.setTag(viewHolderCalendar);
        }

        ViewHolderCalendar viewHolderCalendar = (ViewHolderCalendar) view.getTag();

        ImageView eventImage = (ImageView) view.findViewById(R.id.event_icon);
        Drawable drawable = context.getResources().getDrawable(R.drawable.event);
        // Tints the icon by multiplying with the settings colour. Color.parseColor throws
        // IllegalArgumentException if that string is not a colour it can parse.
        if (settings.getColor() != null)
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));


        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
        {
            eventImage.setBackgroundDrawable(drawable);
        }
        else
        {
            eventImage.setBackground(drawable);
        }
        eventImage.setVisibility(View.GONE);

        // Two-digit day and short month name in the device's default locale, for example "05 Mar".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");


        String time = "";
        if (feedItem != null)
        {
            String dateString = "";

            // Dates are compared with equals, so a single-day event needs start and end dates that
            // compare equal. Example: start "09:30:00" and end "15:00:00" give date "05 Mar" and
            // time "| 09:30 - 15:00"; an end of "00:00:00" gives "| 09:30 - Midnight".
            if (feedItem.getEndDate().equals(feedItem.getStartDate()))
            {
                //This is a single day event
                dateString+=simpleDateFormat.format(feedItem.getStartDate());
                if (feedItem.getStartTime() != null)
                {
                    if (getTime(feedItem.getStartTime()).equals("00:00"))
                    {
                        time += "| " + "Midnight";
                    }
                    else
                    {
                        time += "| " + getTime(feedItem.getStartTime());
                    }
                }
                if (feedItem.getEndTime() != null)
                {
                    if (getTime(feedItem.getEndTime()).equals("00:00"))
                    {
                        time += " - Midnight";
                    }
                    else
                    {
                        time += " - " + getTime(feedItem.getEndTime());
                    }
                }


            }
            else
            {

                //This is a multi day event

                dateString+=simpleDateFormat.format(feedItem.getStartDate());
                // For 5 to 7 March from "09:30:00" to "15:00:00", the texts become "05 Mar 09:30"
                // and " - 07 Mar 15:00". A null start time makes getTime return "", so the date
                // text ends in a single space.
                time=" - "+simpleDateFormat.format(feedItem.getEndDate());

                if (getTime(feedItem.getStartTime()).equals("00:00"))
                {

                    dateString += (" Midnight");
                }
                else
                {
                    dateString += (" " + getTime(feedItem.getStartTime()) );
                }
                if (feedItem.getEndTime() != null)
                {
                    if (getTime(feedItem.getEndTime()).equals("00:00"))
                    {
                        time += (" Midnight");
                    }
                    else
                    {
                        time += (" " + getTime(feedItem.getEndTime()));
                    }
                }

            }


            viewHolderCalendar.title.setText(feedItem.getDefaultName(application));
            viewHolderCalendar.time.setText(time);
            viewHolderCalendar.date.setText(dateString);
            viewHolderCalendar.name.setText(feedItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        }
        UserFeed feed = feedItem.getFeedItem().getUserFeed();

        if(!singleSchool) {
            // Shows the feed's title and loads its image through Volley; the item's default image
            // shows until the URL loads.
            viewHolderCalendar.feedName.setText(feed.getTitle());

            ((NetworkImageView)viewHolderCalendar.image).setDefaultImageResId(feedItem.getDefaultImage());
            ((NetworkImageView) viewHolderCalendar.image).setImageUrl(feed.getImageURL(), imageLoader);
        }
        else
        {
            viewHolderCalendar.feedName.setText("");
            // Single-school rows show no feed name and a tinted white event icon in the swapped-in
            // ImageView.
            Drawable drawableWhite = context.getResources().getDrawable(R.drawable.event_white);
            if (settings.getColor() != null)
                drawableWhite.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));

            viewHolderCalendar.image.setImageDrawable(drawableWhite);
        }

        // Both backgrounds are set on every bind because a recycled row may still carry the other
        // one.
        if (feedItem.getFeedItem().getRead())
        {
            viewHolderCalendar.background.setBackgroundResource(R.drawable.list_item_background);
        }
        else
        {
            viewHolderCalendar.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return view;
    }


    @Override
    public int getItemViewType(int position)
    {
        // An empty list returns type 0 without indexing into it.
        if (displayList.size() > 0)
        {
            return displayList.get(position).getFeedItem().getItemType();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Keeps the caller's list as feedItemList but shows a copy. Later structural changes to the
     * caller's list are not seen until this method is called again. notifyDataSetChanged then
     * redraws the list.
     */
    public void setFeedItemList(final List<CalendarFeedItem> feedItemList)
    {
        final FeedItem advertFeedItem = new FeedItem(0l);
        advertFeedItem.setItemType(FeedListAdapter.ADVERT_FEED_TYPE);

        this.feedItemList = feedItemList;

        displayList = new ArrayList<>(this.feedItemList);

        notifyDataSetChanged();


    }

    /**
     * Builds "HH:mm" from characters 0-1 and 3-4, so "09:30:00" becomes "09:30". Null gives "",
     * and a non-null string shorter than five characters throws StringIndexOutOfBoundsException.
     */
    private String getTime(String timeString)
    {
        String timeToReturn = "";

        if (timeString == null)
            return timeToReturn;

        timeToReturn += timeString.substring(0, 2);
        timeToReturn += ":";
        timeToReturn += timeString.substring(3, 5);

        return timeToReturn;
    }


    /**
     * Caches a row's child views so findViewById runs only when the row is inflated. image is a
     * NetworkImageView or a plain ImageView, depending on singleSchool.
     */
    static class ViewHolderCalendar
    {
        TextView title;
        TextView time;
        TextView name;
        TextView date;
        TextView feedName;
        ImageView image;
        LinearLayout background;
        LinearLayout itemContainer;
    }


    static class ViewHolderAd
    {
        ImageView image;
    }

    /**
     * The new settings affect colour tints only for rows bound after this call, because this
     * method does not notify the list.
     */
    public void setSettings(Settings settings)
    {
        this.settings = settings;
    }


}
