/*
 * Runs the startup screen that fetches settings, feeds and subscriptions before choosing the next
 * activity. onCreate reads the manifest metadata, fires server requests through DataServiceHelper
 * and attaches listeners to a DataServiceBroadcastReceiver. The receiver only hears "DATA_INTENT"
 * local broadcasts while the activity is started. A settings reply leads to finishLoading, either
 * directly or after a feed load whose success and failure both end there. finishLoading then
 * requests a loading ad, recomputes the ads flag, fetches subscriptions and calls doInstallation,
 * which gets a Firebase token before continueToMainScreen picks the next screen at most once.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.FeedBroadcastListener;
import com.d6.lib.receivers.SettingsBroadcastListener;
import com.d6.lib.receivers.SubscriptionBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.services.InstallationServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import za.co.adyo.android.helpers.Adyo;
import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

/**
 * Loading screen that pulls the settings and feeds and then continues to the
 * appropriate next screen.
 *
 * @see RegistrationActivity
 */
public class LoadActivity extends Activity 
{
    /**
     * Whether or we have feeds. false by default.
     */
    private boolean hasFeeds = false;

    /**
     * First time flag. false by default
     */
    private boolean firstTime = false;

    /**
     * The system generated app.id
     */
    private int appId;

    /**
     * The generated device id
     */
    private String regID;

    /**
     * The broadcast receiver
     */
    private DataServiceBroadcastReceiver receiver;

    /**
     * The daoSession
     */
    private DaoSession daoSession;

    /**
     * The system's {@link SharedPreferencesManager}
     */
    private SharedPreferencesManager spm;

    /**
     * The applications Senderid
     */
    private String SENDERID = "";

    /**
     * The applications type
     */
    private String appType = "";

    /**
     * The {@link D6CommunicatorApplication} object
     */
    private D6CommunicatorApplication application;

    /**
     * The view element on the activity
     */
    private View mContentView;

    /**
     * The {@link DataServiceHelper}
     */
    private DataServiceHelper dataServiceHelper;

    /**
     * True if the view should be visible, false otherwise
     */
    private boolean mVisible;

    /**
     * True if continueToMainScreen() has been called already, false otherwise
     */
    private boolean finishedCalled = false;

    /**
     * Ad params
     */
    private ArrayList<PlacementRequestParams> params;

    /**
     * The index of the overlay we are currently looking for
     */
    private int currentOverlayIndex;

