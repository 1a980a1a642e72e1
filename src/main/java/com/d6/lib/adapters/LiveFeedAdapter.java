/*
 * Backs a ListView with a mixed feed of alerts, news, homework, resources, calendar events,
 * contacts and galleries, optionally interleaved with advert rows. setFeedItemList copies the
 * caller's list into displayList and notifies the list. When ads are enabled in the settings and
 * were requested in the constructor, it first inserts one shared advert placeholder at every
 * seventh original index. getView dispatches on each item's type to a builder that reuses or
 * inflates a row, keeps its child views in a holder tag, looks up the row's content in DataCache
 * by the item identifier, and fills in text, time and read state. The singleSchool flag, read once
 * at construction, decides whether rows show the feed's network image or a local icon tinted with
 * the settings colour.
 */
package com.d6.lib.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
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
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.DateTime;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.CombinationAdView;
import com.d6.lib.views.DefaultListViewInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.adyo.android.requests.PlacementRequestParams;

/*
Adapter to collate and inflate the different data feeds in the Live Feed fragment. Also sandwiches in adverts and
controls the layout for single school users.
 */

public class LiveFeedAdapter extends BaseAdapter
{
    public final String TAG = LiveFeedAdapter.class.getSimpleName();

    private static int displayCounter = 1;
    private static final int displayLimit = 25;

    private ImageView replaceImage;
    private boolean filtered = false;
    private boolean singleSchool = false;
    private ImageLoader imageLoader;
    /**
     * Rows the adapter actually exposes, which are feedItemList plus any advert placeholders. It
     * starts as the same empty list object as feedItemList and becomes a separate copy in
     * setFeedItemList, so inserting adverts never changes the caller's list.
     */
    private List<FeedItem> displayList;
    private DaoSession daoSession;
    private List<FeedItem> feedItemList;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Source of the ads-enabled flag and of the colour string that Color.parseColor turns into
     * every tint; it can be replaced through setSettings.
     */
    private Settings settings;
    private Map<Integer, AdConfigCache.Banner> bannerList = new HashMap<>();
    private Context context;
    private DataCache dataCache;
    private D6CommunicatorApplication application;
    /**
     * The caller's opt-in for adverts; setFeedItemList inserts placeholders only when this and the
     * settings flag are both true.
     */
    private boolean adverts;
    /**
     * Size cap for requestedZoneViews; getNewAdvertView shows what happens once it is reached.
     */
    public static final int HASH_MAP_MAX = 30;
    /**
     * Advert row views keyed by list position, so scrolling back to a position returns the view
     * whose placement was already requested instead of requesting another.
     */
    private HashMap<Integer, View> requestedZoneViews = new HashMap<>();

    /**
     * Takes an Activity rather than a plain Context for two reasons. The application object is
     * cast to D6CommunicatorApplication for its DAO session, image loader, settings and
     * single-school flag. getNewAdvertView also casts context back to Activity to request a
     * placement.
     */
    public LiveFeedAdapter(Activity context, boolean adverts)
    {
        super();

        this.adverts = adverts;

        this.context = context;

        daoSession = ((D6CommunicatorApplication) context.getApplication()).getDaoSession();

        imageLoader = ((D6CommunicatorApplication) context.getApplication()).getImageLoader();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(this.context);

        feedItemList = new ArrayList<FeedItem>();

        displayList = feedItemList;

        dataCache = DataCache.getInstance((D6CommunicatorApplication) context.getApplication());

        replaceImage = new ImageView(this.context);

        settings = ((D6CommunicatorApplication) context.getApplication()).getApplicationSettings();

        application = (D6CommunicatorApplication) context.getApplication();

        // Read once here, and every holder built later depends on it: the single-school path
        // replaces the NetworkImageView that the other path casts back to.
        singleSchool = ((D6CommunicatorApplication) context.getApplication()).isSingleSchool();

        bannerList.clear();

    }


