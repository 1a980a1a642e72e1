/*
 * Shows one news record opened from a FeedItem passed in the intent under "FEED_ITEM". onCreate
 * loads the News by the feed item's identifier and fills the title, body and date in the chosen
 * language. It styles the action bar and share icon from the Settings colour, may request a banner
 * placement, and wires a link to at most one related record. A tap on the scroll area toggles a
 * slide-up zoom bar whose progress resizes the three texts. One Handler-posted Runnable hides the
 * bar 3000 ms after it appears or is released, and the field zoombarShow tracks which animation
 * state the bar is in.
 */
package com.d6.lib.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.Homework;
import com.d6.lib.models.News;
import com.d6.lib.models.Resource;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.CombinationAdView;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

public class NewsActivity extends FeedItemActivity {

    /**
     * Milliseconds the zoom bar stays up with no touch before the shared runnable hides it.
     */
    private static final int ZOOM_BAR_DELAY = 3000;

    private NetworkImageView feedImage;

    private TextView textDate, textTitle, textDetails, relatedLabel;
    private ImageView buttonShare;
    private CombinationAdView imgAd;
    private SeekBar zoomBar;
    /**
     * Created in onCreate on the main thread, so the posted hide runs on the UI thread. The single
     * runnable instance is what lets removeCallbacks cancel a pending hide.
     */
    private Handler handler;
    private View more;
    private LinearLayout zoomBarContainer;
    private Runnable runnable;
    private ScrollView layoutTouch;
    private LinearLayout relatedItemLayout;

    /**
     * Finger position stored on ACTION_DOWN; only y is read, to decide whether the matching
     * ACTION_UP was a tap.
     */
    float x = 0, y = 0;
    /**
     * Zoom bar state: 1 means hidden and ready to show, 0 means shown and ready to hide, 2 means
     * an animation is running. Taps during 2 are ignored.
     */
    private int zoombarShow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        EmTracker emTracker = EmTracker.getInstance(getApplicationContext(), "schoolapp.example", "school-communicator", NewsActivity.class.getSimpleName(),"YOUR_EM_TRACKER_ID", false);
        emTracker.getTracker();

        textTitle = (TextView) findViewById(R.id.text_title);
        textDate = (TextView) findViewById(R.id.text_date);
        textDetails = (TextView) findViewById(R.id.text_details);