    /**
     * Only sends requests and wires listeners; all later steps run from broadcast callbacks once
     * onStart has registered the receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_load);

        spm = SharedPreferencesManager.getInstance(LoadActivity.this);

        mVisible = true;
        mContentView = findViewById(R.id.schoolBackground);

        ApplicationInfo ai = null;

        try 
        {
            // GET_META_DATA is needed for ai.metaData to hold the manifest meta-data entries read
            // below; without the flag the bundle is not filled in.
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }

        Bundle aBundle = ai.metaData;

        dataServiceHelper = DataServiceHelper.getInstance(LoadActivity.this);
        SENDERID = aBundle.getString("sender_id");
        appType = aBundle.getString("appType");
        // Bundle.getInt returns 0 when "app_id" is absent, so a missing entry silently sends app
        // id 0 in the requests below.
        appId = aBundle.getInt("app_id");

        if(spm.hasRegistered())
        {
            // Only users who have already registered ask for their subscription, using the stored
            // email and installation id; the reply comes back later as a broadcast.
            dataServiceHelper.getUserSubscription(spm.getUserEmail(), spm.getInstallationId(), aBundle.getInt("app_id"));
        }

        receiver = new DataServiceBroadcastReceiver();

        //Pull the application settings from the server
        DataServiceHelper.getInstance(getApplicationContext()).loadGlobalSettings();

        //Now load the settings so the app has them
        application = ((D6CommunicatorApplication) getApplication());
        // Loads the stored settings into the application so the getApplicationSettings checks
        // below see the locally persisted copy, not the server reply still in flight.
        application.loadGlobalSettings();

        // Runs only for registered users whose refresh flag is not yet set; setting the flag at
        // the end makes this serial reset happen once rather than on every launch.
        if(!spm.hasRefreshedSettings() && spm.hasRegistered())
        {
            List<UserFeed> feeds = ((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
            for(UserFeed feed : feeds)
            {
                // Every active feed gets serial -1 before the extra settings request.
                feed.setSerial(-1L);
                feed.update();
            }

            DataServiceHelper.getInstance(getApplicationContext()).loadGlobalSettings();
            spm.setHasRefreshedSettings(true);
        }
        else
        {
            // When stored settings exist their default language is applied at once; otherwise
            // another settings request is sent.
            if(application.getApplicationSettings() != null)
            {
                application.setLanguage(application.getApplicationSettings().getDefaultLang());
            }
            else
            {
                DataServiceHelper.getInstance(getApplicationContext()).loadGlobalSettings();
            }
        }

        //If we have an SSO access token, then attempt to migrate from Relay
        if(spm.getRelaySsoAccessToken() != null)
        {
            dataServiceHelper.relayMigrationGetMe();
        }

        if (checkForPlayServices()) 
        {
            registerInBackground();
        }

        // On a first run where the "d6school" database file already exists, feeds are registered
        // through InstallationServiceHelper; every other launch instead tags Crashlytics reports
        // with the stored registration id, user name and email.
        if (spm.isFirstTime() && doesDatabaseExist(getApplication(), "d6school")) 
        {
            InstallationServiceHelper.getInstance(getApplicationContext()).registerFeeds();
        }
        else
        {
            FirebaseCrashlytics.getInstance().setUserId(spm.getRegistrationId());
            FirebaseCrashlytics.getInstance().setCustomKey("User Name", spm.getUserName());
            FirebaseCrashlytics.getInstance().setCustomKey("User Email", spm.getUserEmail());
        }

        // Three settings outcomes: new settings received, settings already current, or the request
        // failed.
        receiver.setSettingsBroadcastListener(new SettingsBroadcastListener() 
        {
            @Override
            public void onSettingsRecieved() 
            {
                // Stored settings are reloaded before reading the default language, so the value
                // just saved by the settings request is the one applied.
                application.loadGlobalSettings();
                Settings settings = application.getApplicationSettings();
                application.setLanguage(settings.getDefaultLang());

                // Unregistered users go straight to finishLoading; registered users first load
                // feeds, and the feed listener calls finishLoading on either outcome.
                if(!spm.hasRegistered())
                {
                    finishLoading();
                }
                else
                {
                    DataServiceHelper.getInstance(getApplicationContext()).loadFeeds(-1L, -1L);
                }
            }

            @Override
            public void onSettingsUpToDate() 
            {
                // An up-to-date reply with nothing stored sends another settings request, so this
                // repeats until settings are stored or the request fails.
                if(application.getApplicationSettings() == null)
                {
                    DataServiceHelper.getInstance(getApplicationContext()).loadGlobalSettings();
                }
                else
                if(!spm.hasRegistered())
                {
                    finishLoading();
                }
                else
                {
                    DataServiceHelper.getInstance(getApplicationContext()).loadFeeds(-1L, -1L);
                }
            }

            @Override
            public void onSettingsFailed() 
            {
                // The only exit from this dialog is OK, which calls fail(), so a settings failure
                // closes the screen without starting any other activity.
                AlertDialog dialog = new AlertDialog.Builder(LoadActivity.this).create();
                dialog.setTitle("Error");
                dialog.setMessage("There was a problem connecting to the server.");
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialogInterface, int which) 
                    {
                        dialogInterface.dismiss();
                        fail();
                    }
                });

                dialog.show();
            }
        });

        // Feed success and failure are handled the same way, so a failed feed load does not block
        // startup and the feeds already stored are used.
        receiver.setFeedBroadcastListener(new FeedBroadcastListener() 
        {
            @Override
            public void onLoadingFeedsSuccessful() 
            {
                finishLoading();
            }

            @Override
            public void onLoadingFeedsFailed() 
            {
                finishLoading();
            }
        });
    }

    /**
     * Called once the app has all it needs to continue opening (settings and feeds)
     */
    private void finishLoading()
    {
        //If we have fired a registration request (ie: spm.hasRegistered() == true) then we can request us getting an ad
        if(spm.hasRegistered())
        {
            // The ad request does not hold up this method; its result is written to shared
            // preferences by getOverlay whenever the placement reply arrives.
            requestLoadingAd();
        }

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        boolean hasAds = false;
        ArrayList<Long> feedIds = new ArrayList<>();
        // Only active user feeds count, both for the ads flag and for the subscription lookup.
        List<UserFeed> feeds = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();

        if (feeds.size() > 0) 
        {
            for (UserFeed feed : feeds) 
            {
                feedIds.add(feed.getIdentifier());

                Settings feedSettings = daoSession.getSettingsDao().load(feed.getIdentifier());
                // Feeds with no stored Settings row count as having no ads. Example: feeds A (ads
                // off), B (no settings) and C (ads on) give hasAds true; A and B alone give false.
                if (feedSettings != null) 
                {
                    if (feedSettings.getAdsEnabled()) 
                    {
                        hasAds = true;
                    }
                }
            }

            // The app-wide ads flag is overwritten by the per-feed result, so a single ads-enabled
            // feed turns ads on for the whole app.
            application.getApplicationSettings().setAdsEnabled(hasAds);

            // Set before getSubscriptions so the reply cannot arrive without a listener; both
            // success and failure continue to doInstallation.
            receiver.setSubscriptionBroadcastListener(new SubscriptionBroadcastListener() 
            {
                @Override
                public void onSuccess() 
                {
                    doInstallation();
                }

                @Override
                public void onFailed() 
                {
                    doInstallation();
                }
            });

            ApplicationInfo ai = null;

            try 
            {
                ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e) 
            {
                e.printStackTrace();
            }

            Bundle aBundle = ai.metaData;

            // The subscription lookup covers the identifiers of all active feeds collected above.
            dataServiceHelper.getSubscriptions(feedIds, aBundle.getInt("app_id"));
        }
        else 
        {
            // With no active feeds there is nothing to look up, so installation starts
            // immediately.
            doInstallation();
        }
    }

