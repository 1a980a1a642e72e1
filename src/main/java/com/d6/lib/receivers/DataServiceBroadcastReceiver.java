/*
 * Turns result broadcasts from the data service into calls on listener objects. Each broadcast
 * carries an int under DATA_REQUEST naming the finished request and a boolean under
 * PROCESSOR_STATUS for success. onReceive switches on the request code, picks the one listener
 * slot for that request, and calls its success or failure method, sometimes passing a further
 * extra such as a payment id or error text. Callers fill the slots through the setters before
 * results arrive, and a slot left null makes its results vanish. Several request codes share a
 * slot, and sometimes a callback.
 */
package com.d6.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.d6.lib.services.DataService;

/**
 * Listeners are held in instance fields, so they only reach callers when this same object is the
 * one registered with the system; a receiver that Android creates from a manifest entry is a fresh
 * instance for each broadcast and would have every slot null.
 */
public class DataServiceBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "DSBReceiver";


    /**
     * Each slot starts null and holds at most one listener; onReceive checks it for null before
     * every call, so an unset slot drops that request's result without error.
     */
    private FeedBroadcastListener feedBroadcastListener;
    private FeedItemsBroadcastListener feedItemsBroadcastListener;
    private AuthenticateBroadcastReceiver authenticateBroadcastReceiver;
    private ImageUploadBroadcastListener imageUploadBroadcastListener;
    private RegistrationBroadcastListener registrationBroadcastListener;
    private PaySubscriptionBroadcastListener paySubscriptionBroadcastListener;
    private ContentBroadcastListener contentBroadcastListener;
    private SettingsBroadcastListener settingsBroadcastListener;
    private ArticleBroadcastListener articleBroadcastListener;
    private SubscriptionBroadcastListener subscriptionBroadcastListener;
    /**
     * userSubscriptionBroadcastListener and subscriptionEmailCodeBroadcastListener share the
     * SubscriptionBroadcastListener type with subscriptionBroadcastListener but are separate
     * slots, fed by REQUEST_USER_SUBSCRIPTION and REQUEST_EMAIL_CODE_SUBSCRIPTION. One object
     * passed to all three setters would get a bare onSuccess with no way to tell which request it
     * came from.
     */
    private SubscriptionBroadcastListener userSubscriptionBroadcastListener;
    private SubscriptionBroadcastListener subscriptionEmailCodeBroadcastListener;
    private ReactivateSubscriptionBroadcastListener reactivateSubscriptionBroadcastListener;

    /**
     * The three relay migration slots cover login updates (email and phone login codes), one-time
     * codes (email and phone OTP codes) and the get-me request.
     */
    private RelayMigrationLoginUpdateBroadcastListener relayMigrationLoginUpdateListener;
    private RelayMigrationOTPBroadcastListener relayMigrationOtpBroadcastListener;
    private RelayMigrationMeBroadcastListener relayMigrationMeBroadcastListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Logs every extra of each incoming broadcast under the DSBReceiver tag before any
        // dispatch.
        Log.i(TAG, intent.getExtras().toString());
        // The request code tells which data service request has finished
        int responseCode = intent.getIntExtra("DATA_REQUEST", DataService.INVALID_REQUEST);
        // INVALID_REQUEST matches no case. An intent without DATA_REQUEST, or with a code not
        // listed, does nothing.
        switch (responseCode) {

            // REQUEST_NEWS, REQUEST_HOMEWORK, REQUEST_GALLERY, REQUEST_ALERT, REQUEST_CONTACT,
            // REQUEST_CALENDAR, REQUEST_RESOURCE and REQUEST_FEED_ITEMS all report to
            // feedItemsBroadcastListener. Each has its own success callback but shares one error
            // callback, so the listener cannot tell which request failed.
            case DataService.REQUEST_NEWS:
                // The null check comes first, so with no listener set neither the success nor the
                // error branch runs.
                if(feedItemsBroadcastListener!=null)
                {
                    // PROCESSOR_STATUS defaults to false in this and every case through
                    // REQUEST_DEREGISTER, so a broadcast that names one of these requests but
                    // omits the flag is reported as a failure.
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedItemsBroadcastListener.onNewsComplete();
                    }else{
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;

            case DataService.REQUEST_HOMEWORK:

                if(feedItemsBroadcastListener!=null)
                {
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedItemsBroadcastListener.onHomeworkComplete();
                    }else{
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;

            case DataService.REQUEST_GALLERY:

                if(feedItemsBroadcastListener!=null)
                {
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedItemsBroadcastListener.onGalleryComplete();
                    }else{
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;

            case DataService.REQUEST_ALERT:

                if(feedItemsBroadcastListener!=null)
                {
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedItemsBroadcastListener.onAlertComplete();
                    }else{
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;

            case DataService.REQUEST_CONTACT:

                if(feedItemsBroadcastListener!=null)
                {
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedItemsBroadcastListener.onContactComplete();
                    }else{
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;

            case DataService.REQUEST_CALENDAR:

                if(feedItemsBroadcastListener!=null)
                {
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedItemsBroadcastListener.onCalendarComplete();
                    }else{
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;

            case DataService.REQUEST_RESOURCE:
                if(feedItemsBroadcastListener!=null)
                {
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedItemsBroadcastListener.onResourceComplete();
                    }else{
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;

            // REQUEST_FEED_ITEMS uses the same feedItemsBroadcastListener slot as the seven
            // type-specific requests above, not the feedBroadcastListener slot.
            case DataService.REQUEST_FEED_ITEMS:
                if(feedItemsBroadcastListener!=null)
                {
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedItemsBroadcastListener.onFeedItemComplete();
                    }else{
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;

            case DataService.REQUEST_IMAGE_UPLOAD:
                // Image upload reads nothing beyond PROCESSOR_STATUS, so the listener learns only
                // success or failure.
                if(imageUploadBroadcastListener != null){
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        imageUploadBroadcastListener.onSuccess();
                    }else{
                        imageUploadBroadcastListener.onFailed();
                    }
                }
                break;

            case DataService.REQUEST_AUTH:

                if(authenticateBroadcastReceiver != null){
                    // Here PROCESSOR_STATUS true only means the auth request completed; the
                    // separate response flag then decides the outcome.
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        // response defaults to false, so a completed request without that extra
                        // counts as denied, not failed. Example: PROCESSOR_STATUS true with no
                        // response gives onAuthenticatedDenied, while PROCESSOR_STATUS false gives
                        // onAuthenticatedFailure whatever response holds.
                        if (intent.getBooleanExtra("response", false)) {
                            authenticateBroadcastReceiver.onAuthenticatedSuccessful();
                        }else{
                            authenticateBroadcastReceiver.onAuthenticatedDenied();
                        }

                    }else{
                        authenticateBroadcastReceiver.onAuthenticatedFailure();
                    }
                }
                break;

            case DataService.REQUEST_CONTENT:

                if(contentBroadcastListener != null){
                    // Content results go to their own slot, separate from both feed slots.
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        contentBroadcastListener.onContentLoaded();
                    }else{
                        contentBroadcastListener.onContentLoadFailed();
                    }
                }

                break;

            // REQUEST_FEEDS reports to feedBroadcastListener, a different slot from the
            // feedItemsBroadcastListener used by REQUEST_FEED_ITEMS.
            case DataService.REQUEST_FEEDS:
                if (feedBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        feedBroadcastListener.onLoadingFeedsSuccessful();
                    }else{
                        feedBroadcastListener.onLoadingFeedsFailed();
                    }

                }
                break;

            case DataService.REQUEST_GLOBAL_SETTINGS:
                if (settingsBroadcastListener != null) {

                    // Three outcomes, tested in order: PROCESSOR_STATUS first, then
                    // PROCESSOR_UP_TO_DATE, else failure. If both flags are true only
                    // onSettingsRecieved runs; up-to-date is reported only when the status flag is
                    // false or missing.
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        settingsBroadcastListener.onSettingsRecieved();
                    }else if(intent.getBooleanExtra("PROCESSOR_UP_TO_DATE", false)){
                        settingsBroadcastListener.onSettingsUpToDate();
                    }else{
                        settingsBroadcastListener.onSettingsFailed();
                    }

                }
                break;

            case DataService.REQUEST_REGISTER:
                if (registrationBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        registrationBroadcastListener.onRegistrationSuccessful();
                    }else{
                        // On failure, a non-null AMADEUSDATA extra selects the detailed failure
                        // callback. The value is cast to String, so the sender must store a String
                        // under that key or the cast throws ClassCastException. Without the extra,
                        // the plain onRegistrationFailure is called.
                        if(intent.getSerializableExtra("AMADEUSDATA") != null){
                            registrationBroadcastListener.onAmadeusRegistrationFailure((String) intent.getSerializableExtra("AMADEUSDATA"));
                        }else {
                            registrationBroadcastListener.onRegistrationFailure();
                        }
                    }

                }
                break;

            case DataService.REQUEST_DEREGISTER:
                // Deregistration reuses registrationBroadcastListener with its own pair of
                // callbacks.
                if (registrationBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", false)) {
                        registrationBroadcastListener.onDeregistrationSuccessful();
                    }else{
                        registrationBroadcastListener.onDeregistrationFailure();
                    }

                }
                break;

            case DataService.REQUEST_ARTICLES:
                if (articleBroadcastListener != null) {

                    // From REQUEST_ARTICLES onward PROCESSOR_STATUS defaults to true, the reverse
                    // of the cases above, so a broadcast without the flag counts as success.
                    // Example: DATA_REQUEST set to REQUEST_ARTICLES with no PROCESSOR_STATUS calls
                    // onSuccess, while REQUEST_NEWS without the flag calls
                    // onFeedItemBroadcastListenerError.
                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        articleBroadcastListener.onSuccess();
                    }else{
                        articleBroadcastListener.onFailed();
                    }

                }
                break;

            case DataService.REQUEST_SUBSCRIPTIONS:
                // REQUEST_SUBSCRIPTIONS feeds subscriptionBroadcastListener, the first of the
                // three SubscriptionBroadcastListener slots.
                if (subscriptionBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        subscriptionBroadcastListener.onSuccess();
                    }else{
                        subscriptionBroadcastListener.onFailed();
                    }
                }
                break;

            case DataService.REQUEST_PAY_USER_SUBSCRIPTION:
                if (paySubscriptionBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        // paymentId and error are read as strings; getStringExtra returns null
                        // when a key is absent, so either callback may receive null.
                        paySubscriptionBroadcastListener.onSuccess(intent.getStringExtra("paymentId"));
                    }else{
                        paySubscriptionBroadcastListener.onFailed(intent.getStringExtra("error"));
                    }
                }
                break;

            case DataService.REQUEST_REACTIVATE_USER_SUBSCRIPTION:
                if (reactivateSubscriptionBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        // Reactivation passes no payload on success, only the error text on
                        // failure.
                        reactivateSubscriptionBroadcastListener.onSuccess();
                    }else{
                        // The lower-case "error" key is shared with
                        // REQUEST_PAY_USER_SUBSCRIPTION.
                        reactivateSubscriptionBroadcastListener.onFailed(intent.getStringExtra("error"));
                    }
                }
                break;

            case DataService.REQUEST_EMAIL_CODE_SUBSCRIPTION:
                // Email code requests go to their own slot even though its listener type matches
                // the one used for REQUEST_SUBSCRIPTIONS.
                if (subscriptionEmailCodeBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        subscriptionEmailCodeBroadcastListener.onSuccess();
                    }else{
                        subscriptionEmailCodeBroadcastListener.onFailed();
                    }
                }
                break;

            case DataService.REQUEST_USER_SUBSCRIPTION:
                // User subscription results use the third SubscriptionBroadcastListener slot.
                if (userSubscriptionBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        userSubscriptionBroadcastListener.onSuccess();
                    }else{
                        userSubscriptionBroadcastListener.onFailed();
                    }
                }
                break;

            // Email and phone login requests fall through to the same code, so the listener cannot
            // tell which one finished.
            case DataService.REQUEST_RELAY_MIGRATION_EMAIL_LOGIN:
            case DataService.REQUEST_RELAY_MIGRATION_PHONE_LOGIN:
                if (relayMigrationLoginUpdateListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        // success is a separate flag from PROCESSOR_STATUS and defaults to false,
                        // so a processed request without it reports onSuccess(false).
                        relayMigrationLoginUpdateListener.onSuccess(intent.getBooleanExtra("success",false));
                    }else{
                        // This case reads the upper-case "ERROR" key, not the lower-case "error"
                        // used by REQUEST_PAY_USER_SUBSCRIPTION and
                        // REQUEST_REACTIVATE_USER_SUBSCRIPTION.
                        relayMigrationLoginUpdateListener.onFailed(intent.getStringExtra("ERROR"));
                    }
                }
                break;

            // REQUEST_RELAY_MIGRATION_EMAIL_OTP and REQUEST_RELAY_MIGRATION_PHONE_OTP reach the
            // same listener with no argument, so they cannot be told apart.
            case DataService.REQUEST_RELAY_MIGRATION_EMAIL_OTP:
            case DataService.REQUEST_RELAY_MIGRATION_PHONE_OTP:

                if (relayMigrationOtpBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        relayMigrationOtpBroadcastListener.onSuccess();
                    }else{
                        relayMigrationOtpBroadcastListener.onFailed();
                    }
                }
                break;

            case DataService.REQUEST_RELAY_MIGRATION_GET_ME:

                // The get-me result passes no payload; the listener only learns whether the
                // request succeeded.
                if (relayMigrationMeBroadcastListener != null) {

                    if (intent.getBooleanExtra("PROCESSOR_STATUS", true)) {
                        relayMigrationMeBroadcastListener.onSuccess();
                    }else{
                        relayMigrationMeBroadcastListener.onFailed();
                    }
                }
                break;
        }
    }

    /**
     * Each setter overwrites its slot, so only the last listener set receives results, and passing
     * null stops delivery for that slot.
     */
    public void setFeedBroadcastListener(FeedBroadcastListener feedListener){
        feedBroadcastListener = feedListener;
    }

    /**
     * One listener covers both REQUEST_REGISTER and REQUEST_DEREGISTER results.
     */
    public void setRegistrationBroadcastListener(RegistrationBroadcastListener listener){registrationBroadcastListener = listener;}

    /**
     * One listener covers all eight feed-item request codes.
     */
    public void setFeedItemsBroadcastListener(FeedItemsBroadcastListener listener){ feedItemsBroadcastListener = listener;}

    public void setContentBroadcastListener(ContentBroadcastListener listener){
        contentBroadcastListener = listener;
    }

    public void setSettingsBroadcastListener(SettingsBroadcastListener listener){
        settingsBroadcastListener = listener;
    }

    public void setAuthenticateBroadcastReceiver(AuthenticateBroadcastReceiver broadcastReceiver){
        authenticateBroadcastReceiver = broadcastReceiver;
    }

    public void setImageUploadBroadcastListener(ImageUploadBroadcastListener listener){
        imageUploadBroadcastListener = listener;
    }

    public void setArticleBroadcastListener(ArticleBroadcastListener listener){
        articleBroadcastListener = listener;
    }

    public void setSubscriptionBroadcastListener(SubscriptionBroadcastListener listener){
        subscriptionBroadcastListener = listener;
    }

    /**
     * Three setters accept SubscriptionBroadcastListener; this one fills the slot used by
     * REQUEST_USER_SUBSCRIPTION.
     */
    public void setUserSubscriptionBroadcastListener(SubscriptionBroadcastListener listener){
        userSubscriptionBroadcastListener = listener;
    }

    /**
     * Pay results pass a payment id on success and error text on failure, either of which may be
     * null.
     */
    public void setPaySubscriptionBroadcastListener(PaySubscriptionBroadcastListener listener){
        paySubscriptionBroadcastListener = listener;
    }

    public void setReactivateSubscriptionBroadcastListener(ReactivateSubscriptionBroadcastListener listener){
        reactivateSubscriptionBroadcastListener = listener;
    }

    /**
     * Fills the slot used by REQUEST_EMAIL_CODE_SUBSCRIPTION.
     */
    public void setSubscriptionEmailCodeBroadcastListener(SubscriptionBroadcastListener listener){
        subscriptionEmailCodeBroadcastListener = listener;
    }

    /**
     * Receives both email and phone login results.
     */
    public void setRelayMigrationLoginUpdateListener(RelayMigrationLoginUpdateBroadcastListener loginUpdateListener){
        relayMigrationLoginUpdateListener = loginUpdateListener;
    }

    /**
     * Receives both email and phone OTP results.
     */
    public void setRelayMigrationOtpBroadcastListener(RelayMigrationOTPBroadcastListener otpBroadcastListener){
        relayMigrationOtpBroadcastListener = otpBroadcastListener;
    }

    /**
     * Receives REQUEST_RELAY_MIGRATION_GET_ME results only.
     */
    public void setRelayMigrationMeBroadcastListener(RelayMigrationMeBroadcastListener meBroadcastListener){
        relayMigrationMeBroadcastListener = meBroadcastListener;
    }
}