    /**
     * Counts displayList, so advert placeholders count as rows.
     */
    @Override
    public int getCount()
    {
        return displayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Advert placeholders all share one FeedItem instance, so every advert row reports the
        // same id.
        return displayList.get(position).getIdentifier();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        //Get current item and item type.
        FeedItem item = displayList.get(position);
        // Must agree with getItemViewType. ListView only hands back a convertView recycled from a
        // row of the same type, and that is what lets each builder trust the holder class in the
        // tag.
        int type = getItemViewType(position);

        View v = convertView;

        // Types 0, 4, 5 and 6 share getDefaultView, which picks the alert layout for 0 and the
        // default layout otherwise. A type with no case returns convertView unchanged, which may
        // be null. FeedListAdapter.ADVERT_FEED_TYPE must be a compile-time constant distinct from
        // 0 to 6 for this switch to compile.
        switch (type) {
            case 0:
                v = getDefaultView(position, convertView, parent, item);
                break;
            case 1:
                v = getCalendarView(convertView, parent, item);
                break;
            case 2:
                v = getContactView(convertView, parent, item);
                break;
            case 3:
                v = getGalleryView(convertView, parent, item);
                break;
            case 4:
                v = getDefaultView(position, convertView, parent, item);
                break;
            case 5:
                v = getDefaultView(position, convertView, parent, item);
                break;
            case 6:
                v = getDefaultView(position, convertView, parent, item);
                break;
            case FeedListAdapter.ADVERT_FEED_TYPE:
                v = getNewAdvertView(item, convertView, parent, position);
                break;
        }

        return v;
    }

    /**
     * Builds an advert row. When AdHelper.getRandomFeed yields no feed, convertView is returned as
     * is. Otherwise the row is taken from requestedZoneViews, or a new list_item_ad row is
     * inflated and its CombinationAdView asked for a placement. The placement's network and zone
     * ids come from integer resources, and its keywords and custom values come from the chosen
     * feed. convertView is not reused on this path because each advert view is tied to its
     * position.
     */
    private View getNewAdvertView(FeedItem item, View convertView, ViewGroup parent, int position)
    {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        View view;
        LayoutInflater inflater = LayoutInflater.from(context);

        UserFeed userFeed = AdHelper.getRandomFeed(application);

        if (userFeed != null)
        {
            if (!requestedZoneViews.containsKey(position)) {
                view = inflater.inflate(R.layout.list_item_ad, parent, false);

                CombinationAdView adView = (CombinationAdView)view.findViewById(R.id.imgAd);

                PlacementRequestParams params = new PlacementRequestParams(
                        context,
                        context.getResources().getInteger(R.integer.network),
                        context.getResources().getInteger(R.integer.notice_board_list),
                        null,
                        AdHelper.getKeywords(context, userFeed),
                        null,
                        null,
                        AdHelper.getCustom(context, userFeed));

                adView.requestPlacement((Activity) context, params, null);
                // The view is cached before the cap is checked. If that pushes the map past 30
                // entries, the entry just added is removed again, so the map never holds more than
                // 30. Positions first seen after it fills get a fresh view and a fresh placement
                // request each time they are shown.
                requestedZoneViews.put(position, view);
                if(requestedZoneViews.size() > HASH_MAP_MAX){
                    requestedZoneViews.remove(position);
                }

            }else{

                view = requestedZoneViews.get(position);

            }

            return view;

        } else {
            return convertView;
        }
    }

    /**
     * Fills a row for alert, news, homework and resource items. The layout is chosen only when
     * inflating, which holds because alert rows (type 0) are recycled only into other alert rows.
     * Content comes from the DataCache lookup that matches the type, and type 5 is read as news by
     * the default branch.
     */
    private View getDefaultView(int position, View convertView, ViewGroup parent, FeedItem item)
    {
        ViewHolderDefault viewHolder;

        View v = convertView;

        if (v == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            if (item.getItemType() == 0)
            {
                v = inflater.inflate(R.layout.list_item_alert_feed, parent, false);
            }
            else
            {
                v = inflater.inflate(R.layout.list_item_default_feed, parent, false);
            }

            viewHolder = new ViewHolderDefault();

            viewHolder.image = (ImageView) v.findViewById(R.id.image_feed);

            //Replace NetworkImageView with ImageView.
            if (singleSchool)
            {
                // Swaps the layout's NetworkImageView for a plain ImageView at the same child
                // index, with the same layout params and image matrix. The single-school branch
                // below sets a local drawable on it, while the other branch casts image back to
                // NetworkImageView, so the holder relies on singleSchool staying as set in the
                // constructor.
                ViewGroup parentView = (ViewGroup) viewHolder.image.getParent();
                int index = parentView.indexOfChild(viewHolder.image);
                Matrix imageMatrix = viewHolder.image.getImageMatrix();
                parentView.removeView(viewHolder.image);
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                viewHolder.image = new ImageView(context);
                viewHolder.image.setImageMatrix(imageMatrix);
                viewHolder.image.setLayoutParams(params);
                parentView.addView(viewHolder.image, index);
            }

            viewHolder.title = (TextView) v.findViewById(R.id.text_feed_type);
            viewHolder.description = (TextView) v.findViewById(R.id.text_feed_description);
            viewHolder.time = (TextView) v.findViewById(R.id.text_feed_time);
            viewHolder.background = (LinearLayout) v.findViewById(R.id.feed_background);
            viewHolder.itemContainer = (LinearLayout) v.findViewById(R.id.item_container);
            viewHolder.feedName = (TextView) v.findViewById(R.id.text_feed_name);

            viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewHolder.description.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF"));
            viewHolder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));

