/*
 * Shows one calendar event that arrives in the intent extra as a CalendarFeedItem. It fills the
 * title, host, date, time, location, description and link rows from either its Calendar or its
 * CalendarRE model, and hides each row and its divider line when the value is missing. onCreate
 * styles the views with the settings colour, calls one setDetails overload, may request an ad
 * placement, and wires the zoom bar last. The zoom bar is toggled by taps on the scroll view,
 * slides in and out with animations, and hides itself after a delay; the zoombarShow field and the
 * shared handler/runnable pair coordinate these three paths. The add-to-calendar button rebuilds
 * start and end instants from the model and passes them to a calendar app through an edit intent.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.Reskin;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.CombinationAdView;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

/**
 * This activity displays an event's details
 */
public class EventActivity extends FeedItemActivity {

    /**
     * Milliseconds the zoom bar stays up after its show animation starts, or after the user lets
     * go of the slider, before the runnable hides it.
     */
    private static final int ZOOM_BAR_DELAY = 3000;

    /**
     * Set from the same extra as the superclass's protected feedItem; because this field is
     * private with the same name, it hides the inherited field inside this class.
     */
    private FeedItem feedItem;
    private TextView textTitleLabel;
    private TextView textTitle;
    private TextView textHostLabel;
    private TextView textHost;
    private TextView textDateLabel;
    private TextView textDate;
    private TextView textLocationLabel;
    private TextView textLocation;
    private TextView textTimeLabel;
    private TextView textTime;
    private TextView textDescriptionLabel;
    private TextView textDescription;
    private TextView textLinkLabel;
    private TextView textLink;
    private CombinationAdView imgAd;
    private View hostContainer;
    private View dateContainer;
    private View eventContainer;
    private View timeContainer;
    private View descriptionContainer;
    private View locationContainer;
    private View linkContainer;
    private View hostLine;
    private View dateLine;
    private View timeLine;
    private View descriptionLine;
    private View locationLine;
    private View linkLine;
    private SeekBar zoomBar;
    private ScrollView layoutTouch;
    private LinearLayout buttonGetDirections;
    private SharedPreferencesManager sharedPreferencesManager;
    private CalendarFeedItem calendarFeedItem;
    /**
     * Coordinates of the last ACTION_DOWN on the scroll view; only y is compared when the finger
     * lifts.
     */
    float x = 0.0f;
    float y = 0.0f;
    private Button buttonAddToCalendar;
    private LinearLayout zoomBarContainer;
    /**
     * handler posts runnable, which calls hideZoomBar, for the auto-hide, and every path that
     * cancels the auto-hide removes this same runnable instance.
     */
    private Handler handler;
    private Runnable runnable;
    private View titleLine;
    /**
     * Zoom bar state: 1 means hidden and a tap shows it, 0 means shown and a tap hides it, 2 means
     * an animation is running and taps are ignored.
     */
    private int zoombarShow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate runs first and marks the item read in the database, so it reads
        // the same FEED_ITEM extra.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // Only the instance lookup happens here; the returned tracker is not stored.
        EmTracker.getInstance(getApplicationContext(), "communicator.example", "school-communicator", "EventActivity",
                "YOUR_TRACKER_APP_ID", false).getTracker();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(this);


        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // settings colour must be in a form such as "#RRGGBB".
        int color = Color.parseColor(settings.getColor());

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setTitle(Reskin.name);

        textHostLabel = (TextView) findViewById(R.id.text_host_label);
        textHost = (TextView) findViewById(R.id.text_host);
        textDateLabel = (TextView) findViewById(R.id.text_date_label);
        textDate = (TextView) findViewById(R.id.text_date);
        textLocationLabel = (TextView) findViewById(R.id.text_location_label);
        textLocation = (TextView) findViewById(R.id.text_location);
        textTimeLabel = (TextView) findViewById(R.id.text_time_label);
        textTime = (TextView) findViewById(R.id.text_time);
        textDescriptionLabel = (TextView) findViewById(R.id.text_description_label);
        textDescription = (TextView) findViewById(R.id.text_description);
        buttonAddToCalendar = (Button) findViewById(R.id.button_add_to_calendar);
        textTitle = (TextView) findViewById(R.id.text_title);
        textTitleLabel = (TextView) findViewById(R.id.text_title_label);
        textLink = (TextView) findViewById(R.id.text_link);
        textLinkLabel = (TextView) findViewById(R.id.text_link_label);
        imgAd = (CombinationAdView) findViewById(R.id.imgAd);

