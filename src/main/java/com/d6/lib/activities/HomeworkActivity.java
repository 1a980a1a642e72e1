/*
 * Shows one homework entry received in the launching intent. It marks the matching stored feed
 * item as read, fills in the title, body, date and feed image, colours the action bar from the app
 * settings and may request an ad placement. A seek bar scales the title and body text. The bar
 * appears when the user taps the scroll view without dragging and slides away after a delay; a
 * Handler-posted Runnable and the zoombarShow state coordinate the show and hide animations. The
 * open button downloads and opens the linked document through DocOpener, and
 * onRequestPermissionsResult repeats that for the remembered URL when request code 2 is granted.
 */
package com.d6.lib.activities;

import android.content.Context;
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
import com.d6.lib.models.Homework;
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

public class HomeworkActivity extends AppCompatActivity {
    /**
     * Milliseconds the zoom bar stays up, counted from the start of its slide-up or from the
     * moment the user releases the seek bar, before the runnable hides it.
     */
    private static final int ZOOM_BAR_DELAY = 3000;

    /**
     * Set on each open click so onRequestPermissionsResult can open the same document once the
     * permission answer arrives.
     */
    private String currentUrl;

    private TextView textTitle;
    private TextView textDetails;
    private SeekBar zoomBar;
    private ScrollView layoutTouch;
    private LinearLayout zoomBarContainer;
    private CombinationAdView imgAd;
    private Button open;
    private TextView textDate;
    private NetworkImageView imageFeed;

