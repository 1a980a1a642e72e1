/*
 * Binds a list of FeedItem entries to RecyclerView rows for alerts, homework, resources, news,
 * calendar events, contacts and gallery categories, mixing in advert rows, sponsored article rows
 * and an optional verify row at the top. Callers store data with setFeedItemList, setArticleList
 * and setSettings. notifyListChanged then rebuilds displayList, the list every position-based
 * method reads. getItemViewType turns each entry into a view type, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder passes it to one get...View method that fills it from
 * DataCache, the DAO session and the settings. requestedZoneViews and articleAdList record which
 * ad requests were made, so rebinding does not repeat them.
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
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Article;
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

import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

/**
 * Custom live feed adapter used to define the look of the feed
 */
public class LiveFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final String TAG = "LiveFeedAdapter";

    /**
     * View type returned for position 0 when showVerified is set. notifyListChanged puts a null
     * placeholder at that position, and getRelaySSOVerifyView binds the row without reading the
     * item.
     */
    public static final int RELAY_SSO_VERIFIED_CELL = -2;

    /**
     * Serves as both the number of feed items in each advert block built by notifyListChanged and
     * the spacing of inserted article rows. An ad marker precedes each group of six items, and
     * articles go in at indices 5, 11, 17 and so on.
     */
    public static final int ARTICLE_INTERVAL = 6;
    /**
     * Largest number of advert positions kept in requestedZoneViews. When one more is recorded,
     * the entry farthest from the position being bound is dropped.
     */
    public static final int HASH_MAP_MAX = 10;

    /**
     * Read from the application in the constructor. When true, rows show tinted local drawables
     * instead of the feed's network image, and advert requests are built from the stored user
     * feed's keywords.
     */
    private boolean singleSchool = false;
    private D6CommunicatorApplication application;
    /**
     * The caller's switch for advert and article rows. notifyListChanged also requires
     * settings.getAdsEnabled() and that the user has not hidden ads.
     */
    private boolean adverts;
    /**
     * When true, notifyListChanged inserts a null placeholder at position 0 for the verify row.
     */
    private boolean showVerified;
    private DaoSession daoSession;
    private ImageLoader imageLoader;
    private Context context;
    /**
     * Source list from the caller. notifyListChanged copies it into displayList, so changes to it
     * show up only after that call.
     */
    private List<FeedItem> feedItemList;
    /**
     * Starts as the same object as feedItemList. Each notifyListChanged replaces it with a new
     * list that also holds ad markers, article rows and the verify placeholder.
     */
    private List<FeedItem> displayList;
    private ImageView replaceImage;
    /**
     * Zone passed to the advert placement requests made in getNewAdvertView.
     */
    public int zoneId;
    private SharedPreferencesManager sharedPreferencesManager;
    private DataCache dataCache;
    private View.OnClickListener onItemClickListener;
    /**
     * When true, default rows show the cached entry's title and body instead of its name and
     * title. In that mode the cache entry must exist.
     */
    private boolean filtered = false;

    /**
     * Sponsored articles keyed by identifier. notifyListChanged picks article rows from it, and
     * getArticleView looks each row's article up by that same identifier.
     */
    private HashMap<Long, Article> articleList;
    /**
     * Maps an article identifier to the article-row ad view whose placement was last requested for
     * it. Each ad view appears as a value at most once, because getArticleView removes its old
     * entry before adding the new one.
     */
    private HashMap<Long, CombinationAdView> articleAdList;
    /**
     * Maps an advert position to the holder whose placement was requested for it. It is capped at
     * HASH_MAP_MAX entries and reset by notifyListChanged, since positions move when the list is
     * rebuilt.
     */
    private HashMap<Integer, ViewHolderAd> requestedZoneViews = new HashMap<>();

    /**
     * Supplies the ads-enabled flag and the tint colour. notifyListChanged and the contact and
     * calendar rows dereference it without a null check, so it must be set.
     */
    private Settings settings;

    private static final int displayLimit = 25;
    private static int displayCounter = 1;


    /**
     * Create a new LiveFeedRecyclerViewAdapter
     *
     * @param context - The current context
     * @param adverts - Show ads or not
     * @param zoneId - The zone id to request the ads with
     * @param showVerified - Show the verify cell at the top of the list
     * @param clickListener - the click listener assigned to each item
     */
    public LiveFeedRecyclerViewAdapter(Activity context, boolean adverts, int zoneId, boolean showVerified, View.OnClickListener clickListener) {

        // The context must be an Activity whose application is a D6CommunicatorApplication, since
        // every service below is taken from it. Ad requests later cast context back to Activity.
        this.adverts = adverts;
        this.context = context;
        this.zoneId = zoneId;
        this.showVerified = showVerified;
        this.onItemClickListener = clickListener;

        this.daoSession = ((D6CommunicatorApplication) context.getApplication()).getDaoSession();
        this.imageLoader = ((D6CommunicatorApplication) context.getApplication()).getImageLoader();
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(this.context);
        this.feedItemList = new ArrayList<>();
        // Until the first notifyListChanged, displayList is this same empty list, so the adapter
        // reports zero rows.
        this.displayList = this.feedItemList;
        this.dataCache = DataCache.getInstance((D6CommunicatorApplication) context.getApplication());
        this.replaceImage = new ImageView(this.context);
        this.settings = ((D6CommunicatorApplication) context.getApplication()).getApplicationSettings();
        this.application = (D6CommunicatorApplication) context.getApplication();
        this.singleSchool = ((D6CommunicatorApplication) context.getApplication()).isSingleSchool();
        this.articleList = new HashMap<>();
        this.articleAdList = new HashMap<>();
    }


    @Override
    public long getItemId(int position) {
        // The shared advert marker has identifier 0, and an article row carries its article's
        // identifier.
        return this.displayList.get(position).getIdentifier();
    }


    @Override
    public int getItemCount() {
        // Counts ad markers, article rows and the verify placeholder as well as feed items.
        return this.displayList.size();
    }

    /**
     * Requests an advert placement the first time a position is bound. After that it returns the
     * view of the holder recorded for that position, so scrolling back does not fetch a new ad
     * until notifyListChanged clears the record.
     */
    private View getNewAdvertView(final ViewHolderAd holder, final int position) {

        final ViewHolderAd ret;


        // Ad images carry no feed click listener; ViewHolderAd clears the row's listener as well.
        holder.image.setOnClickListener(null);

        ArrayList<PlacementRequestParams> params = new ArrayList<>();

        // Outside the single-school case, AdHelper supplies the placement parameters for this
        // zone. In that case, one parameter set is built from the stored user feed's keywords and
        // custom values, or none if that feed is not stored.
        if (!singleSchool) {
            PlacementRequestParams[] keywords = AdHelper.getAvailablePlacementParams(this.application, this.zoneId);
            Collections.addAll(params, keywords);
        } else {
            DaoSession daoSession = application.getDaoSession();
            UserFeed feed = daoSession.getUserFeedDao().load(application.getApplicationSettings().getIdentifier());
            if (feed != null) {
                PlacementRequestParams requestParams = new PlacementRequestParams(context, context.getResources().getInteger(R.integer.network), this.zoneId, null,
                        AdHelper.getKeywords(context, feed), null, null, AdHelper.getCustom(context, feed));
                params.add(requestParams);
            }

        }

        // Only a position not yet recorded triggers clearView and a new random placement request.
        if (!requestedZoneViews.containsKey(position)) {
            ret = holder;
            holder.image.clearView();
            holder.image.requestRandomPlacement((Activity) context, params.toArray(new PlacementRequestParams[params.size()]));
            requestedZoneViews.put(position, ret);
            // Eviction example: with recorded keys 0, 7, 14 up to 70 (11 entries) while binding
            // 70, key 0 is 70 away and is removed. Ties keep the first key met in iteration order.
            // The key just added has distance zero and every other key is farther, so it is never
            // the one removed.
            if (requestedZoneViews.size() > HASH_MAP_MAX) {
                int farthest = position;
                for (int key : requestedZoneViews.keySet()) {
                    if (Math.abs(key - position) > Math.abs(farthest - position)) {
                        farthest = key;
                    }
                }
                requestedZoneViews.remove(farthest);
            }

        } else {
            // The recorded holder can be a different instance from the one passed in. Its view is
            // what gets returned and then tagged by onBindViewHolder.
            ret = requestedZoneViews.get(position);
        }
        return ret.view;
    }


    /**
     * Fills an article row from articleList. An article must be stored for articleId, and its
     * right-text colour must be a string Color.parseColor accepts.
     */
    private View getArticleView(final ViewHolderArticle holder, long articleId) {
        Article article = articleList.get(articleId);

        holder.title.setText(article.getCellTitle());
        holder.subtitle.setText(article.getCellSubtitle());
        holder.rightText.setText(article.getCellRightText());
        holder.rightText.setTextColor(Color.parseColor(article.getCellRightTextColor()));

        holder.logo.setImageUrl(article.getCellLogoUrl(), imageLoader);
        // The error image is set before the URL so that a failed load shows the article
        // placeholder.
        holder.leftImage.setErrorImageResId(R.drawable.d6_media_article);
        holder.leftImage.setImageUrl(article.getCellLeftImageUrl(), imageLoader);


        // The article ad is requested only when this holder's ad view does not already show this
        // article, so rebinding the same article to the same holder does not issue another
        // request. The feed stays null outside the single-school case.
        if (articleAdList.get(articleId) != holder.adyoZoneView) {
            // Removes the entry for the article this ad view showed before. articleAdList thus
            // keeps one article per view, and the next bind of that old article requests its ad
            // again.
            articleAdList.values().remove(holder.adyoZoneView);
            holder.adyoZoneView.clearView();
            DaoSession daoSession = application.getDaoSession();
            UserFeed feed = null;
            if (application.isSingleSchool()) {
                feed = daoSession.getUserFeedDao().load(application.getApplicationSettings().getIdentifier());
            }

            // The zone comes from the sponsored_article_cell resource, and the only keyword is the
            // article's own. Both listener callbacks are empty, so results and errors are not
            // acted on here.
            holder.adyoZoneView.requestPlacement((Activity) context, new PlacementRequestParams(context, context.getResources().getInteger(R.integer.network),
                    context.getResources().getInteger(R.integer.sponsored_article_cell), null, new String[]{article.getCellAdyoKeyword()}, null, null, AdHelper.getCustom(application, feed)), new PlacementRequestListener() {
                @Override
                public void onRequestComplete(boolean b, Placement placement) {

                }

                @Override
                public void onRequestError(String s) {

                }
            });
            articleAdList.put(articleId, holder.adyoZoneView);
        }

        if (article.isRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return holder.view;
    }


    /**
     * Binds alert, homework, resource and news rows. The item type picks the icon and the
     * DataCache lookup, and the stored user feed decides between a network logo and a tinted local
     * icon.
     */
    private View getDefaultView(final ViewHolderDefault holder, final FeedItem item) {

        //Check if single school flavour and set image correctly
        if (singleSchool) {
            ViewGroup parent = (ViewGroup) holder.image.getParent();
            int index = parent.indexOfChild(holder.image);
            Matrix matrix = holder.image.getImageMatrix();
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            parent.removeView(holder.image);
            holder.image = new ImageView(context);
            holder.image.setImageMatrix(matrix);
            holder.image.setLayoutParams(params);
            parent.addView(holder.image, index);
        }

        holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        holder.description.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF"));
        holder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
        DefaultListViewInterface defaultCellSmallSquare = null;
        Drawable imageDrawable;

        // Type 0 is an alert, 4 homework and 6 a resource. Every other type routed here, including
        // 5, is treated as news.
        switch (item.getItemType()) {

            case 0:
                // Alerts get a red-tinted alert background straight away. The read/unread
                // background at the end is skipped for type 0, so this background stays.
                imageDrawable = context.getResources().getDrawable(R.drawable.list_item_alert_background);
                imageDrawable.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                // setBackground exists only from API 16, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    holder.background.setBackgroundDrawable(imageDrawable);
                } else {
                    holder.background.setBackground(imageDrawable);
                }
                Drawable drawable = context.getResources().getDrawable(R.drawable.alert_icon);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                imageDrawable = context.getResources().getDrawable(R.drawable.alert_white_default);
                defaultCellSmallSquare = dataCache.getAlert(item.getIdentifier());
                break;
            case 4:
                imageDrawable = context.getResources().getDrawable(R.drawable.homework_white);
                defaultCellSmallSquare = dataCache.getHomework(item.getIdentifier());
                break;
            case 6:
                imageDrawable = context.getResources().getDrawable(R.drawable.resources_white);
                defaultCellSmallSquare = dataCache.getResource(item.getIdentifier());
                break;
            default:
                imageDrawable = context.getResources().getDrawable(R.drawable.news_white);
                defaultCellSmallSquare = dataCache.getNews(item.getIdentifier());
                break;
        }

        DateTime dateTime = new DateTime(context, item.getDate());
        holder.time.setText(dateTime.getTimeString());

        // In the normal mode the texts are left as they are when the cache has no entry. The
        // filtered mode reads the entry without a check.
        if (!filtered) {
            if (defaultCellSmallSquare != null) {
                holder.title.setText(defaultCellSmallSquare.getDefaultName(application));
                holder.description.setText(defaultCellSmallSquare.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
            }
        } else {
            holder.title.setText(defaultCellSmallSquare.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
            holder.description.setText(defaultCellSmallSquare.getDefaultBody(sharedPreferencesManager.getLanguageChoice()));
        }

        UserFeed userFeed = daoSession.getUserFeedDao().load(item.getUserFeedId());

        // Fall back to loading the feed by the item's identifier
        if (userFeed == null) {
            UserFeedDao userFeedDao = daoSession.getUserFeedDao();
            userFeed = userFeedDao.load(item.getIdentifier());
        }

        // Single-school rows, and rows whose feed is not stored, show the local icon with an empty
        // feed name. Alerts are tinted red; other types take the settings colour when one is set.
        if (singleSchool || userFeed == null) {

            holder.feedName.setText("");

            if (item.getItemType() == 0) {
                imageDrawable.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
            } else if (settings != null && settings.getColor() != null) {
                imageDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            }
            holder.image.setImageDrawable(imageDrawable);

        } else {
            // Otherwise the row shows the feed title and loads the feed image URL. The cache
            // entry's default image is shown while loading, when an entry exists.
            holder.feedName.setText(userFeed.getTitle());
            if (defaultCellSmallSquare != null)
                ((NetworkImageView) holder.image).setDefaultImageResId(defaultCellSmallSquare.getDefaultImage());
            ((NetworkImageView) holder.image).setImageUrl(userFeed.getImageURL(), imageLoader);
        }

        if (item.getItemType() != 0) {
            if (item.getRead()) {
                holder.background.setBackgroundResource(R.drawable.list_item_background);
            } else {
                holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
            }
        }
        return holder.view;

    }

    /**
     * Binds the verify row by giving its background the same red-tinted alert drawable that alert
     * rows use.
     */
    private View getRelaySSOVerifyView(final ViewHolderRelaySSO holder) {

        Drawable imageDrawable;

        imageDrawable = context.getResources().getDrawable(R.drawable.list_item_alert_background);
        imageDrawable.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
        if (Build.VERSION.SDK_INT < 16) {
            holder.background.setBackgroundDrawable(imageDrawable);
        } else {
            holder.background.setBackground(imageDrawable);
        }

        return holder.view;
    }


    /**
     * Binds a contact row from the cached Contact. settings must be non-null here, and outside the
     * single-school case the item's user feed must be non-null too.
     */
    private View getContactView(final ViewHolderContacts holder, final FeedItem item) {

        // Same image swap as in getDefaultView, so single-school rows can take a local drawable.
        if (singleSchool) {
            ViewGroup parent = (ViewGroup) holder.image.getParent();
            int index = parent.indexOfChild(holder.image);
            Matrix matrix = holder.image.getImageMatrix();
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            parent.removeView(holder.image);
            holder.image = new ImageView(context);
            holder.image.setImageMatrix(matrix);
            holder.image.setLayoutParams(params);
            parent.addView(holder.image, index);
        }


        holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        holder.textFeedEmail.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD_ITALIC);
        holder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        holder.job.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
        holder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
        holder.email.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));

        Contact contact = dataCache.getContact(item.getIdentifier());

        // Row texts and the image are set from the contact found in the cache, and cleared when
        // none is found. The settings colour is applied only when it is set.
        if (contact != null) {
            holder.title.setText(contact.getDefaultName(application));
            DateTime dateTime = new DateTime(context, item.getDate());
            holder.time.setText(dateTime.getTimeString());

            holder.email.setText(contact.getEmail());
            holder.name.setText(contact.getTitle());
            holder.job.setText(contact.getDetails());

            if (settings.getColor() != null) {
                holder.name.setTextColor(Color.parseColor(settings.getColor()));
                holder.job.setTextColor(Color.parseColor(settings.getColor()));
            }

            // Here the feed comes from the item itself, not from the DAO lookup that
            // getDefaultView uses.
            UserFeed userFeed = item.getUserFeed();

            if (!singleSchool) {
                holder.feedName.setText(userFeed.getTitle());
                ((NetworkImageView) holder.image).setDefaultImageResId(contact.getDefaultImage());
                ((NetworkImageView) holder.image).setImageUrl(userFeed.getImageURL(), imageLoader);
            } else {
                holder.feedName.setText("");
                Drawable d = context.getResources().getDrawable(R.drawable.contacts_white);
                if (settings.getColor() != null) {
                    d.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
                }
                holder.image.setImageDrawable(d);
            }
        } else {
            holder.title.setText("");
            holder.time.setText("");
            holder.email.setText("");
            holder.name.setText("");
            holder.job.setText("");
            holder.feedName.setText("");
            // Clearing the URL as well as the drawable keeps a recycled row from showing the
            // previous contact's image.
            if (!singleSchool) {
                ((NetworkImageView) holder.image).setImageUrl(null, imageLoader);
            }
            holder.image.setImageDrawable(null);
        }

        if (item.getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return holder.view;
    }

    /**
     * Binds a calendar row. It builds the date and time texts from the cached event, then sets the
     * feed name and image the same way the contact row does.
     */
    private View getCalendarView(final ViewHolderCalendar holder, final FeedItem item) {

        if (singleSchool) {
            ViewGroup parent = (ViewGroup) holder.image.getParent();
            int index = parent.indexOfChild(holder.image);
            Matrix matrix = holder.image.getImageMatrix();
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            parent.removeView(holder.image);
            holder.image = new ImageView(context);
            holder.image.setImageMatrix(matrix);
            holder.image.setLayoutParams(params);
            parent.addView(holder.image, index);
        }


        holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        holder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
        holder.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
        holder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
        Calendar calendar = dataCache.getCalendar(item.getIdentifier());

        // The tinted event icon is prepared and then set to GONE, so it takes no space in the row.
        Drawable drawable = context.getResources().getDrawable(R.drawable.event);
        if (settings.getColor() != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
        }

        if (Build.VERSION.SDK_INT < 16) {
            holder.iconImage.setBackgroundDrawable(drawable);
        } else {
            holder.iconImage.setBackground(drawable);
        }
        holder.iconImage.setVisibility(View.GONE);

        // Formats a date as the day and short month name, using the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");


        if (calendar != null) {

            String dateText = "";
            String timeText = "";
            // Same-day event: the date text is the start date. A start of "08:30:00" and an end of
            // "10:00:00" give the time "| 08:30 - 10:00". "00:00" is shown as Midnight, and a
            // missing end time drops the " - " part.
            if (calendar.getEndDate().equals(calendar.getStartDate())) {
                dateText += simpleDateFormat.format(calendar.getStartDate());
                if (calendar.getStartTime() != null) {
                    if (getTime(calendar.getStartTime()).equals("00:00")) {
                        timeText = "| Midnight";
                    } else {
                        timeText += "| " + getTime(calendar.getStartTime());
                    }
                }
                if (calendar.getEndTime() != null) {
                    if (getTime(calendar.getEndTime()).equals("00:00")) {
                        timeText += " - Midnight";
                    } else {
                        timeText += " - " + getTime(calendar.getEndTime());
                    }
                }

            } else {
                // Multi-day event: the start time joins the date text and the end date begins the
                // time text. A start of "08:30" and end of "17:00" give date "<start> 08:30" and
                // time " - <end> 17:00". A null start time makes getTime return an empty string,
                // so only a space is added.
                dateText += simpleDateFormat.format(calendar.getStartDate());
                timeText += " - " + simpleDateFormat.format(calendar.getEndDate());

                if (getTime(calendar.getStartTime()).equals("00:00")) {
                    dateText += " Midnight";
                } else {
                    dateText += " " + getTime(calendar.getStartTime());
                }
                if (calendar.getEndTime() != null) {
                    if (getTime(calendar.getEndTime()).equals("00:00")) {
                        timeText += " Midnight";
                    } else {
                        timeText += " " + getTime(calendar.getEndTime());
                    }
                }
            }

            holder.title.setText(calendar.getDefaultName(application));
            holder.time.setText(timeText);
            holder.date.setText(dateText);

            holder.name.setText(calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));

        }

        // Outside the single-school case the item's user feed must be non-null.
        UserFeed userFeed = item.getUserFeed();

        if (!singleSchool) {
            holder.feedName.setText(userFeed.getTitle());
            if (calendar != null)
                ((NetworkImageView) holder.image).setDefaultImageResId(calendar.getDefaultImage());
            ((NetworkImageView) holder.image).setImageUrl(userFeed.getImageURL(), imageLoader);
        } else {
            holder.feedName.setText("");
            Drawable d = context.getResources().getDrawable(R.drawable.event_white);
            if (settings.getColor() != null) {
                d.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            }
            holder.image.setImageDrawable(d);
        }

        if (item.getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return holder.view;
    }


    /**
     * Binds a gallery row: the category name and time, the feed logo or tinted icon, and up to
     * three thumbnails from the category's images.
     */
    private View getGalleryView(final ViewHolderGallery holder, final FeedItem item) {

        if (singleSchool) {
            ViewGroup parent = (ViewGroup) holder.image.getParent();
            int index = parent.indexOfChild(holder.image);
            Matrix matrix = holder.image.getImageMatrix();
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            parent.removeView(holder.image);
            holder.image = new ImageView(context);
            holder.image.setImageMatrix(matrix);
            holder.image.setLayoutParams(params);
            parent.addView(holder.image, index);
        }


        holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        GalleryCategory galleryCategory = dataCache.getGalleryCategory(item.getIdentifier());
        String text = "";
        if (galleryCategory != null) {
            text = galleryCategory.getDefaultName();
        }
        holder.title.setText(text);

        DateTime dateTime = new DateTime(context, item.getDate());
        holder.time.setText(dateTime.getTimeString());

        UserFeed userFeed = item.getUserFeed();

        if (!singleSchool) {
            holder.feedName.setText(userFeed.getTitle());
            ((NetworkImageView) holder.image).setImageUrl(userFeed.getImageURL(), imageLoader);
            ((NetworkImageView) holder.image).setDefaultImageResId(galleryCategory.getDefaultImage());
        } else {
            holder.feedName.setText("");
            Drawable d = context.getResources().getDrawable(R.drawable.multimedia_white);
            if (settings.getColor() != null) {
                d.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            }
            holder.image.setImageDrawable(d);
        }

        // galleryCategory is dereferenced here without a check, so getGalleryCategory must return a
        // value for this item's identifier.
        ArrayList<Gallery> images = new ArrayList<>(galleryCategory.getGalleryList());
        // j indexes the thumbnail slot while i walks the images backwards from the last one.
        int j = 0;

        // Show the last three images as thumbnails, hiding unused slots
        for (int i = images.size() - 1; i > images.size() - 4; i--) {

            // With two images, slot 0 shows image 1, slot 1 shows image 0, and slot 2 is hidden
            // because i is -1. With five images, the slots show images 4, 3 and 2.
            if (i >= 0) {
                // Gallery type 2 gets the YouTube placeholder instead of the category's default
                // image.
                if (images.get(i).getGalleryType() == 2) {
                    holder.thumbnails.get(j).setDefaultImageResId(R.drawable.youtube);
                } else {
                    holder.thumbnails.get(j).setDefaultImageResId(galleryCategory.getDefaultImage());
                }
                holder.thumbnails.get(j).setImageUrl(images.get(i).getSmallImageUrl(), imageLoader);
                holder.thumbnails.get(j).setVisibility(View.VISIBLE);
            } else {
                holder.thumbnails.get(j).setVisibility(View.INVISIBLE);
                // Hidden slots also get an empty URL, so a recycled row drops its earlier
                // thumbnail.
                holder.thumbnails.get(j).setImageUrl("", imageLoader);
            }
            j++;
        }


        if (item.getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return holder.view;
    }

    /**
     * Type 0 uses the alert layout and types 4 to 6 the default layout; both are bound through
     * ViewHolderDefault. Any type not listed, including the negative per-position advert types,
     * gets an advert holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                holder = new ViewHolderDefault(inflater.inflate(R.layout.list_item_alert_feed, parent, false), onItemClickListener);
                break;
            case 1:
                holder = new ViewHolderCalendar(inflater.inflate(R.layout.list_item_calendar_feed, parent, false), onItemClickListener);
                break;
            case 2:
                holder = new ViewHolderContacts(inflater.inflate(R.layout.list_item_contacts_feed, parent, false), onItemClickListener);
                break;
            case 3:
                holder = new ViewHolderGallery(inflater.inflate(R.layout.list_item_gallery_feed, parent, false), onItemClickListener);
                break;
            case 4:
            case 5:
            case 6:
                holder = new ViewHolderDefault(inflater.inflate(R.layout.list_item_default_feed, parent, false), onItemClickListener);
                break;
            case RELAY_SSO_VERIFIED_CELL:
                holder = new ViewHolderRelaySSO(inflater.inflate(R.layout.list_item_relay_sso_verify, parent, false), onItemClickListener);
                break;
            case 8:
                holder = new ViewHolderArticle(inflater.inflate(R.layout.list_item_article,parent,false),onItemClickListener);
                break;
            default:
                holder = new ViewHolderAd(inflater.inflate(R.layout.list_item_ad, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the same view type onCreateViewHolder used, so each cast matches the holder
     * inflated for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);

        View view = null;
        // evt is null for the verify row, and that branch does not use it.
        FeedItem evt = displayList.get(position);

        switch (type) {
            case 0:
            case 4:
            case 5:
            case 6:
                view = getDefaultView((ViewHolderDefault) holder, evt);
                break;
            case 1:
                view = getCalendarView((ViewHolderCalendar) holder, evt);
                break;
            case 2:
                view = getContactView((ViewHolderContacts) holder, evt);
                break;
            case 3:
                view = getGalleryView((ViewHolderGallery) holder, evt);
                break;
            case RELAY_SSO_VERIFIED_CELL:
                view = getRelaySSOVerifyView((ViewHolderRelaySSO) holder);
                break;
            case 8:
                view = getArticleView((ViewHolderArticle) holder, evt.getIdentifier());
                break;
            default:
                view = getNewAdvertView((ViewHolderAd) holder, position);
                break;
        }

        // Stores the position as the row view's tag, so code that receives the view, such as the
        // shared click listener, can read the position back.
        if (view != null) {
            view.setTag(position);
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (displayList.size() > 0) {

            if (showVerified && position == 0) {
                return RELAY_SSO_VERIFIED_CELL;
            } else {
                int value = displayList.get(position).getItemType();

                // Advert cells get a distinct negative view type per position
                if (value == FeedListAdapter.ADVERT_FEED_TYPE) {
                    // Example: position 7 gives -7. Position 0 gives 0, which the next check turns
                    // into -1. RecyclerView reuses holders only within one view type, so each
                    // advert position keeps its own holders.
                    value = position * -1;

                    if (value >= 0) {
                        value = -1;
                    }
                }

                return value;
            }
        } else {

            // An empty list reports type 0.
            return 0;
        }

    }


    /**
     * Stores the list reference only. Rows change once notifyListChanged runs, either here when
     * refresh is true or through a later call.
     */
    public void setFeedItemList(List<FeedItem> feedItemList, boolean refresh) {

        this.feedItemList = feedItemList;

        if (refresh) {
            notifyListChanged();
        }
    }

    /**
     * Takes effect on the next notifyListChanged, which adds or omits the placeholder.
     */
    public void setShowVerified(boolean showVerified) {
        this.showVerified = showVerified;
    }

    public void notifyListChanged() {

        // Old ad positions no longer match the rebuilt list, so the request record starts empty
        // and each advert position requests again when bound.
        requestedZoneViews = new HashMap<>();

        // One marker instance with identifier 0 stands for every advert row.
        FeedItem evt = new FeedItem(0L);
        evt.setItemType(FeedListAdapter.ADVERT_FEED_TYPE);

        displayList = new ArrayList<>(feedItemList);

        ArrayList<FeedItem> simpleAdvertList = new ArrayList<>();

        boolean hide = sharedPreferencesManager.getHideAds();

        // Ads, and with them articles, are added only when the settings allow ads, the constructor
        // flag is set and the user has not hidden ads.
        if (settings.getAdsEnabled() && adverts && !hide) {

            double count = displayList.size();
            // Example: 14 items give ceil(14 / 6) = 3 blocks, built as marker, items 0-5, marker,
            // items 6-11, marker, items 12-13: 17 entries in all. An empty feed gives no blocks
            // and no markers.
            int pages = (int) Math.ceil(count / ARTICLE_INTERVAL);

            for (int i = 0; i < pages; i++) {
                int range1 = (ARTICLE_INTERVAL * i);
                // Clamping to the list size makes the last block short instead of running past the
                // end.
                if (range1 > displayList.size()) {
                    range1 = displayList.size();
                }
                int range2 = (ARTICLE_INTERVAL * i) + ARTICLE_INTERVAL;
                if (range2 > displayList.size()) {
                    range2 = displayList.size();
                }
                List<FeedItem> subList = new ArrayList<>(displayList.subList(range1, range2));
                simpleAdvertList.add(evt);
                simpleAdvertList.addAll(subList);
            }


            displayList = simpleAdvertList;
            // Articles are shuffled, so each rebuild can place them in a different order.
            ArrayList<Article> articles = new ArrayList<>(articleList.values());
            Collections.shuffle(articles);
            // Insertions grow the list, and the bound is rechecked against the new size each time.
            // For the 17-entry example with three or more articles, rows go in at 5 (size 18), 11
            // (size 19) and 17 (size 20); then 23 ends the loop.
            for (int i = ARTICLE_INTERVAL - 1, j = 0; i < displayList.size() && j < articles.size(); i += ARTICLE_INTERVAL, j++) {
                Article article = articles.get(j);
                FeedItem feedItem = new FeedItem();
                feedItem.setItemType(8);
                // Type 8 rows carry only the article identifier, and getArticleView reads the
                // article from articleList. Articles appear only if setArticleList ran before this
                // method.
                feedItem.setIdentifier(article.getIdentifier());
                displayList.add(i, feedItem);
            }
        }

        if (showVerified) {
            // The null placeholder shifts every other row down by one, so the first advert marker
            // lands at position 1.
            displayList.add(0, null);
        }

        notifyDataSetChanged();
    }

    /**
     * Sorts displayList in place by FeedItem's natural order and does not notify the RecyclerView.
     * The list must hold no null entry, so it cannot be used while the verify placeholder is
     * present.
     */
    private void order() {
        Collections.sort(displayList);
    }


    /**
     * Format the time
     *
     * @param time - a time string starting with "HH?mm"
     * @return the time as "HH:mm", or an empty string if the time is null
     */
    private String getTime(String time) {
        // Example: "08:30:00" gives "08:30". Any character may sit at index 2, and a string
        // shorter than five characters throws StringIndexOutOfBoundsException.
        if (time == null) {
            return "";
        } else {
            String hour = time.substring(0, 2);
            String minute = time.substring(3, 5);
            return hour + ":" + minute;
        }
    }

    /**
     * Set the application settings
     *
     * @param settings - the settings to use
     */
    public void setSettings(Settings settings) {
        // New settings affect tints from the next bind and the ads-enabled check from the next
        // notifyListChanged.
        this.settings = settings;
    }

    public Object getItem(int position) {
        // Can return the shared advert marker, an article row, or null at position 0 when the
        // verify row is shown.
        return displayList.get(position);
    }

    public Article getArticleById(long id) {
        // Returns null when no article with that identifier was set.
        return articleList.get(id);
    }

    /**
     * Replacing the articles also clears the record of requested article ads, so each article row
     * requests its ad again when next bound. A later article with a repeated identifier replaces
     * the earlier one.
     */
    public void setArticleList(List<Article> articles) {
        this.articleList = new HashMap<>();
        this.articleAdList = new HashMap<>();
        for (Article article : articles) {
            this.articleList.put(article.getIdentifier(), article);
        }
    }


    /**
     * View Holder for adverts rows
     */
    static class ViewHolderAd extends RecyclerView.ViewHolder {
        View view;
        CombinationAdView image;

        ViewHolderAd(View itemView) {
            super(itemView);
            this.view = itemView;
            this.image = (CombinationAdView) itemView.findViewById(R.id.imgAd);
            // Advert rows get no feed click listener.
            this.view.setOnClickListener(null);
        }
    }


    /**
     * View Holder for gallery Feed rows
     */
    static class ViewHolderGallery extends RecyclerView.ViewHolder {
        View view;
        ImageView image;
        TextView title;
        TextView time;
        /**
         * Holds exactly three slots, in layout order; getGalleryView indexes them 0 to 2.
         */
        ArrayList<NetworkImageView> thumbnails = new ArrayList<>();
        LinearLayout background;
        LinearLayout itemContainer;
        TextView feedName;

        ViewHolderGallery(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            this.view = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.image_feed);
            this.title = (TextView) itemView.findViewById(R.id.text_feed_type);
            this.time = (TextView) itemView.findViewById(R.id.text_feed_time);
            thumbnails.add((NetworkImageView) itemView.findViewById(R.id.image_gallery1));
            thumbnails.add((NetworkImageView) itemView.findViewById(R.id.image_gallery2));
            thumbnails.add((NetworkImageView) itemView.findViewById(R.id.image_gallery3));
            this.background = (LinearLayout) itemView.findViewById(R.id.feed_background);
            this.itemContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
            this.feedName = (TextView) itemView.findViewById(R.id.text_feed_name);

            this.view.setOnClickListener(onClickListener);
        }

    }

    /**
     * View Holder for Relay SSO verified rows
     */
    static class ViewHolderRelaySSO extends RecyclerView.ViewHolder {
        View view;
        LinearLayout background;

        ViewHolderRelaySSO(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            this.view = itemView;
            this.background = (LinearLayout) itemView.findViewById(R.id.feed_background);
            this.view.setOnClickListener(onClickListener);
        }
    }

    /**
     * View Holder for Default Feed rows
     */
    static class ViewHolderDefault extends RecyclerView.ViewHolder {
        View view;
        /**
         * Replaced by a plain ImageView on each single-school bind; otherwise it is cast to
         * NetworkImageView when a feed image is shown.
         */
        ImageView image;
        TextView title;
        TextView description;
        TextView time;
        LinearLayout background;
        LinearLayout itemContainer;
        TextView feedName;

        ViewHolderDefault(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            this.view = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.image_feed);
            this.title = (TextView) itemView.findViewById(R.id.text_feed_type);
            this.description = (TextView) itemView.findViewById(R.id.text_feed_description);
            this.time = (TextView) itemView.findViewById(R.id.text_feed_time);
            this.background = (LinearLayout) itemView.findViewById(R.id.feed_background);
            this.itemContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
            this.feedName = (TextView) itemView.findViewById(R.id.text_feed_name);
            this.view.setOnClickListener(clickListener);
        }
    }

    /**
     * View Holder for calendar Feed rows
     */
    static class ViewHolderCalendar extends RecyclerView.ViewHolder {
        View view;
        ImageView image;
        TextView title;
        TextView time;
        TextView name;
        TextView date;
        LinearLayout background;
        LinearLayout itemContainer;
        TextView feedName;
        /**
         * Event icon, which getCalendarView tints and then hides.
         */
        ImageView iconImage;


        ViewHolderCalendar(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            this.view = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.image_feed);
            this.title = (TextView) itemView.findViewById(R.id.text_feed_type);
            this.time = (TextView) itemView.findViewById(R.id.text_feed_calendar_time);
            this.name = (TextView) itemView.findViewById(R.id.text_feed_calendar_name);
            this.date = (TextView) itemView.findViewById(R.id.text_feed_calendar_date);
            this.background = (LinearLayout) itemView.findViewById(R.id.feed_background);
            this.itemContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
            this.feedName = (TextView) itemView.findViewById(R.id.text_feed_name);
            this.iconImage = (ImageView) itemView.findViewById(R.id.event_icon);

            this.view.setOnClickListener(clickListener);
        }
    }

    /**
     * View Holder for contacts Feed rows
     */
    static class ViewHolderContacts extends RecyclerView.ViewHolder {
        View view;
        ImageView image;
        TextView title;
        TextView time;
        TextView name;
        TextView job;
        TextView email;
        TextView feedName;
        LinearLayout itemContainer;
        LinearLayout background;
        TextView textFeedEmail;

        ViewHolderContacts(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            this.view = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.image_feed);
            this.title = (TextView) itemView.findViewById(R.id.text_feed_type);
            this.time = (TextView) itemView.findViewById(R.id.text_feed_time);
            this.name = (TextView) itemView.findViewById(R.id.text_feed_contact_name);
            this.job = (TextView) itemView.findViewById(R.id.text_feed_contact_job);
            this.email = (TextView) itemView.findViewById(R.id.text_feed_contact_email);
            this.background = (LinearLayout) itemView.findViewById(R.id.feed_background);
            this.itemContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
            this.feedName = (TextView) itemView.findViewById(R.id.text_feed_name);
            this.textFeedEmail = (TextView) itemView.findViewById(R.id.text_feed_email);
            this.view.setOnClickListener(clickListener);
        }
    }

    /**
     * View Holder for article item rows
     */
    static class ViewHolderArticle extends RecyclerView.ViewHolder {

        View view;
        TextView title;
        View background;
        NetworkImageView logo;
        TextView subtitle;
        NetworkImageView leftImage;
        LinearLayout itemContainer;
        TextView rightText;
        /**
         * Ad view whose placement getArticleView requests. articleAdList records which article it
         * was requested for.
         */
        CombinationAdView adyoZoneView;

        ViewHolderArticle(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            this.view = itemView;
            this.title = (TextView)view.findViewById(R.id.text_title);
            this.background = view.findViewById(R.id.background);
            this.subtitle = (TextView)view.findViewById(R.id.text_subtitle);
            this.logo = (NetworkImageView)view.findViewById(R.id.image_logo);
            this.leftImage = (NetworkImageView)view.findViewById(R.id.image_left);
            this.itemContainer = (LinearLayout)view.findViewById(R.id.item_container);
            this.rightText = (TextView)view.findViewById(R.id.text_right);
            this.adyoZoneView = (CombinationAdView)view.findViewById(R.id.adyo_zone_view);
            view.setOnClickListener(clickListener);
        }
    }
}
