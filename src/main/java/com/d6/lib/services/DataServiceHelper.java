/*
 * Turns each public call into an explicit intent for DataService that carries a request code plus
 * the call's arguments as extras, then starts the service through the application context. The
 * helper is one shared instance per process. Apart from the context, the state it holds is the
 * base64 picture of the latest upload, which the service reads back from the field, and a running
 * flag. Every call returns as soon as the intent is sent; results travel back by broadcast, not
 * through this class.
 */
package com.d6.lib.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.d6.lib.models.UserFeed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Starts {@link DataService} with one request code and its extras per method. Results come back
 * as local "DATA_INTENT" broadcasts for a DataServiceBroadcastReceiver.
 */
public class DataServiceHelper {

    /**
     * Created lazily by getInstance; later calls return this same object.
     */
    private static DataServiceHelper instance = null;

    private final Context context;

    /**
     * The picture of the current upload, base64-encoded JPEG. DataService reads it here, since an
     * image is too large for an intent extra.
     */
    public String uploadImage;

    /**
     * True while DataService loads content.
     */
    private boolean running = false;

    private DataServiceHelper(Context context) {
        // Keeping the application context instead of the caller's means the long-lived singleton
        // does not hold on to a screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling at once cannot build two helpers. Once the helper
     * exists, the context passed to later calls is ignored.
     */
    public static synchronized DataServiceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataServiceHelper(context);
        }
        return instance;
    }

    /**
     * Every request passes through here, so the service always finds the request code under
     * DataService.DATA_REQUEST. Each method adds its own extras afterwards under key names the
     * service must read identically.
     */
    private Intent createIntent(int request) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra(DataService.DATA_REQUEST, request);
        return intent;
    }

    private void start(Intent intent) {
        // startService returns before the service handles the intent, so nothing here can report
        // success or failure.
        context.startService(intent);
    }

    public void flagRunning() {
        running = true;
    }

    public void unflagRunning() {
        running = false;
    }

    public void loadFeeds(long countryId, long provinceId) {
        Intent intent = createIntent(DataService.REQUEST_FEEDS);
        intent.putExtra("countryId", countryId);
        intent.putExtra("provinceId", provinceId);
        start(intent);
    }

    /**
     * The whole list travels as a single ArrayList extra under "userFeedList".
     */
    public void loadAllContent(ArrayList<UserFeed> userFeeds) {
        Intent intent = createIntent(DataService.REQUEST_CONTENT);
        intent.putExtra("userFeedList", userFeeds);
        start(intent);
    }

    public void registerFeeds(ArrayList<UserFeed> userFeeds) {
        // The extra key here is "feed", not the "userFeedList" key that loadAllContent uses for
        // the same kind of list.
        Intent intent = createIntent(DataService.REQUEST_REGISTER);
        intent.putExtra("feed", userFeeds);
        start(intent);
    }

    public void deregisterFeeds(ArrayList<Long> feedIds) {
        Intent intent = createIntent(DataService.REQUEST_DEREGISTER);
        intent.putExtra("feedIds", feedIds);
        start(intent);
    }

    public void authenticate(Long feedId, String username, String password, String uuid) {
        Intent intent = createIntent(DataService.REQUEST_AUTH);
        // The id goes as text. A null feedId becomes the string "null" through
        // String.valueOf(Object), so it does not fail here.
        intent.putExtra("feedID", String.valueOf(feedId));
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("uuid", uuid);
        start(intent);
    }

    public void loadGlobalSettings() {
        start(createIntent(DataService.REQUEST_GLOBAL_SETTINGS));
    }

    public void uploadImage(Bitmap bitmap, String title, UserFeed userFeed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90, then base64 without line breaks, giving a single-line string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Set before the service starts so the service finds the picture when it runs. The field
        // holds one picture at a time, so a later call overwrites it.
        uploadImage = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

        // Only the title and the feed's identifying values travel in the intent; the image itself
        // stays in uploadImage.
        Intent intent = createIntent(DataService.REQUEST_IMAGE_UPLOAD);
        intent.putExtra("title", title);
        intent.putExtra("feedToken", userFeed.getToken());
        intent.putExtra("feedID", userFeed.getIdentifier());
        intent.putExtra("userID", userFeed.getUserId());
        intent.putExtra("uuid", userFeed.getUuid());
        start(intent);
    }

    /**
     * With feeds only, this overload sends REQUEST_UPDATE. The overload that also takes user
     * details sends REQUEST_USER_UPDATE, so the two are different requests.
     */
    public void updateUser(ArrayList<UserFeed> userFeeds) {
        Intent intent = createIntent(DataService.REQUEST_UPDATE);
        intent.putExtra("userFeeds", userFeeds);
        start(intent);
    }

    public void updateUser(ArrayList<UserFeed> userFeeds, JSONObject userDetails) {
        Intent intent = createIntent(DataService.REQUEST_USER_UPDATE);
        intent.putExtra("userFeeds", userFeeds);
        // The JSON travels as its text. A null userDetails is stored as a null extra rather than
        // failing.
        intent.putExtra("userDetails", userDetails != null ? userDetails.toString() : null);
        start(intent);
    }

    public void getSubscriptions(ArrayList<Long> subscribedClients, long appId) {
        Intent intent = createIntent(DataService.REQUEST_SUBSCRIPTIONS);
        intent.putExtra("subscribedClients", subscribedClients);
        intent.putExtra("appId", appId);
        start(intent);
    }

    public void getUserSubscription(String userEmailAddress, String installationId, long appId) {
        Intent intent = createIntent(DataService.REQUEST_USER_SUBSCRIPTION);
        intent.putExtra("userEmailAddress", userEmailAddress);
        intent.putExtra("installationId", installationId);
        intent.putExtra("appId", appId);
        start(intent);
    }

    /**
     * userIds travels as a long array extra, beside the plan id, address, installation, app and
     * language.
     */
    public void payUserSubscription(long subscriptionPlanId, String userEmailAddress, String installationId,
                                    long appId, String userLang, long[] userIds) {
        Intent intent = createIntent(DataService.REQUEST_PAY_USER_SUBSCRIPTION);
        intent.putExtra("subscriptionPlanId", subscriptionPlanId);
        intent.putExtra("userEmailAddress", userEmailAddress);
        intent.putExtra("installationId", installationId);
        intent.putExtra("appId", appId);
        intent.putExtra("userLang", userLang);
        intent.putExtra("userIds", userIds);
        start(intent);
    }

    /**
     * Both the old and the new address are sent, so the service receives the pair together.
     */
    public void reactivateUserSubscription(String oldUserEmailAddress, String userEmailAddress,
                                           String installationId, long appId) {
        Intent intent = createIntent(DataService.REQUEST_REACTIVATE_USER_SUBSCRIPTION);
        intent.putExtra("oldUserEmailAddress", oldUserEmailAddress);
        intent.putExtra("userEmailAddress", userEmailAddress);
        intent.putExtra("installationId", installationId);
        intent.putExtra("appId", appId);
        start(intent);
    }

    public void postSubscriptionEmailCode(String userEmailAddress, String installationId, String code) {
        Intent intent = createIntent(DataService.REQUEST_EMAIL_CODE_SUBSCRIPTION);
        intent.putExtra("userEmailAddress", userEmailAddress);
        intent.putExtra("installationId", installationId);
        intent.putExtra("code", code);
        start(intent);
    }

    public void relayMigrationEmailLogin(String email) {
        Intent intent = createIntent(DataService.REQUEST_RELAY_MIGRATION_EMAIL_LOGIN);
        intent.putExtra("email", email);
        start(intent);
    }

    /**
     * Each relay migration step has its own request code. The OTP calls resend the email or phone
     * number the code was sent to.
     */
    public void relayMigrationEmailOTP(String otp, String email) {
        Intent intent = createIntent(DataService.REQUEST_RELAY_MIGRATION_EMAIL_OTP);
        intent.putExtra("otp", otp);
        intent.putExtra("email", email);
        start(intent);
    }

    public void relayMigrationGetMe() {
        // No extras; the request code alone tells the service what to fetch.
        start(createIntent(DataService.REQUEST_RELAY_MIGRATION_GET_ME));
    }

    public void relayMigrationUpdateEmail(String email) {
        Intent intent = createIntent(DataService.REQUEST_RELAY_MIGRATION_UPDATE_EMAIL);
        intent.putExtra("email", email);
        start(intent);
    }

    public void relayMigrationUpdateEmailOTP(String otp, String email) {
        Intent intent = createIntent(DataService.REQUEST_RELAY_MIGRATION_UPDATE_EMAIL_OTP);
        intent.putExtra("otp", otp);
        intent.putExtra("email", email);
        start(intent);
    }

    public void relayMigrationUpdatePhone(String phone) {
        Intent intent = createIntent(DataService.REQUEST_RELAY_MIGRATION_UPDATE_PHONE);
        intent.putExtra("phone", phone);
        start(intent);
    }

    public void relayMigrationUpdatePhoneOTP(String otp, String phone) {
        Intent intent = createIntent(DataService.REQUEST_RELAY_MIGRATION_UPDATE_PHONE_OTP);
        intent.putExtra("otp", otp);
        intent.putExtra("phone", phone);
        start(intent);
    }

    public void relayMigrationPhoneLogin(String phone) {
        Intent intent = createIntent(DataService.REQUEST_RELAY_MIGRATION_PHONE_LOGIN);
        intent.putExtra("phone", phone);
        start(intent);
    }

    public void relayMigrationPhoneOTP(String otp, String phone) {
        Intent intent = createIntent(DataService.REQUEST_RELAY_MIGRATION_PHONE_OTP);
        intent.putExtra("otp", otp);
        intent.putExtra("phone", phone);
        start(intent);
    }
}
