/*
 * onMessageReceived picks the display path by API level for every message that carries data
 * fields. On API 26+ buildNotfication creates a high-importance channel whose id is the package
 * name and posts under a random id, so several notifications can stay visible together. Older
 * devices go through buildAlert, which checks the feedID against the local FeedDao and posts under
 * the fixed id 0, so each alert replaces the last. A notification-only payload is just logged.
 * Token refreshes are handled by the inherited onNewToken.
 */
package com.d6.lib.services;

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
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

/**
 * Turns FCM data payloads into local notifications. On API 26+ every data message is shown on a
 * channel; below that, only alerts for feeds stored locally are shown. Being the one service that
 * receives the messaging events, it also takes the token refreshes of MyInstanceIDListenerService.
 */
public class MyFcmListenerService extends MyInstanceIDListenerService {
    public String message;
    private SharedPreferencesManager pref;
    private static final String TAG = "MyFirebaseMsgService";
    private static final String FEEDID ="feedID";
    private static final String contentProvider = "alert";
    /**
     * Set by buildAlert on each matching alert; it and notificationTone live on the instance but
     * are only read within that same call.
     */
    private PendingIntent contentIntent;
    private Uri notificationTone;
    private ImageLoader imageLoader;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data map drives what is shown, so a message without data fields posts nothing
        // here even if it has a notification part.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                buildNotfication(remoteMessage);
            } else {
                buildAlert(remoteMessage.getData());
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    private void buildNotfication(RemoteMessage remoteMessage) {

        Random random = new Random();
        // Notification id in 0..59999; distinct ids let messages stack, and a repeated draw
        // replaces the earlier notification that has that id.
        int m = random.nextInt(60000);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "id_channel_notification")
                .setColor(getResources().getColor(R.color.colorAccent))
                .setSmallIcon(R.drawable.ic_stat_notification_icon)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("alert"))
                .setAutoCancel(true)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("alert")))
                .setSound(defaultSoundUri);


        // check if build OREO (26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose id already exists does not reset the importance the user
            // chose for it, so doing this on every message keeps user changes.
            NotificationChannel mChannel = new NotificationChannel(
                    getApplicationContext().getPackageName(),
                    "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setShowBadge(false);

            // Overrides the channel id given to the builder constructor so the notification goes
            // to the channel created just below.
            notificationBuilder.setChannelId(getApplicationContext().getPackageName());

            //Create channel on the manager outside the notification builder
            notificationManager.createNotificationChannel(mChannel);

        }

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(m, notificationBuilder.build());

    }

    /**
     * Reads the "alert" text and the "feedID" from the data map; nothing is posted unless that id
     * equals a stored feed's Identifier.
     */
    public void buildAlert(Map<String, String> map) {
        String poiPushText = map.get("alert");
        String feedID = map.get("feedID");

        Intent poiIntent = new Intent(this, MainActivity.class);
        poiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent.getActivity(this, 0,
                poiIntent, PendingIntent.FLAG_ONE_SHOT);

        // Only notify for feeds stored locally
        if (!((D6CommunicatorApplication) getApplication()).getDaoSession().getFeedDao().queryBuilder()
                .where(FeedDao.Properties.Identifier.eq(feedID))
                .list().isEmpty()) {
            contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), 0);
            notificationTone = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification n = new NotificationCompat.Builder(MyFcmListenerService.this)
                    .setContentTitle(getResources().getString(R.string.gcm_heading_alert))
                    .setContentText(poiPushText)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.alert_blue)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.alert_blue))
                    .setSound(notificationTone)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(poiPushText))
                    .setAutoCancel(true)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Fixed id 0, so a later alert replaces the one still on screen instead of adding
            // another.
            notificationManager.notify(0, n);
        }



    }

}
