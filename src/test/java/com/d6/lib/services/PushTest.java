/*
 * Checks the ways a push reaches the app: a data message handed to the messaging service, a new
 * token sent to the school's server, and a cloud-message broadcast that raises an alert while a
 * wake lock is held. messagingService resolves the service the manifest registers for the
 * messaging event and builds a fresh instance through Robolectric each time it is called. Each
 * test first reaches the main screen, and then checks the notification manager's shadow or the
 * server stub's last user update.
 */
package com.d6.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.d6.lib.AppHarness;
import com.d6.lib.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.SchoolBackend;

public class PushTest extends AppHarness {

    @Test
    public void messageNotificationOpensMainScreen() {
        // The main screen is reached first, so the app has a feed to file the message under.
        reachMainScreen(101);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Greenfield Primary School");
        data.put("alert", "School closes at 12:00 today");
        data.put("feedID", "101");
        // The message carries only data fields and no notification block, and it goes straight to
        // onMessageReceived, as the device would deliver it.
        messagingService().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());

        List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
        // Exactly one notification must result, with its title and text taken from the message's
        // title and alert fields.
        assertEquals(1, shown.size());
        assertEquals("Greenfield Primary School", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("School closes at 12:00 today", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent's saved intent is the one a tap on the notification would send.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Launching the main screen with that intent must leave it open rather than finishing at
        // once.
        assertFalse(launch(MainActivity.class, opens).isFinishing());
    }

    @Test
    public void newTokenIsSentWithUserUpdate() {
        reachMainScreen(101);
        messagingService().onNewToken("fcm-token-refreshed");
        // The token reaches the server asynchronously, so the last user update is polled; has() is
        // checked first because get() on a missing key gives null.
        waitUntil("user_update with the new token", () -> {
            JsonObject update = SchoolBackend.lastUserUpdate();
            return update != null && update.has("deviceToken") && "fcm-token-refreshed".equals(update.get("deviceToken").getAsString());
        });
        assertEquals(101, SchoolBackend.lastUserUpdate().get("feedID").getAsLong());
    }

    @Test
    public void cloudMessageShowsAlertAndReleasesWakeLock() {
        reachMainScreen(101);
        // The broadcast is restricted to the app's package, so only the app's own receivers for
        // that action get it.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("alert", "Sports day moved to Friday").putExtra("feedID", "101");
        app().sendOrderedBroadcast(message, null);
        // Idling the main looper runs the receiver, which by then must hold a wake lock.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no wake lock held", ShadowPowerManager.getLatestWakeLock().isHeld());

        // Both conditions are awaited together: the alert must be shown and the same latest wake
        // lock released.
        waitUntil("the alert shown and the wake lock released", () ->
                !shadowOf(notificationManager()).getAllNotifications().isEmpty() && !ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification shown = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals("Sports day moved to Friday", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The alert must carry a channel id, and a channel of that id must exist in the
        // notification manager.
        assertNotNull("the alert has no channel", shown.getChannelId());
        assertNotNull("no channel " + shown.getChannelId(), notificationManager().getNotificationChannel(shown.getChannelId()));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The app's service for the messaging events, as its manifest names it (the one the device hands them to). */
    @SuppressWarnings("unchecked")
    private FirebaseMessagingService messagingService() {
        // The service is found the way the device finds it, by the messaging event action within
        // the app's package, so the manifest entry is tested as well.
        ResolveInfo info = app().getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()), 0);
        assertNotNull("no service for the messaging events", info);
        try {
            // The cast is unchecked because the class name comes from the manifest; a missing
            // class becomes an IllegalStateException.
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            // create() runs the service's onCreate before the instance is returned.
            return (FirebaseMessagingService) Robolectric.buildService(cls).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