    /**
     * Try to get the new Token.
     * Start main screen activity if allowed
     */
    private void doInstallation() 
    {
        // The success listener is scoped to this activity, so Android removes it when the activity
        // stops; the failure listener has no scope. Both paths end in continueToMainScreen.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken", "Token received");

                        // The token is saved before updateUser is called, and the server gets the
                        // current list of active feeds.
                        spm.setRegistrationId(newToken);
                        DataServiceHelper.getInstance(getApplicationContext()).updateUser(new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list()));

                        continueToMainScreen();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("newToken", e.getMessage());
                continueToMainScreen();
            }
        });
    }

    /**
     * Decides if we are starting the feed, subscription or registration activity
     * Finishes loading activity
     */
    private void continueToMainScreen()
    {
        // Several callbacks can reach this method; the flag set first makes navigation happen at
        // most once.
        if(!finishedCalled)
        {
            finishedCalled = true;
            daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
            List<UserFeed> userFeedArrayList  = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
            // Subscriptions are only counted here; their contents are not read.
            List<?> subList = new ArrayList<>(daoSession.getSubscriptionDao().queryBuilder().list());

            // Routing: no active feeds and registered opens FeedActivity. No active feeds and not
            // registered always reaches RegistrationActivity, because the inner check also needs
            // hasRegistered. With active feeds, a registered user with no subscription selected
            // and at least one stored subscription opens SubscriptionRegistrationActivity; anyone
            // else opens RegistrationActivity.
            if (userFeedArrayList.size() == 0) 
            {
                if(spm.hasRegistered())
                {
                    startActivity(new Intent(LoadActivity.this, FeedActivity.class));
                    // Finishing after each start removes the loading screen from the back stack.
                    finish();
                }
                else
                {
                    if(!spm.getSubscriptionSelected() && spm.hasRegistered() && subList.size() > 0)
                    {
                        startActivity(new Intent(getApplicationContext(), SubscriptionRegistrationActivity.class));
                        finish();
                    }
                    else
                    {
                        startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
                        finish();
                    }
                }
            }
            else 
            {
                if(!spm.getSubscriptionSelected() && spm.hasRegistered() && subList.size() > 0)
                {
                    startActivity(new Intent(getApplicationContext(), SubscriptionRegistrationActivity.class));
                    finish();
                }
                else
                {
                    startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStart() 
    {
        // Registered on the application context for "DATA_INTENT" and removed again in onStop, so
        // listener callbacks only run while the activity is started.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("DATA_INTENT"));
        super.onStart();
    }

    @Override
    protected void onStop() 
    {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Check if the database exists.
     *
     * @param context the context used to resolve the database path
     * @param databaseName the name of the database
     * @return true if it exists, false otherwise
     */
    private static boolean doesDatabaseExist(ContextWrapper context, String databaseName) 
    {
        // getDatabasePath only resolves the path in the app's database directory; the check opens
        // and creates nothing.
        File dbFile = context.getDatabasePath(databaseName);
        return dbFile.exists();
    }

    /**
     * Delete the stored settings and feeds and finish when the loading fails.
     */
    private void fail()
    {
        ((D6CommunicatorApplication) getApplication()).getDaoSession().getSettingsDao().deleteAll();
        ((D6CommunicatorApplication) getApplication()).getDaoSession().getFeedDao().deleteAll();

        // Unregistering before finish stops later settings or feed broadcasts from navigating a
        // closing screen; the later unregister in onStop finds nothing left to remove.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        finish();
    }

    /**
     * Gets the stored registration ID.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public String getRegistrationId(Context context)
    {
        String registrationId = spm.getRegistrationId();
        // A stored empty id is returned as an empty string, so callers see one value for "no id".
        if (registrationId.isEmpty())
        {
            return "";
        }

        return registrationId;
    }

    /**
     * Runs an empty background task; no registration is performed.
     */
    public void registerInBackground()
    {
        new AsyncTask<Void, Void, String>() 
        {
            @Override
            protected String doInBackground(Void... params) 
            {
                String msg = "";

                return msg;
            }
        }.execute(null, null, null);
    }

    private boolean checkForPlayServices()
    {
        // Always returns true, so onCreate always calls registerInBackground.
        return true;
    }

    public void requestLoadingAd()
    {
        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();

        // Replaced on each call; getOverlay walks this list through currentOverlayIndex.
        params = new ArrayList<>();

        // Several schools use every available placement for the sponsor_overlay zone. A single
        // school builds one request from the user feed matching the app settings' identifier,
        // adding that feed's keywords and custom data.
        if(!application.isSingleSchool())
        {
            Collections.addAll(params, AdHelper.getAvailablePlacementParams(application, getResources().getInteger(R.integer.sponsor_overlay)));
        }
        else
        {
            UserFeed userFeed = application.getDaoSession().getUserFeedDao().load(application.getApplicationSettings().getIdentifier());

            // If that feed is not stored, params stays empty and the stored loading ad is cleared
            // below.
            if(userFeed != null)
            {
                params.add(new PlacementRequestParams(
                        application,
                        application.getResources().getInteger(R.integer.network), //network_id
                        getResources().getInteger(R.integer.sponsor_overlay),
                        null,
                        AdHelper.getKeywords(application, userFeed),
                        null,
                        null,
                        AdHelper.getCustom(application, userFeed)));
            }
        }

        if(params.size() > 0)
        {
            // Shuffling makes the order in which placements are tried change between launches; the
            // index is reset so the walk starts at the first shuffled entry.
            Collections.shuffle(params);
            currentOverlayIndex = 0;
            getOverlay();
        }
        else
        {
            spm.setLoadingAd("");
        }
    }

    /**
     * Requests the overlay placement for the current index, moving on through the params
     * until a placement is found or it comes to the end of the list.
     */
    private void getOverlay()
    {
        Log.d("ADYO_REQUEST", "Getting overlay for index " + currentOverlayIndex);

        // Requests run one at a time, and the next starts only from this callback. Example with 3
        // params: null placements at indexes 0 and 1 move the index to 2; a null at 2 makes it 3,
        // which equals size, so the ad is cleared.
        Adyo.requestPlacement(this, params.get(currentOverlayIndex), new PlacementRequestListener() {
            @Override
            public void onRequestComplete(boolean success, Placement placement) {
                if(placement != null)
                {
                    Log.d("ADYO_REQUEST", "Overlay Placement found");

                    JSONObject jsonObject = AdHelper.placementToJSONObject(placement);

                    // The first placement found is stored as a JSON string and no further params
                    // are requested.
                    spm.setLoadingAd(jsonObject.toString());
                }
                else
                {
                    currentOverlayIndex++;

                    if(currentOverlayIndex < params.size())
                    {
                        //Take us to the next one
                        getOverlay();
                    }
                    else
                    {
                        spm.setLoadingAd("");//Set our ad property as blank
                    }
                }
            }

            @Override
            public void onRequestError(String errorMessage) {
                // An error is treated as no placement: the next param is tried, and the stored ad
                // is cleared once none remain.
                Log.d("ADYO_REQUEST", "Overlay Placement Failed");
                onRequestComplete(false, null);
            }
        });
    }
}