    /**
     * Both post and removeCallbacks use this one handler and runnable pair, so a pending auto-hide
     * can be cancelled during a drag or a manual hide.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Position of the last ACTION_DOWN on the scroll view; only y is used to decide whether the
     * following ACTION_UP was a tap.
     */
    float x = 0;
    float y = 0;
    // 0 = zoom bar shown, 1 = hidden, 2 = animating
    private int zoombarShow = 1;
    /**
     * The homework's document link; an empty string hides the open button.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);

        EmTracker emTracker = EmTracker.getInstance(getApplicationContext(), "tracker-site.example", "school-communicator", "HomeworkActivity", "YOUR_TRACKER_APP_ID", false);
        emTracker.getTracker();

        textTitle = (TextView) findViewById(R.id.text_title);
        textDetails = (TextView) findViewById(R.id.text_details);
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);
        imgAd = (CombinationAdView) findViewById(R.id.imgAd);
        open = (Button) findViewById(R.id.button_open);
        textDate = (TextView) findViewById(R.id.text_date);
        imageFeed = (NetworkImageView) findViewById(R.id.image_feed);

        DaoSession daoSession =
                ((D6CommunicatorApplication) getApplication()).getDaoSession();

        // When the extra is missing, a toast is shown and the activity finishes before any view is
        // filled.
        Homework homework = (Homework) getIntent().getSerializableExtra("FEED_ITEM");

        if (homework == null) {
            Toast.makeText(this, getString(R.string.could_not_open_news_item), Toast.LENGTH_LONG).show();
            HomeworkActivity.this.finish();
            return;
        }

        homework.__setDaoSession(daoSession);
        // The feed item with the homework's identifier is loaded, flagged read and written back,
        // so the read state is stored.
        FeedItem feedItem = daoSession.getFeedItemDao().load(homework.getIdentifier());
        feedItem.setRead(true);
        daoSession.getFeedItemDao().update(feedItem);

        // The feed item is loaded again only to get its user feed id; that feed's image is fetched
        // through the application's Volley image loader.
        UserFeed userFeed = daoSession.getUserFeedDao().load(daoSession.getFeedItemDao().load(homework.getIdentifier()).getUserFeedId());
        imageFeed.setImageUrl(userFeed.getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());

        textDate.setText(getDate(homework.getDate().getTime()));

        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(getApplicationContext());

        // Title and body are picked for the language choice saved in shared preferences.
        textTitle.setText(homework.getDefaultTitle(manager.getLanguageChoice()));
        textDetails.setText(homework.getDefaultBody(manager.getLanguageChoice()));

        url = homework.getUrl();
        if (url.length() == 0) {
            open.setVisibility(View.GONE);
        }

        Settings settings =
                ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        // settings.getColor() must be a string Color.parseColor accepts, such as a #RRGGBB hex
        // value; otherwise parseColor throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle(getString(R.string.homework));

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                hideZoomBar();
            }
        };

        textDetails.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), 1);
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        // The bar starts GONE while zoombarShow starts at 1 (hidden), so the first tap shows it.
        zoomBarContainer.setVisibility(View.GONE);
        // Inverts the title formula below: pixel size divided by scaledDensity gives sp, and
        // progress = (sp - 20) / 2. A 24 sp title gives progress 2. SeekBar clamps values outside
        // its range.
        zoomBar.setProgress(Math.round((textTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 20f) / 2f));
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Title is 20 + 2 × progress sp and body 13 + progress sp; for example, progress 5
                // gives a 30 sp title and an 18 sp body.
                textTitle.setTextSize(20 + 2f * zoomBar.getProgress());
                textDetails.setTextSize(13 + 1f * zoomBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending hide while the finger is on the bar, so it cannot slide away
                // mid-drag.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the full delay on release, so the bar hides ZOOM_BAR_DELAY after the
                // last adjustment.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentUrl = url;
                if (DocOpener.isWriteStoragePermissionGranted(HomeworkActivity.this)) {
                    // onDownloading(true) swaps the open button for the loader, and false swaps
                    // them back.
                    DocOpener.openFile(HomeworkActivity.this, url, new DownloadFileFromURL.OnDownloadFileListener() {
                        @Override
                        public void onDownloading(boolean isDownload) {
                            if (isDownload) {
                                HomeworkActivity.this.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                                open.setVisibility(View.GONE);
                            } else {
                                HomeworkActivity.this.findViewById(R.id.loader).setVisibility(View.GONE);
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
                // Counts as a tap when the floored up-y is within 10 px of the floored down-y.
                // Down at 200.4 gives 200, so an up from 190 through 209.9 toggles and 210 does
                // not. While animating (state 2), neither branch runs. Returning false lets the
                // ScrollView keep handling the touch as a scroll.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap without vertical movement toggles the zoom bar
                    if (Math.floor(event.getY()) >= (Math.floor(y) - 10) && Math.floor(event.getY()) < (Math.floor(y) + 10))
                        if (zoombarShow == 1) {
                            showZoomBar();
                            return true;
                        } else if (zoombarShow == 0) {
                            // Drops the pending auto-hide so it does not start a second slide-down
                            // after this one.
                            handler.removeCallbacks(runnable);
                            hideZoomBar();
                            return true;
                        }

                } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    HomeworkActivity.this.x = event.getX();
                    HomeworkActivity.this.y = event.getY();
                }
                return false;
            }
        });

        // Ads show only when the settings enable them and the user has not chosen to hide them.
        // Without a user feed no placement is requested, and imgAd keeps its current visibility
        // after clearView.
        if (settings.getAdsEnabled() && !manager.getHideAds()) {
            imgAd.clearView();
            UserFeed itemUserFeed = feedItem.getUserFeed();
            if (itemUserFeed != null)
                imgAd.requestPlacement(this, new PlacementRequestParams(
                        this,
                        getResources().getInteger(R.integer.network),
                        getResources().getInteger(R.integer.homework_item),
                        null,
                        AdHelper.getKeywords(this, itemUserFeed),
                        null,
                        null,
                        AdHelper.getCustom(this, itemUserFeed)), new PlacementRequestListener() {
                    @Override
                    public void onRequestComplete(boolean success, Placement placement) {
                        // The ad view is visible only after a successful placement; a failure or
                        // an error hides it.
                        if (!success) {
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
        } else {
            imgAd.setVisibility(View.GONE);
        }

    }

    /**
     * Sets state 2 for the slide-down, then INVISIBLE and state 1 at the end, so taps during the
     * animation are ignored.
     */
    private void hideZoomBar() {
        zoombarShow = 2;
        Animation slide_down_zoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        slide_down_zoom.setAnimationListener(new Animation.AnimationListener() {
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
        zoomBarContainer.startAnimation(slide_down_zoom);
    }

    /**
     * The container is made visible before the slide-up so the animation can be seen. The
     * auto-hide timer starts at animation start, so the delay includes the animation time. State
     * becomes 0 (shown) only when the animation ends.
     */
    private void showZoomBar() {
        zoombarShow = 2;
        zoomBarContainer.setVisibility(LinearLayout.VISIBLE);

        Animation slide_up_zoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
        slide_up_zoom.setAnimationListener(new Animation.AnimationListener() {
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
        zoomBarContainer.startAnimation(slide_up_zoom);
    }

    /**
     * Formats the timestamp in the default time zone and locale as day number, full month name and
     * four-digit year.
     */
    private String getDate(Long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        SimpleDateFormat outputFormat = new SimpleDateFormat("d MMMM yyyy");

        return outputFormat.format(calendar.getTime());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // LocaleManager wraps the base context before the superclass stores it, so resources and
        // strings resolve in the chosen language.
        Context context = LocaleManager.setLocale(base);
        super.attachBaseContext(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled here. A grant reruns the download flow for currentUrl
        // with the same loader and button switching; a denial or an empty result shows a dialog
        // that can only be closed with OK.
        if (requestCode == 2) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Open the requested document
                DocOpener.openFile(HomeworkActivity.this, currentUrl, new DownloadFileFromURL.OnDownloadFileListener() {
                    @Override
                    public void onDownloading(boolean isDownload) {
                        if (isDownload) {
                            HomeworkActivity.this.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                            open.setVisibility(View.GONE);
                        } else {
                            HomeworkActivity.this.findViewById(R.id.loader).setVisibility(View.GONE);
                            open.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_denied)
                        .setMessage(R.string.permission_denied_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

}
