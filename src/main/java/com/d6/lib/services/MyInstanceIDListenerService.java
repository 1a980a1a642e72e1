/*
 * Handles FCM token refreshes by saving the new token in shared preferences and sending the user's
 * active feed subscriptions to the server through DataServiceHelper. onNewToken must assign
 * daoSession and sharedPreferencesManager before calling sendRegistrationToServer, which reads
 * both fields. onMessageReceived only defers to the base class, leaving display to the subclass.
 */
package com.d6.lib.services;

import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class MyInstanceIDListenerService extends FirebaseMessagingService {

    public static String TAG = "FBListener";
    private SharedPreferencesManager sharedPreferencesManager;
    private DaoSession daoSession;

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", "Token refreshed");

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        // Get updated token.
        String refreshedToken = s;
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }


    /**
     * Stores the token and sends the active user feeds to the server.
     */
    private void sendRegistrationToServer(String token) {
        // The token is stored before the server update, so later reads of the registration id
        // already see the new value.
        sharedPreferencesManager.setRegistrationId(token);

        //Create Data Service Helper Instance
        DataServiceHelper helper = DataServiceHelper.getInstance(getApplicationContext());

        //Get Stored User Data
        List<UserFeed> userFeedList = daoSession.getUserFeedDao().queryBuilder()
                .where(UserFeedDao.Properties.Active.eq(true))
                .list();

        helper.updateUser(new ArrayList<>(userFeedList));


        Log.i(TAG, "Device was registered");



    }

}
