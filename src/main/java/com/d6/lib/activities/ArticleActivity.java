/*
 * Shows one sponsored article passed in by intent, with its logo, title, body text, an optional
 * link button and an ad placement. A tap on the scroll area, meaning a touch whose up point lies
 * within 10 px vertically of its down point, toggles a slide-up text-size bar. A three-state flag,
 * zoombarShow, gates that toggle: 1 means hidden, 2 means animating and 0 means shown. Taps are
 * ignored while the show or hide animation runs. One Handler and Runnable pair schedules the
 * automatic hide, and removing that same runnable cancels it. The link button first opens the
 * article's own URL, and a successful ad placement with a click URL later swaps its listener to
 * open the ad's URL instead.
 */
package com.d6.lib.activities;

import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Article;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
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

public class ArticleActivity extends AppCompatActivity {

    private D6CommunicatorApplication application;
    private NetworkImageView logoImage;
    private Article article;
    private TextView textTitle, textBody;
    private SeekBar zoomBar;
    private ScrollView layoutTouch;
    /**
     * Coordinates of the last ACTION_DOWN on the scroll view; only y is compared on ACTION_UP to
     * tell a tap from a scroll.
     */
    float x = 0, y = 0;
    private Handler handler;
    private Runnable runnable;
    /**
     * Milliseconds the bar stays up, counted from the start of the show animation or from the end
     * of a drag, before the runnable hides it.
     */
    private static final int ZOOM_BAR_DELAY = 3000;
    /**
     * Starts at 1 because the container starts GONE, so the first tap shows the bar.
     */
    private int zoombarShow = 1;
    private LinearLayout zoomBarContainer;
    private CombinationAdView imgAd;
    private Button moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        EmTracker.getInstance(getApplicationContext(), "tracker-site.example", "school-communicator", "ArticleActivity", "YOUR_TRACKER_APP_ID", false).getTracker();

