/*
 * Reads the stored loading-ad placement from shared preferences, shows its creative in a network
 * image view, sends one impression request through the app's Volley queue, and posts
 * continueRunnable on the main-thread handler. Both paths out of onCreate end in continueToMain,
 * either directly or through that runnable. The mainStarted flag limits the hand-off to
 * MainActivity to one per activity instance. onDestroy drops the pending runnable, so a screen
 * that is already gone does not launch MainActivity later.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.adyo.android.models.Placement;

/**
 * Shows the loading ad that LoadActivity stored (as placement JSON) for a few seconds, then opens
 * MainActivity with this screen's extras. Without a stored ad, or with ads hidden by a paid plan,
 * MainActivity opens at once.
 */
public class SplashscreenActivity extends AppCompatActivity {
    /**
     * With 3000 ms the creative stays on screen for three seconds, unless the activity is
     * destroyed first.
     */
    private static final long AD_DISPLAY_MILLIS = 3000;

    /**
     * The handler is created during construction on the main thread, so posted runnables run on
     * the UI thread, where startActivity and finish may be called.
     */
    private final Handler handler = new Handler();
    /**
     * Set before anything else in continueToMain, so a second call from the delayed runnable
     * returns at once.
     */
    private boolean mainStarted = false;

    private final Runnable continueRunnable = new Runnable() {
        @Override
        public void run() {
            continueToMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        SharedPreferencesManager spm = SharedPreferencesManager.getInstance(this);
        Placement placement = null;
        String loadingAd = spm.getLoadingAd();
        // When ads are hidden, or the stored string is null or empty, no parsing happens and
        // placement stays null.
        if (!spm.getHideAds() && loadingAd != null && !loadingAd.isEmpty()) {
            try {
                placement = AdHelper.jsonObjectToPlacement(new JSONObject(loadingAd));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without a creative URL there is nothing to show, and the return skips all image, click
        // and impression setup.
        if (placement == null || placement.getCreativeUrl() == null) {
            continueToMain();
            return;
        }

        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        NetworkImageView adView = (NetworkImageView) findViewById(R.id.splash_ad);
        adView.setImageUrl(placement.getCreativeUrl(), application.getImageLoader());
        adView.setVisibility(View.VISIBLE);

        final String clickUrl = placement.getClickUrl();
        // Only an ad with a click URL is tappable; ACTION_VIEW hands the link to another app while
        // the timer keeps running.
        if (clickUrl != null) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
                }
            });
        }

        if (placement.getImpressionUrl() != null) {
            // The GET is fire-and-forget: both listeners are empty, so the result never affects or
            // delays the hand-off.
            application.getRequestQueue().add(new StringRequest(Request.Method.GET, placement.getImpressionUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }));
        }

        handler.postDelayed(continueRunnable, AD_DISPLAY_MILLIS);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the layout inflated there already uses the
        // chosen locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onDestroy() {
        // Leaving early, for example with back, would otherwise start MainActivity after this
        // screen is destroyed.
        handler.removeCallbacks(continueRunnable);
        super.onDestroy();
    }

    /**
     * Starts MainActivity once, passing on the extras this screen was given (e.g. "FEED_IDS").
     */
    private void continueToMain() {
        if (mainStarted) {
            return;
        }
        mainStarted = true;
        // Needed when continueToMain is called directly, so the delayed runnable cannot fire
        // later.
        handler.removeCallbacks(continueRunnable);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Extras are copied unchanged; a missing intent or bundle just starts MainActivity without
        // them.
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // finish takes the splash off the back stack, so back from MainActivity does not return to
        // it.
        finish();
    }
}
