/*
 * Shows one resource item passed in the launching intent, marks its matching feed item as read,
 * and offers a button that downloads or opens the item's linked file. A tap on the scrolling body
 * slides a zoom bar in or out, and the bar's position sets the title and body text sizes. A
 * Handler posts a runnable that hides the bar a fixed delay after it appears or after a drag ends.
 * The int field zoombarShow tracks the bar's state across the touch listener and both animation
 * listeners, so taps during an animation are ignored. When ads are enabled, an ad placement is
 * requested using the item's feed for targeting.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Resource;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.DocOpener;
import com.d6.lib.utils.DownloadFileFromURL;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.CombinationAdView;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

public class ResourceActivity extends AppCompatActivity {

    private TextView textTitle;
    private TextView textDetails;
    private CombinationAdView imgAd;
    private NetworkImageView imageFeed;
    private SeekBar zoomBar;
    private LinearLayout zoomBarContainer;
    private ScrollView layoutTouch;
    /**
     * Milliseconds the zoom bar stays up after it slides in, or after the user stops dragging it,
     * before the runnable hides it.
     */
    private static final int ZOOM_BAR_DELAY = 3000;
    private Handler handler;
    private Runnable runnable;
    private Button open;
    private TextView textDate;

    /**
     * Link of the shown resource; an empty value hides the open button.
     */
    private String url;
    /**
     * Link of the last open-button tap, kept so a download can resume once the permission result
     * arrives.
     */
    private String currentUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);

        EmTracker.getInstance(getApplicationContext(), "tracker-domain.example", "school-communicator", "ResourceActivity", "YOUR_TRACKER_APP_ID", false).getTracker();

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(getApplicationContext());

        textTitle = (TextView) findViewById(R.id.text_title);
        textDetails = (TextView) findViewById(R.id.text_details);
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);
        imgAd = (CombinationAdView) findViewById(R.id.imgAd);

        open = (Button) findViewById(R.id.button_open);
        textDate = (TextView) findViewById(R.id.text_date);
        imageFeed = (NetworkImageView) findViewById(R.id.image_feed);

        DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        Intent intent = getIntent();
        // The resource arrives as a Serializable extra; if it is absent the screen closes at once
        // with a toast.
        Resource resource = (Resource) intent.getSerializableExtra("FEED_ITEM");

        if (resource == null) {
            Toast.makeText(this, getString(R.string.could_not_open_news_item), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Attaches the database session to the deserialized resource before its getters are used
        // below.
        resource.__setDaoSession(daoSession);

        // The feed item shares the resource's identifier, so opening the resource marks that row
        // read and saves it; the feed image and ad targeting both depend on this lookup
        // succeeding.
        FeedItem feedItem = daoSession.getFeedItemDao().load(resource.getIdentifier());
        if(feedItem != null) {
            feedItem.setRead(true);
            daoSession.getFeedItemDao().update(feedItem);
        }

        UserFeed feed = feedItem != null ? daoSession.getUserFeedDao().load(feedItem.getUserFeedId()) : null;
        if (feed != null) {
            imageFeed.setImageUrl(feed.getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
        }


        // Title and body are picked by the language choice stored in preferences.
        textTitle.setText(resource.getDefaultTitle(prefs.getLanguageChoice()));
        textDetails.setText(resource.getDefaultBody(prefs.getLanguageChoice()));
        textDate.setText(getDate(resource.getDate().getTime()));

        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        if(settings.getColor() != null) {
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(settings.getColor()));
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        getSupportActionBar().setTitle(getString(R.string.resources));

        // Shared by the seek bar and both animation listeners, so every removeCallbacks call
        // cancels the same pending hide.
        handler = new Handler();
        runnable = new Runnable() {

            public void run() {
                hideZoomBar();
            }
        };

        url = resource.getUrl();
        if(url.length() == 0){
            open.setVisibility(View.GONE);
        }

        textDetails.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        zoomBarContainer.setVisibility(View.GONE);
        // Sets the starting position from the title's current size, reversing the mapping in
        // onProgressChanged. Example: a 24 sp title gives (24 - 20) / 2 = 2; a title under 20 sp
        // gives a negative value.
        zoomBar.setProgress((int) ((textTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 20) / 2));
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Title grows 2 sp per step from 20 sp and body 1 sp per step from 13 sp; at
                // progress 2 that is 24 sp and 15 sp.
                textTitle.setTextSize(20 + 2 * zoomBar.getProgress());
                textDetails.setTextSize(13 + zoomBar.getProgress());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending auto-hide so the bar stays up while it is being dragged.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the full delay once the finger lifts.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentUrl = url;

                if (DocOpener.isWriteStoragePermissionGranted(ResourceActivity.this)) {
                    // DocOpener reports download progress through this listener: a loader replaces
                    // the button while downloading, and the button returns when it ends.
                    DocOpener.openFile(ResourceActivity.this, url, new DownloadFileFromURL.OnDownloadFileListener() {
                        @Override
                        public void onDownloading(boolean downloading) {
                            if (downloading) {
                                findViewById(R.id.loader).setVisibility(View.VISIBLE);
                                open.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.loader).setVisibility(View.GONE);
                                open.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });

        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Records where the finger went down so ACTION_UP can tell a tap from a scroll.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                } else {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // A tap without vertical movement toggles the zoom bar
                        if (Math.floor(event.getY()) < (Math.floor(y) - 10) || Math.floor(event.getY()) >= (Math.floor(y) + 10)) {
                            // Returning false leaves scrolls to the ScrollView.
                            return false;
                        } else if (zoombarShow == 1) {
                            showZoomBar();
                            return true;
                        } else if (zoombarShow == 0) {
                            // Drops the pending timed hide so it cannot fire again after this
                            // manual hide.
                            handler.removeCallbacks(runnable);
                            hideZoomBar();
                            return true;
                        }

                    } else {
                        return false;
                    }
                }

                return false;
            }
        });

        // Ads are requested only when the app settings enable them and the user has not chosen to
        // hide them.
        if(settings.getAdsEnabled() && !prefs.getHideAds()) {
            imgAd.clearView();
            UserFeed userFeed = feedItem != null ? feedItem.getUserFeed() : null;

            // The request needs the feed for its keywords and custom values, so it is made only
            // when the feed item and its feed were found.
            if(userFeed != null) {
                imgAd.requestPlacement(ResourceActivity.this, new PlacementRequestParams(
                        ResourceActivity.this,
                        getResources().getInteger(R.integer.network),
                        getResources().getInteger(R.integer.resources_item),
                        null,
                        AdHelper.getKeywords(this, userFeed),
                        null,
                        null,
                        AdHelper.getCustom(this, userFeed)), new PlacementRequestListener() {
                    @Override
                    public void onRequestComplete(boolean success, Placement placement) {
                        // The ad view stays visible only after a successful placement; failures
                        // and errors both collapse it.
                        if (success == false) {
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
        }else{
            imgAd.setVisibility(View.GONE);
        }
    }

    /**
     * Zoom bar state: 1 hidden and ready to show, 2 animating, 0 shown and ready to hide. Starts
     * at 1 because the bar begins hidden.
     */
    private int zoombarShow = 1;

    private void hideZoomBar(){
        // Marks the bar as animating so taps are ignored until the slide-down ends.
        zoombarShow = 2;
        Animation animationDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the bar's space after it slides away.
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow = 1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomBarContainer.startAnimation(animationDown);
    }

    private void showZoomBar(){
        zoombarShow = 2;
        // Made visible before the animation starts so the slide-up is drawn.
        zoomBarContainer.setVisibility(View.VISIBLE);

        Animation animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
        animationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Timed hide is scheduled as the slide starts, so the delay counts from the start
                // of the animation.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only now may a tap hide the bar again.
                zoombarShow = 0;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomBarContainer.startAnimation(animationUp);
    }

    /**
     * Position of the last ACTION_DOWN on the body, read on ACTION_UP.
     */
    float x = 0;
    float y = 0;
    private String getDate(Long timeInMilli){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilli);

        // Pattern gives day number, full month name and four-digit year; month names follow the
        // default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
        return formatter.format(calendar.getTime());
    }

    @Override
    protected void attachBaseContext(Context base) {

        // Attaches whatever context LocaleManager.setLocale returns, so this screen's resources
        // use the locale it applies.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Request code 2 is handled here; any other code is ignored.
            case 2: {
                // An empty result array, as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reuses currentUrl because the original click returned without downloading
                    // while the permission was missing.
                    DocOpener.openFile(ResourceActivity.this, currentUrl, new DownloadFileFromURL.OnDownloadFileListener() {
                        @Override
                        public void onDownloading(boolean downloading) {
                            if (downloading) {
                                findViewById(R.id.loader).setVisibility(View.VISIBLE);
                                open.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.loader).setVisibility(View.GONE);
                                open.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                } else {
                    // Not cancelable, so the user must press OK to leave the notice.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.permission_denied)
                            .setMessage(R.string.permission_denied_message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }

                return;
            }
        }
    }
}
