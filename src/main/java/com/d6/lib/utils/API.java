/*
 * Holds the endpoint URLs the app calls as constants; templates with %d or %s placeholders are
 * filled with String.format before use. The groups cover settings and feed content, device
 * registration and image upload, paid subscriptions, and identity calls for email or phone login,
 * tokens and profile updates.
 */
package com.d6.lib.utils;

public class API {
    public static final String LIMITLESSVIRTUAL = "http://www.partner-site.example/";
    public static final String D6_LINK = "http://www.vendor-site.example";

    public static final String GET_SETTINGS = "http://api.messaging-host.example/settings.php";
    /**
     * One %d, filled with the id sent to the countries endpoint.
     */
    public static final String GET_COUNTRIES = "http://api.messaging-host.example/countries.php?id=%d";
    /**
     * Two %d placeholders filled in order: the country id first, then the id.
     */
    public static final String GET_FEEDS = "http://api.messaging-host.example/feedsB.php?countryid=%d&id=%d";
    /**
     * Fills feedId, then userId; the tz value is fixed in the URL.
     */
    public static final String GET_CONTENT = "http://api.messaging-host.example/index.php?feedId=%d&userId=%d&tz=2";
    /**
     * The %s takes all subscribed ids as one string, and format does no URL encoding, so the value
     * must already be URL-safe.
     */
    public static final String GET_ARTICLES = "https://media.content-host.example/api/app-a/v1/articles?subscribed_ids=%s&app_type=communicator";
    /**
     * No placeholders; the data for these endpoints goes in the request itself.
     */
    public static final String POST_REGISTER = "http://api.messaging-host.example/user_update.php";
    public static final String POST_DEREGISTER = "http://api.messaging-host.example/user_delete.php";
    public static final String IMAGE_UPLOAD = "http://upload.messaging-host.example/upload.php";

    public static final String POST_SUBSCRIPTIONS = "https://api.messaging-host.example/subscription_plans.php";
    public static final String POST_SUBSCRIPTION_EMAIL_CODE = "https://api.messaging-host.example/user_subscription_validate_code.php";
    public static final String POST_USER_SUBSCRIPTION = "https://api.messaging-host.example/user_subscription.php";
    public static final String POST_PAY_USER_SUBSCRIPTION = "https://api.messaging-host.example/user_subscription_payment.php";
    public static final String POST_REACTIVATE_USER_SUBSCRIPTION = "https://api.messaging-host.example/user_subscription_transfer.php";


    /**
     * Identity endpoints; each path ending in verify takes the one-time code for the email or
     * phone change requested at the path just above it.
     */
    public static final String RELAY_MIGRATION_POST_EMAIL_LOGIN = "https://id.identity-host.example/api/verify_email";
    public static final String RELAY_MIGRATION_POST_PHONE_LOGIN = "https://id.identity-host.example/api/verify_phone_number";
    public static final String RELAY_MIGRATION_POST_CONNECT_TOKEN = "https://id.identity-host.example/connect/token";
    public static final String RELAY_MIGRATION_GET_ME = "https://id.identity-host.example/api/me";
    public static final String RELAY_MIGRATION_UPDATE_PHONE = "https://id.identity-host.example/api/me/phone_number";
    public static final String RELAY_MIGRATION_UPDATE_PHONE_OTP = "https://id.identity-host.example/api/me/phone_number/verify";
    public static final String RELAY_MIGRATION_UPDATE_EMAIL = "https://id.identity-host.example/api/me/email";
    public static final String RELAY_MIGRATION_UPDATE_EMAIL_OTP = "https://id.identity-host.example/api/me/email/verify";

}
