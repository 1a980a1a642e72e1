package com.d6.lib.ads;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends banner impressions to the banners' log URL. Callers pass no context, so the requests go
 * out on a background thread of their own rather than through the app's request queue.
 */
public class AdImpressionLogger {
    private static final String TAG = "AdImpressionLogger";
    private static AdImpressionLogger instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AdImpressionLogger() {
    }

    /**
     * The context is not needed and may be null.
     */
    public static synchronized AdImpressionLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AdImpressionLogger();
        }
        return instance;
    }

    /**
     * Impressions of banners without a log URL are dropped. Failures are only logged.
     */
    public void logImpression(BannerImpression impression) {
        if (impression == null || impression.getBanner() == null || impression.getBanner().getAdLogUrl() == null) {
            return;
        }
        final String url = impression.getLogUrl();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    Log.d(TAG, "impression " + connection.getResponseCode() + " " + url);
                } catch (IOException e) {
                    Log.e(TAG, "impression failed: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