        textTitle = (TextView) findViewById(R.id.text_title);
        textBody = (TextView) findViewById(R.id.text_body);
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);
        imgAd = (CombinationAdView) findViewById(R.id.imgAd);
        moreButton = (Button) findViewById(R.id.button_more);

        logoImage = (NetworkImageView) findViewById(R.id.image_logo);

        application = (D6CommunicatorApplication) getApplication();

        /**
         * Get Cell from newslist
         */
        article = (Article) getIntent().getSerializableExtra("FEED_ITEM");

        /**
         * Logo image
         */
        logoImage.setImageUrl(article.getCellLogoUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());

        SharedPreferencesManager.getInstance(getApplicationContext());
        textTitle.setText(article.getCellTitle());
        textBody.setText(article.getContentText());
        getSupportActionBar().setTitle(getString(R.string.sponsored_article));

        //get application settings in order to apply color styles
        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        // Color.parseColor throws IllegalArgumentException if the settings colour is not in a
        // format it accepts, such as #RRGGBB.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));


        // A Handler created with no arguments binds to the current thread's looper, here the main
        // thread, so the delayed hide runs on the UI thread.
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                hideZoomBar();
            }
        };
        //set font type
        textBody.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        //set share icon colour
        Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.share_white);
        // MULTIPLY tints the white icon with the theme colour: white pixels take on that colour
        // and transparent pixels stay transparent.
        img.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));

        // A drawable draws nothing until it has bounds, so they are set to its intrinsic size.
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());

        // start zoom bar hides

        zoomBarContainer.setVisibility(View.GONE);
        // Inverts the mapping used in onProgressChanged: textSize is in pixels, so dividing by
        // scaledDensity gives sp. For example, a 24 sp title gives (24 - 20) / 2 = 2.
        zoomBar.setProgress(Math.round((textTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 20) / 2f));
        // The listener is attached after setProgress, so that first setProgress does not resize
        // the text. Each progress step adds 2 sp to the title and 1 sp to the body: progress 0
        // gives 20 and 13 sp, and progress 3 gives 26 and 16 sp.
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textTitle.setTextSize(20 + (zoomBar.getProgress() * 2));
                textBody.setTextSize(13 + zoomBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Cancels any pending auto-hide so the bar cannot slide away while the user is
                // dragging it.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Restarts the full countdown from the moment the drag ends.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }
        });

        //get a touch event on the scroll layout.
        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                boolean returnValue = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Counts as a tap only if the floored up y lies in [floor(down y) - 10,
                    // floor(down y) + 10). For example, a down at 300.4 floors to 300, so an up at
                    // 309.9 (floor 309) qualifies but an up at 310 does not.
                    if ((Math.floor(event.getY()) >= (Math.floor(y) - 10)) && (Math.floor(event.getY()) < (Math.floor(y) + 10))) {
                        if (zoombarShow == 1) {
                            showZoomBar();
                            // Returning true consumes the up event so the ScrollView does not also
                            // process it; every other case returns false and scrolling works
                            // normally.
                            returnValue = true;
                        } else {
                            // When zoombarShow is 2, an animation is running, neither branch fires
                            // and the tap is ignored.
                            if (zoombarShow == 0) {
                                // Drops the pending auto-hide so it cannot start a second hide
                                // animation after this manual one.
                                handler.removeCallbacks(runnable);
                                hideZoomBar();
                                returnValue = true;
                            }
                        }
                    }

                } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    //get the x and y coords of the touch
                    x = event.getX();
                    y = event.getY();
                }
                return returnValue;
            }
        });


        // The button is configured only when the article has a URL; otherwise it is removed from
        // the layout.
        if (article.getContentButtonUrl() != null) {
            moreButton.setText(article.getContentButtonTitle());

            if (article.getContentButtonColor() != null) {
                moreButton.setBackgroundColor(Color.parseColor(article.getContentButtonColor()));
            }

            if (article.getContentButtonTextColor() != null) {
                moreButton.setTextColor(Color.parseColor(article.getContentButtonTextColor()));
            }

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(article.getContentButtonUrl()));
                        startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws ActivityNotFoundException when no installed app can
                        // handle the URI, and that case ends here with a toast.
                        Toast.makeText(ArticleActivity.this, getString(R.string.no_app_homework), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
        }


        // adyo
        imgAd.clearView();

        UserFeedDao userFeedDao = application.getDaoSession().getUserFeedDao();
        UserFeed userFeed;
        // In single-school mode, the stored UserFeed keyed by the settings identifier feeds the
        // ad's custom data; greenDAO's load returns null if no such row exists.
        if (application.isSingleSchool()) {
            userFeed = userFeedDao.load(application.getApplicationSettings().getIdentifier());
        } else {
            userFeed = null;
        }

        // Network and placement ids come from integer resources, and the article's keyword is sent
        // as the only keyword.
        PlacementRequestParams params = new PlacementRequestParams(
                this,
                getResources().getInteger(R.integer.network),
                getResources().getInteger(R.integer.sponsored_article_content),
                null, new String[]{article.getContentAdyoKeyword()}, null, null, AdHelper.getCustom(getApplication(), userFeed));

        imgAd.requestPlacement(this, params, new PlacementRequestListener() {
            @Override
            public void onRequestComplete(boolean success, final Placement placement) {
                if (success) {
                    imgAd.setVisibility(View.VISIBLE);
                    if (placement.getClickUrl() != null) {
                        // Replaces the article-URL listener set above, but leaves visibility
                        // untouched, so a button hidden for lack of an article URL stays hidden.
                        moreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(placement.getClickUrl()));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(ArticleActivity.this, getString(R.string.no_app_homework), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    // Both a failed request and an error collapse the ad view so it takes no
                    // space.
                    imgAd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                imgAd.setVisibility(View.GONE);
            }
        });


    }

    /**
     * @descrition Hide zoomBar with animation
     */
    private void hideZoomBar() {
        // Marks the bar as animating so taps are ignored until the slide-down ends.
        this.zoombarShow = 2;
        Animation animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the container's layout space, and resetting the flag to 1 lets
                // the next tap show it again.
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow = 1;
            }
        });

        zoomBarContainer.startAnimation(animSlideDown);
    }

    /**
     * @descrition Show zoombar with animation
     */
    private void showZoomBar() {


        this.zoombarShow = 2;
        // Made visible before the animation starts so the slide-up is actually drawn.
        zoomBarContainer.setVisibility(View.VISIBLE);
        Animation animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);

        animSlideUp.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // The countdown starts when the slide-up begins, so the 3000 ms include the
                // animation's own duration.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Only after the slide-up finishes can a tap hide the bar.
                zoombarShow = 0;
            }
        });

        zoomBarContainer.startAnimation(animSlideUp);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the context returned by LocaleManager.setLocale to the framework so resources
        // resolve with that locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Treats the value as milliseconds despite its name and formats it as day without a leading
     * zero, full month name and four-digit year in the default locale; a null argument throws on
     * unboxing.
     */
    private String getNewsDate(Long gmtSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(gmtSec);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM yyyy");
        return dateFormatter.format(calendar.getTime());
    }

}