        hostContainer = findViewById(R.id.host_container);

        dateContainer = findViewById(R.id.date_container);
        eventContainer = findViewById(R.id.event_container);
        timeContainer = findViewById(R.id.time_container);
        descriptionContainer = findViewById(R.id.description_container);
        locationContainer = findViewById(R.id.location_container);
        linkContainer = findViewById(R.id.link_container);

        titleLine = findViewById(R.id.title_line);
        dateLine = findViewById(R.id.date_line);
        timeLine = findViewById(R.id.time_line);
        hostLine = findViewById(R.id.host_line);
        locationLine = findViewById(R.id.location_line);
        linkLine = findViewById(R.id.link_line);
        descriptionLine = findViewById(R.id.description_line);

        // Only the value texts take the theme colour; the labels keep their layout colour.
        textHost.setTextColor(color);
        textDate.setTextColor(color);
        textTime.setTextColor(color);
        textLocation.setTextColor(color);
        textDescription.setTextColor(color);
        textTitle.setTextColor(color);
        textLink.setTextColor(color);

        textHostLabel.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textHost.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        textDateLabel.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textDate.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        textLocationLabel.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLocation.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        textTimeLabel.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textTime.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        textDescriptionLabel.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        // The description value alone uses the thin face; every other label and value uses the
        // regular face, all with bold style.
        textDescription.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);

        textTitleLabel.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textTitle.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        textLinkLabel.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLink.setTypeface(TypeFaces.get(this.getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        // Here the extra must be a CalendarFeedItem; a plain FeedItem, which the superclass
        // accepts, would fail this cast.
        calendarFeedItem = (CalendarFeedItem) getIntent().getSerializableExtra(FEED_ITEM);

        feedItem = calendarFeedItem.getFeedItem();

        // Calendar takes priority over CalendarRE; the else branch expects getCalendarRE to be
        // non-null, since setDetails dereferences its argument at once.
        if (calendarFeedItem.getCalendar() != null) {
            setDetails(calendarFeedItem.getCalendar());
        } else {
            setDetails(calendarFeedItem.getCalendarRE());
        }

        // The host row shows the title of the user feed the item belongs to; neither setDetails
        // overload touches this row.
        textHost.setText(feedItem.getUserFeed().getTitle());

        buttonAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addItemToUserCalendar();
            }
        });

        // Ads are requested only when the app settings enable them and the user has not chosen to
        // hide ads; otherwise the ad view is removed from the layout.
        if (settings.getAdsEnabled() && !sharedPreferencesManager.getHideAds()) {
            imgAd.clearView();
            // With no user feed no request is made, and the ad view's visibility is not changed
            // here.
            UserFeed userFeed = feedItem.getUserFeed();
            if (userFeed != null) {
                imgAd.requestPlacement(this, new PlacementRequestParams(
                        this,
                        getResources().getInteger(R.integer.network),
                        getResources().getInteger(R.integer.calendar_item),
                        null,
                        AdHelper.getKeywords(this, userFeed),
                        null,
                        null,
                        AdHelper.getCustom(this, userFeed)), new PlacementRequestListener() {

                    @Override
                    public void onRequestComplete(boolean result, Placement placement) {
                        // The view stays in the layout only for a successful placement; a failed
                        // result and a request error both collapse it.
                        if (!result) {
                            imgAd.setVisibility(View.GONE);
                        } else {
                            imgAd.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onRequestError(String errorMessage) {
                        imgAd.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            imgAd.setVisibility(View.GONE);
        }

        // Runs after all text is set, and reads textHostLabel's current size to seed the slider.
        setUpZoomBar();

    }

    /**
     * Fills the rows from a Calendar model, picking text in the user's saved language, and hides a
     * row with its divider line whenever the needed value is null; the title row is never hidden.
     * The CalendarRE overload below runs the same steps in the same order.
     */
    private void setDetails(Calendar calendarItem1) {
        if (calendarItem1.getStartDate() != null) {
            textDate.setText(getDate(calendarItem1.getStartDate().getTime()));
            // The end date is shown only when it is present and differs from the start date, which
            // turns the single date into "start - end".
            if (calendarItem1.getEndDate() != null && !calendarItem1.getStartDate().equals(calendarItem1.getEndDate())) {
                textDate.setText(getDate(calendarItem1.getStartDate().getTime()) + " - " + getDate(calendarItem1.getEndDate().getTime()));
            }
        } else {
            dateContainer.setVisibility(View.GONE);
            dateLine.setVisibility(View.GONE);
        }

        // A placeholder that the location lookup below replaces, or that disappears with its row
        // when the location is null.
        textLocation.setText("Location currently unavailable");
        if (calendarItem1.getStartTime() != null) {
            // Equal start and end times show one time; otherwise a "start - end" range is built,
            // and getTime turns each value into hours:minutes.
            if (calendarItem1.getStartTime().equals(calendarItem1.getEndTime())) {
                textTime.setText(getTime(calendarItem1.getStartTime()));
            } else {
                textTime.setText(getTime(calendarItem1.getStartTime()) + " - " + getTime(calendarItem1.getEndTime()));
            }
        } else {
            timeContainer.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        }

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        // The action bar title, set in onCreate from Reskin.name, is replaced at the end of this
        // method by this same event title.
        textTitle.setText(calendarItem1.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));

        String location = calendarItem1.getDefaultLocation(sharedPreferencesManager.getLanguageChoice());
        if (location != null) {
            textLocation.setText(location);
        } else {
            locationContainer.setVisibility(View.GONE);
            locationLine.setVisibility(View.GONE);
        }

        String details = calendarItem1.getDefaultDetails(sharedPreferencesManager.getLanguageChoice());
        if (details != null) {
            textDescription.setText(details);
        } else {
            descriptionContainer.setVisibility(View.GONE);
            descriptionLine.setVisibility(View.GONE);
        }

        final String url = calendarItem1.getDefaultURL(sharedPreferencesManager.getLanguageChoice());
        if (url != null) {
            textLink.setText(url);

            // The listener sits on the whole container, so a tap on either the label or the URL
            // opens it. Any exception from startActivity, including no app that can handle the
            // URI, shows a toast instead of crashing.
            linkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent browserIntent = new Intent("android.intent.action.VIEW");
                        browserIntent.setData(Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast.makeText(EventActivity.this, getString(R.string.no_app_homework), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            linkContainer.setVisibility(View.GONE);
            linkLine.setVisibility(View.GONE);
        }

        getSupportActionBar().setTitle(calendarItem1.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
    }

    /**
     * Same steps as the Calendar overload, using the CalendarRE model's getters.
     */
    private void setDetails(CalendarRE calendarItem1) {
        if (calendarItem1.getStartDate() != null) {
            textDate.setText(getDate(calendarItem1.getStartDate().getTime()));
            if (calendarItem1.getEndDate() != null && !calendarItem1.getStartDate().equals(calendarItem1.getEndDate())) {
                textDate.setText(getDate(calendarItem1.getStartDate().getTime()) + " - " + getDate(calendarItem1.getEndDate().getTime()));
            }
        } else {
            dateContainer.setVisibility(View.GONE);
            dateLine.setVisibility(View.GONE);
        }

        textLocation.setText("Location currently unavailable");
        if (calendarItem1.getStartTime() != null) {
            if (calendarItem1.getStartTime().equals(calendarItem1.getEndTime())) {
                textTime.setText(getTime(calendarItem1.getStartTime()));
            } else {
                textTime.setText(getTime(calendarItem1.getStartTime()) + " - " + getTime(calendarItem1.getEndTime()));
            }
        } else {
            timeContainer.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        }

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        textTitle.setText(calendarItem1.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));

        String location = calendarItem1.getDefaultLocation(sharedPreferencesManager.getLanguageChoice());
        if (location != null) {
            textLocation.setText(location);
        } else {
            locationContainer.setVisibility(View.GONE);
            locationLine.setVisibility(View.GONE);
        }

        String details = calendarItem1.getDefaultDetails(sharedPreferencesManager.getLanguageChoice());
        if (details != null) {
            textDescription.setText(details);
        } else {
            descriptionContainer.setVisibility(View.GONE);
            descriptionLine.setVisibility(View.GONE);
        }

        final String url = calendarItem1.getDefaultURL(sharedPreferencesManager.getLanguageChoice());
        if (url != null) {
            textLink.setText(url);

            linkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent browserIntent = new Intent("android.intent.action.VIEW");
                        browserIntent.setData(Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast.makeText(EventActivity.this, getString(R.string.no_app_homework), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            linkContainer.setVisibility(View.GONE);
            linkLine.setVisibility(View.GONE);
        }

        getSupportActionBar().setTitle(calendarItem1.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
    }

    /**
     * Builds a click-log URL from the banner. The base URL gets a query template, and
     * String.format fills its %d and %s placeholders in order with the client id, the user id
     * mapped to that client id, the banner id, the banner client id, the platform flag "m" and a
     * new random int for r. The result is opened with ACTION_VIEW.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {
        String url = new StringBuilder(banner.getAdLogUrl())
                .append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d")
                .toString();

        // %d accepts only integral arguments or null, so each id getter and the user-id lookup
        // must return an integral type or format throws IllegalFormatConversionException.
        url = String.format(url,
                banner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                banner.getBannerId(),
                banner.getBannerClientId(),
                "m",
                new Random().nextInt());
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    /**
     * Formats epoch milliseconds as the full weekday name, a two-digit day, the full month name
     * and a four-digit year. Neither Calendar nor SimpleDateFormat is given a locale or time zone,
     * so the device defaults apply.
     */
    private String getDate(Long milliseconds) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        return formatter.format(cal.getTime());
    }

    /**
     * Keeps characters 0-1 and 3-4 around a colon, so "08:30:00" gives "08:30". A non-null string
     * shorter than five characters throws StringIndexOutOfBoundsException, and null gives an empty
     * string.
     */
    private String getTime(String hours) {
        if (hours != null)
            return hours.substring(0, 2) + ":" + hours.substring(3, 5);
        else return "";
    }

    /**
     * Finds the zoom views, builds the auto-hide runnable, seeds and wires the slider, hides the
     * bar, and then installs the tap detector on the scroll view.
     */
    private void setUpZoomBar() {
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                hideZoomBar();
            }
        };


        // Seeds the slider from the label's current size converted from pixels to sp, matching the
        // progress + 14 sp applied by the listener. The change listener is attached only below, so
        // this initial value resizes no text.
        zoomBar.setProgress((int) (textHostLabel.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 14));

        // Each change sets labels to progress + 14 sp and values to progress + 12 sp, so a
        // progress of 2 gives 16 sp labels and 14 sp values. Only the date, host, location, time
        // and description rows are resized; the title and link texts keep their size.
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textDateLabel.setTextSize(zoomBar.getProgress() + 14);
                textHostLabel.setTextSize(zoomBar.getProgress() + 14);
                textLocationLabel.setTextSize(zoomBar.getProgress() + 14);
                textTimeLabel.setTextSize(zoomBar.getProgress() + 14);
                textDescriptionLabel.setTextSize(zoomBar.getProgress() + 14);

                textDate.setTextSize(zoomBar.getProgress() + 12);
                textHost.setTextSize(zoomBar.getProgress() + 12);
                textLocation.setTextSize(zoomBar.getProgress() + 12);
                textTime.setTextSize(zoomBar.getProgress() + 12);
                textDescription.setTextSize(zoomBar.getProgress() + 12);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding the slider cancels any pending auto-hide, and letting go restarts the
                // full delay, so the bar does not hide during a drag.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }
        });

        // The bar starts GONE; after a hide animation it ends INVISIBLE instead, so from then on
        // it keeps its space in the layout.
        zoomBarContainer.setVisibility(View.GONE);

        // A tap (release close to where the touch started) toggles the zoom bar
        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){

                // Only vertical movement decides a tap: the floored y at the lift must lie in
                // [down-10, down+10). A press at y 200.4 lifted at 205.9 compares 205 with [190,
                // 210) and toggles the bar; lifted at 215 it counts as a scroll and nothing
                // toggles.
                if(Math.floor(motionEvent.getY()) >= (Math.floor(y)-10)&& Math.floor(motionEvent.getY()) < (Math.floor(y)+10)){
                    if(zoombarShow == 1 ) {

                        showZoomBar();
                        // Returning true consumes the lift so the scroll view does not handle it;
                        // every other event returns false and scrolling works as usual. In state 2
                        // a tap falls through to false.
                        return true;
                    }
                    else if(zoombarShow == 0){
                        // Removes the pending auto-hide first, so the runnable does not run
                        // hideZoomBar a second time after this manual hide.
                        handler.removeCallbacks(runnable);
                        hideZoomBar();
                        return true;
                    }
                }
            } else if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN){
                // Recorded on every press, so the check above always uses the start of the current
                // gesture.
                x = motionEvent.getX();
                y = motionEvent.getY();
            }
                return false;
            }
        });
    }


    /**
     * Marks the bar as animating and plays the slide-down animation; when it finishes, the
     * container becomes invisible and the state returns to hidden (1). Called from the tap handler
     * and from the delayed runnable.
     */
    private void hideZoomBar() {
        zoombarShow = 2;
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        zoomBarContainer.startAnimation(animation);

    }

    /**
     * Makes the container visible before the slide-up so the animation is drawn, marks it
     * animating, and sets the state to shown (0) when the animation ends.
     */
    private void showZoomBar() {
        zoombarShow = 2;
        zoomBarContainer.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The auto-hide delay counts from the start of the slide-up, not its end, so the
                // bar is fully in place for ZOOM_BAR_DELAY minus the animation's length.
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
        zoomBarContainer.startAnimation(animation);
    }


    /**
     * Builds an ACTION_EDIT intent with the calendar event MIME type, carrying begin and end times
     * in epoch milliseconds plus title, location and description, and starts it. The extra is read
     * again rather than taken from the field; if neither model is present, nothing happens.
     */
    public void addItemToUserCalendar() {
        calendarFeedItem = (CalendarFeedItem) getIntent().getSerializableExtra(FEED_ITEM);
        if (calendarFeedItem.getCalendar() != null) {
            Calendar calendarItem1 = calendarFeedItem.getCalendar();

            String title = calendarItem1.getDefaultTitle(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice());

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");

            //Setting the start time
            String location = calendarItem1.getDefaultLocation(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice());
            // Location is read from the model and description from the view. When the event has
            // no location, no location text goes into the calendar event.
            String description = textDescription.getText().toString();
            // Begin uses the start date and start time. The end uses the end date, and the start
            // time when no end time is given.
            Date d = calendarItem1.getStartDate();
            java.util.Calendar cal = java.util.Calendar.getInstance();
            // cal.setTime needs a non-null date, so this path expects both a start date and an end
            // date. Only hour and minute are overwritten; seconds and milliseconds stay as in the
            // stored date.
            cal.setTime(d);
            cal.set(java.util.Calendar.HOUR_OF_DAY, getHourInt(calendarItem1.getStartTime()));
            cal.set(java.util.Calendar.MINUTE, getMinuteInt(calendarItem1.getStartTime()));
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());

            //Setting the end time
            cal.setTime(calendarItem1.getEndDate());
            // With start time "09:15" and no end time, the end is 09:15 on the end date. With no
            // start time either, getHourInt and getMinuteInt return 0, so both ends fall at
            // midnight.
            String endTime = calendarItem1.getEndTime() != null ? calendarItem1.getEndTime() : calendarItem1.getStartTime();
            cal.set(java.util.Calendar.HOUR_OF_DAY, getHourInt(endTime));
            cal.set(java.util.Calendar.MINUTE, getMinuteInt(endTime));
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());

            //Setting the strings from above
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);

            startActivity(intent);
        }
        else if (calendarFeedItem.getCalendarRE() != null) {
            // Same steps as the Calendar branch, using the CalendarRE model.
            CalendarRE calendarItem1 = calendarFeedItem.getCalendarRE();

            String title = calendarItem1.getDefaultTitle(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice());

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");

            //Setting the start time
            String location = calendarItem1.getDefaultLocation(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice());
            String description = textDescription.getText().toString();
            Date d = calendarItem1.getStartDate();
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(d);
            cal.set(java.util.Calendar.HOUR_OF_DAY, getHourInt(calendarItem1.getStartTime()));
            cal.set(java.util.Calendar.MINUTE, getMinuteInt(calendarItem1.getStartTime()));
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());

            //Setting the end time
            cal.setTime(calendarItem1.getEndDate());
            String endTime = calendarItem1.getEndTime() != null ? calendarItem1.getEndTime() : calendarItem1.getStartTime();
            cal.set(java.util.Calendar.HOUR_OF_DAY, getHourInt(endTime));
            cal.set(java.util.Calendar.MINUTE, getMinuteInt(endTime));
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());

            //Setting the strings from above
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);

            startActivity(intent);
        }
    }

    /**
     * Parses the first two characters as the hour, so "09:15" gives 9; null or empty gives 0, and
     * non-digits in those places throw NumberFormatException.
     */
    public int getHourInt(String time) {
        if (time != null && !time.equals("")) {
            return Integer.valueOf(time.substring(0, 2));
        } else {
            return 0;
        }
    }

    /**
     * Parses characters 3-4 as the minute, so "09:15" gives 15; null or empty gives 0.
     */
    public int getMinuteInt(String time) {
        if (time != null && !time.equals("")) {
            return Integer.valueOf(time.substring(3, 5));
        } else {
            return 0;
        }
    }

    /**
     * Wraps the base context through LocaleManager before any resources are resolved, the same as
     * the superclass does.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


}
