/*
 * Turns a pushed alert intent into a system notification. onHandleIntent passes the intent to
 * showNotification, which calls buildAlert only for a non-empty "alert" extra. buildAlert looks up
 * the feed named by the "feedID" extra in the local database and posts a notification opening
 * MainActivity only when such a feed exists.
 */
package com.d6.lib.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.receivers.GoogleCloudReciver;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.List;

/**
 * IntentService hands each intent to onHandleIntent on one worker thread, one after another, so
 * the database query and notification building run off the main thread.
 */
public class GoogleCloudService extends IntentService {
    public String message;
    private PendingIntent contentIntent;
    private ImageLoader imageLoader;
    // tone to be played.
    private Uri notificationTone;
    private SharedPreferencesManager pref;
    private static final String ALERT_CHANNEL_ID = "alert";
    private static final String FEEDID = "feedID";

    private static String TAG = "GoogleCloudService";

    /**
     * The system creates the service through this no-argument constructor, which names the worker
     * thread after TAG.
     */
    public GoogleCloudService() {
        this(TAG);
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public GoogleCloudService(String name) {
        super(name);
        Log.i(TAG, "GOOGLE CLOUD SERVICE CONSTRUCTOR CALLED");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "ONHANDLE INTENT CALLED");
        showNotification(intent);
        // Releases the wake lock GoogleCloudReciver took when it started this service.
        GoogleCloudReciver.completeWakefulIntent(intent);
    }

    private void showNotification(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Intents without an "alert" extra, or with an empty one, produce no notification;
                // buildAlert reads the same extra again.
                if (extras.getString("alert") != null) {
                    if (!extras.getString("alert").isEmpty()) {
                        buildAlert(intent);
                    }
                }
            }
        }
    }

    public void buildAlert(Intent intent) {
        message = intent.getExtras().getString("alert");
        String feedId = intent.getExtras().getString(FEEDID);
        D6CommunicatorApplication application =
                ((D6CommunicatorApplication) getApplication());

        FeedDao feedDao = application.getDaoSession().getFeedDao();
        List<Feed> feeds =
                feedDao.queryBuilder().where(FeedDao.Properties.Identifier.eq(feedId)).list();
        // With no matching feed, the alert is dropped without any notification.
        if (!feeds.isEmpty()) {
            Feed feed = feeds.get(0);
            feed.getImageURL();

            // Generate  notification.
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                    MainActivity.class), 0);
            // Tone for the alert
            notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Notification channels exist only from Android O. Creating a channel whose id already
            // exists does not reset what the user set for it, so this runs on every alert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager channelManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                channelManager.createNotificationChannel(new NotificationChannel(ALERT_CHANNEL_ID,
                        getResources().getString(R.string.gcm_heading_alert),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            // From Android O the channel decides the sound and importance, so setSound here takes
            // effect only on older versions.
            Notification n = new NotificationCompat.Builder(this, ALERT_CHANNEL_ID).setContentTitle(
                    getResources().getString(R.string.gcm_heading_alert))
                    .setContentText(message).setContentIntent(contentIntent).setSmallIcon(
                            R.drawable.alert_blue).setLargeIcon(BitmapFactory
                            .decodeResource(getResources(),
                                    R.drawable.alert_blue)).setSound(notificationTone)
                    .setAutoCancel(true).build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Every alert uses the fixed id 0, so a new alert replaces the previous one instead of
            // stacking beside it.
            notificationManager.notify(0, n);
        }


    }
}
