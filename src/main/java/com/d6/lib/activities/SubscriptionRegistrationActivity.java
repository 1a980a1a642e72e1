/*
 * Shows the subscription plans the user can pick from before reaching the main screen.
 * checkSubscriptionSelection either goes straight to the splash screen, if a plan was already
 * chosen, or builds the list. The list first shows plans cached in the database and asks the
 * server for fresh ones. The broadcast result rebuilds the list with a made-up free plan, with
 * identifier 0, placed at the top. Choosing the free plan marks a selection and moves on. Choosing
 * a paid plan first asks the server for a payment identifier, then starts the EvberiaPay screen,
 * whose result arrives in onActivityResult. Both listeners hang on one receiver instance that is
 * registered only between onStart and onStop.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.SubscriptionPlanAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.SubscriptionDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Subscription;
import com.d6.lib.models.SubscriptionLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.PaySubscriptionBroadcastListener;
import com.d6.lib.receivers.SubscriptionBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import za.co.evberia.pay.sdk.EvberiaPay;
import za.co.evberia.pay.sdk.EvberiaSdkEnvironment;

public class SubscriptionRegistrationActivity extends AppCompatActivity {
    private DaoSession daoSession;
    private DataServiceHelper dataServiceHelper;
    private SubscriptionPlanAdapter adapter;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private View loader;
    private View content;

    private NestedScrollView scrollView;

    private SharedPreferencesManager spm;

    /**
     * Rebuilt on every successful refresh and always placed first in the adapter's list.
     */
    private Subscription freePlan;

    private final static int TO_EMAIL_ACTIVITY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_registration);

        Settings frameworkSetting = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(frameworkSetting.getColor())));
        getSupportActionBar().setTitle(getString(R.string.subscription));

        loader = findViewById(R.id.loader);
        content = findViewById(R.id.content);
        scrollView = findViewById(R.id.scroll_view);

        spm = SharedPreferencesManager.getInstance(this);

        // Starts the email-based restore flow for users who already have a subscription; this
        // screen stays underneath it.
        findViewById(R.id.i_have_a_subscription_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SubscriptionRegistrationActivity.this, SubscriptionEmailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceHelper = DataServiceHelper.getInstance(SubscriptionRegistrationActivity.this);

        // Must run after the receiver and helper above exist, because setUpSubscriptions attaches
        // listeners to them and sends the first request.
        checkSubscriptionSelection();
    }

    /**
     * Besides hiding the loader, it moves focus and scroll back to the top, so a refreshed list or
     * a dialog result starts from the first plan.
     */
    public void stopRefreshing() {
        loader.setVisibility(View.GONE);
        scrollView.requestFocus();
        scrollView.scrollTo(0, 0);
    }

    public void startRefreshing() {
        loader.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(SubscriptionRegistrationActivity.this).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(SubscriptionRegistrationActivity.this).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the payment screen started by EvberiaPay.pay
        if (requestCode == EvberiaPay.EVBERIA_REQUEST_CODE && resultCode == RESULT_OK) {
            // A missing status gives -1, which matches no case, so nothing is shown.
            int paymentStatus = data.getIntExtra("STATUS", -1);

            switch (paymentStatus) {
                // Pending, authorized and paid all count as a chosen subscription. The flag is
                // stored before the dialog, so it holds even if the dialog is never confirmed.
                case EvberiaPay.EVBERIA_PAYMENT_PENDING:
                case EvberiaPay.EVBERIA_PAYMENT_AUTHORIZED:
                case EvberiaPay.EVBERIA_PAYMENT_PAID:
                    spm.setSubscriptionSelected(true);

                    new AlertDialog.Builder(SubscriptionRegistrationActivity.this)
                            .setTitle(getString(R.string.success))
                            .setMessage(getString(R.string.subscription_success_message))
                            .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    proceedToMainScreen();
                                }
                            }).show();
                    break;
                // An expired payment leaves the user on the plan list so that another plan can be
                // picked.
                case EvberiaPay.EVBERIA_PAYMENT_EXPIRED:
                    new AlertDialog.Builder(SubscriptionRegistrationActivity.this)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.payment_expired))
                            .setNegativeButton(getString(R.string.ok), null).show();
                    break;
                case EvberiaPay.EVBERIA_PAYMENT_CANCELED:
                    Toast.makeText(SubscriptionRegistrationActivity.this, R.string.payment_canceled, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private void setUpSubscriptions() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.subscription_list);
        // Lets the outer NestedScrollView scroll the list together with the rest of the page,
        // instead of the list scrolling by itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        // Starts empty. The click handler reads two tags the adapter sets on each item view:
        // TAG_OBJECT holds the Subscription and TAG_NAME holds the formatted price text.
        adapter = new SubscriptionPlanAdapter(this, new ArrayList<Subscription>(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Subscription subscription = (Subscription) v.getTag(R.string.TAG_OBJECT);
                final String formatPrice = (String) v.getTag(R.string.TAG_NAME);

                AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionRegistrationActivity.this);
                // Identifier 0 marks the made-up free plan built in the refresh listener below.
                builder.setTitle(subscription.getIdentifier() == 0 ? getString(R.string.free_title) : getString(R.string.paid_plan_title));

                String message, positiveTitle;
                DialogInterface.OnClickListener onClickListener;

                if (subscription.getIdentifier() == 0) {
                    // Two line separators leave a blank line between the message paragraphs.
                    message = getString(R.string.free_message_1) + System.getProperty("line.separator") + System.getProperty("line.separator") + getString(R.string.free_message_2);
                    positiveTitle = getString(R.string.proceed);

                    onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            spm.setSubscriptionSelected(true);
                            proceedToMainScreen();
                        }
                    };
                } else {
                    positiveTitle = getString(R.string.proceed);

                    // Joins symbol and price with no space; for example, "R" and "99.00" give
                    // "R99.00".
                    String planName = subscription.getCurrencySymbol() + subscription.getPrice();
                    // The expiry date is today plus getNumDays days, formatted as yyyy-MM-dd in
                    // GMT. A 30-day plan shows the date 30 days from now; near midnight the GMT
                    // date can differ by one day from the local calendar.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Calendar expiryCalendar = Calendar.getInstance();
                    expiryCalendar.add(Calendar.DATE, subscription.getNumDays());

                    String expiryDate = sdf.format(new Date(expiryCalendar.getTimeInMillis()));

                    message = String.format(getString(R.string.paid_plan_message_1), planName, formatPrice, expiryDate) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                            getString(R.string.paid_plan_message_2) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                            getString(R.string.paid_plan_message_3);

                    onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ApplicationInfo appInfo = null;
                            try {
                                // The "app_id" value is read from the manifest meta-data of this
                                // app's own package.
                                appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            Bundle bundle = appInfo.metaData;
                            // Replaced each time a paid plan is confirmed, so only the most recent
                            // confirmation's callback handles the server's reply.
                            dataServiceBroadcastReceiver.setPaySubscriptionBroadcastListener(new PaySubscriptionBroadcastListener() {
                                @Override
                                public void onSuccess(String identifier) {
                                    stopRefreshing();
                                    // The SSO token is passed to the payment SDK only when one is
                                    // stored.
                                    if (spm.getRelaySsoAccessToken() != null) EvberiaPay.useD6Token(spm.getRelaySsoAccessToken());
                                    // Opens the payment screen in the production environment. Its
                                    // outcome comes back through onActivityResult with
                                    // EVBERIA_REQUEST_CODE.
                                    EvberiaPay.pay(SubscriptionRegistrationActivity.this, identifier, EvberiaSdkEnvironment.PROD);
                                }

                                @Override
                                public void onFailed(String error) {
                                    new AlertDialog.Builder(SubscriptionRegistrationActivity.this)
                                            .setMessage(error)
                                            .setPositiveButton(getString(R.string.ok), null)
                                            .show();
                                    stopRefreshing();
                                }
                            });
                            startRefreshing();

                            // The payment request carries the user ids of all active feeds. The
                            // plan request below uses the identifiers of feeds that are both
                            // active and selected.
                            UserFeedDao userFeedDao = daoSession.getUserFeedDao();
                            List<UserFeed> userFeeds = userFeedDao.queryBuilder()
                                    .where(UserFeedDao.Properties.Active.eq(true))
                                    .list();

                            // With no active feeds this is a zero-length array.
                            long[] feeds = new long[userFeeds.size()];
                            for (int i = 0; i < userFeeds.size(); i++) {
                                feeds[i] = userFeeds.get(i).getUserId();
                            }

                            // The language choice is sent in the form produced by Lang.encodeLang.
                            dataServiceHelper.payUserSubscription(subscription.getIdentifier(), spm.getUserEmail(), spm.getInstallationId(), bundle.getInt("app_id"), Lang.encodeLang(spm.getLanguageChoice()), feeds);
                        }
                    };
                }

                builder.setMessage(message)
                        .setPositiveButton(positiveTitle, onClickListener)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });

        recyclerView.setAdapter(adapter);

        // On success the plans are read again from the database. An empty result skips straight to
        // the main screen; otherwise the free plan is put in front, so [A, B] becomes [free, A,
        // B].
        dataServiceBroadcastReceiver.setSubscriptionBroadcastListener(new SubscriptionBroadcastListener() {
            @Override
            public void onSuccess() {
                SubscriptionDao subscriptionDao = daoSession.getSubscriptionDao();

                List<Subscription> subscriptions = subscriptionDao.queryBuilder()
                        .orderAsc(SubscriptionDao.Properties.Order)
                        .list();

                if (subscriptions.size() == 0) {
                    proceedToMainScreen();
                } else {
                    freePlan = new Subscription();
                    SubscriptionLocale locale = new SubscriptionLocale();

                    // The free plan is labelled "free" during first registration and "current
                    // version" otherwise.
                    if (spm.isSubscriptionFromRegistration()) {
                        locale.setName(getString(R.string.free));
                    } else {
                        locale.setName(getString(R.string.current_version));
                    }

                    locale.setDescription(getString(R.string.free_description));
                    locale.setLang(spm.getLanguageChoice());
                    List<SubscriptionLocale> subscriptionLocaleList = new ArrayList<>();
                    subscriptionLocaleList.add(locale);
                    freePlan.setSubscriptionLocalList(subscriptionLocaleList);
                    freePlan.setPrice("0.00");
                    // The list is non-empty in this branch, so the free plan takes the currency
                    // symbol of the first stored plan.
                    freePlan.setCurrencySymbol(subscriptions.size() > 0 ? subscriptions.get(0).getCurrencySymbol() : "R");
                    freePlan.setIdentifier(0L);
                    subscriptions.add(0, freePlan);
                    adapter.swapData(subscriptions);
                    stopRefreshing();
                }
            }

            @Override
            public void onFailed() {
                // On failure the cached plans shown earlier stay in place, without the free plan
                // added.
                stopRefreshing();
            }
        });

        // Shows cached plans at once, before the server answers; this first list has no free plan.
        SubscriptionDao subscriptionDao = daoSession.getSubscriptionDao();

        List<Subscription> subscriptions = subscriptionDao.queryBuilder()
                .orderAsc(SubscriptionDao.Properties.Order)
                .list();

        // Only feeds that are both active and selected are sent with the plan request.
        ArrayList<Long> feedIds = new ArrayList<>();
        List<UserFeed> userFeeds = daoSession.getUserFeedDao().queryBuilder()
                .where(UserFeedDao.Properties.Active.eq(true))
                .list();
        for (UserFeed userFeed : userFeeds) {
            if (userFeed.getSelected()) {
                feedIds.add(userFeed.getIdentifier());
            }
        }

        adapter.swapData(subscriptions);

        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bundle = appInfo.metaData;

        // The loader is shown right after the request and is hidden by either refresh callback.
        dataServiceHelper.getSubscriptions(feedIds, bundle.getInt("app_id"));
        startRefreshing();
    }

    /**
     * Unlike checkSubscriptionSelection, this starts the splash screen without forwarding extras
     * or clearing the task. It also resets the from-registration flag, so a later visit labels the
     * free plan "current version".
     */
    private void proceedToMainScreen() {
        spm.setSubscriptionFromRegistration(false);
        Intent intent = new Intent(getApplicationContext(), SplashscreenActivity.class);
        startActivity(intent);
        finish();
    }

    private void checkSubscriptionSelection() {
        // The flag is set by choosing the free plan or by a successful payment, so returning users
        // skip the list.
        if (spm.getSubscriptionSelected()) {
            Intent intent = new Intent(getApplicationContext(), SplashscreenActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            setUpSubscriptions();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
