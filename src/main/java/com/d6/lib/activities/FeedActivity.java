/*
 * Lets the user pick which feeds to subscribe to, optionally filtered by country, region and
 * search text, and then registers or deregisters those feeds with the server through
 * DataServiceHelper. Selected feeds split into secure ones, which first go through LoginActivity
 * one by one, and plain ones, which are registered at once. Server results come back as local
 * broadcasts on the "DATA_INTENT" action. The receiver is registered only between onStart and
 * onStop and passes them to the listeners set up in onCreate. After successful registration,
 * finishActivitySuccessful checks the user's subscription state and moves on to MainActivity or
 * SubscriptionRegistrationActivity, clearing the task. Pending selections and the secure/plain
 * split survive recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package com.d6.lib.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.CountrySpinnerAdapter;
import com.d6.lib.adapters.FeedSelectionAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Country;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.FeedBroadcastListener;
import com.d6.lib.receivers.RegistrationBroadcastListener;
import com.d6.lib.receivers.SubscriptionBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class FeedActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private FeedSelectionAdapter feedSelectionAdapter;
    /**
     * authFeeds holds selected feeds whose getSecure() is true and that still await a
     * LoginActivity result. selectedFeeds holds feeds ready to be sent to registerFeeds, including
     * secure ones whose login returned RESULT_OK.
     */
    private ArrayList<UserFeed> authFeeds, selectedFeeds;
    private UserFeed autoFeed;
    private DataServiceHelper dataServiceHelper;
    /**
     * True while the subscribe button is off screen. It is set at the start of the hide animation,
     * not its end, so a second tap during the slide does not restart it.
     */
    private boolean subscribeButtonHidden = true;
    private SharedPreferencesManager sharedPreferencesManager;
    private ListView feedList;
    private DaoSession daoSession;
    private D6CommunicatorApplication application;
    private CountrySpinnerAdapter countrySpinnerAdapter;
    private Country selectedCountry;
    private ProgressBar subscribeProgress;
    private ImageView buttonSubscribe;
    private Settings settings;
    /**
     * Position in the action bar's country navigation list to reselect, or -1 when there is none.
     */
    private int selectedRegion;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;

    /**
     * Narrows a long to an int without silent truncation. For example, 5L returns 5, but
     * 3000000000L is above Integer.MAX_VALUE and throws IllegalArgumentException instead of
     * wrapping to a negative number.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings, the preferences manager and the DAO session all come from the shared
        // application object, so changes made here, such as the default country, are visible to
        // other screens.
        settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        sharedPreferencesManager = SharedPreferencesManager.getInstance((D6CommunicatorApplication) getApplication());
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        application = ((D6CommunicatorApplication) getApplication());
        dataServiceHelper = DataServiceHelper.getInstance(this);

        // -1 means no region has been chosen yet; onCreateOptionsMenu replaces it with the
        // adapter's last selected position.
        selectedRegion = -1;

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setRegistrationBroadcastListener(new RegistrationBroadcastListener() {
            @Override
            public void onRegistrationSuccessful() {
                // Every selected feed was accepted, so the screen moves straight on to the
                // subscription check.
                Log.i("ACTIVITY", "Successfully registered all feeds");
                finishActivitySuccessful();
            }

            @Override
            public void onRegistrationPartiallySuccessful() {
                // Partial success still proceeds down the success path, but only after the user
                // dismisses the warning.
                Log.i("ACTIVITY", "Only managed to register some feeds");
                final AlertDialog alertDialog = new AlertDialog.Builder(FeedActivity.this).create();
                alertDialog.setTitle("Warning");
                alertDialog.setMessage("Some feeds were unable to be subscribed.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finishActivitySuccessful();
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onRegistrationFailure() {
                // On failure this activity only closes itself and does not navigate anywhere else.
                Log.i("ACTIVITY", "Unsuccessfully registered feeds");

                final AlertDialog alertDialog = new AlertDialog.Builder(FeedActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("There was a problem connecting to the server.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onDeregistrationSuccessful() {
                Log.i("ACTIVITY", "Successfully deregistered all feeds");
                finishActivitySuccessful();
            }

            @Override
            public void onDeregistrationFailure() {
                Log.i("ACTIVITY", "Unsuccessfully deregistered feeds");
                final AlertDialog alertDialog = new AlertDialog.Builder(FeedActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("There was a problem connecting to the server.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onAmadeusRegistrationFailure(String error) {
                Log.i("ACTIVITY", "Amadeus unsuccessful registration");
            }
        });

        dataServiceBroadcastReceiver.setFeedBroadcastListener(new FeedBroadcastListener() {
            @Override
            public void onLoadingFeedsSuccessful() {
                Log.i("ACTIVITY", "Successfully loaded feeds");
                // The adapter rereads its feeds after the data service has stored the newly loaded
                // ones, and the refresh spinner started in onCreate or by a country change is
                // stopped.
                feedSelectionAdapter.retrieveFeeds();

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadingFeedsFailed() {
                Log.i("ACTIVITY", "Unsuccessfully loaded feeds");
            }
        });

        setContentView(R.layout.activity_feed);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // The Up arrow is shown only when at least one UserFeed marked active is already stored.
        if (daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().size() == 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Color.parseColor throws IllegalArgumentException if the configured color string cannot
        // be parsed, so the settings color must be a valid color string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));

        authFeeds = new ArrayList<>();
        selectedFeeds = new ArrayList<>();

        feedSelectionAdapter = new FeedSelectionAdapter((D6CommunicatorApplication) getApplication());
        countrySpinnerAdapter = new CountrySpinnerAdapter(getApplicationContext(), application.getDaoSession());

        subscribeProgress = (ProgressBar) findViewById(R.id.subscribe_progress);
        feedList = (ListView) findViewById(R.id.list_feeds);
        buttonSubscribe = (ImageView) findViewById(R.id.subscribe);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_feeds_refresh);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(settings.getColor()));

        feedList.setFocusable(false);
        buttonSubscribe.setVisibility(View.INVISIBLE);

        // The shared round_button drawable is tinted with the theme color by MULTIPLY.
        // View.setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        Drawable background = getResources().getDrawable(R.drawable.round_button);
        background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
        if (Build.VERSION.SDK_INT < 16) {
            buttonSubscribe.setBackgroundDrawable(background);
        } else {
            buttonSubscribe.setBackground(background);
        }

        buttonSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerSubscriptionChanges();
            }
        });

        // Posted to the view's message queue so that it runs once the layout is attached, showing
        // the spinner while the first feed load is pending.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // The default country id is first used directly as a list position. The loop then
        // overrides it with any position whose item id equals the default region. It does not
        // break, so if positions 2 and 5 both match, the selection ends at 5.
        feedList.setSelection(safeLongToInt(settings.getDefaultCountry()));
        for (int i = 0; i < feedSelectionAdapter.getCount(); i++) {
            if (feedSelectionAdapter.getItemId(i) == settings.getDefaultRegion()) {
                feedList.setSelection(i);
            }
        }

        feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter toggles the tapped feed between its selected and unselected lists,
                // and the button's visibility then follows those list sizes.
                feedSelectionAdapter.selectItem(i);

                // This covers the case where the user has deselected exactly as many feeds as were
                // preselected and selected none. An example is 3 preselected feeds, all 3 tapped
                // off, and 0 newly selected: the button hides.
                if (feedSelectionAdapter.getUnselectedList().size() == feedSelectionAdapter.getPreselectedFeedIds().size()
                        && feedSelectionAdapter.getSelectedList().size() <= 0
                        && !subscribeButtonHidden) {
                    hideSubscribeButton();
                }

                // With nothing changed on either list, the button hides. Otherwise it is asked to
                // show, and showSubscribeButton itself still checks that the adapter reports
                // selected feeds.
                if (feedSelectionAdapter.getSelectedList().size() == 0
                        && feedSelectionAdapter.getUnselectedList().size() == 0) {
                    if (!subscribeButtonHidden) {
                        hideSubscribeButton();
                    }
                } else {
                    if (subscribeButtonHidden)
                        showSubscribeButton();
                }
            }
        });
        // End configuring the ListView

        // When clients are disabled, the screen only redirects: to auto-registration if no active
        // UserFeed is stored, otherwise straight to the success path. finish() does not return
        // from onCreate, so the rest of onCreate still runs.
        if (settings != null && !settings.getClientsEnabled()) {
            if (daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().size() == 0) {
                Intent registerIntent = new Intent(getApplicationContext(), AutoRegisterActivity.class);
                startActivity(registerIntent);
                finish();
            } else {
                finishActivitySuccessful();
            }
        }

        // -1 means no country has been stored yet, so the user must pick one. The dialog is
        // skipped when the redirect above has already finished the activity.
        if (sharedPreferencesManager.getCountryId() == -1) {
            if (!this.isFinishing()) {
                this.showSelectCountryDialog();
            }
        } else {
            // The country is loaded twice by the same default id, once for the navigation adapter
            // and once for selectedCountry, which the navigation callback later reads.
            countrySpinnerAdapter.setCountry(daoSession.getCountryDao().load(settings.getDefaultCountry()));
            selectedCountry = (daoSession.getCountryDao().load(settings.getDefaultCountry()));
        }

        // The adapter is attached last, after the selection and country setup above.
        feedList.setAdapter(feedSelectionAdapter);
    }

    @Override
    protected void onStop() {
        // The receiver is removed before super.onStop, so no registration or feed callback reaches
        // the listeners while the activity is stopped.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(dataServiceBroadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // The receiver is registered with the application context for the "DATA_INTENT" action,
        // the same action DataServiceHelper's results are expected on.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search, country picking and region navigation exist only when clients are enabled.
        // Otherwise the menu stays empty.
        if (settings.getClientsEnabled()) {
            getMenuInflater().inflate(R.menu.menu_feed, menu);

            //Doing the search box
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Each keystroke pushes the text into the adapter for filtering. Returning
                    // true marks the change as handled, while submit returns false and is left to
                    // the default handling.
                    feedSelectionAdapter.setSearchText(s);
                    return true;
                }
            });

            menu.findItem(R.id.action_select_country).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showSelectCountryDialog();
                    return false;
                }
            });

            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            // The navigation list shows the country adapter's regions. Picking one starts the
            // spinner, requests feeds for the selected country and the picked item id, remembers
            // the position, and narrows the adapter to that country and region. It relies on
            // selectedCountry having been set in onCreate or by the country dialog.
            getSupportActionBar().setListNavigationCallbacks(countrySpinnerAdapter, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long countryId) {
                    swipeRefreshLayout.setRefreshing(true);
                    dataServiceHelper.loadFeeds(selectedCountry.getId(), countryId);
                    countrySpinnerAdapter.setLastSelected(itemPosition);

                    feedSelectionAdapter.setCountryId(selectedCountry.getId(), countrySpinnerAdapter.getItemId(itemPosition));

                    return true;
                }
            });

            // The saved region position is reapplied only when the current country is still the
            // one stored in preferences, so a region index from another country's list is not
            // reused.
            selectedRegion = countrySpinnerAdapter.getLastSelected();
            if (selectedRegion != -1 && selectedCountry.getId().equals(sharedPreferencesManager.getCountryId())) {
                getSupportActionBar().setSelectedNavigationItem(selectedRegion);
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The button appears only if the adapter reports at least one selected feed. If not, the
     * hidden flag stays true and nothing animates.
     */
    private void showSubscribeButton() {
        if (feedSelectionAdapter.isFeedsSelected()) {
            buttonSubscribe.setVisibility(View.VISIBLE);
            Animation slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
            buttonSubscribe.startAnimation(slideAnimation);
            subscribeButtonHidden = false;
        }
    }

    /**
     * The view becomes INVISIBLE only when the slide-out animation ends, so it stays visible while
     * sliding.
     */
    private void hideSubscribeButton() {
        Animation slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                buttonSubscribe.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        buttonSubscribe.startAnimation(slideAnimation);
        subscribeButtonHidden = true;
    }

    /**
     * The button and list are disabled for the duration, and are enabled again only in
     * onActivityResult or by leaving the screen.
     */
    private void registerSubscriptionChanges() {
        subscribeProgress.setVisibility(View.VISIBLE);
        buttonSubscribe.setBackgroundResource(R.drawable.round_button);
        buttonSubscribe.setEnabled(false);
        feedList.setEnabled(false);
        UserFeed userFeed;
        Feed feed;

        // A stored UserFeed is reused when one exists for the id. Otherwise a new one is made with
        // a random UUID and the Feed of the same id, so UserFeed and Feed share identifiers. Each
        // is marked active and selected with serial -1 before being sorted into authFeeds or
        // selectedFeeds by getSecure().
        for (Long id : feedSelectionAdapter.getSelectedList()) {
            userFeed = daoSession.getUserFeedDao().load(id);

            if (userFeed == null) {
                userFeed = new UserFeed(id);
                userFeed.setUuid(UUID.randomUUID().toString());
                userFeed.setFeed(daoSession.getFeedDao().load(id));
            }

            // A UserFeed built in code has no DAO session attached, so one is set here before its
            // getters are used.
            userFeed.__setDaoSession(daoSession);
            userFeed.setActive(true);
            userFeed.setSerial(-1l);
            userFeed.setSelected(true);

            if (userFeed.getSecure())
                authFeeds.add(userFeed);
            else {

                selectedFeeds.add(userFeed);
            }
        }

        // Deselected feeds are written to the database as not selected straight away, before any
        // server call.
        for (Long id : feedSelectionAdapter.getUnselectedList()) {
            feed = daoSession.getFeedDao().load(id);
            feed.setSelected(false);
            daoSession.getFeedDao().update(feed);
        }

        // With no secure feeds, registration starts immediately. Otherwise one LoginActivity is
        // started per secure feed, with the feed's position in authFeeds as the request code,
        // which onActivityResult uses to remove it.
        if (authFeeds.size() == 0) {
            // No auth feeds, register with server now.
            doRegisterDeregister();
        } else if (!authFeeds.isEmpty()) {
            // Launch all the auth feeds first and register what we can after
            for (UserFeed authFeed : authFeeds) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("userFeed", authFeed);
                startActivityForResult(intent, authFeeds.indexOf(authFeed));
            }
        }
    }

    /**
     * Registration sends UserFeed objects, while deregistration sends the adapter's raw ids.
     * Either result arrives later through the RegistrationBroadcastListener set in onCreate.
     */
    private void doRegisterDeregister() {
        if (feedSelectionAdapter.getSelectedList().size() > 0) {
            dataServiceHelper.registerFeeds(selectedFeeds);
        }

        if (feedSelectionAdapter.getUnselectedList().size() > 0) {
            dataServiceHelper.deregisterFeeds(feedSelectionAdapter.getUnselectedList());
        }
    }

    private void finishActivitySuccessful() {

        // The application is flagged as loading before any navigation happens.
        application.setLoading(true);

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        // The manifest meta-data bundle supplies the "app_id" integer passed to both subscription
        // requests below.
        Bundle bundle = applicationInfo.metaData;

        // When the user has not chosen a subscription yet, two requests run in parallel: the
        // user's own subscription and the list of subscriptions for the selected feeds. Each
        // result then decides whether to go to MainActivity or the subscription screen. When the
        // user already has one, MainActivity opens directly.
        if (!sharedPreferencesManager.getSubscriptionSelected()) {
            dataServiceBroadcastReceiver.setUserSubscriptionBroadcastListener(new SubscriptionBroadcastListener() {
                @Override
                public void onSuccess() {
                    // The main screen opens only if the preference shows a subscription as
                    // selected. Otherwise this result leads nowhere, and the subscription-list
                    // result decides.
                    if (sharedPreferencesManager.getSubscriptionSelected()) {
                        goToMainActivity();
                    }
                }

                @Override
                public void onFailed() {
                    //Check if email is empty, set email first.
                    if (sharedPreferencesManager.getUserEmail().equals("")) {
                        //Email not set, so let's set it.
                        View dialog = getLayoutInflater().inflate(R.layout.dialog_subscription, null);
                        TextView textView = (TextView) dialog.findViewById(R.id.message);
                        textView.setText(getString(R.string.subscription_email_required));
                        final EditText editText = (EditText) dialog.findViewById(R.id.edit);
                        editText.setHint(getString(R.string.hint_email));
                        new androidx.appcompat.app.AlertDialog.Builder(FeedActivity.this)
                                .setView(dialog)
                                .setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // An empty entry closes the dialog without saving or
                                        // navigating. The dialog cannot be cancelled by tapping
                                        // outside, so the user must submit or press cancel.
                                        if (!editText.getText().toString().equals("")) {
                                            sharedPreferencesManager.setUserEmail(editText.getText().toString());
                                            goToSubscriptionActivity();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setCancelable(false)
                                .show();
                    } else {
                        goToSubscriptionActivity();
                    }
                }
            });

            dataServiceBroadcastReceiver.setSubscriptionBroadcastListener(new SubscriptionBroadcastListener() {
                @Override
                public void onSuccess() {
                    // The listener clears itself, so a later subscription broadcast does not
                    // navigate a second time.
                    dataServiceBroadcastReceiver.setSubscriptionBroadcastListener(null);
                    List<?> subscriptionList = new ArrayList<>(daoSession.getSubscriptionDao().queryBuilder().list());
                    // Any stored subscription leads to the subscription screen. For example, 2
                    // rows open it, while 0 rows go straight to MainActivity.
                    if (subscriptionList.size() > 0) {
                        goToSubscriptionActivity();
                    } else {
                        goToMainActivity();
                    }
                }

                @Override
                public void onFailed() {
                    goToMainActivity();
                }
            });

            ArrayList<Long> selectedFeedIds = new ArrayList<>();
            // Only feeds still marked selected are sent. Secure feeds whose login was not OK were
            // never added to selectedFeeds.
            for (UserFeed feed : selectedFeeds) {
                if (feed.getSelected()) {
                    selectedFeedIds.add(feed.getIdentifier());
                }
            }

            dataServiceHelper.getSubscriptions(selectedFeedIds, bundle.getInt("app_id"));
            dataServiceHelper.getUserSubscription(sharedPreferencesManager.getUserEmail(), sharedPreferencesManager.getInstallationId(), bundle.getInt("app_id"));
        } else {
            goToMainActivity();
        }

    }

    private void goToMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("FEED_IDS", feedSelectionAdapter.getSelectedList());
        // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh task, so
        // Back cannot return to this screen or anything before it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void goToSubscriptionActivity() {
        Intent intent = new Intent(getApplicationContext(), SubscriptionRegistrationActivity.class);
        // For the "corporate" app type, matched without regard to case, the subscription screen is
        // replaced by MainActivity with the same extras and flags.
        if (settings.getAppType().equalsIgnoreCase("corporate")) {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        intent.putExtra("FEED_IDS", feedSelectionAdapter.getSelectedList());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The request code is used as an index into authFeeds. A successful login persists the
            // Feed and UserFeed as selected and moves the UserFeed into selectedFeeds. Any other
            // result persists both as not selected and drops the feed.
            UserFeed userFeed = authFeeds.remove(requestCode);
            userFeed.getFeed().setSelected(true);
            userFeed.setSelected(true);
            daoSession.getFeedDao().update(userFeed.getFeed());
            daoSession.getUserFeedDao().update(userFeed);
            selectedFeeds.add(userFeed);
        } else {
            UserFeed userFeed = authFeeds.remove(requestCode);
            userFeed.getFeed().setSelected(false);
            userFeed.setSelected(false);
            daoSession.getFeedDao().update(userFeed.getFeed());
            daoSession.getUserFeedDao().update(userFeed);
        }

        // Server registration starts only once no logins are pending and at least one feed is left
        // to register. For example, with two secure feeds, the first result leaves one pending, so
        // the UI is enabled again while the second login is still open. If every login fails and
        // there are no plain feeds, no server call is made.
        if (authFeeds.isEmpty() && !selectedFeeds.isEmpty()) {
            doRegisterDeregister();
        } else {
            subscribeProgress.setVisibility(View.GONE);
            buttonSubscribe.setEnabled(true);
            feedList.setEnabled(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The four lists are flattened into long arrays under fixed keys, which onRestoreInstanceState
     * reads back by the same names.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Save all selected feeds
        ArrayList<Long> allSelectedFeeds = feedSelectionAdapter.getSelectedList();
        long[] temp = new long[allSelectedFeeds.size()];
        for (int i = 0; i < allSelectedFeeds.size(); i++) {
            temp[i] = allSelectedFeeds.get(i);
        }
        savedInstanceState.putLongArray("allSelectedFeeds", temp);

        // Save the authed feed ids
        long[] tempAuth = new long[authFeeds.size()];
        for (int i = 0; i < authFeeds.size(); i++) {
            // Only identifiers are kept, so UUIDs and flags on the UserFeed objects are not saved.
            tempAuth[i] = authFeeds.get(i).getIdentifier();
        }
        savedInstanceState.putLongArray("authFeeds", tempAuth);

        // Save the non authed feed ids
        long[] tempNonAuth = new long[selectedFeeds.size()];
        for (int i = 0; i < selectedFeeds.size(); i++) {
            tempNonAuth[i] = selectedFeeds.get(i).getIdentifier();
        }
        savedInstanceState.putLongArray("nonAuthFeeds", tempNonAuth);

        // Save the unselected feeds
        long[] tempUnselected = new long[feedSelectionAdapter.getUnselectedList().size()];
        for (int i = 0; i < feedSelectionAdapter.getUnselectedList().size(); i++) {
            tempUnselected[i] = feedSelectionAdapter.getUnselectedList().get(i);
        }
        savedInstanceState.putLongArray("unselected", tempUnselected);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The secure and plain lists are rebuilt as new UserFeed objects from the saved ids, with
     * fresh random UUIDs, marked active, and with the Feed loaded by the same id. They are not
     * loaded from UserFeedDao.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restore all the selected feeds
        ArrayList<Long> allSelectedFeeds = new ArrayList<Long>();
        long[] allSelected = savedInstanceState.getLongArray("allSelectedFeeds");
        for (int i = 0; i < savedInstanceState.getLongArray("allSelectedFeeds").length; i++) {
            allSelectedFeeds.add(new Long(allSelected[i]));
        }
        feedSelectionAdapter.setSelectedList(allSelectedFeeds);

        // Restore the auth feeds.
        authFeeds = new ArrayList<>();
        long[] auth = savedInstanceState.getLongArray("authFeeds");
        for (int i = 0; i < auth.length; i++) {
            UserFeed userFeed = new UserFeed(auth[i]);
            userFeed.setUuid(UUID.randomUUID().toString());
            userFeed.setActive(true);
            userFeed.setFeed(daoSession.getFeedDao().load(auth[i]));
            authFeeds.add(userFeed);
        }

        // Restore the non auth feeds
        selectedFeeds = new ArrayList<UserFeed>();
        long[] nonAuth = savedInstanceState.getLongArray("nonAuthFeeds");
        for (int i = 0; i < nonAuth.length; i++) {
            UserFeed userFeed = new UserFeed(nonAuth[i]);
            userFeed.setUuid(UUID.randomUUID().toString());
            userFeed.setActive(true);
            userFeed.setFeed(daoSession.getFeedDao().load(nonAuth[i]));
            selectedFeeds.add(userFeed);
        }

        // Restore all the unselected feeds
        ArrayList<Long> unselectedFeeds = new ArrayList<Long>();
        long[] unselected = savedInstanceState.getLongArray("unselected");
        for (int i = 0; i < savedInstanceState.getLongArray("unselected").length; i++) {
            unselectedFeeds.add(new Long(unselected[i]));
        }
        feedSelectionAdapter.setUnselectedList(unselectedFeeds);

        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Countries are sorted by name and one country, matched by its exact name, is moved to the
     * front of both the label list and countryList. This keeps the dialog index aligned with the
     * list: sorted [A, B, M, Z] with M matched becomes labels [M, A, B, Z] and the list [M, A, B,
     * Z].
     */
    private void showSelectCountryDialog() {
        ArrayList<String> countryArray = new ArrayList<>();
        Country sa = null;
        final List<Country> countryList = daoSession.getCountryDao().loadAll();
        Collections.sort(countryList, new Comparator<Country>() {
            @Override
            public int compare(Country country, Country t1) {
                return country.getName().compareTo(t1.getName());
            }
        });
        for (Country country : countryList) {
            if (country.getName().equals("South Africa")) {
                countryArray.add(0, country.getName());
                sa = country;
            } else {
                countryArray.add(country.getName());
            }
        }
        if (sa != null) {
            countryList.remove(sa);
            countryList.add(0, sa);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(FeedActivity.this);
        builder.setTitle("Pick Country")
                .setItems(countryArray.toArray(new CharSequence[countryArray.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item

                        countrySpinnerAdapter.setCountry(countryList.get(which));
                        // The pick is written to the adapter, to selectedCountry, to the
                        // preference that onCreate checks for -1, and to the settings default
                        // country.
                        selectedCountry = countryList.get(which);


                        sharedPreferencesManager.setCountryId(selectedCountry.getId());
                        settings.setDefaultCountry(selectedCountry.getId());

                    }
                });
        // The dialog cannot be dismissed without a pick, so selectedCountry is set before the user
        // can continue.
        builder.setCancelable(false).show();

    }

    /**
     * Returns a new list in the input order, except that the country whose id equals the settings
     * default is moved to the front. For example, ids [3, 7, 9] with default 7 give [7, 3, 9].
     * With no match, the copy keeps the original order.
     */
    public List<Country> getCountryList(List<Country> countryList) {
        long countryId = settings.getDefaultCountry();

        List<Country> countries = new ArrayList<>();
        Country thisCountry = null;
        for (int i = 0; i < countryList.size(); i++) {
            // getId() is compared against a primitive long, so the Long is unboxed and compared by
            // value, not by reference.
            if (countryList.get(i).getId() != countryId) {
                countries.add(countryList.get(i));
            } else {
                thisCountry = countryList.get(i);
            }
        }
        if (thisCountry != null)
            countries.add(0, thisCountry);

        return countries;
    }
}
