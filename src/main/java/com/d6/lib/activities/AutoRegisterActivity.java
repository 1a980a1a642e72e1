/*
 * Registers the first stored feed for the user without asking them to choose, then loads content
 * and opens MainActivity. A new UserFeed is built for that feed and sent to
 * DataServiceHelper.registerFeeds, either at once or, for a secure feed, only after LoginActivity
 * returns RESULT_OK. Results arrive as local broadcasts on DATA_INTENT, which the receiver gets
 * only between onStart and onStop. Registration success triggers loadAllContent for every stored
 * UserFeed, content success launches MainActivity, and the failure paths finish the activity.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.RegistrationBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AutoRegisterActivity extends Activity {

    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private DataServiceHelper dataServiceHelper;
    private UserFeed userFeed;
    private DaoSession daoSession;
    /**
     * Single-element list used for registration, either directly in onCreate or from
     * onActivityResult after login.
     */
    private ArrayList<UserFeed> userFeedArrayList;
    private SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);


        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        dataServiceHelper = DataServiceHelper.getInstance(getApplicationContext());


        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();

        //currently just take the first feed
        Feed feed = daoSession.getFeedDao().loadAll().get(0);

        userFeed = new UserFeed(feed.getIdentifier());
        // A new random UUID is generated each time this activity is created.
        userFeed.setUuid(UUID.randomUUID().toString());
        userFeed.setFeed(feed);


        userFeed.setSynced(false);
        userFeed.setActive(true);
        userFeed.setSerial(-1l);


        userFeedArrayList = new ArrayList<>();
        userFeedArrayList.add(userFeed);
        if (feed.getSecure()) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.putExtra("userFeed", userFeed);
            // The request code is not checked in onActivityResult, since this is the only request
            // made.
            startActivityForResult(i, 1);
        } else {
            dataServiceHelper.registerFeeds(userFeedArrayList);
        }

        sharedPreferencesManager = SharedPreferencesManager.getInstance(this);

        dataServiceBroadcastReceiver.setRegistrationBroadcastListener(new RegistrationBroadcastListener() {
            @Override
            public void onRegistrationSuccessful() {

                DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
                UserFeedDao userFeedDao = daoSession.getUserFeedDao();


                // Queries every stored UserFeed, not just the one registered here, so content is
                // loaded for all of them.
                List<UserFeed> userFeedCenter = userFeedDao.queryBuilder().list();

                ArrayList<UserFeed> userFeedCenterArrayList = new ArrayList<>(userFeedCenter);
                dataServiceHelper.loadAllContent(userFeedCenterArrayList);
            }

            @Override
            public void onRegistrationFailure() {
                finish();
            }

            @Override
            public void onAmadeusRegistrationFailure(String error) {
                Log.i("ARA", error);
                // Flags that authentication is needed, then shows the error text in
                // WebviewActivity under the key DATA before closing.
                sharedPreferencesManager.setNeedsAuth(true);
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                intent.putExtra("DATA", error);
                startActivity(intent);
                finish();
            }

            @Override
            public void onRegistrationPartiallySuccessful() {
                // Partial success closes the screen without loading content or opening
                // MainActivity.
                finish();
            }

            // Deregistration results need no action on this screen.
            @Override
            public void onDeregistrationSuccessful() {

            }

            @Override
            public void onDeregistrationFailure() {

            }
        });

        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                launchMainActivity();
            }

            @Override
            public void onContentLoadFailed() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration starts only when login reports RESULT_OK; any other result, including
        // backing out of login, closes the screen.
        if (resultCode == Activity.RESULT_OK) {
            //register the user feed once login returned
            dataServiceHelper.registerFeeds(userFeedArrayList);

        } else {
            finish();
        }
    }
   @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts sent while the activity is stopped
        // are not received.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dataServiceBroadcastReceiver);
        super.onStop();
    }
    private void launchMainActivity() {
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainActivity);
        // Finishing keeps this loading screen off the back stack.
        finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
