/*
 * Shows the user's current subscription and the purchasable plans, and starts payment for a chosen
 * plan. onCreate fills the plan list from cached DAO rows, then asks DataServiceHelper for fresh
 * plans and for the user's subscription. The answers arrive as local "DATA_INTENT" broadcasts to a
 * receiver registered between onStart and onStop, whose listeners refresh the list or redraw the
 * status card from SharedPreferencesManager. Choosing a plan is confirmed in a dialog and a
 * payment is requested from the server. Its response is handed to EvberiaPay, whose result returns
 * through onActivityResult and triggers a fresh status request.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.PaySubscriptionBroadcastListener;
import com.d6.lib.receivers.SubscriptionBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import za.co.evberia.pay.sdk.EvberiaPay;
import za.co.evberia.pay.sdk.EvberiaSdkEnvironment;

public class SubscriptionActivity extends AppCompatActivity {

    /**
     * Preference store holding the user's email, installation id, language choice and access
     * token, plus the cached subscription name, payment status and paid-until date that the status
     * card is drawn from.
     */
    private SharedPreferencesManager spm;

    private TextView planNameText;
    private TextView validUntilText;
    private CardView planBlock;
    private View validUntilBlock;
    /**
     * Progress overlay, made visible by startRefreshing and hidden by stopRefreshing.
     */
    private View loader;

    private DaoSession daoSession;

    private DataServiceHelper dataServiceHelper;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private SubscriptionPlanAdapter adapter;
    private NestedScrollView scrollView;

    /**
     * Counts answers from the plan-list and user-subscription listeners, success and failure
     * alike, and the loader is hidden once it reaches 2, so the first load waits for both answers.
     * Nothing in this class resets it, so after the first two answers any single answer hides the
     * loader.
     */
    private int callsReceived = 0;

    @Override
    protected void attachBaseContext(Context mBase) {
        // Wraps the base context with the locale from LocaleManager, so resources and getString
        // resolve in the user's chosen language.
        super.attachBaseContext(LocaleManager.setLocale(mBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        Settings settings =
                ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // The action bar is tinted only when the settings carry a color, and that string goes
        // straight to Color.parseColor.
        if (settings.getColor() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        }

        getSupportActionBar().setTitle(getString(R.string.subscription));

        planBlock = findViewById(R.id.plan_block);
        planNameText = findViewById(R.id.plan_name);
        validUntilText = findViewById(R.id.valid_until);

        validUntilBlock = findViewById(R.id.valid_until_block);
        loader = findViewById(R.id.loader);

        scrollView = findViewById(R.id.scroll_view);

        spm = SharedPreferencesManager.getInstance(this);

        findViewById(R.id.i_have_a_subscription_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubscriptionActivity.this, SubscriptionEmailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        // Must run in onCreate because it creates the broadcast receiver that onStart registers
        // and sets dataServiceHelper, which getUserSubscription uses.
        setUpSubscriptions();
    }

    /**
     * Hides the loader and returns the scroll view to the top, so the status card is back in view
     * after a refresh.
     */
    public void stopRefreshing() {
        loader.setVisibility(View.GONE);
        scrollView.requestFocus();
        scrollView.scrollTo(0,0);
    }

    public void startRefreshing() {
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the listeners only react while the activity
        // is started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver only gets local broadcasts whose action is "DATA_INTENT".
        LocalBroadcastManager.getInstance(this).registerReceiver(
                dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    /**
     * Redraws the status card only from cached preference values. The card color comes from the
     * payment status, the plan name falls back to the free label when empty, and the valid-until
     * line is hidden when no expiry text was chosen.
     */
    private void setUpUserSubscription() {

        // Output uses the user's chosen language, so a stored yyyy-MM-dd date is shown as day,
        // full month name and year in that language; the parser below uses the device default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale(Lang.encodeLang(SharedPreferencesManager.getInstance(this).getLanguageChoice())));
        SimpleDateFormat dateFormatToParse = new SimpleDateFormat("yyyy-MM-dd");

        String planName =
                (spm.getSubscriptionName() != null && !spm.getSubscriptionName().equals("")) ?
                        spm.getSubscriptionName() : getString(R.string.free);

        int colorResId;
        String expiryString = null;

        String paymentStatus = spm.getSubscriptionPaymentStatus();
        // A null or empty status skips the switch and keeps the stored plan name, with the accent
        // color and no valid-until line.
        if (paymentStatus != null && !spm.getSubscriptionPaymentStatus().equals("")) {
            switch (spm.getSubscriptionPaymentStatus()) {
                // Authorized: orange card, with the awaiting top-up text in place of a date.
                case "Authorized":
                    colorResId = R.color.orange;
                    expiryString = getString(R.string.awaiting_topup);
                    break;
                case "Cancelled":
                    colorResId = R.color.red;
                    expiryString = getString(R.string.cancelled);
                    break;
                // Paid: green card with the paid-until date reformatted; a missing or unparseable
                // date shows the unknown label instead.
                case "Paid":
                    colorResId = R.color.green;
                    try {
                        expiryString =
                                ((spm.getSubscriptionPaidUntil() != null && !spm.getSubscriptionPaidUntil().equals(""))) ?
                                        dateFormat.format(dateFormatToParse.parse(spm.getSubscriptionPaidUntil())) :
                                        getString(R.string.unknown);
                    } catch (ParseException e) {
                        expiryString = getString(R.string.unknown);
                        e.printStackTrace();
                    }
                    break;
                // Expired: red card with the expired label followed by the date. If parsing fails,
                // the whole text becomes only the unknown label and the expired prefix is dropped.
                case "Expired":
                    colorResId = R.color.red;
                    try {
                        expiryString = getString(R.string.expired) + " " +
                                ((spm.getSubscriptionPaidUntil() != null && !spm.getSubscriptionPaidUntil().equals("")) ?
                                        dateFormat.format(dateFormatToParse.parse(spm.getSubscriptionPaidUntil())) :
                                        getString(R.string.unknown));
                    } catch (ParseException e) {
                        expiryString = getString(R.string.unknown);
                        e.printStackTrace();
                    }
                    break;
                // Unpaid and any unrecognised status both show the free plan name with the accent
                // color and leave expiryString null, which hides the valid-until line.
                case "Unpaid":
                    colorResId = R.color.colorAccent;
                    planName = getString(R.string.free);
                    break;
                default:
                    colorResId = R.color.colorAccent;
                    planName = getString(R.string.free);
                    break;

            }
        } else {
            colorResId = R.color.colorAccent;
        }
        planBlock.setCardBackgroundColor(
                ContextCompat.getColor(this, colorResId));
        // expiryString is null only for an empty status, Unpaid and unrecognised statuses.
        if (expiryString == null) {
            validUntilBlock.setVisibility(View.GONE);
        } else {
            validUntilBlock.setVisibility(View.VISIBLE);
            validUntilText.setText(expiryString);
        }
        planNameText.setText(planName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the payment flow started through EvberiaPay
        if (requestCode == EvberiaPay.EVBERIA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A missing STATUS extra yields -1, which matches no case, so only the refresh
                // happens.
                int status = data.getIntExtra("STATUS", -1);
                getUserSubscription();
                switch (status) {
                    // Pending, authorized and paid are all treated as success. The subscription is
                    // marked selected, and the dialog's OK button closes this screen.
                    case EvberiaPay.EVBERIA_PAYMENT_PENDING:
                    case EvberiaPay.EVBERIA_PAYMENT_AUTHORIZED:
                    case EvberiaPay.EVBERIA_PAYMENT_PAID:
                        spm.setSubscriptionSelected(true);
                        new AlertDialog.Builder(SubscriptionActivity.this)
                                .setTitle(getString(R.string.success))
                                .setMessage(getString(R.string.subscription_success_message))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                        break;
                    // A cancel shows only a short toast and keeps the user on the plan list.
                    case EvberiaPay.EVBERIA_PAYMENT_CANCELED:
                        Toast.makeText(SubscriptionActivity.this, R.string.payment_canceled, Toast.LENGTH_SHORT).show();
                        break;
                    case EvberiaPay.EVBERIA_PAYMENT_EXPIRED:
                        new AlertDialog.Builder(SubscriptionActivity.this)
                                .setTitle(getString(R.string.warning))
                                .setMessage(getString(R.string.payment_expired))
                                .setNegativeButton(getString(R.string.ok), null)
                                .show();
                        break;
                }
            }
            // Runs for every result with this request code, including non-OK results, so the
            // status card is always re-fetched after a payment attempt.
            getUserSubscription();
        }
    }

    /**
     * Builds the plan list and its click handling, creates the broadcast receiver and its
     * listeners, and shows cached plans. It then starts the two server requests whose answers the
     * listeners count.
     */
    private void setUpSubscriptions() {
        RecyclerView subscriptionList = findViewById(R.id.subscription_list);
        // With nested scrolling off, the list does not coordinate its own scrolling with a
        // scrolling parent such as scrollView.
        subscriptionList.setNestedScrollingEnabled(false);
        subscriptionList.setLayoutManager(new LinearLayoutManager(this));
        subscriptionList.setHasFixedSize(true);
        subscriptionList.setItemViewCacheSize(20);
        subscriptionList.setDrawingCacheEnabled(true);
        subscriptionList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        daoSession =
                ((D6CommunicatorApplication) getApplication()).getDaoSession();

        // Starts empty; swapData fills it from the cache below and again when fresh plans arrive.
        adapter = new SubscriptionPlanAdapter(this, new ArrayList<Subscription>(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen plan and its display name are read from the clicked view's tags under
                // TAG_OBJECT and TAG_NAME.
                final Subscription subscription = (Subscription) v.getTag(R.string.TAG_OBJECT);
                String name = (String) v.getTag(R.string.TAG_NAME);
                String message;
                // With no stored paid-until date, the plan counts from today: for a 30-day plan
                // the message shows today plus 30 days, formatted as yyyy-MM-dd in GMT.
                if (spm.getSubscriptionPaidUntil() == null || spm.getSubscriptionPaidUntil().equals("")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, subscription.getNumDays());
                    String paidUntil = dateFormat.format(new Date(calendar.getTimeInMillis()));

                    message = String.format(getString(R.string.paid_plan_message_1), subscription.getCurrencySymbol() + subscription.getPrice(), name,
                            paidUntil) + System.getProperty("line.separator") + System.getProperty("line.separator")
                            + getString(R.string.paid_plan_message_2) + System.getProperty("line.separator") + System.getProperty("line.separator")
                            + getString(R.string.paid_plan_message_3);
                } else {
                    // With a stored paid-until date, the plan extends it: the stored date is
                    // parsed in GMT and the plan's day count is added, so a 30-day plan moves the
                    // end 30 days past the stored date. If parsing fails, paidUntil stays empty
                    // and the message shows a blank new end date.
                    String paidUntil = "";
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                        Date date = dateFormat.parse(spm.getSubscriptionPaidUntil());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.DATE, subscription.getNumDays());
                        paidUntil = dateFormat.format(new Date(calendar.getTimeInMillis()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The message parts are joined with two line separators each, leaving a blank
                    // line between paragraphs.
                    message = String.format(getString(R.string.paid_plan_extend_message_1), spm.getSubscriptionPaidUntil()) + System.getProperty("line.separator")
                            + System.getProperty("line.separator") + String.format(getString(R.string.paid_plan_extend_message_2), subscription.getCurrencySymbol() + subscription.getPrice(), name,
                            paidUntil) + System.getProperty("line.separator")
                            + System.getProperty("line.separator") + getString(R.string.paid_plan_message_3);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this)
                        .setTitle(getString(R.string.paid_plan_title))
                        .setMessage(message);
                // Proceed starts the payment, and Cancel only dismisses the dialog.
                builder.setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApplicationInfo ai = null;
                        try {
                            // app_id is read from the application's manifest meta-data under the
                            // key "app_id".
                            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Bundle bundle = ai.metaData;

                        // The pay listener is set on the shared receiver before the request goes
                        // out, replacing any listener from an earlier plan click, so the answer is
                        // handled for this plan.
                        dataServiceBroadcastReceiver.setPaySubscriptionBroadcastListener(new PaySubscriptionBroadcastListener() {
                            @Override
                            public void onSuccess(String response) {
                                stopRefreshing();
                                // The server response is handed to EvberiaPay to run the payment
                                // in the production environment. Its outcome arrives in
                                // onActivityResult.
                                if (spm.getRelaySsoAccessToken() != null) EvberiaPay.useD6Token(spm.getRelaySsoAccessToken());
                                EvberiaPay.pay(SubscriptionActivity.this, response, EvberiaSdkEnvironment.PROD);
                            }

                            @Override
                            public void onFailed(String response) {
                                // On failure, the server response text is shown as-is in a dialog
                                // and the loader is hidden.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SubscriptionActivity.this);

                                alertDialogBuilder.setMessage(response)
                                        .setPositiveButton(getString(R.string.ok), null).show();
                                stopRefreshing();
                            }
                        });
                        startRefreshing();

                        // Sends the user ids of every active feed. setUpSubscriptions differs: it
                        // sends the identifiers of feeds that are both active and selected.
                        List<UserFeed> userFeeds =
                                daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
                        long[] userFeedIds = new long[userFeeds.size()];
                        for (int i = 0; i < userFeeds.size(); i++) {
                            userFeedIds[i] = userFeeds.get(i).getUserId();
                        }

                        dataServiceHelper.payUserSubscription(subscription.getIdentifier(),
                                spm.getUserEmail(),
                                spm.getInstallationId(),
                                bundle.getInt("app_id"),
                                Lang.encodeLang(spm.getLanguageChoice()),
                                userFeedIds);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null).show();
            }
        });
        subscriptionList.setAdapter(adapter);


        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setSubscriptionBroadcastListener(new SubscriptionBroadcastListener() {
            @Override
            public void onSuccess() {

                // The list is re-read from the DAO, sorted by the Order property as in the cached
                // load, rather than taken from the broadcast.
                List<Subscription> subscriptions =
                        daoSession.getSubscriptionDao().queryBuilder()
                                .orderAsc(SubscriptionDao.Properties.Order)
                                .list();

                adapter.swapData(subscriptions);
                callsReceived++;
                if (callsReceived >= 2) {
                    stopRefreshing();
                }
            }

            @Override
            public void onFailed() {
                callsReceived++;
                if (callsReceived >= 2) {
                    stopRefreshing();
                }
            }
        });
        // This listener redraws the status card on failure too, using whatever values are already
        // cached in preferences.
        dataServiceBroadcastReceiver.setUserSubscriptionBroadcastListener(new SubscriptionBroadcastListener() {
            @Override
            public void onSuccess() {
                setUpUserSubscription();
                callsReceived++;
                if (callsReceived >= 2) {
                    stopRefreshing();
                }
            }

            @Override
            public void onFailed() {
                setUpUserSubscription();
                callsReceived++;
                if (callsReceived >= 2) {
                    stopRefreshing();
                }
            }
        });

        // Load cached values
        List<Subscription> subscriptions =
                daoSession.getSubscriptionDao().queryBuilder()
                        .orderAsc(SubscriptionDao.Properties.Order)
                        .list();

        adapter.swapData(subscriptions);

        // Obtained after the listeners are set up. getUserSubscription below and the Proceed
        // handler both call through this field.
        dataServiceHelper = DataServiceHelper.getInstance(this);

        // get active feeds
        List<UserFeed> userFeeds =
                daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();

        // Only feeds that are both active and selected go into the plan request, by feed
        // identifier; when none qualify, an empty list is still sent.
        ArrayList<Long> selectedFeeds = new ArrayList<>();
        for (UserFeed userFeed : userFeeds) {
            if (userFeed.getSelected()) {
                selectedFeeds.add(userFeed.getIdentifier());
            }
        }

        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bundle = ai.metaData;
        // First of the two counted requests; its answer reaches the plan-list listener.
        dataServiceHelper.getSubscriptions(selectedFeeds, bundle.getInt("app_id"));

        // Second counted request, which also shows the loader.
        getUserSubscription();

        Button walletButton = findViewById(R.id.wallet_button);

        walletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored access token is passed to the SDK only when present, before the
                // wallet opens in the production environment.
                if (spm.getRelaySsoAccessToken() != null) EvberiaPay.useD6Token(spm.getRelaySsoAccessToken());
                EvberiaPay.viewWallet(SubscriptionActivity.this, EvberiaSdkEnvironment.PROD);
            }
        });
    }

    /**
     * Requests the user's subscription for the stored email and installation id with the manifest
     * app_id, then shows the loader. The answer reaches the user-subscription listener, which
     * redraws the card and counts toward hiding the loader.
     */
    private void getUserSubscription() {
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bundle = ai.metaData;
        dataServiceHelper.getUserSubscription(spm.getUserEmail(),
                spm.getInstallationId(),
                bundle.getInt("app_id"));
        startRefreshing();
    }

}