        buttonShare = (ImageView) findViewById(R.id.button_share);
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);

        imgAd = (CombinationAdView) findViewById(R.id.imgAd);

        relatedItemLayout = (LinearLayout) findViewById(R.id.feed_background);
        relatedLabel = (TextView) findViewById(R.id.related_content_label);
        more = findViewById(R.id.button_more);

        feedImage = (NetworkImageView) findViewById(R.id.image_feed);

        // feedItem is not declared in this class, so it comes from FeedItemActivity. It must be
        // set here, before the loads below read its identifier and user feed id.
        feedItem = (FeedItem) getIntent().getSerializableExtra("FEED_ITEM");



        // Fetch news item.
        final News newsItem = ((D6CommunicatorApplication) getApplication()).getDaoSession().getNewsDao().load(feedItem.getIdentifier());

        // With no stored News for the identifier, the activity toasts and finishes. The return
        // skips all later setup, which would dereference newsItem.
        if (newsItem == null) {
            Toast.makeText(this, getString(R.string.could_not_open_news_item), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The header image comes from the UserFeed loaded by the feed item's user feed id. The
        // load result is used directly, so that feed must exist in the DAO.
        feedImage.setImageUrl(((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao().load(feedItem.getUserFeedId()).getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        textTitle.setText(newsItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        textDetails.setText(newsItem.getDefaultBody(sharedPreferencesManager.getLanguageChoice()));
        textDate.setText(getNewsDate(feedItem.getDate()));


        final Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        Log.i("AJ", "IS SHARING ENABLED: " + settings.getSharingNews());

        // This only sets a first visibility. The listener block below switches the button to GONE
        // unless sharing is enabled both globally and for news.
        if (!settings.getSharingNews()) {
            buttonShare.setVisibility(View.INVISIBLE);
        } else {
            buttonShare.setVisibility(View.VISIBLE);
        }

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
        // non-null colour must be in a form it accepts, such as "#RRGGBB".
        if (settings.getColor() != null) {
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor(settings.getColor())));
        }

        getSupportActionBar().setTitle(R.string.news);

        // Both onCreate and the animation listeners post and cancel this handler's runnable.
        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                hideZoomBar();
            }
        };

        textDetails.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textDate.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        Drawable shareIcon = getApplicationContext().getResources().getDrawable(R.drawable.share_white);
        if (settings.getColor() != null) {
            // MULTIPLY scales each channel of the white icon by the setting colour, so the icon
            // takes on that colour while its transparent areas stay clear.
            shareIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
        }
        shareIcon.setBounds(0, 0, shareIcon.getIntrinsicWidth(), shareIcon.getIntrinsicHeight());
        buttonShare.setImageDrawable(shareIcon);

        // After this branch the button is visible and clickable only when getSharingEnabled and
        // getSharingNews are both true. In every other case it is GONE and takes no space.
        if (settings.getSharingEnabled() && settings.getSharingNews()) {
            buttonShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    showShareDialog();
                }
            });
        } else {
            buttonShare.setVisibility(View.GONE);
        }

        // The bar starts GONE; after its first hide animation it is INVISIBLE instead.
        zoomBarContainer.setVisibility(View.GONE);
        // Seeds the bar from the title's current size converted to sp, matching the listener's
        // 20 + progress * 2 sp. For example, 20 sp gives (20 - 20) / 2 = 0.
        zoomBar.setProgress(Math.round((textTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 20) / 2f));

        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to title 20 + 2p sp, date 12 + p sp and details 13 + p sp. For
                // example, p = 3 gives 26, 15 and 16 sp.
                textTitle.setTextSize(20 + (zoomBar.getProgress() *2));
                textDate.setTextSize(12 + zoomBar.getProgress());
                textDetails.setTextSize(13 + zoomBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending hide so the bar cannot slide away while it is being dragged.
                handler.removeCallbacks(runnable);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the 3000 ms countdown restarts from zero.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }


        });


        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A tap is an UP whose floored y lies within [floor(downY) - 10, floor(downY) +
                // 10) of the DOWN position. Horizontal movement is not checked.
                if(event.getActionMasked() == MotionEvent.ACTION_UP ) {

                    // For example, DOWN at y = 300.7 floors to 300. An UP at 309.9 floors to 309,
                    // below 310, so it counts as a tap; an UP at 310 does not.
                    if(Math.floor(event.getY()) >= ((Math.floor(y) - 10)) && Math.floor(event.getY()) < ((Math.floor(y) + 10)))
                    {
                        // State 1 slides the bar up, and state 0 cancels the timer and slides it
                        // down. Returning true consumes that UP.
                        if(zoombarShow == 1)
                        {
                            showZoomBar();

                            return true;
                        } else if(zoombarShow == 0)
                        {
                            handler.removeCallbacks(runnable);
                            hideZoomBar();

                            return true;
                        }
                    }
                } else if(event.getActionMasked() == MotionEvent.ACTION_DOWN){

                    x = event.getX();
                    y = event.getY();
                }

                // Returning false for every other event, including taps made while zoombarShow is
                // 2, leaves the ScrollView to handle scrolling itself.
                return false;
            }
        });



        // The "more" button opens the URL for the chosen language in whatever app handles
        // ACTION_VIEW, and is removed when no URL exists.
        final String url = newsItem.getDefaultUrl(sharedPreferencesManager.getLanguageChoice());
        if (url != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browse = new Intent();
                    browse.setAction(Intent.ACTION_VIEW);
                    browse.setData(Uri.parse(url));
                    startActivity(browse);
                }
            });
        } else {
            more.setVisibility(View.GONE);
        }

        /**
         * Banner Ads.
         */
        if(!settings.getAdsEnabled() || sharedPreferencesManager.getHideAds()){
            // The banner is hidden when ads are off in Settings or when the user has chosen to
            // hide ads.
            imgAd.setVisibility(View.GONE);
        } else {
            imgAd.clearView();

            // A placement is requested only when the feed item has a UserFeed, because the
            // keywords and custom values are built from it. Without one, the cleared view keeps
            // its layout visibility.
            UserFeed userFeed = feedItem.getUserFeed();
            if(userFeed != null) {

                // Request Adyo banner.
                imgAd.requestPlacement(this,
                        new PlacementRequestParams(this, getResources().getInteger(R.integer.network),
                                getResources().getInteger(R.integer.news_item), null,
                                AdHelper.getKeywords(this, userFeed), null, null,
                                AdHelper.getCustom(this, userFeed)),
                        new PlacementRequestListener() {

                            @Override
                            public void onRequestComplete(boolean wasSuccessful, Placement placement) {
                                // The banner's visibility follows the outcome: it is shown on
                                // success and gone on failure or error.
                                if (!wasSuccessful) {
                                    imgAd.setVisibility(View.GONE);
                                } else {
                                    imgAd.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onRequestError(String error) {
                                imgAd.setVisibility(View.GONE);
                            }
                        });

            }
        }

        // Related Items.
        if (newsItem.getRel() != 0) {
            // A non-zero rel is the id of the related record, and rel_module is the exact string
            // that picks which DAO to load it from. Any other module string hides the row and its
            // label.
            final TextView textFeedType = (TextView) findViewById(R.id.text_feed_type);
            final TextView textDescription = (TextView) findViewById(R.id.text_feed_description);

            final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

            if (newsItem.getRel_module().equals("Resources")) {
                // Fetch Resources
                final Resource resourceItem = daoSession.getResourceDao().load(newsItem.getRel());

                if (resourceItem != null) {
                    textFeedType.setText("Resource");
                    textDescription.setText(resourceItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
                    relatedItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler receives the news item's own FeedItem, and
                            // onResourceItemClick then loads a Resource by that item's identifier.
                            onResourceItemClick(newsItem.getFeedItem());
                        }
                    });
                } else {
                    // For Resources, Homework, Contacts and Calendar, a missing record hides only
                    // the row. The "related" label stays visible, unlike the News and
                    // unknown-module cases.
                    relatedItemLayout.setVisibility(View.GONE);
                }

            } else if (newsItem.getRel_module().equals("Homework")) {

                // Fetch Homework
                final Homework homeworkItem = daoSession.getHomeworkDao().load(newsItem.getRel());

                if (homeworkItem != null) {
                    textFeedType.setText("Homework");
                    textDescription.setText(homeworkItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
                    relatedItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onHomeworkItemClick(newsItem.getFeedItem());
                        }
                    });
                } else {
                    relatedItemLayout.setVisibility(View.GONE);
                }

            } else if (newsItem.getRel_module().equals("Contacts")) {

                // Fetch Contacts
                final Contact contactItem = daoSession.getContactDao().load(newsItem.getRel());

                if (contactItem != null) {
                    textFeedType.setText("Contact");
                    textDescription.setText(contactItem.getTitle());
                    relatedItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onContactItemClick(newsItem.getFeedItem());
                        }
                    });
                } else {
                    relatedItemLayout.setVisibility(View.GONE);
                }

            } else if (newsItem.getRel_module().equals("Calendar")) {

                // Fetch Calendar
                final Calendar calendarItem = daoSession.getCalendarDao().load(newsItem.getRel());

                if (calendarItem != null) {
                    textFeedType.setText("Calendar");
                    textDescription.setText(calendarItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
                    relatedItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Wraps the FeedItem together with the loaded Calendar, so
                            // EventActivity receives both in one extra.
                            onCalendarItemClick(new CalendarFeedItem(newsItem.getFeedItem(), calendarItem));
                        }
                    });
                } else {
                    relatedItemLayout.setVisibility(View.GONE);
                }

            } else if (newsItem.getRel_module().equals("Gallery")) {

                // Fetch Gallery
                final Gallery galleryItem = daoSession.getGalleryDao().load(newsItem.getRel());

                if (galleryItem != null) {

                    // Gallery relations use the image_rel view instead of the text row. The row's
                    // texts and visibility are left as the layout sets them, even when the gallery
                    // record is missing.
                    final NetworkImageView imgRel = (NetworkImageView) findViewById(R.id.image_rel);
                    imgRel.setImageUrl(galleryItem.getMeduimImageUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    imgRel.setVisibility(View.VISIBLE);
                    imgRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent gallery = new Intent(getApplicationContext(), GalleryActivity.class);

                            // The gallery is opened through the first FeedItem whose identifier
                            // equals the gallery's category id. If no such item exists, the click
                            // does nothing.
                            List<FeedItem> items = daoSession.getFeedItemDao().queryBuilder().where(FeedItemDao.Properties.Identifier.eq(galleryItem.getGalleryCategoryId())).list();
                            if (items.size() > 0) {
                                gallery.putExtra("FEED_ITEM", items.get(0));
                                startActivity(gallery);
                            }

                        }
                    });
                }

            } else if (newsItem.getRel_module().equals("News")) {

                // Fetch News
                final News relatedNews = daoSession.getNewsDao().load(newsItem.getRel());

                if (relatedNews != null) {
                    textFeedType.setText("News");
                    textDescription.setText(relatedNews.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));

                    relatedItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onNewsItemClick(newsItem.getFeedItem());
                        }
                    });

                } else {
                    // A missing related News hides both the row and its label.
                    relatedItemLayout.setVisibility(View.GONE);
                    relatedLabel.setVisibility(View.GONE);
                }

            } else {
                relatedItemLayout.setVisibility(View.GONE);
                relatedLabel.setVisibility(View.GONE);
            }

        } else {
            relatedItemLayout.setVisibility(View.GONE);
            relatedLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the banner's click-log URL when a {@code Banner} is clicked.
     *
     * @param banner The {@link AdConfigCache.Banner} instance.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {
        // Appends tracking parameters to the banner's log URL and fills them in order: client id,
        // user id looked up for that client, banner id, banner client id, the literal "m" for pf,
        // and a random int for r. The r value may be negative and differs on each click. Each %d
        // needs an integer-typed argument, or String.format throws
        // IllegalFormatConversionException.
        String url = String.format(new StringBuilder(banner.getAdLogUrl())
                        .append("?clientId=%d")
                        .append("&userId=%d")
                        .append("&bannerId=%d")
                        .append("&bannerClientId=%d")
                        .append("&type=c")
                        .append("&pf=%s")
                        .append("&r=%d")
                        .toString(),
                banner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                banner.getBannerId(),
                banner.getBannerClientId(),
                "m",
                new Random().nextInt());

        Intent browse = new Intent();
        browse.setAction(Intent.ACTION_VIEW);
        browse.setData(Uri.parse(url));
        startActivity(browse);
    }

    /**
     * Shares the displayed title as the subject and the displayed body plus the d6_url string as
     * the text, joined with no separator. The chooser opens only after the user accepts the
     * disclaimer; dismissing the dialog sends nothing.
     */
    private void showShareDialog() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String title = textTitle.getText().toString();
        String body = textDetails.getText().toString() + getString(R.string.d6_url);

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        TextView disclaimerTextView = new TextView(this);
        disclaimerTextView.setText(R.string.disclamer);

        int padding = getResources().getDimensionPixelOffset(R.dimen.side_menu_padding_items);
        disclaimerTextView.setPadding(padding, padding, padding, padding);

        new AlertDialog.Builder(this)
                .setTitle(R.string.share_with)
                .setView(disclaimerTextView)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_with)));
                    }
                })
                .show();
    }


    /**
     * Sets state 2 for the whole slide-down, so taps during it are ignored. Only when the
     * animation ends does the bar become INVISIBLE and state 1 allow the next show.
     */
    private void hideZoomBar() {
        zoombarShow = 2;
        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow = 1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomBarContainer.startAnimation(bottomDown);
    }

    /**
     * The container is made VISIBLE before the slide-up so the animation is drawn. The 3000 ms
     * hide is posted when the animation starts, and state 0, which allows a manual hide, is set
     * only when it ends.
     */
    private void showZoomBar()
    {
        zoombarShow = 2;
        zoomBarContainer.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);

        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                handler.postDelayed(runnable, ZOOM_BAR_DELAY);


            }

            @Override
            public void onAnimationEnd(Animation animation) {

                zoombarShow = 0;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomBarContainer.startAnimation(bottomUp);
    }


    /**
     * Formats epoch milliseconds with the pattern "d MMMM yyyy": day with no leading zero, full
     * month name and four-digit year. The default time zone and locale apply, and the locale
     * follows the base context set in attachBaseContext.
     */
    private String getNewsDate(Long date) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(date);
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy");
        return format.format(cal.getTime());
    }

    /**
     * Returns the English ordinal suffix for a day number. 11 to 13 always get "th"; otherwise the
     * last digit decides, so 21 gives "st", 22 gives "nd" and 12 gives "th".
     */
    private String getDayOfMonthSuffix(final int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Opens a new NewsActivity for the given FeedItem, so that activity repeats the whole onCreate
     * flow.
     */
    private void onNewsItemClick(FeedItem item){
        Intent newsDetail = new Intent(getApplicationContext(), NewsActivity.class);
        newsDetail.putExtra("FEED_ITEM", item);
        startActivity(newsDetail);
    }

    private void onCalendarItemClick(CalendarFeedItem item){
        Intent newsDetail = new Intent(getApplicationContext(), EventActivity.class);
        newsDetail.putExtra("FEED_ITEM", item);
        startActivity(newsDetail);
    }

    private void onContactItemClick(FeedItem item){
        Intent newsDetail = new Intent(getApplicationContext(), ContactActivity.class);
        newsDetail.putExtra("FEED_ITEM", item);
        startActivity(newsDetail);
    }

    /**
     * A null item shows a short toast. Otherwise the extra carries the Resource loaded by the
     * item's identifier, not the FeedItem itself, and that Resource may be null.
     */
    private void onResourceItemClick(FeedItem item){

        if(item != null) {
            Intent newsDetail = new Intent(getApplicationContext(), ResourceActivity.class);
            newsDetail.putExtra("FEED_ITEM", ((D6CommunicatorApplication) getApplication()).getDaoSession().getResourceDao().load(item.getIdentifier()));
            startActivity(newsDetail);
        } else {
            Toast.makeText(this, R.string.could_not_open_news_item, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like onResourceItemClick but with no null check: the Homework loaded by the item's
     * identifier is passed as the "FEED_ITEM" extra.
     */
    private void onHomeworkItemClick(FeedItem item){
        Intent newsDetail = new Intent(getApplicationContext(), HomeworkActivity.class);
        newsDetail.putExtra("FEED_ITEM", ((D6CommunicatorApplication) getApplication()).getDaoSession().getHomeworkDao().load(item.getIdentifier()));
        startActivity(newsDetail);
    }

    /**
     * Wraps the base context through LocaleManager before onCreate runs, so strings and the date
     * format resolve in the language the user chose.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