            // The holder is stored only on inflation; recycled rows already carry it.
            v.setTag(viewHolder);
        }

        viewHolder = (ViewHolderDefault) v.getTag();

        DefaultListViewInterface feedContent;

        Drawable icon = null;

        int type = item.getItemType();

        switch (type)
        {
            case 0:
                //Alert

                Drawable background = context.getResources().getDrawable(R.drawable.list_item_alert_background);

                // Tints the alert background red by multiplying its colours.
                background.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);

                // setBackground exists only from API 16 (Jelly Bean), so older devices use
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                    viewHolder.background.setBackgroundDrawable(background);
                }
                else
                {
                    viewHolder.background.setBackground(background);
                }

                Drawable alertImage = context.getResources().getDrawable(R.drawable.alert_icon);
                alertImage.setBounds(0, 0, alertImage.getIntrinsicWidth(), alertImage.getIntrinsicHeight());
                // This icon is only shown in single-school mode, where it is tinted below.
                icon = context.getResources().getDrawable(R.drawable.alert_white_default);
                feedContent = dataCache.getAlert(displayList.get(position).getIdentifier());
                break;
            case 4:     // HOMEWORK
                icon = context.getResources().getDrawable(R.drawable.homework_white);
                feedContent = dataCache.getHomework(displayList.get(position).getIdentifier());
                break;
            case 6:     // RESOURCES
                icon = context.getResources().getDrawable(R.drawable.resources_white);
                feedContent = dataCache.getResource(displayList.get(position).getIdentifier());
                break;
            default:    // NEWS
                icon = context.getResources().getDrawable(R.drawable.news_white);
                feedContent = dataCache.getNews(displayList.get(position).getIdentifier());
                break;
        }

        DateTime time = new DateTime(context, item.getDate());

        viewHolder.time.setText(time.getTimeString());

        // Unfiltered rows show the content's name as title and its title as description, and they
        // keep their previous text if the cache has no entry. Filtered rows show the content's
        // title and body instead.
        if (!filtered)
        {
            if (feedContent != null)
            {
                viewHolder.title.setText(feedContent.getDefaultName(application));
                viewHolder.description.setText(feedContent.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
            }
        }
        else
        {
            viewHolder.title.setText(feedContent.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
            viewHolder.description.setText(feedContent.getDefaultBody(sharedPreferencesManager.getLanguageChoice()));
        }

        UserFeed userFeed = item.getUserFeed();

        // Multi-school rows show the feed's title and load its image URL through Volley's
        // ImageLoader, falling back to the content's default image. Single-school rows clear the
        // feed name and show the local icon, red for alerts and the settings colour for every
        // other type.
        if (!singleSchool)
        {
            viewHolder.feedName.setText(userFeed.getTitle());
            ((NetworkImageView) viewHolder.image).setDefaultImageResId(feedContent.getDefaultImage());
            ((NetworkImageView) viewHolder.image).setImageUrl(userFeed.getImageURL(), imageLoader);
        }
        else
        {
            viewHolder.feedName.setText("");

            if (item.getItemType() == 0)
            {
                icon.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                icon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            }

            viewHolder.image.setImageDrawable(icon);
        }

        // Alert rows keep the red background set in the switch; every other type gets the read or
        // unread background.
        if (item.getItemType() != 0 )
        {
            if (item.getRead())
            {
                viewHolder.background.setBackgroundResource(R.drawable.list_item_background);
            }
            else
            {
                viewHolder.background.setBackgroundResource(R.drawable.list_item_background_unread);
            }
        }


        return v;
    }



    /*
    Method for populating the different cell contents corresponding to each data feed.
     */
    private View getContactView(View convertView, ViewGroup parent, FeedItem item)
    {
        ViewHolderContacts viewHolder;

        View v = convertView;

        if (v == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            v = inflater.inflate(R.layout.list_item_contacts_feed, parent, false);

            viewHolder = new ViewHolderContacts();

            viewHolder.image = (ImageView) v.findViewById(R.id.image_feed);

            //Replace NetworkImageView with ImageView.
            if (singleSchool)
            {
                // Same NetworkImageView swap as in getDefaultView.
                ViewGroup parentView = (ViewGroup) viewHolder.image.getParent();
                int index = parentView.indexOfChild(viewHolder.image);
                Matrix imageMatrix = viewHolder.image.getImageMatrix();
                parentView.removeView(viewHolder.image);
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                viewHolder.image = new ImageView(context);
                viewHolder.image.setImageMatrix(imageMatrix);
                viewHolder.image.setLayoutParams(params);
                parentView.addView(viewHolder.image, index);
            }

            viewHolder.title = (TextView) v.findViewById(R.id.text_feed_type);
            viewHolder.time = (TextView) v.findViewById(R.id.text_feed_time);
            viewHolder.name = (TextView) v.findViewById(R.id.text_feed_contact_name);
            viewHolder.job = (TextView) v.findViewById(R.id.text_feed_contact_job);
            viewHolder.email = (TextView) v.findViewById(R.id.text_feed_contact_email);
            viewHolder.background = (LinearLayout) v.findViewById(R.id.feed_background);
            viewHolder.itemContainer = (LinearLayout) v.findViewById(R.id.item_container);
            viewHolder.feedName = (TextView) v.findViewById(R.id.text_feed_name);
            // The parent email label is not kept in the holder; only its typeface is set, once, at
            // inflation.
            TextView parent_email = (TextView) v.findViewById(R.id.text_feed_email);


            viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            parent_email.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD | Typeface.ITALIC);
            viewHolder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewHolder.job.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            viewHolder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            viewHolder.email.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));

            v.setTag(viewHolder);
        }

        // Looks up the contact by item identifier. The title shows the contact's default name,
        // name shows its title, and job shows its details, with name and job coloured by the
        // settings colour.
        viewHolder = (ViewHolderContacts) v.getTag();

        Contact contact = dataCache.getContact(item.getIdentifier());

        viewHolder.title.setText(contact.getDefaultName(application));

        DateTime time = new DateTime(context, item.getDate());
        viewHolder.time.setText(time.getTimeString());

        viewHolder.email.setText(contact.getEmail());

        viewHolder.name.setText(contact.getTitle());

        viewHolder.job.setText(contact.getDetails());

        viewHolder.name.setTextColor(Color.parseColor(settings.getColor()));
        viewHolder.job.setTextColor(Color.parseColor(settings.getColor()));

        UserFeed userFeed = item.getUserFeed();

        if (!singleSchool)
        {
            viewHolder.feedName.setText(userFeed.getTitle());
            ((NetworkImageView) viewHolder.image).setDefaultImageResId(contact.getDefaultImage());
            ((NetworkImageView) viewHolder.image).setImageUrl(userFeed.getImageURL(), imageLoader);
        }
        else
        {
            viewHolder.feedName.setText("");

            Drawable icon = context.getResources().getDrawable(R.drawable.contacts_white);

            icon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));

            viewHolder.image.setImageDrawable(icon);
        }

        // Contact, calendar and gallery rows always take the read or unread background, since none
        // of them has an alert variant.
        if (item.getRead())
        {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background);
        }
        else
        {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return v;
    }

    /**
     * Fills a calendar event row from the Calendar cached under the item identifier. Dates are
     * formatted as dd MMM in the default locale, and times go through getTime, with 00:00 shown as
     * Midnight.
     */
    private View getCalendarView(View convertView, ViewGroup parent, FeedItem item)
    {
        ViewHolderCalendar viewHolder;

        View v = convertView;

        if (v == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            v = inflater.inflate(R.layout.list_item_calendar_feed, parent, false);

            viewHolder = new ViewHolderCalendar();

            viewHolder.image = (ImageView) v.findViewById(R.id.image_feed);

            //Replace NetworkImageView with ImageView.
            if (singleSchool)
            {
                // Same NetworkImageView swap as in getDefaultView.
                ViewGroup parentView = (ViewGroup) viewHolder.image.getParent();
                int index = parentView.indexOfChild(viewHolder.image);
                Matrix imageMatrix = viewHolder.image.getImageMatrix();
                parentView.removeView(viewHolder.image);
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                viewHolder.image = new ImageView(context);
                viewHolder.image.setImageMatrix(imageMatrix);
                viewHolder.image.setLayoutParams(params);
                parentView.addView(viewHolder.image, index);
            }

            viewHolder.title = (TextView) v.findViewById(R.id.text_feed_type);
            viewHolder.time = (TextView) v.findViewById(R.id.text_feed_calendar_time);
            viewHolder.name = (TextView) v.findViewById(R.id.text_feed_calendar_name);
            viewHolder.date = (TextView) v.findViewById(R.id.text_feed_calendar_date);
            viewHolder.background = (LinearLayout) v.findViewById(R.id.feed_background);
            viewHolder.itemContainer = (LinearLayout) v.findViewById(R.id.item_container);
            viewHolder.feedName = (TextView) v.findViewById(R.id.text_feed_name);

            viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewHolder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            viewHolder.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            viewHolder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));

            v.setTag(viewHolder);
        }

        viewHolder = (ViewHolderCalendar) v.getTag();

        Calendar calendar = dataCache.getCalendar(item.getIdentifier());

        // The event icon is tinted and then hidden with GONE, so it takes no space in the row.
        ImageView icon = (ImageView) v.findViewById(R.id.event_icon);

        Drawable image = context.getResources().getDrawable(R.drawable.event);

        image.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            icon.setBackgroundDrawable(image);
        }
        else
        {
            icon.setBackground(image);
        }

        icon.setVisibility(View.GONE);

        // For example, a start date of 5 March formats as 05 Mar.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");

        String calendarEventDate;
        String calendarEventTiming;

        // When the cache has no entry, the text views keep whatever a recycled row held.
        if (calendar != null)
        {
            //If a single day event
            if (calendar.getEndDate().equals(calendar.getStartDate()))
            {
                // Single-day example: start and end of 5 March with times 14:30:00 and 16:00:00
                // give date 05 Mar and timing | 14:30 - 16:00. A null start time drops the leading
                // part and leaves just - 16:00.
                calendarEventDate = "" + formatter.format(calendar.getStartDate());

                if (calendar.getStartTime() != null)
                {
                    if (getTime(calendar.getStartTime()).equals("00:00"))
                    {
                        calendarEventTiming = ("| " + "Midnight");
                    }
                    else
                    {
                        calendarEventTiming = ("| " + getTime(calendar.getStartTime()));
                    }
                }
                else
                {
                    calendarEventTiming = "";
                }

                if (calendar.getEndTime() != null)
                {
                    if (getTime(calendar.getEndTime()).equals("00:00"))
                    {
                        calendarEventTiming += " - Midnight";
                    }
                    else
                    {
                        calendarEventTiming += (" - " + getTime(calendar.getEndTime()));
                    }
                }
            }
            //else if event spans multiple days
            else
            {
                // Multi-day example: 5 to 7 March, 09:00:00 to 17:00:00, gives date 05 Mar 09:00
                // and timing - 07 Mar 17:00. getTime turns a null start time into an empty string,
                // which leaves 05 Mar followed by a space.
                calendarEventDate = "" + (formatter.format(calendar.getStartDate()));
                calendarEventTiming = " - " + (formatter.format(calendar.getEndDate()));

                if (getTime(calendar.getStartTime()).equals("00:00"))
                {
                    calendarEventDate += (" " + "Midnight");
                }
                else
                {
                    calendarEventDate += (" " + getTime(calendar.getStartTime()));
                }

                if (calendar.getEndTime() != null)
                {
                    if (getTime(calendar.getEndTime()).equals("00:00"))
                    {
                        calendarEventTiming += " Midnight";
                    }
                    else
                    {
                        calendarEventTiming += " " + getTime(calendar.getEndTime());
                    }
                }
            }

            viewHolder.title.setText(calendar.getDefaultName(application));
            viewHolder.time.setText(calendarEventTiming);
            viewHolder.date.setText(calendarEventDate);
            viewHolder.name.setText(calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        }

        UserFeed userFeed = item.getUserFeed();

        if (!singleSchool)
        {
            // Same feed name and image handling as in getDefaultView, using the event icon in
            // single-school mode.
            viewHolder.feedName.setText(userFeed.getTitle());
            ((NetworkImageView) viewHolder.image).setDefaultImageResId(calendar.getDefaultImage());
            ((NetworkImageView) viewHolder.image).setImageUrl(userFeed.getImageURL(), imageLoader);
        }
        else
        {
            viewHolder.feedName.setText("");

            Drawable icon_filter = context.getResources().getDrawable(R.drawable.event_white);

            icon_filter.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));

            viewHolder.image.setImageDrawable(icon_filter);
        }

        if (item.getRead())
        {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background);
        }
        else
        {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return v;
    }

    /**
     * Fills a gallery row: the title comes from the GalleryCategory cached under the item
     * identifier, then up to three thumbnails are taken from the end of its gallery list.
     */
    public View getGalleryView(View convertView, ViewGroup parent, FeedItem item)
    {
        ViewHolderGallery viewHolder;

        View v = convertView;

        if (v == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            v = inflater.inflate(R.layout.list_item_gallery_feed, parent, false);

            viewHolder = new ViewHolderGallery();

            viewHolder.image = (ImageView) v.findViewById(R.id.image_feed);

            //Replace NetworkImageView with ImageView.
            if (singleSchool)
            {
                // Same NetworkImageView swap as in getDefaultView.
                ViewGroup parentView = (ViewGroup) viewHolder.image.getParent();
                int index = parentView.indexOfChild(viewHolder.image);
                Matrix imageMatrix = viewHolder.image.getImageMatrix();
                parentView.removeView(viewHolder.image);
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                viewHolder.image = new ImageView(context);
                viewHolder.image.setImageMatrix(imageMatrix);
                viewHolder.image.setLayoutParams(params);
                parentView.addView(viewHolder.image, index);
            }

            viewHolder.title = (TextView) v.findViewById(R.id.text_feed_type);
            viewHolder.time = (TextView) v.findViewById(R.id.text_feed_time);
            // Thumbnails are added only when the holder is created, so the list always holds
            // exactly the three image views that the loop below indexes.
            viewHolder.thumbnails.add((NetworkImageView) v.findViewById(R.id.image_gallery1));
            viewHolder.thumbnails.add((NetworkImageView) v.findViewById(R.id.image_gallery2));
            viewHolder.thumbnails.add((NetworkImageView) v.findViewById(R.id.image_gallery3));
            viewHolder.background = (LinearLayout) v.findViewById(R.id.feed_background);
            viewHolder.itemContainer = (LinearLayout) v.findViewById(R.id.item_container);
            viewHolder.feedName = (TextView) v.findViewById(R.id.text_feed_name);

            viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

            v.setTag(viewHolder);
        }

        viewHolder = (ViewHolderGallery) v.getTag();

        GalleryCategory galleryCategory = dataCache.getGalleryCategory(item.getIdentifier());

        // An empty title is shown when the category is missing from the cache.
        viewHolder.title.setText(galleryCategory != null ? galleryCategory.getDefaultName() : "");

        DateTime time = new DateTime(context, item.getDate());

        viewHolder.time.setText(time.getTimeString());

        UserFeed userFeed = item.getUserFeed();

        if (!singleSchool)
        {
            viewHolder.feedName.setText(userFeed.getTitle());
            ((NetworkImageView) viewHolder.image).setImageUrl(userFeed.getImageURL(), imageLoader);
            ((NetworkImageView) viewHolder.image).setDefaultImageResId(galleryCategory.getDefaultImage());
        }
        else
        {
            viewHolder.feedName.setText("");

            Drawable icon = context.getResources().getDrawable(R.drawable.multimedia_white);

            icon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));

            viewHolder.image.setImageDrawable(icon);
        }

        ArrayList<Gallery> galleryArrayList = new ArrayList<>(galleryCategory.getGalleryList());

        int j = 0;

        // Runs exactly three times, with i going down from the last index and j counting slots 0
        // to 2. Five galleries fill slots 0, 1 and 2 from indices 4, 3 and 2. One gallery fills
        // slot 0 and hides slots 1 and 2, and none hides all three.
        for (int i = galleryArrayList.size() - 1; i > (galleryArrayList.size() - 4); i--)
        {
            if (i >= 0)
            {
                // Gallery type 2 gets the youtube placeholder while its small image loads; other
                // types use the category's default image.
                if (galleryArrayList.get(i).getGalleryType() == 2)
                {
                    viewHolder.thumbnails.get(j).setDefaultImageResId(R.drawable.youtube);
                }
                else
                {
                    viewHolder.thumbnails.get(j).setDefaultImageResId(galleryCategory.getDefaultImage());
                }

                viewHolder.thumbnails.get(j).setImageUrl(galleryArrayList.get(i).getSmallImageUrl(), imageLoader);
                viewHolder.thumbnails.get(j).setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE keeps the slot's space so the other thumbnails stay in place, and the
                // empty URL clears any image left over from a recycled row.
                viewHolder.thumbnails.get(j).setVisibility(View.INVISIBLE);
                viewHolder.thumbnails.get(j).setImageUrl("", imageLoader);
            }

            j++;
        }

        if (item.getRead())
        {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background);
        }
        else
        {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return v;
    }

    //Viewholder data feed types
    static class ViewHolderDefault
    {
        TextView title;
        TextView description;
        TextView time;
        TextView feedName;
        ImageView image;
        LinearLayout background;
        LinearLayout itemContainer;
    }

    static class ViewHolderCalendar
    {
        TextView title;
        TextView name;
        TextView date;
        TextView time;
        TextView feedName;
        ImageView image;
        LinearLayout background;
        LinearLayout itemContainer;
    }

    static class ViewHolderGallery
    {
        TextView title;
        TextView time;
        TextView feedName;
        ArrayList<NetworkImageView> thumbnails = new ArrayList<NetworkImageView>();
        ImageView image;
        LinearLayout background;
        LinearLayout itemContainer;
    }

    static class ViewHolderContacts
    {
        TextView title;
        TextView time;
        TextView name;
        TextView job;
        TextView email;
        TextView feedName;
        ImageView image;
        LinearLayout background;
        LinearLayout itemContainer;
    }

    static class ViewHolderAd
    {
        ImageView image;
    }

    //Switcher for different feed types
    @Override
    public int getItemViewType(int position)
    {
        // Uses the FeedItem's own type as the view type, so every type stored in the list must
        // fall in 0 to 7 to match getViewTypeCount. The empty-list branch returns 0 because there
        // is no item to read.
        if (displayList.size() > 0)
        {
            return displayList.get(position).getItemType();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Replaces the data and, when ads are enabled in the settings and adverts was requested,
     * inserts a placeholder FeedItem, built with 0 and given the advert type, at each original
     * index divisible by seven. An empty list gets no advert.
     */
    public void setFeedItemList(List<FeedItem> feedItemList)
    {
        FeedItem adframe = new FeedItem((long)0);

        int type = FeedListAdapter.ADVERT_FEED_TYPE;

        adframe.setItemType(type);

        this.feedItemList = feedItemList;

        // A fresh copy keeps the caller's list free of advert placeholders.
        displayList = new ArrayList<>(this.feedItemList);

        if (settings.getAdsEnabled() && adverts) {

            // The bound is the size before any insertion, so the loop ends even though the list
            // grows inside it.
            int size = displayList.size();
            for (int i = 0; i < size; i++) {
                if (i % 7 == 0) {
                    // The same adframe object is inserted each time. Each insertion shifts later
                    // items right, so with ten items the adverts land at 0 and 7, after six
                    // original items, giving twelve rows.
                    displayList.add(i, adframe);
                }
            }
        }

        // Without this the ListView keeps drawing the old rows and count.
        notifyDataSetChanged();
    }


    /**
     * Sorts displayList in place by FeedItem's own ordering, so advert placeholders move to
     * wherever that ordering puts them rather than staying at every seventh row.
     */
    private void order()
    {
        Collections.sort(displayList);
    }

    /**
     * Turns a time string such as 14:30:00 into 14:30 by taking characters 0-1 and 3-4, so it
     * expects at least five characters with a separator at index 2; null becomes an empty string.
     */
    private String getTime (String time)
    {
        if (time == null)
        {
            return "";
        }

        return time.substring(0, 2) + ":" + time.substring(3, 5);
    }

    /**
     * New settings affect the colours of rows built after the change; the ads check reads them
     * only on the next setFeedItemList.
     */
    public void setSettings(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public int getViewTypeCount()
    {
        // ListView keeps one recycled-view pool per type, and 8 defines the range 0 to 7 that
        // getItemViewType must stay within, the advert type included.
        return 8;
    }


}
