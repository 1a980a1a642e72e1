/*
 * Turns each incoming intent, picked by its DATA_REQUEST number, into one or more Volley requests
 * to the app's servers and the sign-in provider. Most outcomes come back as a local broadcast with
 * action DATA_INTENT that carries the same number and a PROCESSOR_STATUS flag. Responses are
 * parsed in the Volley listeners and written through the application's DAO session, usually by
 * Processor objects that are filled with enqueueUpdate or enqueueDelete and then run. Feed lists,
 * registration, content sync, settings, subscriptions, ads and the relay sign-in steps each have
 * their own method. They share the settings, preference manager and feed processor fields, which
 * onHandleIntent resets for every intent. Content sync is gated by the static isDownloadingContent
 * flag and ends only when no active feed is left unsynced, and many calls resend themselves when
 * the server answers HTTP 502.
 */
package com.d6.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.SettingsDao;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.event.AdsLoadedEvent;
import com.d6.lib.event.SponsoredAdsLoadedEvent;
import com.d6.lib.models.Article;
import com.d6.lib.models.Channel;
import com.d6.lib.models.Country;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Region;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.models.Subscription;
import com.d6.lib.models.UserFeed;
import com.d6.lib.processors.AlertProcessor;
import com.d6.lib.processors.ArticleProcessor;
import com.d6.lib.processors.CalendarProcessor;
import com.d6.lib.processors.ChannelProcessor;
import com.d6.lib.processors.ContactProcessor;
import com.d6.lib.processors.FeedItemProcessor;
import com.d6.lib.processors.FeedProcessor;
import com.d6.lib.processors.GalleryCategoryProcessor;
import com.d6.lib.processors.GalleryProcessor;
import com.d6.lib.processors.GradeProcessor;
import com.d6.lib.processors.HomeworkCategoryProcessor;
import com.d6.lib.processors.HomeworkProcessor;
import com.d6.lib.processors.NewsProcessor;
import com.d6.lib.processors.Processor;
import com.d6.lib.processors.ResourceCategoryProcessor;
import com.d6.lib.processors.ResourceProcessor;
import com.d6.lib.processors.SettingsProcessor;
import com.d6.lib.processors.SubscriptionProcessor;
import com.d6.lib.requests.JsonArrayObjectRequest;
import com.d6.lib.requests.JsonArrayResponseRequest;
import com.d6.lib.requests.JsonHeaderObjectRequest;
import com.d6.lib.requests.JsonObjectArrayRequest;
import com.d6.lib.requests.OAuthJsonRequest;
import com.d6.lib.requests.UserFeedResponse;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.ServerUrl;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on one background thread and handles one intent at a
 * time. The methods it calls only queue Volley requests and return. Their results arrive later in
 * listeners that run after onHandleIntent has already finished, so any state a listener needs must
 * be captured in a final local or read from a field that is still valid then.
 */
public class DataService extends IntentService {
	/**
	 * Action of every result broadcast. Receivers filter on it and then read the DATA_REQUEST
	 * extra to tell which operation finished.
	 */
	public static final String DATA_INTENT = "DATA_INTENT";
	/**
	 * Extra key used both for the incoming operation code and for the code echoed back in result
	 * broadcasts and error bundles.
	 */
	public static final String DATA_REQUEST = "DATA_REQUEST";
	/**
	 * Static so that it outlives a single intent. It is set when a content sync starts and cleared
	 * when a feed's processing task ends, or when its request fails with anything but 502. A
	 * second REQUEST_CONTENT that arrives in the meantime is dropped in onHandleIntent.
	 */
	public static boolean isDownloadingContent = false;
	/**
	 * Returned by getIntExtra when the DATA_REQUEST extra is missing. It matches no case in the
	 * switch, so such an intent does nothing and sends no broadcast.
	 */
	public static final int INVALID_REQUEST = -1;
	public static final int REQUEST_FEEDS = 0;
	public static final int REQUEST_CONTENT = 1;
	public static final int REQUEST_REGISTER = 2;
	public static final int REQUEST_DEREGISTER = 5;
	public static final int REQUEST_ALERT = 6;
	public static final int REQUEST_CALENDAR = 7;
	public static final int REQUEST_CHANNEL = 8;
	public static final int REQUEST_CONTACT = 9;
	public static final int REQUEST_GALLERY = 10;
	public static final int REQUEST_GALLERY_CATEGORY = 11;
	public static final int REQUEST_GRADE = 12;
	public static final int REQUEST_HOMEWORK = 13;
	public static final int REQUEST_HOMEWORK_CATEGORY = 14;
	public static final int REQUEST_NEWS = 15;
	public static final int REQUEST_RESOURCE = 16;
	public static final int REQUEST_RESOURCE_CATEGORY = 17;
	public static final int REQUEST_FEED_ITEMS = 18;
	public static final int REQUEST_AUTH = 19;
	public static final int REQUEST_GLOBAL_SETTINGS = 20;
	public static final int REQUEST_LOGO = 21;
	public static final int REQUEST_IMAGE_UPLOAD = 22;
	public static final int REQUEST_USER_UPDATE = 23;
	public static final int REQUEST_UPDATE = 24;
	public static final int REQUEST_ADS_LIST = 25;
	public static final int REQUEST_DELETE_FEEDS = 30;
	public static final int REQUEST_ARTICLES = 31;
	public static final int REQUEST_SUBSCRIPTIONS = 32;
	public static final int REQUEST_USER_SUBSCRIPTION = 33;
	public static final int REQUEST_PAY_USER_SUBSCRIPTION = 34;
	public static final int REQUEST_REACTIVATE_USER_SUBSCRIPTION = 35;
	public static final int REQUEST_EMAIL_CODE_SUBSCRIPTION = 36;
	/**
	 * Codes 40 to 48 drive the relay sign-in steps. The login and update calls post an email
	 * address or phone number, and the matching OTP calls post it again together with the
	 * verification token the user typed.
	 */
	public static final int REQUEST_RELAY_MIGRATION_EMAIL_LOGIN = 40;
    public static final int REQUEST_RELAY_MIGRATION_EMAIL_OTP = 41;
	public static final int REQUEST_RELAY_MIGRATION_GET_ME = 42;
    public static final int REQUEST_RELAY_MIGRATION_UPDATE_EMAIL = 43;
    public static final int REQUEST_RELAY_MIGRATION_UPDATE_EMAIL_OTP = 44;
    public static final int REQUEST_RELAY_MIGRATION_UPDATE_PHONE = 45;
    public static final int REQUEST_RELAY_MIGRATION_UPDATE_PHONE_OTP = 46;
    public static final int REQUEST_RELAY_MIGRATION_PHONE_LOGIN = 47;
    public static final int REQUEST_RELAY_MIGRATION_PHONE_OTP = 48;

	/**
	 * Refreshed from the application on every intent. requestFeeds, deleteFeeds and
	 * authenticateTheUser read their server URLs from it, and requestContent reads the content URL
	 * after reloading it itself.
	 */
	private Settings settings;
	private RequestQueue requestQueue;
	/**
	 * Reset on every intent and read by many listeners for the stored relay SSO fields and tokens.
	 * It must be set before any method that builds those fields runs, which onHandleIntent does
	 * before its switch.
	 */
	private SharedPreferencesManager sharedPreferencesManager;
	private LocalBroadcastManager manager;
	/**
	 * Replaced with a fresh FeedProcessor on every intent. Feed list answers are queued into it
	 * and then run on a new thread.
	 */
	private FeedProcessor feedProcessor;
	/**
	 * requestContent returns at once unless this is zero. The generic error branch of a content
	 * request sets it back to zero.
	 */
	private long contentCount = 0;
	private boolean isContentLoading = false;
	/**
	 * Shared by image upload responses. It is reset to false on each response and set when the
	 * server reports status code 1, and then it chooses the PROCESSOR_STATUS value of the
	 * broadcast.
	 */
	boolean failed = false;

	/**
	 * Feed identifier whose registration reply with status code 1 is reported through
	 * amadeusErrorResponse, passing the server's message along, instead of the plain error
	 * broadcast.
	 */
	public static final int AMADEUS_FEED_IDENTIFIER = 10605;

	private ArrayList<Processor> transactionProcessors = new ArrayList<>();

	/**
	 * The name given to the IntentService is used for its worker thread.
	 */
	public DataService() {
		super("DATA_SERVICE");
	}

	/**
	 * Dispatches on the DATA_REQUEST extra. Each branch reads its own extras and starts the
	 * matching request, and results come back only as broadcasts sent from the request listeners.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// These three fields are reset for every intent, so any state left by the previous intent
		// is replaced before a request method runs.
		settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
		feedProcessor = new FeedProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
		int request = intent.getIntExtra(DATA_REQUEST, INVALID_REQUEST);
		switch (request) {
			case REQUEST_FEEDS:
				// Both ids default to 1 when the extras are absent. A countryId of -1 makes
				// requestFeeds query by client type only.
				requestFeeds(intent.getLongExtra("countryId", 1), intent.getLongExtra("provinceId", 1));
				break;
			case REQUEST_CONTENT:
				// The static flag drops a second content request while one is still running. It is
				// cleared by the sync's completion or error paths, not in this branch.
				if (!isDownloadingContent) {
					isDownloadingContent = true;
					requestContent((ArrayList<UserFeed>) intent.getSerializableExtra("userFeedList"));
				}

				break;
			case REQUEST_REGISTER:
				requestRegister((ArrayList<UserFeed>) intent.getSerializableExtra("feed"));
				break;
			case REQUEST_DEREGISTER:
				deleteUser((ArrayList<Long>) intent.getSerializableExtra("feedIds"));
				break;
			case REQUEST_IMAGE_UPLOAD:
				// The image itself is not carried in the intent. It is read from the helper
				// singleton's uploadImage field, which must be filled before this intent is sent.
				// feedID and userID default to 0 when absent.
				requestImageUpload(DataServiceHelper.getInstance(getApplicationContext()).uploadImage,intent.getStringExtra("title"),intent.getStringExtra("feedToken"),
						intent.getLongExtra("feedID",0),intent.getLongExtra("userID", 0),intent.getStringExtra("uuid"));
				break;
			case REQUEST_AUTH:
				authenticateTheUser(intent.getStringExtra("username"), intent.getStringExtra("password"),intent.getStringExtra("feedID"),intent.getStringExtra("uuid"));
				break;
			case REQUEST_GLOBAL_SETTINGS:
				requestGlobalSettings();
				break;
			case REQUEST_USER_UPDATE:
				// userFeeds must be present, because the loop after updateUser reads its size.
				ArrayList<UserFeed> userupdateCheck = (ArrayList<UserFeed>) intent.getSerializableExtra("userFeeds");
				JSONObject details = null;
				// An absent, null or empty userDetails extra leaves details null. Text that is not
				// valid JSON is logged and also leaves details null, so the update still goes out,
				// just without a details object.
				if (intent.hasExtra("userDetails")) {
					try {
						if (intent.getStringExtra("userDetails") != null && !intent.getStringExtra("userDetails").equals(""))
							details = new JSONObject(intent.getStringExtra("userDetails"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				updateUser(userupdateCheck, details);
				// Only logs the identifiers, because updateUser has already queued the requests.
				for (int i= 0;i < userupdateCheck.size(); i++) {
					Log.i("DataService", "UserFeeds" + userupdateCheck.get(i).getIdentifier());
				}
				break;
			case REQUEST_UPDATE:
				ArrayList<UserFeed> request_update = (ArrayList<UserFeed>) intent.getSerializableExtra("userFeeds");
				// Same call as REQUEST_USER_UPDATE, but never with user details.
				updateUser(request_update,null);
				break;
			case REQUEST_ADS_LIST:
			{
				String channel = intent.getStringExtra("channel");
				// A userId of 0, the default, means that no single feed was chosen, so requestAds
				// gets null and gathers every active feed instead.
				Long selectedFeedId = intent.getLongExtra("userId",0);
				// A missing channel, or a channel of two characters or fewer, sends no ad request
				// and no broadcast.
				if (channel != null && channel.length() > 2) {
					requestAds(channel, selectedFeedId == 0 ? null : selectedFeedId);
				}
				break;
			}
			case REQUEST_DELETE_FEEDS:
				deleteFeeds(intent.getLongExtra("countryId", 1), intent.getLongExtra("provinceId", 1));
				break;
			case REQUEST_ARTICLES:
				getArticles((ArrayList<Long>) intent.getSerializableExtra("feedIds"));
				break;
			case REQUEST_SUBSCRIPTIONS:
				// appId falls back to -1 when the extra is absent, and that value is sent as it
				// is.
				getSubscriptions((ArrayList<Long>) intent.getSerializableExtra("subscribedClients"), intent.getLongExtra("appId", -1));
				break;
			case REQUEST_USER_SUBSCRIPTION:
				getUserSubscription(intent.getStringExtra("userEmailAddress"), intent.getStringExtra("installationId"), intent.getLongExtra("appId", -1));
				break;
			case REQUEST_PAY_USER_SUBSCRIPTION:
				payUserSubscription(intent.getLongExtra("subscriptionPlanId", -1), intent.getStringExtra("userEmailAddress"), intent.getStringExtra("installationId"), intent.getLongExtra("appId", -1), intent.getStringExtra("userLang"), intent.getLongArrayExtra("userIds"));
				break;
			case REQUEST_REACTIVATE_USER_SUBSCRIPTION:
				reactivateUserSubscription(intent.getStringExtra("oldUserEmailAddress"),intent.getStringExtra("userEmailAddress"), intent.getStringExtra("installationId"), intent.getLongExtra("appId", -1));
				break;
			case REQUEST_EMAIL_CODE_SUBSCRIPTION:
				postSubscriptionEmailCode(intent.getStringExtra("userEmailAddress"),intent.getStringExtra("installationId"), intent.getStringExtra("code"));
				break;
			case REQUEST_RELAY_MIGRATION_EMAIL_LOGIN:
				relayMigrationEmailLogin(intent.getStringExtra("email"));
				break;
			case REQUEST_RELAY_MIGRATION_EMAIL_OTP:
				relayMigrationEmailOTP(intent.getStringExtra("otp"), intent.getStringExtra("email"));
				break;
			case REQUEST_RELAY_MIGRATION_GET_ME:
				relayMigrationGetMe();
				break;
			case REQUEST_RELAY_MIGRATION_UPDATE_EMAIL:
				relayMigrationUpdateEmail(intent.getStringExtra("email"));
				break;
			case REQUEST_RELAY_MIGRATION_UPDATE_EMAIL_OTP:
				relayMigrationUpdateEmailOTP(intent.getStringExtra("otp"), intent.getStringExtra("email"));
				break;
			case REQUEST_RELAY_MIGRATION_UPDATE_PHONE:
				relayMigrationUpdatePhone(intent.getStringExtra("phone"));
				break;
			case REQUEST_RELAY_MIGRATION_UPDATE_PHONE_OTP:
				relayMigrationUpdatePhoneOTP(intent.getStringExtra("otp"), intent.getStringExtra("phone"));
				break;
			case REQUEST_RELAY_MIGRATION_PHONE_LOGIN:
				relayMigrationPhoneLogin(intent.getStringExtra("phone"));
				break;
			case REQUEST_RELAY_MIGRATION_PHONE_OTP:
				relayMigrationPhoneOTP(intent.getStringExtra("otp"), intent.getStringExtra("phone"));
				break;
		}
	}

	/**
	 * Registration uses the same user_update call as a plain update, with no extra user details.
	 */
	private void requestRegister(ArrayList<UserFeed> userFeeds) {
		updateUser(userFeeds, null);
	}

	/**
	 * Asks the clients URL for the feed list of one country and queues every returned feed, tagged
	 * with its countryId, in the captured FeedProcessor, which then runs on a new thread.
	 * provinceId is not part of the query; it is only passed along on a retry.
	 */
	private void requestFeeds(final long countryId, final long provinceId) {
		// The answer goes to the processor made for this request, not to the one that a later
		// request has put in the field by the time it arrives.
		final FeedProcessor feedProcessor = this.feedProcessor;
		ApplicationInfo ai = null;

		try {
			// The app_id used in the query comes from the manifest meta-data of this package.
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Bundle metaData = ai.metaData;


		String Url;
		// Three URL shapes. A countryId of -1 sends only the client type. Otherwise the country is
		// sent, plus the client type when settings has one. For example, app_id 7, country 3 and
		// no sub type give ?id=7&country=3&active=1 after the clients URL.
		if (countryId == -1) {
			 Url = String.format(settings.getClientsUrl() + "?id=%d&ctype=%d&active=%d", metaData.getInt("app_id"), settings.getSubType(), 1);

		}else {
			if (settings.getSubType() == null) {
				Url = String.format(settings.getClientsUrl() + "?id=%d&country=%d&active=%d", metaData.getInt("app_id"), countryId, 1);

			}else {
				Url =  String.format(settings.getClientsUrl() + "?id=%d&country=%d&ctype=%d&active=%d",  metaData.getInt("app_id"), countryId, settings.getSubType(), 1);
			}
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Url,
				null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject feeds) {
				try {
					// A reply without a feeds array throws, and the catch below reports it as a
					// REQUEST_FEEDS error. An entry that fails later in the loop stops the loop
					// before the processor thread is started.
					JSONArray feedsitem = feeds.getJSONArray("feeds");
					for (int i = 0; i < feedsitem.length(); i++) {
						// countryId is written into each feed object before it is queued, so the
						// queued object carries the country it was fetched for.
						feedsitem.getJSONObject(i).put("countryId",countryId);
						feedProcessor.enqueueUpdate(feedsitem.getJSONObject(i));
					}
					// The processor runs on its own thread, away from the Volley listener. No
					// success broadcast is sent from here.
					new Thread(feedProcessor).start();
				} catch (JSONException e) {
					e.printStackTrace();
					errorResponse(REQUEST_FEEDS);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Each 502 answer sends the same request again by calling this method with the
				// same ids. Any other failure, including one with no network response, becomes a
				// REQUEST_FEEDS error broadcast.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
					requestFeeds(countryId,provinceId);
				} else {
					errorResponse(REQUEST_FEEDS);
				}
			}
		});

		((D6CommunicatorApplication) getApplication()).getRequestQueue().add(request);
	}

	/**
	 * Fetches the inactive feeds (active=0) of a country and removes them locally. Each one is
	 * queued for deletion in the shared feed processor, and its UserFeed row is marked inactive
	 * through deleteUser(long).
	 */
	private void deleteFeeds(final long countryId, long provinceId) {
		ApplicationInfo ai = null;

		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Bundle metaData = ai.metaData;
		String Url;

		// Unlike requestFeeds there is no countryId -1 case here, so a country is always part of
		// the query.
		if (settings.getSubType() == null) {
			Url = String.format(settings.getClientsUrl() + "?id=%d&country=%d&active=%d",metaData.getInt("app_id"), countryId, 0);
		}else {
			Url = String.format(settings.getClientsUrl() + "?id=%d&country=%d&ctype=%d&active=%d", metaData.getInt("app_id"), countryId, settings.getSubType(), 0);
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Url,
				null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject feeds) {
				try {
					JSONArray feedsitem = feeds.getJSONArray("feeds");
					for (int i = 0; i < feedsitem.length(); i++) {
						feedsitem.getJSONObject(i).put("countryId",countryId);
						feedProcessor.enqueueDelete(feedsitem.getJSONObject(i));
						// Each feed object must carry an identifier. A missing one throws, which
						// stops the loop before the processor is started and reports a
						// REQUEST_DELETE_FEEDS error.
						deleteUser(feedsitem.getJSONObject(i).getLong("identifier"));
					}
					new Thread(feedProcessor).start();
				} catch (JSONException e) {
					e.printStackTrace();
					errorResponse(REQUEST_DELETE_FEEDS);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
					deleteFeeds(countryId ,provinceId);
				} else {
					errorResponse(REQUEST_DELETE_FEEDS);
				}

			}
		});

		((D6CommunicatorApplication) getApplication()).getRequestQueue().add(request);
	}

	/**
	 * Posts one user_update request for each active UserFeed. Each request carries the feed's
	 * subscribed channels and grades, the device and installation data and the relay SSO data, and
	 * the reply's userID is stored on that feed. A single REQUEST_REGISTER success is broadcast
	 * only after every request of this call has answered with code 0.
	 */
	private void updateUser(final ArrayList<UserFeed> userFeeds, final JSONObject userDetails) {

		// each response listener maps back to the user feed it registers
		final HashMap<Response.Listener<JSONObject>, UserFeed> requests = new HashMap<>();

		final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
		sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		// Read once for all feeds. It is sent as deviceToken only when push notifications are
		// turned on.
		String registrationId = sharedPreferencesManager.getRegistrationId();

		ApplicationInfo ai = null;

		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Bundle metaData = ai.metaData;


		try {
			for (final UserFeed userFeed : userFeeds) {
				// Inactive feeds send nothing and get no listener, so they do not count toward the
				// completion check. If no feed is active, no request is sent and no broadcast
				// follows.
				if (!userFeed.getActive()) {
					continue;
				}
				List<Channel> channels = daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeed.getIdentifier())).list();
				List<Grade> grade = daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeed.getIdentifier())).list();
				JSONArray subscribedChannels = new JSONArray();
				JSONArray subscribedGrade = new JSONArray();
				for (Channel channel : channels) {
					if (channel.getSubscribed()) {
						subscribedChannels.put(channel.getIdentifier());
					}
				}
				for (Grade grade2 : grade) {
					if (grade2.getSubscribed()) {
						subscribedGrade.put(grade2.getIdentifier());
					}
				}
				// When every channel is subscribed, which includes the case of having no channels
				// at all, the list is replaced by the single value 0. For example, three channels
				// that are all subscribed send [0], while two subscribed out of three send those
				// two identifiers.
				if (subscribedChannels.length() == channels.size()) {
					subscribedChannels = new JSONArray();
					subscribedChannels.put((long) 0);
				}
				// Grades follow the same rule, where 0 stands for all grades, including when the
				// feed has no grades stored.
				if (subscribedGrade.length() == grade.size()) {
					subscribedGrade = new JSONArray();
					subscribedGrade.put((long) 0);
				}
				userFeed.__setDaoSession(daoSession);
				JSONObject feed = new JSONObject();
				feed.put("feedID", userFeed.getIdentifier());
				feed.put("uuid", userFeed.getUuid());
				feed.put("feedToken", userFeed.getToken());
				feed.put("userName", sharedPreferencesManager.getUserName());
				feed.put("userEmailAddress", sharedPreferencesManager.getUserEmail());
				feed.put("device", "android");
				feed.put("installationId", sharedPreferencesManager.getInstallationId());
				feed.put("appId", metaData.getInt("app_id"));
				// ssoData holds only the relay SSO fields that are stored. With none stored, an
				// empty object is still sent.
				JSONObject ssoData = new JSONObject();
				if(sharedPreferencesManager.getRelaySsoUserId() != null) {
					ssoData.put("user_id", sharedPreferencesManager.getRelaySsoUserId());
				}
				if(sharedPreferencesManager.getRelaySsoEmail() != null) {
					ssoData.put("email", sharedPreferencesManager.getRelaySsoEmail());
				}
				if(sharedPreferencesManager.getRelaySsoPhoneNumber() != null) {
					ssoData.put("phone_number", sharedPreferencesManager.getRelaySsoPhoneNumber());
				}
				// -1 is the stored value for no registration time. Any other value is sent as UTC
				// text made by formatUtc.
				if(sharedPreferencesManager.getRegisteredRelaySSOAt() != -1) {
					ssoData.put("verified_at", formatUtc(sharedPreferencesManager.getRegisteredRelaySSOAt()));
				}
				feed.put("ssoData", ssoData);
				
				// Any push setting other than 1 sends 0 in place of the registration id.
				if (sharedPreferencesManager.getPushNotification() == 1) {
					feed.put("deviceToken", registrationId);
				} else {
					feed.put("deviceToken", 0);
				}
				// The language is the user's chosen language, encoded by Lang.encodeLang. The
				// content request, by contrast, always sends en.
				feed.put("lang", Lang.encodeLang(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice()));
				feed.put("channels", subscribedChannels);
				feed.put("grades", subscribedGrade);
				if (userDetails != null) {
					feed.put("details", userDetails);
				}
				Log.i("DataService: ", "user update for feed " + userFeed.getIdentifier());
				// One listener per feed. It finds its own UserFeed by looking itself up in the
				// requests map, which works because anonymous listeners keep Object's
				// identity-based equals and hashCode.
				Response.Listener<JSONObject> loopRequests =  new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							JSONObject status = jsonObject.getJSONObject("status");
							// Code 0 stores the server's userID and marks the feed unsynced. This
							// makes loadContentIntoCache wait for the feed until a content sync
							// marks it synced again.
							if (status.getInt("code") == 0) {
								UserFeed feed = requests.get(this);
								feed.setUserId(jsonObject.getLong("userID"));

								feed.setSynced(false);
								daoSession.getUserFeedDao().insertOrReplace(feed);

								// Removing the entry is what drives completion. When the last
								// listener removes itself the map is empty, and the success
								// broadcast goes out once.
								requests.remove(this);

								if (requests.size() == 0) {
									//We removed all the requests, return that registration is complete
									Intent intent = new Intent(DATA_INTENT);
									intent.putExtra(DATA_REQUEST, REQUEST_REGISTER);
									intent.putExtra("PROCESSOR_STATUS", true);
									LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
								}
							} else if (status.getInt("code") == 1) {
								// Only the feed with AMADEUS_FEED_IDENTIFIER passes the server's
								// message along. Every other feed, and every code other than 0 and
								// 1, gets the plain REQUEST_REGISTER error.
								if (userFeed.getIdentifier().equals((long) AMADEUS_FEED_IDENTIFIER)) {
									Log.e("DATA_SERVICE", "Meridian user not pre-authed");
									amadeusErrorResponse(status.getString("message"), REQUEST_REGISTER);
								} else {
									Log.e("DATA_SERVICE", "User update request responded with code 1");
									errorResponse(REQUEST_REGISTER);
								}
							} else {
								Log.e("DATA_SERVICE", "User update request responded with code 1");
								errorResponse(REQUEST_REGISTER);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorResponse(REQUEST_REGISTER);
						}
					}
				};
				// The entry is stored before the request is queued, so the listener can find its
				// feed when it runs.
				requests.put(loopRequests,userFeed);


				JsonObjectRequest registration = new JsonObjectRequest(
						Request.Method.POST,
						ServerUrl.map(getApplicationContext(), "https://afeed.schoolfeeds.example/user_update.php"),
						feed,
						loopRequests, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
							// A 502 on any one feed reruns the whole method for every feed in the
							// list, with a new map, and not just for the feed that failed.
							updateUser(userFeeds,userDetails);
						} else {
							errorResponse(REQUEST_REGISTER);
						}
					}
				}
				);
				registration.setShouldCache(false);

				requestQueue.add(registration);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateUserChannel(UserFeed userFeed , JSONObject channel) {
	}

	/**
	 * Deregisters the given feeds in one user_delete call. Once the server answers code 0, it
	 * removes their local content, marks them inactive and broadcasts REQUEST_DEREGISTER success.
	 */
	private void deleteUser(final ArrayList<Long> feedIds) {
		final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		JSONArray array = new JSONArray();
		try {
			for (long feedID : feedIds) {
				// Ids with no stored UserFeed are left out of the request. They are still walked
				// after success, where they find no rows to delete or deactivate.
				UserFeed userFeed = daoSession.getUserFeedDao().load(feedID);
				if (userFeed != null) {
					JSONObject feed = new JSONObject();
					feed.put("uuid", userFeed.getUuid());
					feed.put("feedID", userFeed.getIdentifier());
					feed.put("feedToken", userFeed.getToken());
					// Here the SSO fields sit directly on each feed object, not in a nested
					// ssoData object as in updateUser.
					if(sharedPreferencesManager.getRelaySsoUserId() != null) {
						feed.put("user_id", sharedPreferencesManager.getRelaySsoUserId());
					}
					if(sharedPreferencesManager.getRelaySsoEmail() != null) {
						feed.put("email", sharedPreferencesManager.getRelaySsoEmail());
					}
					if(sharedPreferencesManager.getRelaySsoPhoneNumber() != null) {
						feed.put("phone_number", sharedPreferencesManager.getRelaySsoPhoneNumber());
					}
					if(sharedPreferencesManager.getRegisteredRelaySSOAt() != -1) {
						feed.put("verified_at", formatUtc(sharedPreferencesManager.getRegisteredRelaySSOAt()));
					}
					array.put(feed);
				}
			}
			Log.i("TEST", array.toString());

			JsonObjectArrayRequest request = new JsonObjectArrayRequest(Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://afeed.schoolfeeds.example/user_delete.php"), array,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								JSONObject status = jsonObject.getJSONObject("status");
								// Any code other than 0, or a reply without a status, leaves all
								// local data untouched and reports an error.
								if (status.getInt("code") != 0) {
									Log.i("JSON RESPONSE", "Status code was not 0");
									errorResponse(REQUEST_DEREGISTER);
								} else {
									for (long feedID : feedIds) {
										for (FeedItem item : daoSession.getFeedItemDao().queryBuilder().where(FeedItemDao.Properties.UserFeedId.eq(feedID)).list()) {
											daoSession.getFeedItemDao().delete(item);
											// itemType picks the table that holds the item's
											// content: 0 alert, 1 calendar, 2 contact, 3 gallery,
											// 4 homework, 5 news, 6 resource. Any other type loses
											// only its FeedItem row.
											switch (item.getItemType()) {
												case 5:
													daoSession.getNewsDao().deleteByKey(item.getIdentifier());
													break;
												case 0:
													daoSession.getAlertDao().deleteByKey(item.getIdentifier());
													break;
												case 1:
													daoSession.getCalendarDao().deleteByKey(item.getIdentifier());
													break;
												case 2:
													daoSession.getContactDao().deleteByKey(item.getIdentifier());
													break;
												case 3:
													daoSession.getGalleryDao().deleteByKey(item.getIdentifier());
													break;
												case 4:
													daoSession.getHomeworkDao().deleteByKey(item.getIdentifier());
													break;
												case 6:
													daoSession.getResourceDao().deleteByKey(item.getIdentifier());
													break;
											}
										}

										UserFeed feed = daoSession.getUserFeedDao().load(feedID);

										// The UserFeed row is kept and only deactivated, so its
										// identifier, uuid and token stay stored.
										if (feed != null) {
											feed.setActive(false);
											daoSession.getUserFeedDao().update(feed);
										}
									}

									Intent intent = new Intent(DATA_INTENT);
									intent.putExtra(DATA_REQUEST, REQUEST_DEREGISTER);
									intent.putExtra("PROCESSOR_STATUS", true);
									LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								errorResponse(REQUEST_DEREGISTER);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
						// A 502 resends the whole batch with the same ids.
						deleteUser(feedIds);
					} else {
						errorResponse(REQUEST_DEREGISTER);
					}
				}
			}
			);

			requestQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the articles for the given feed ids and queues each one in a new ArticleProcessor.
	 * It then deletes the stored articles that are not in the answer and runs the processor.
	 */
	private void getArticles(ArrayList<Long> feedIds) {
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

		String feedIdsStringURL = "";
		// Ids are joined with commas and no trailing comma. For example, [12, 34] gives 12,34, and
		// an empty list gives an empty parameter.
		for (int i = 0; i < feedIds.size(); i++) {
			feedIdsStringURL += String.valueOf(feedIds.get(i));
			if (i < feedIds.size() - 1) {
				feedIdsStringURL += ",";
			}

		}
		String url = String.format(ServerUrl.map(getApplicationContext(), "https://media-api.newsmedia.example/api/app/v1/articles?subscribed_ids=%s&app_type=communicator"), feedIdsStringURL);
		JsonArrayRequest request = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray jsonObject) {
						ArticleProcessor processor = new ArticleProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
						// Builds an SQL IN list from the received ids. For example, articles with
						// ids 5 and 9 give (5,9).
						String mIdentifiers = "(";
						for (int i = 0; i < jsonObject.length(); i++) {
							try {
								JSONObject jsonObject1 = jsonObject.getJSONObject(i);
								processor.enqueueUpdate(jsonObject1);
								mIdentifiers += jsonObject1.getLong("id");
								if (i < jsonObject.length() - 1) {
									mIdentifiers += ",";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						mIdentifiers += ")";
						//cleanup
						if (!mIdentifiers.equals("[]")) {
							// Every stored article whose identifier is missing from this answer is
							// deleted. The processor run that follows then writes the received
							// ones, so the table mirrors the last answer.
							List<Article> undesired = ((D6CommunicatorApplication) getApplication()).getDaoSession().getArticleDao().queryRaw("WHERE T.'IDENTIFIER' NOT IN " + mIdentifiers);
							for (Article item : undesired) {
								((D6CommunicatorApplication) getApplication()).getDaoSession().getArticleDao().delete(item);
							}
						}
						// run is called directly, so the processing happens on the listener's
						// thread rather than on a new one.
						processor.run();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorResponse(REQUEST_ARTICLES);
			}
		});

		requestQueue.add(request);
	}

	//Subs
	private void getSubscriptions(ArrayList<Long> subscribedClients, Long appId) {
		// Posts the subscribed client ids and the app id to the subscription plans call and
		// mirrors the returned plans into the Subscription table. Stored plans that are missing
		// from the answer are deleted, and the returned ones are queued and written by running the
		// processor.
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		JSONObject body = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// A JSONException while building the body is only logged, and the request is still
			// sent with whatever had been put so far.
			for (long client : subscribedClients) {
				array.put(client);
			}
			body.put("subscribed_clients", array);
			body.put("appId", appId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ServerUrl.map(getApplicationContext(), "https://afeed.schoolfeeds.example/subscription_plans.php");
		JsonArrayResponseRequest request = new JsonArrayResponseRequest(Request.Method.POST, url, body, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonObject) {
				SubscriptionProcessor processor = new SubscriptionProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
				// The same IN-list cleanup as in getArticles, keyed on each plan's id.
				String mIdentifiers = "(";
				for (int i = 0; i < jsonObject.length(); i++) {
					try {
						JSONObject jsonObject1 = jsonObject.getJSONObject(i);
						processor.enqueueUpdate(jsonObject1);
						mIdentifiers += jsonObject1.getLong("id");
						if (i < jsonObject.length() - 1) {
							mIdentifiers += ",";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				mIdentifiers += ")";
				//cleanup
				if (!mIdentifiers.equals("[]")) {
					List<Subscription> undesired = ((D6CommunicatorApplication) getApplication()).getDaoSession().getSubscriptionDao().queryRaw("WHERE T.'IDENTIFIER' NOT IN " + mIdentifiers);
					for (Subscription item : undesired) {
						((D6CommunicatorApplication) getApplication()).getDaoSession().getSubscriptionDao().delete(item);
					}
				}
				processor.run();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorResponse(REQUEST_SUBSCRIPTIONS);
			}
		});

		requestQueue.add(request);
	}

	//Subs
	private void payUserSubscription(long subscriptionPlanId, String userEmailAddress, String installationId, long appId, String userLang, long[] userIds) {
		// Posts a payment request for a plan. A reply with userSubscriptionId stores that id and
		// broadcasts success with the paymentId. A reply without it broadcasts the server's error
		// text under the error key.
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		JSONObject body = new JSONObject();
		try {
			body.put("subscriptionPlanId", subscriptionPlanId);
			body.put("userEmailAddress", userEmailAddress);
			body.put("installationId", installationId);
			body.put("appId", appId);
			body.put("userLang", userLang);

			JSONArray array = new JSONArray();
			// userIds must be non-null. Each id becomes one element of the userIds array.
			for (int i = 0; i < userIds.length; i++) {
				array.put(userIds[i]);
			}
			body.put("userIds", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ServerUrl.map(getApplicationContext(), "https://afeed.schoolfeeds.example/user_subscription_payment.php");
		JsonObjectRequest request = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
				try {
					if (jsonObject.has("userSubscriptionId")) {
						sharedPreferencesManager.setSubscriptionId(jsonObject.getLong("userSubscriptionId"));
						Bundle bundle = new Bundle();
						bundle.putString("paymentId", jsonObject.getString("paymentId"));
						completeResponse(REQUEST_PAY_USER_SUBSCRIPTION, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("error", jsonObject.getString("error"));
						errorResponse(REQUEST_PAY_USER_SUBSCRIPTION, bundle);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				JSONObject jsonObject = null;
				try {
					// The error body is read as JSON to recover the server's message. A missing
					// network response or a body that is not JSON throws, is caught as Exception,
					// and sends a generic error with no message.
					jsonObject = new JSONObject(new String(error.networkResponse.data));
					if (jsonObject.has("error")) {
						Bundle bundle = new Bundle();
						bundle.putString("error", jsonObject.getString("error"));
						errorResponse(REQUEST_PAY_USER_SUBSCRIPTION, bundle);
					}
				} catch (Exception e1) {
					e1.printStackTrace();

					errorResponse(REQUEST_PAY_USER_SUBSCRIPTION);
				}
			}
		});

		requestQueue.add(request);
	}

	//Subs
	private void reactivateUserSubscription(String oldUserEmailAddress,String userEmailAddress, String installationId, long appId) {
		// Posts the old and new email addresses with the installation and app ids to move a
		// subscription. success true broadcasts completion, and otherwise the server's error text
		// is sent back under the error key.
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		JSONObject body = new JSONObject();
		try {
			body.put("oldUserEmailAddress", oldUserEmailAddress);
			body.put("userEmailAddress", userEmailAddress);
			body.put("installationId", installationId);
			body.put("appId", appId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ServerUrl.map(getApplicationContext(), "https://afeed.schoolfeeds.example/user_subscription_transfer.php");
		JsonObjectRequest request = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if (jsonObject.has("success")) {
						if (jsonObject.getBoolean("success") == true) {
							completeResponse(REQUEST_REACTIVATE_USER_SUBSCRIPTION);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("error", jsonObject.getString("error"));
							errorResponse(REQUEST_REACTIVATE_USER_SUBSCRIPTION, bundle);
						}
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("error", jsonObject.getString("error"));
						errorResponse(REQUEST_REACTIVATE_USER_SUBSCRIPTION, bundle);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Bundle bundle = new Bundle();
					bundle.putString("error", "");
					errorResponse(REQUEST_REACTIVATE_USER_SUBSCRIPTION);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				JSONObject jsonObject = null;
				try {
					// As in payUserSubscription, the server's error text is passed on when the
					// error body is JSON with an error key, and a generic error is sent when the
					// body cannot be read.
					jsonObject = new JSONObject(new String(error.networkResponse.data));
					if (jsonObject.has("error")) {
						Bundle bundle = new Bundle();
						bundle.putString("error", jsonObject.getString("error"));
						errorResponse(REQUEST_REACTIVATE_USER_SUBSCRIPTION, bundle);
					}
				} catch (Exception e1) {
					e1.printStackTrace();

					errorResponse(REQUEST_REACTIVATE_USER_SUBSCRIPTION);
				}

			}
		});

		requestQueue.add(request);
	}

	//Subs
	private void postSubscriptionEmailCode(String userEmailAddress, String installationId, String code) {
		// Checks a code against an email address and installation. Only a reply with valid true
		// counts as success. A missing flag, false, a malformed reply or any network error all
		// give the same error broadcast, with no message.
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		JSONObject body = new JSONObject();
		try {
			body.put("userEmailAddress", userEmailAddress);
			body.put("installationId", installationId);
			body.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ServerUrl.map(getApplicationContext(), "https://afeed.schoolfeeds.example/user_subscription_validate_code.php");
		JsonObjectRequest request = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if (jsonObject.has("valid")) {
						if (jsonObject.getBoolean("valid") == true) {
							completeResponse(REQUEST_EMAIL_CODE_SUBSCRIPTION);
						} else {
							errorResponse(REQUEST_EMAIL_CODE_SUBSCRIPTION);
						}
					} else {
						errorResponse(REQUEST_EMAIL_CODE_SUBSCRIPTION);
					}
				} catch (JSONException e) {
					errorResponse(REQUEST_EMAIL_CODE_SUBSCRIPTION);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorResponse(REQUEST_EMAIL_CODE_SUBSCRIPTION);
			}
		});

		requestQueue.add(request);
	}

	//Subs
	private void getUserSubscription(String userEmailAddress, String installationId, Long appId) {
		// Fetches the user's current subscription and stores it field by field in the preferences,
		// deciding from paidUntil whether ads are hidden. On any failure the stored subscription
		// is cleared and ads are shown again.
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		JSONObject body = new JSONObject();
		try {
			body.put("userEmailAddress", userEmailAddress);
			body.put("installationId", installationId);
			body.put("appId", appId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
		String url = ServerUrl.map(getApplicationContext(), "https://afeed.schoolfeeds.example/user_subscription.php");
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// Ads stay visible unless a usable paidUntil is present and not yet past.
					boolean hideAds = false;
					// A reply with an id marks a subscription as selected. A reply without one
					// leaves the stored flag as it was.
					if (jsonObject.has("id")) {
						//Subscription selected
						sharedPreferencesManager.setSubscriptionSelected(true);
					}
					if (jsonObject.has("paymentStatus")) {
						sharedPreferencesManager.setSubscriptionPaymentStatus(jsonObject.getString("paymentStatus"));
					}
					if (jsonObject.has("paidUntil")) {
						sharedPreferencesManager.setSubscriptionPaidUntil(jsonObject.getString("paidUntil"));
						// Empty text and the literal string null both count as no paid-until date.
						if (jsonObject.get("paidUntil") != null && !jsonObject.getString("paidUntil").equals("") && !jsonObject.getString("paidUntil").equals("null")) {
							//paidUntil exists
							hideAds = true;
						}
						if (hideAds == true) {
							//check if hiding ads is expired
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							java.util.Date currentDateTime = cal.getTime();

							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
							java.util.Date dcp = null;
							try {
								dcp = sdf1.parse(jsonObject.getString("paidUntil"));
								Calendar cal2 = Calendar.getInstance();
								cal2.set(Calendar.HOUR_OF_DAY, 0);
								cal2.set(Calendar.MINUTE, 0);
								cal2.set(Calendar.SECOND, 0);
								cal2.set(Calendar.MILLISECOND, 0);

								cal2.setTime(dcp);
								java.util.Date checkingDate = cal2.getTime();
								if (currentDateTime.after(checkingDate)) {
									//paidUntil is expired
									hideAds = false;
								}
								// This runs before the new id is stored below, so
								// getSubscriptionId still holds the previous id. When the reply
								// names a different subscription, the selected flag becomes
								// whether that subscription is still paid.
								if (sharedPreferencesManager.getSubscriptionSelected() && jsonObject.has("id") && jsonObject.getLong("id") != sharedPreferencesManager.getSubscriptionId()) {
									sharedPreferencesManager.setSubscriptionSelected((currentDateTime.after(checkingDate)) ? false : true);
								}
							} catch (ParseException e) {
								// A date that cannot be parsed is treated as not paid.
								e.printStackTrace();
								hideAds = false;
							}
						}
					}
					if (jsonObject.has("id")) {
						sharedPreferencesManager.setSubscriptionId(jsonObject.getLong("id"));
					}
					// hideAds is written on every successful reply, so an expired or absent
					// paid-until date turns ad hiding off.
					sharedPreferencesManager.setHideAds(hideAds);
					if (jsonObject.has("subscriptionPlan")) {
						JSONObject planObject = jsonObject.getJSONObject("subscriptionPlan");
						if (planObject.has("numDays")) {
							sharedPreferencesManager.setSubscriptionNumDays(planObject.getInt("numDays"));
						}
						if (planObject.has("lang")) {
							JSONObject langObject = planObject.getJSONObject("lang");
							// Name and description are taken only in the user's chosen language,
							// encoded by Lang.encodeLang. If that language is missing, the stored
							// text is left as it was.
							if (langObject.has(Lang.encodeLang(sharedPreferencesManager.getLanguageChoice()))) {
								JSONObject langObject2 = langObject.getJSONObject(Lang.encodeLang(sharedPreferencesManager.getLanguageChoice()));
								if (langObject2.has("name")) {
									sharedPreferencesManager.setSubscriptionName(langObject2.getString("name"));
								}
								if (langObject2.has("description")) {
									sharedPreferencesManager.setSubscriptionDescription(langObject2.getString("description"));
								}
							}
						}
					}
					completeResponse(REQUEST_USER_SUBSCRIPTION);
				} catch (JSONException e) {
					// A malformed reply resets the same fields as the network error path below,
					// and also ends ad hiding.
					e.printStackTrace();
					sharedPreferencesManager.setSubscriptionId(-1L);
					sharedPreferencesManager.setSubscriptionPaymentStatus("");
					sharedPreferencesManager.setSubscriptionPaidUntil("");
					sharedPreferencesManager.setSubscriptionNumDays(0);
					sharedPreferencesManager.setSubscriptionName("");
					sharedPreferencesManager.setSubscriptionDescription("");
					errorResponse(REQUEST_USER_SUBSCRIPTION);
					sharedPreferencesManager.setHideAds(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorResponse(REQUEST_USER_SUBSCRIPTION);
				sharedPreferencesManager.setSubscriptionId(-1L);
				sharedPreferencesManager.setSubscriptionPaymentStatus("");
				sharedPreferencesManager.setSubscriptionPaidUntil("");
				sharedPreferencesManager.setSubscriptionNumDays(0);
				sharedPreferencesManager.setSubscriptionName("");
				sharedPreferencesManager.setSubscriptionDescription("");
				sharedPreferencesManager.setHideAds(false);
			}
		});

		requestQueue.add(request);
	}

	/**
	 * Starts one content request for each active UserFeed. Each answer is processed on an
	 * AsyncTask, which feeds every entry to the processor for its type, marks the feed synced and
	 * calls loadContentIntoCache. That call broadcasts REQUEST_CONTENT success once no active feed
	 * is left unsynced.
	 */
	private void requestContent(final ArrayList<UserFeed> userFeedList) {
		isContentLoading = true;
        settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        ApplicationInfo ai = null;

        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final Bundle metaData = ai.metaData;
        // Any non-zero contentCount stops the sync here. isContentLoading has already been set at
        // this point, but DataServiceHelper has not yet been flagged as running.
        if (contentCount != 0) {
            return;
        }
        // Marks the helper as busy. unflagRunning is called from the completion broadcast in
        // loadContentIntoCache, and also by authentication and the relay calls.
        DataServiceHelper.getInstance(getApplicationContext()).flagRunning();

        final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();


        for (final UserFeed userFeed : userFeedList) {
            if (!userFeed.getActive()) {
                continue;
            }
            userFeed.__setDaoSession(daoSession);
            // Each feed is marked unsynced and written before its request goes out, so
            // loadContentIntoCache keeps waiting until this feed's own answer has been handled.
            userFeed.setSynced(false);
            userFeed.update();
            userFeed.refresh();
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("feedID", userFeed.getIdentifier());
                jsonObject.put("userID", userFeed.getUserId());
                jsonObject.put("uuid", userFeed.getUuid());
                jsonObject.put("feedToken", userFeed.getToken());
                // Unlike updateUser, deviceToken here is always the registration id, whatever the
                // push setting is.
                jsonObject.put("deviceToken", SharedPreferencesManager.getInstance(getApplicationContext()).getRegistrationId());
                // serial is the feed's stored value. authenticateTheUser sets it to null for a
                // feed whose authentication state was just set.
                jsonObject.put("serial", userFeed.getSerial());
                // Channels
                jsonObject.put("channels", "[0]");
                //Grades
                jsonObject.put("grades", "[0]");

                if(sharedPreferencesManager.getRelaySsoUserId() != null) {
                    jsonObject.put("user_id", sharedPreferencesManager.getRelaySsoUserId());
                }
                if(sharedPreferencesManager.getRelaySsoEmail() != null) {
                    jsonObject.put("email", sharedPreferencesManager.getRelaySsoEmail());
                }
                if(sharedPreferencesManager.getRelaySsoPhoneNumber() != null) {
                    jsonObject.put("phone_number", sharedPreferencesManager.getRelaySsoPhoneNumber());
                }
                if(sharedPreferencesManager.getRegisteredRelaySSOAt() != -1) {
                    jsonObject.put("verified_at", formatUtc(sharedPreferencesManager.getRegisteredRelaySSOAt()));
                }

                // subscribed_clients lists every active feed in the database, not only those in
                // userFeedList, and it is rebuilt for each request.
                JSONArray subscribedClients = new JSONArray();
                List<UserFeed> userFeeds = daoSession.getUserFeedDao().loadAll();
                for (UserFeed feed : userFeeds) {
                    if(feed.getActive()) {
                        subscribedClients.put(feed.getIdentifier());
                    }
                }

                jsonObject.put("subscribed_clients", subscribedClients);
                // lang is always en here, unlike updateUser, which sends the user's chosen
                // language.
                jsonObject.put("lang", "en");
                jsonObject.put("device", "android");

                jsonObject.put("appId", metaData.getInt("app_id"));
                // When settings is null, no request is made for this feed.
                if (settings != null) {
                    final JsonArrayObjectRequest jsonObjectRequest = new JsonArrayObjectRequest(settings.getContentUrl(), jsonObject, new UserFeedResponse() {
                        @Override
                        public void onResponse(JSONArray jsonArray, UserFeed internalFeed) {
                            try{
                                // The first element's values object may carry showLogin. When
                                // present, it sets the Feed's secure flag, and a value of false
                                // also clears authenticated. An empty array, or a first element
                                // without values, is logged and processing goes on.
                                JSONObject values = (JSONObject) jsonArray.get(0);
                                JSONObject value= values.getJSONObject("values");
                                if(value.has("showLogin")){
                                    boolean showLogin = value.getBoolean("showLogin");
                                    Feed feed = ((D6CommunicatorApplication)getApplication()).getDaoSession().getFeedDao().loadByRowId(value.getLong("identifier"));
                                    feed.setSecure(showLogin);
                                    if (showLogin == false) {
                                        feed.setAuthenticated(showLogin);
                                    }
                                    feed.update();
                                }
                            }catch(JSONException e){
                                Log.e("DS",e.getMessage());
                            }
                            // The array is handed to an AsyncTask so the database work runs away
                            // from the listener's thread. The UserFeed it updates is internalFeed,
                            // the feed the response listener receives, and onPostExecute clears
                            // isDownloadingContent.
                            new AsyncTask<Object, Object, Object>() {
                                @Override
                                protected Object doInBackground(Object... objects) {
                                    UserFeed userFeed = (UserFeed) objects[0];
                                    JSONArray jsonArray = (JSONArray) objects[1];
                                    boolean successfullyDownloaded = false;

                                    // A fresh set of processors is made for each feed's answer, so
                                    // entries from different feeds never share a queue.
                                    ChannelProcessor channelProcessor = new ChannelProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    GalleryCategoryProcessor galleryCategoryProcessor = new GalleryCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    GalleryProcessor galleryProcessor = new GalleryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    NewsProcessor newsProcessor = new NewsProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    HomeworkProcessor homeworkProcessor = new HomeworkProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    HomeworkCategoryProcessor homeworkCategoryProcessor = new HomeworkCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    ResourceProcessor resourceProcessor = new ResourceProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    ResourceCategoryProcessor resourceCategoryProcessor = new ResourceCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    CalendarProcessor calendarProcessor = new CalendarProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    ContactProcessor contactProcessor = new ContactProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    GradeProcessor gradeProcessor = new GradeProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    AlertProcessor alertProcessor = new AlertProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    FeedItemProcessor feedItemProcessor = new FeedItemProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    SettingsProcessor settingsProcessor = new SettingsProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());

                                    try {
                                        for (int i = 0; i < jsonArray.length(); ++i) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            // Dispatch is on the feed field. video entries go to
                                            // the gallery processor, while clients and any unknown
                                            // type are skipped without reaching the feed-item
                                            // processor.
                                            String feedType = object.getString("feed");
                                            Processor processor = null;
                                            if (feedType.equals("homework")) {
                                                processor = homeworkProcessor;
                                            } else if (feedType.equals("homeworkCategory")) {
                                                processor = homeworkCategoryProcessor;
                                            } else if (feedType.equals("channel")) {
                                                processor = channelProcessor;
                                            } else if (feedType.equals("gallery")) {
                                                processor = galleryProcessor;
                                            } else if (feedType.equals("galleryCategory")) {
                                                processor = galleryCategoryProcessor;
                                            } else if (feedType.equals("news")) {
                                                processor = newsProcessor;
                                            } else if (feedType.equals("resource")) {
                                                processor = resourceProcessor;
                                            } else if (feedType.equals("resourceCategory")) {
                                                processor = resourceCategoryProcessor;
                                            } else if (feedType.equals("calendar")) {
                                                processor = calendarProcessor;
                                            } else if (feedType.equals("contact")) {
                                                processor = contactProcessor;
                                            } else if (feedType.equals("grade")) {
                                                processor = gradeProcessor;
                                            } else if (feedType.equals("alert")) {
                                                processor = alertProcessor;
                                            } else if (feedType.equals("client_settings")) {
                                                processor = settingsProcessor;
                                            } else if(feedType.equals("video")){
                                                processor = galleryProcessor;
                                            } else if (feedType.equals("clients")) {
                                                continue;
                                            } else {
                                                continue;
                                            }

                                            // The values object is stamped with the owning feed
                                            // id. When it has no date, it gets the current local
                                            // time as yyyy-MM-dd HH:mm:ss before it is queued.
                                            JSONObject featuredItem = object.getJSONObject("values");
                                            featuredItem.put("feedId", userFeed.getIdentifier());
                                            if (!featuredItem.has("date")) {
                                                featuredItem.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.sql.Date(Calendar.getInstance().getTimeInMillis())));
                                            }

                                            // The type-specific processor gets the values object,
                                            // while the feed-item processor gets the whole entry.
                                            // A transaction other than update or delete is ignored
                                            // by both.
                                            if (object.getString("transaction").equals("update")) {
                                                processor.enqueueUpdate(featuredItem);
                                                feedItemProcessor.enqueueUpdate(object);
                                            } else if (object.getString("transaction").equals("delete")) {
                                                processor.enqueueDelete(featuredItem);
                                                feedItemProcessor.enqueueDelete(object);
                                            }
                                        }

                                        // Processors run one after another in this fixed order:
                                        // the content types first, then feed items, then client
                                        // settings last.
                                        homeworkProcessor.run();
                                        homeworkCategoryProcessor.run();
                                        channelProcessor.run();
                                        galleryProcessor.run();
                                        galleryCategoryProcessor.run();
                                        newsProcessor.run();
                                        resourceProcessor.run();
                                        resourceCategoryProcessor.run();
                                        calendarProcessor.run();
                                        contactProcessor.run();
                                        gradeProcessor.run();
                                        alertProcessor.run();
                                        feedItemProcessor.run();
                                        settingsProcessor.run();

                                        // Reached only when no entry threw. A single malformed
                                        // entry therefore discards the whole batch, and none of
                                        // the queued work is run.
                                        successfullyDownloaded = true;

                                        userFeed.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                                        userFeed.setSynced(true);
                                        userFeed.update();

                                        loadContentIntoCache();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // A failed batch still marks the feed synced, so it stops
                                    // holding back the completion check that other feeds' answers
                                    // run. It then reports a REQUEST_CONTENT error.
                                    if (successfullyDownloaded == false) {
                                        userFeed.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                                        userFeed.setSynced(true);
                                        userFeed.update();
                                        errorResponse(REQUEST_CONTENT);
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    isDownloadingContent = false;
                                }
                            }.execute(internalFeed, jsonArray);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A 502 restarts the sync for the whole list while
                            // isDownloadingContent stays set. A 504 treats this feed as synced
                            // without content and runs the completion check.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                                requestContent(userFeedList);
                            } else if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 504) {

                                DaoSession session = ((D6CommunicatorApplication) getApplication()).getDaoSession();
                                userFeed.__setDaoSession(session);
                                userFeed.setSynced(true);
                                userFeed.update();

                                loadContentIntoCache();
                                isDownloadingContent = false;
                            } else {
                                // Any other failure leaves this feed unsynced, resets contentCount
                                // and reports an error. The completion check run here cannot
                                // broadcast success while this feed is still unsynced.
                                loadContentIntoCache();
                                contentCount = 0;
                                isDownloadingContent = false;
                                errorResponse(REQUEST_CONTENT);
                            }
                        }
                    }, userFeed);

                    jsonObjectRequest.setShouldCache(false);
                    // Gives the first attempt 100 seconds and allows one retry. Volley adds the
                    // timeout times the multiplier after each attempt, so the retry gets 200
                    // seconds.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
                    ((D6CommunicatorApplication) getApplication()).getRequestQueue().add(jsonObjectRequest);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Posts the credentials as a form to the auth URL from settings. An exact reply of
	 * authenticate=1 marks the Feed authenticated and anything else marks it not. Either way, the
	 * matching UserFeed is reset to unsynced with no serial and an empty item list before the
	 * result is broadcast.
	 */
	public void authenticateTheUser(final String username, final String password,final String feedID, final String uuid) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		StringRequest postRequest = new StringRequest(Request.Method.POST, settings.getAuthUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("AUTH RESPONSE", response);
						// Any other text, including an empty body, counts as not authenticated.
						// The broadcast still carries PROCESSOR_STATUS true, and the outcome is in
						// the response extra.
						boolean receivedAuthentication = response.equals("authenticate=1");

						DaoSession session = ((D6CommunicatorApplication) getApplication()).getDaoSession();
						// feedID arrives as text and is matched against the Feed identifier
						// through the query builder. The first match is used.
						Feed mFeed = session.getFeedDao().queryBuilder().where(FeedDao.Properties.Identifier.eq(feedID)).list().get(0);
						mFeed.setAuthenticated(receivedAuthentication);
						session.getFeedDao().update(mFeed);

						UserFeed userFeed = session.getUserFeedDao().loadByRowId(mFeed.getIdentifier());

						if (userFeed != null) {
							userFeed.setSynced(false);
							userFeed.setSerial(null);
							userFeed.setFeed(mFeed);
							userFeed.resetFeedItemList();
							userFeed.update();
						}

						Intent intent = new Intent(DATA_INTENT);
						intent.putExtra("response", receivedAuthentication);
						intent.putExtra(DATA_REQUEST, REQUEST_AUTH);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
							authenticateTheUser(username,password,feedID,uuid);
						} else {
							errorResponse(REQUEST_AUTH);
						}
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("username", username);
				params.put("password", password);
				params.put("clientid", feedID);
				params.put("uuid", uuid);
				if(sharedPreferencesManager.getRelaySsoUserId() != null) {
					params.put("user_id", sharedPreferencesManager.getRelaySsoUserId());
				}
				if(sharedPreferencesManager.getRelaySsoEmail() != null) {
					params.put("email", sharedPreferencesManager.getRelaySsoEmail());
				}
				if(sharedPreferencesManager.getRelaySsoPhoneNumber() != null) {
					params.put("phone_number", sharedPreferencesManager.getRelaySsoPhoneNumber());
				}
				if(sharedPreferencesManager.getRegisteredRelaySSOAt() != -1) {
					params.put("verified_at", formatUtc(sharedPreferencesManager.getRegisteredRelaySSOAt()));
				}
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}
		};

		requestQueue.add(postRequest);
	}

	/**
	 * Completion check for a content sync. Only when no active UserFeed is left unsynced does it
	 * reload the filtered items in DataCache; when that is ready it broadcasts REQUEST_CONTENT
	 * success and clears the helper's running flag. For example, with three active feeds, the
	 * calls after the first two answers find one unsynced feed and do nothing, and the call after
	 * the third broadcasts.
	 */
	private void loadContentIntoCache() {
		DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
		List<UserFeed> unsyncedUserFeeds =
				daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Synced.eq(false)).where(UserFeedDao.Properties.Active.eq(true)).list();
		if (unsyncedUserFeeds.size() == 0) {
			DataCache.getInstance((D6CommunicatorApplication) getApplication()).loadFilteredItem(new OnDataCacheReadyListener() {
				@Override
				public void onDataCacheReady(List<FeedItem> feedItemList) {
					Intent intent = new Intent(DATA_INTENT);
					intent.putExtra(DATA_REQUEST, REQUEST_CONTENT);
					intent.putExtra("PROCESSOR_STATUS", true);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
				}
			});
			isContentLoading = false;
		}
	}

	/**
	 * Posts the stored settings serial with the manifest's settings token and app id. From the
	 * reply it rebuilds the single Settings row with key 0, along with the languages, countries,
	 * regions and shared translations.
	 */
	private void requestGlobalSettings() {

		ApplicationInfo ai = null;

		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Bundle metaData = ai.metaData;

		final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
		RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		Settings settings = daoSession.getSettingsDao().load(0L);
		try {
			JSONObject feed = new JSONObject();

			// -1 is sent as the serial when no settings row exists yet.
			if (settings != null) {
				feed.put("serial", settings.getSerial());
			} else {
				feed.put("serial", -1);
			}
			feed.put("token", metaData.getString("settings_token"));

			feed.put("appId", metaData.getInt("app_id"));

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					ServerUrl.map(getApplicationContext(), "https://afeed.schoolfeeds.example/settings.php"),
					feed,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {

							SettingsDao settingsDao = daoSession.getSettingsDao();
							// The row is reloaded inside the listener and created with key 0 when
							// missing. Fields that are absent from the reply keep their stored
							// values, except for the flags set unconditionally further down.
							Settings settings = settingsDao.load(0L);

							if (settings == null) {
								settings = new Settings(0L);
							}
							try {
								if (jsonObject.has("serial")) {
									settings.setSerial(jsonObject.getLong("serial"));
								}

								if (jsonObject.has("subType")) {
									settings.setSubType((jsonObject.getInt("subType")));
								}

								if (jsonObject.has("appName")) {
									settings.setAppName(jsonObject.getString("appName"));
								}

								if (jsonObject.has("appType")) {
									settings.setAppType(jsonObject.getString("appType"));
								}

								if (jsonObject.has("urls")) {
									JSONObject urls = jsonObject.getJSONObject("urls");
									if (urls.has("app")) {
										settings.setAppUrl(urls.getString("app"));
									}
									if (urls.has("auth")) {
										settings.setAuthUrl(urls.getString("auth"));
									}
									if (urls.has("password")) {
										settings.setPasswordUrl(urls.getString("password"));
									}
									if (urls.has("banners")) {
										settings.setBannersUrl(urls.getString("banners"));
									}
									if (urls.has("logos")) {
										settings.setLogosUrl(urls.getString("logos"));
									}
									if (urls.has("clients")) {
										settings.setClientsUrl(urls.getString("clients"));
									}
									if (urls.has("content")) {
										settings.setContentUrl(urls.getString("content"));
									}
								}

								if (jsonObject.has("defaults")) {
									JSONObject defaults = jsonObject.getJSONObject("defaults");
									if (defaults.has("lang")) {
										String language = defaults.getString("lang");
										settings.setDefaultLang(language);

										// The default language is also stored as the boot
										// language. The default locale, the resources
										// configuration and the application's language switch to
										// it only when it differs from the current default
										// locale's language.
										SharedPreferencesManager.getInstance(getApplicationContext()).setBootLanguage(language);

										final Locale newLocale = new Locale(language);
										if (!Locale.getDefault().getLanguage().equals(newLocale.getLanguage())) {
											Locale.setDefault(newLocale);

											Configuration config = new Configuration();
											config.locale = newLocale;
											getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());

											((D6CommunicatorApplication) getApplication()).setLanguage(newLocale.getLanguage());

										}


									}
									if (defaults.has("country")) {
										settings.setDefaultCountry(defaults.getLong("country"));
									}
									if (defaults.has("region")) {
										settings.setDefaultRegion(defaults.getLong("region"));
									}
									if (defaults.has("landingScreen")) {
										settings.setDefaultLandingScreen(defaults.getString("landingScreen"));
									}
								}

								if (jsonObject.has("clients")) {
									JSONObject clients = jsonObject.getJSONObject("clients");
									if (clients.has("enabled")) {
										settings.setClientsEnabled(clients.getBoolean("enabled"));

										// When client selection is disabled, the feeds come with
										// the settings reply. Each clientDetails entry is saved as
										// a Feed, with private read as a boolean where 1 means
										// true.
										if (!settings.getClientsEnabled()) {
											JSONArray clientDetails = jsonObject.getJSONArray("clientDetails");
											for (int i = 0; i < clientDetails.length(); i++) {
												JSONObject clientDetail = clientDetails.getJSONObject(i);
												Feed feed = new Feed(clientDetail.getLong("id"), clientDetail.getString("title"), clientDetail.getString("token"),
														clientDetail.getString("imageURL"), clientDetail.getInt("private") == 1, "en", 0, 1L, 1L, false, false);
												daoSession.getFeedDao().insertOrReplace(feed);
											}

										}
									}
								}

								if (jsonObject.has("registration")) {
									JSONObject registration = jsonObject.getJSONObject("registration");
									if (registration.has("enabled")) {
										settings.setRegistrationEnabled(registration.getBoolean("enabled"));
									}
									if (registration.has("skip_android")) {
										settings.setRegistrationSkip(registration.getBoolean("skip_android"));
									}
								}

								if (jsonObject.has("ads")) {
									JSONObject ads = jsonObject.getJSONObject("ads");
									// Ads and third-party ads default to off whenever their
									// section or key is absent.
									if (ads.has("enabled") && ads.get("enabled") != null) {
										settings.setAdsEnabled(ads.getBoolean("enabled"));
									} else {
										settings.setAdsEnabled(false);
									}
									if (ads.has("thirdParty") && ads.get("thirdParty") != null) {
										settings.setThirdPartyEnabled(ads.getBoolean("thirdParty"));
									} else {
										settings.setThirdPartyEnabled(false);
									}
								} else {
									settings.setAdsEnabled(false);
									settings.setThirdPartyEnabled(false);
								}

								if (jsonObject.has("coupons")) {
									JSONObject coupons = jsonObject.getJSONObject("coupons");
									// An absent coupons section turns coupons off, but a section
									// without an enabled key keeps the stored value.
									if (coupons.has("enabled")) {
										settings.setCouponsEnabled(coupons.getBoolean("enabled"));
									}
								} else {
									settings.setCouponsEnabled(false);
								}

								if (jsonObject.has("colors")) {
									JSONObject colors = jsonObject.getJSONObject("colors");
									if (colors.has("1")) {
										settings.setColor(colors.getString("1"));
									}
								}

								// These feature and sharing flags are set to fixed values on every
								// settings reply, whatever the server sent.
								settings.setCalendarEnabled(true);
								settings.setCalendarFeed(false);
								settings.setGalleryEnabled(true);
								settings.setGalleryFeed(true);
								settings.setGalleryHiRes(false);
								settings.setGalleryUploads(true);
								settings.setGalleryUploadLimit(5);
								settings.setVideoEnabled(true);
								settings.setVideoFeed(false);
								settings.setSoundEnabled(true);
								settings.setSoundFeed(false);
								settings.setResourceEnabled(true);
								settings.setResourceFeed(true);

								// Homework defaults to enabled and shown in the feed when the
								// section is absent. A section without one of its keys keeps that
								// key's stored value.
								if (jsonObject.has("homework")) {
									JSONObject homework = jsonObject.getJSONObject("homework");
									if (homework.has("enabled")) {
										settings.setHomeworkEnabled(homework.getBoolean("enabled"));
									}
									if (homework.has("feed")) {
										settings.setHomeworkFeed(homework.getBoolean("feed"));
									}
								} else {
									settings.setHomeworkEnabled(true);
									settings.setHomeworkFeed(true);
								}



								settings.setContactEnabled(true);
								settings.setContactFeed(false);

								settings.setChannelEnabled(true);

								settings.setNewsEnabled(true);
								settings.setNewsFeed(true);
								settings.setGradeEnabled(true);
								settings.setChannelEnabled(true);

								settings.setSharingCalendar(true);
								settings.setSharingEnabled(true);
								settings.setSharingGallery(true);

								settings.setSharingHomework(true);

								settings.setSharingNews(true);

								settings.setSharingResources(true);
								settings.setSharingSounds(true);

								// All user info fields are turned off on every reply.
								settings.setUserInfoAddress(false);
								settings.setUserInfoChildName(false);
								settings.setUserInfoChildSurname(false);
								settings.setUserInfoEnabled(false);
								settings.setUserInfoMedical(false);
								settings.setUserInfoName(false);
								settings.setUserInfoSurname(false);
								settings.setUserInfoTelCell(false);
								settings.setUserInfoTelHome(false);
								settings.setUserInfoTelWork(false);

								// The row is saved first. A Gson copy is then put both into a
								// Crashlytics custom key and into the preferences, before the logo
								// is fetched.
								daoSession.getSettingsDao().insertOrReplace(settings);
								FirebaseCrashlytics.getInstance().setCustomKey("DataService_Settings", new Gson().toJson(settings));
								sharedPreferencesManager.setGlobalSettings(new Gson().toJson(settings));
								((D6CommunicatorApplication) getApplication()).getImageLoader().get(settings.getLogosUrl() + "300x300.png", new ImageLoader.ImageListener() {
									// The logo is fetched from the logos URL with 300x300.png
									// appended. Volley's ImageLoader can call back first with no
									// bitmap while the download runs. Only a call that carries a
									// bitmap stores the logo as PNG bytes and broadcasts success,
									// so the settings success broadcast depends on the logo
									// loading.
									@Override
									public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
										if (response.getBitmap() != null) {
											ByteArrayOutputStream out = new ByteArrayOutputStream();
											response.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);

											Settings settings = daoSession.getSettingsDao().load(0L);
											settings.setApplicationLogo(out.toByteArray());
											daoSession.getSettingsDao().update(settings);

											Intent intent = new Intent(DATA_INTENT);
											intent.putExtra(DATA_REQUEST, REQUEST_GLOBAL_SETTINGS);
											intent.putExtra("PROCESSOR_STATUS", true);
											LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
										}
									}

									@Override
									public void onErrorResponse(VolleyError error) {
										// A logo that fails to load reports a
										// REQUEST_GLOBAL_SETTINGS error, even though the settings
										// row is already saved.
										errorResponse(REQUEST_GLOBAL_SETTINGS);
									}
								});

								// Languages, countries, regions and translations are handled after
								// the logo request is queued, in the same try block. A failure
								// here still sends a REQUEST_GLOBAL_SETTINGS error after the row
								// has been saved.
								if (jsonObject.has("languages")) {
									daoSession.getLangDao().deleteAll();
									JSONArray languages = jsonObject.getJSONArray("languages");
									for (int i = 0; i < languages.length(); i++) {
										com.d6.lib.models.Lang lang = new com.d6.lib.models.Lang();
										String langCode = languages.getString(i);

										// The server's ar-JO code is stored as plain ar.
										if (langCode.equals("ar-JO")) {
											langCode = "ar";
										}

										lang.setLocale(langCode);
										daoSession.getLangDao().insert(lang);
									}
								}

								if (jsonObject.has("countries")) {
									JSONObject countries = jsonObject.getJSONObject("countries");

									List<Country> countryList = new ArrayList<>();

									// countries maps id text to a name. For example, {"3": "X"}
									// gives Country 3 named X. A key that is not a number throws,
									// and the outer catch reports that as an error.
									Iterator<String> keyIterator = countries.keys();

									while (keyIterator.hasNext()) {
										String key = keyIterator.next();
										Country country = new Country(Long.parseLong(key));
										country.setName(countries.getString(key));
										countryList.add(country);
									}

									daoSession.getCountryDao().insertOrReplaceInTx(countryList);

								}

								if (jsonObject.has("regions")) {
									JSONObject regions = jsonObject.getJSONObject("regions");

									List<Region> regionList = new ArrayList<>();

									// regions nests region names under their country id. For
									// example, {"3": {"41": "Y"}} gives Region 41 named Y in
									// country 3.
									Iterator<String> keyIterator = regions.keys();

									while (keyIterator.hasNext()) {
										String key = keyIterator.next();

										JSONObject object = regions.getJSONObject(key);

										Iterator<String> regionKeyIterator = object.keys();

										while (regionKeyIterator.hasNext()) {
											String regionKey = regionKeyIterator.next();
											Region region = new Region(Long.parseLong(regionKey));
											region.setName(object.getString(regionKey));
											region.setCountryId(Long.parseLong(key));
											regionList.add(region);
										}

									}

									daoSession.getRegionDao().insertOrReplaceInTx(regionList);
								}

								if (jsonObject.has("translations")) {
									JSONObject translations = jsonObject.getJSONObject("translations");
									// Only the shared translation rows, those with feed id 0, are
									// replaced, and per-feed rows are kept. Each language key
									// holds a map from string key to text.
									daoSession.getStringsDao().deleteInTx(daoSession.getStringsDao().queryBuilder()
											.where(StringsDao.Properties.FeedId.eq(0L)).list());
									Iterator<String> iteratorOuter = translations.keys();
									while (iteratorOuter.hasNext()) {
										String keyOuter = iteratorOuter.next();
										JSONObject stringObject = translations.getJSONObject(keyOuter);
										Iterator<String> iteratorInner = stringObject.keys();
										while (iteratorInner.hasNext()) {
											String keyInner = iteratorInner.next();
											String value = stringObject.getString(keyInner);
											Strings dbString = new Strings();
											dbString.setKey(keyInner);
											dbString.setValue(value);
											dbString.setLanguage(keyOuter);
											dbString.setFeedId(0L);
											daoSession.getStringsDao().insert(dbString);
										}
									}
								}


							} catch (Exception e) {
								e.printStackTrace();
								errorResponse(REQUEST_GLOBAL_SETTINGS);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A 502 reruns the whole settings request, re-reading the stored serial.
					if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
						requestGlobalSettings();
					} else if (error.getCause() instanceof JSONException) { //empty response, nothing gotten from update url
						// That case is broadcast with PROCESSOR_UP_TO_DATE set and no
						// PROCESSOR_STATUS extra.
						Intent intent = new Intent(DATA_INTENT);
						intent.putExtra(DATA_REQUEST, REQUEST_GLOBAL_SETTINGS);
						intent.putExtra("PROCESSOR_UP_TO_DATE", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

					} else {
						errorResponse(REQUEST_GLOBAL_SETTINGS);
					}
				}
			}
			);
			requestQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an image, given as text in image_file.data with jpg as its extension and with its
	 * title, to the upload call. A reply whose status code is 1 is reported as failure. Anything
	 * else, including a reply without a status, counts as success.
	 */
	private void requestImageUpload(String data,String title,String feedtoken,long feedid,long userid,String uuid) {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("feedID",feedid);
			jsonObject.put("userID",userid);
			jsonObject.put("uuid",uuid);
			jsonObject.put("feedToken",feedtoken);
			jsonObject.put("device", "an");
			if(sharedPreferencesManager.getRelaySsoUserId() != null) {
				jsonObject.put("user_id", sharedPreferencesManager.getRelaySsoUserId());
			}
			if(sharedPreferencesManager.getRelaySsoEmail() != null) {
				jsonObject.put("email", sharedPreferencesManager.getRelaySsoEmail());
			}
			if(sharedPreferencesManager.getRelaySsoPhoneNumber() != null) {
				jsonObject.put("phone_number", sharedPreferencesManager.getRelaySsoPhoneNumber());
			}
			if(sharedPreferencesManager.getRegisteredRelaySSOAt() != -1) {
				jsonObject.put("verified_at", formatUtc(sharedPreferencesManager.getRegisteredRelaySSOAt()));
			}

			JSONObject payload = new JSONObject();
			payload.put("data",data);
			payload.put("ext","jpg");
			payload.put("title",title);
			jsonObject.put("image_file",payload);

			JsonHeaderObjectRequest jsonObjectRequest = new JsonHeaderObjectRequest(Request.Method.POST,(ServerUrl.map(getApplicationContext(), "https://ifeed.schoolfeeds.example/upload.php")),jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
							Intent intent = new Intent(DATA_INTENT);
							failed = false;
							try {
								// A status object without a code throws here, is logged, and
								// leaves failed false, so it is reported as success.
								if (jsonObject.has("status") && jsonObject.getJSONObject("status").getInt("code") == 1) {
									failed = true;
									intent.putExtra("PROCESSOR_STATUS", false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (!failed)
								intent.putExtra("PROCESSOR_STATUS", true);
							intent.putExtra(DATA_REQUEST,REQUEST_IMAGE_UPLOAD);
							broadcastManager.sendBroadcast(intent);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
						// A 502 resends the whole upload with the same data.
						requestImageUpload(data,title,feedtoken,feedid,userid,uuid);
					} else {
						errorResponse(REQUEST_IMAGE_UPLOAD);
					}
				}
			});

			// Zero initial timeout, one retry and a multiplier of 1, applied to this request only.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));

			((D6CommunicatorApplication) getApplication()).getRequestQueue().add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
			errorResponse(REQUEST_IMAGE_UPLOAD);
			Log.d("Image upload 3", "Image requeast image upload is being called (before catch) ");
		}
	}

	/**
	 * Formats epoch milliseconds as UTC text with a literal T between date and time and a literal
	 * Z at the end. java.sql.Date serves only as a Date holding the millis, and the time of day is
	 * kept because the formatter reads the full instant.
	 */
	private static String formatUtc(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	private void errorResponse(int requestType) {
		errorResponse(requestType, null);
	}

	/**
	 * Sends a DATA_INTENT broadcast with PROCESSOR_STATUS false and the request code, plus any
	 * extras the caller put in the bundle. The caller's bundle is changed in place.
	 */
	private void errorResponse(int requestType, Bundle bundle) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		Intent intent = new Intent(DATA_INTENT);
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("PROCESSOR_STATUS", false);
		bundle.putInt(DATA_REQUEST, requestType);
		intent.putExtras(bundle);
		broadcastManager.sendBroadcast(intent);
	}

	private void completeResponse(int requestType) {
		completeResponse(requestType, null);
	}

	/**
	 * Sends a DATA_INTENT broadcast with PROCESSOR_STATUS true and the request code, plus any
	 * extras the caller put in the bundle, which is changed in place.
	 */
	private void completeResponse(int requestType, Bundle bundle) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		Intent intent = new Intent(DATA_INTENT);
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("PROCESSOR_STATUS", true);
		bundle.putInt(DATA_REQUEST, requestType);
		intent.putExtras(bundle);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Like errorResponse, with the server's message added as AMADEUSDATA so the receiver can show
	 * it.
	 */
	private void amadeusErrorResponse(String response, int requestType) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		Intent intent = new Intent(DATA_INTENT);
		intent.putExtra("PROCESSOR_STATUS", false);
		intent.putExtra(DATA_REQUEST, requestType);
		intent.putExtra("AMADEUSDATA", response);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Marks one UserFeed inactive and asks DataCache to reload its filtered items, ignoring the
	 * result. Unlike the list version, it sends nothing to the server and deletes no content.
	 */
	private void deleteUser(long feedID) {
		UserFeedDao dao = ((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao();
		UserFeed userFeed = ((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao().load(feedID);
		if (userFeed != null) {
			userFeed.setActive(false);
			dao.update(userFeed);
			DataCache.getInstance((D6CommunicatorApplication) getApplication()).loadFilteredItem(new OnDataCacheReadyListener() {
				@Override
				public void onDataCacheReady(List<FeedItem> feedItemList) {

				}
			});
		}
	}

	/**
	 * Builds comma-separated client and user id lists and records each client's user in
	 * AdConfigCache. It then asks the banner list call for ads sized to the screen width, parses
	 * the reply into AdConfigCache for the mobile or grey_block channel, and posts the matching
	 * event.
	 */
	private void requestAds(final String channel, final Long selectedFeedId) {

		UserFeedDao dao = ((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao();
		List<UserFeed> userFeeds = new ArrayList<>();
		List<String> clientIds = new ArrayList<>();
		List<String> userIds = new ArrayList<>();

		String clientsToSend = "";
		String usersToSend = "";

		// With no selected feed, all active feeds are sent. Any one of them without a userId stops
		// the whole call, with no request and no event, although clients already seen stay
		// recorded in the map.
		if (selectedFeedId == null) {
			userFeeds = dao.queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
			for (UserFeed feed : userFeeds) {
				if (feed.getActive()) {
					clientIds.add(feed.getIdentifier().toString());
					if (feed.getUserId() == null) {
						return;
					}
					userIds.add(feed.getUserId().toString());
					AdConfigCache.getInstance().getClientUserMap().put(feed.getIdentifier(), feed.getUserId());
				}
			}
			clientsToSend = TextUtils.join(",", clientIds);
			usersToSend = TextUtils.join(",", userIds);
		} else {
			// The selected feed is the first match for its identifier. If it is inactive, nothing
			// is added, and both lists are sent empty.
			UserFeed feed = dao.queryBuilder().where(UserFeedDao.Properties.Identifier.eq(selectedFeedId)).list().get(0);
			if (feed.getActive()) {
				clientIds.add(feed.getIdentifier().toString());
				if (feed.getUserId() == null) {
					return;
				}
				userIds.add(feed.getUserId().toString());
				AdConfigCache.getInstance().getClientUserMap().put(feed.getIdentifier(), feed.getUserId());
			}
			clientsToSend = TextUtils.join(",", clientIds);
			usersToSend = TextUtils.join(",", userIds);
		}
		// The screen width in pixels is sent as sw.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		ApplicationInfo ai = null;

		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Bundle metaData = ai.metaData;

		String adURL = String.format(ServerUrl.map(getApplicationContext(), "http://fp.schoolfeeds.example/banners/list.php?clientId=%s&userId=%s&channel=%s&sw=%d"),
				clientsToSend, usersToSend, channel, metrics.widthPixels);


		StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, adURL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("DataSrv", "onResponse" + response.toString());

				// the payload is JSON wrapped in parentheses
				if (response.length() > 0 && response.contains("(") && response.contains(")")) {
					// Takes the text between the first opening and the last closing parenthesis.
					// For example, cb({"a":1}) yields {"a":1}.
					String data = response.substring(response.indexOf("(") + 1,
							response.lastIndexOf(")"));
					try {
						JSONObject object = new JSONObject(data);
						Log.d("DataSrv", object.toString());
						// Any other channel name parses nothing and posts no event.
						if (channel.equals("mobile")) {
							AdConfigCache.getInstance().parse(object);
							D6Util.getInstance().getEventBus().post(new AdsLoadedEvent());
						} else if (channel.equals("grey_block")) {
							AdConfigCache.getInstance().parseSponsored(object);
							D6Util.getInstance().getEventBus().post(new SponsoredAdsLoadedEvent());
						}
					} catch (JSONException e) {
						Log.e("DataSrv", e.getMessage());
					}
				}
			}
		}, new Response.ErrorListener() {
			// Network failures are ignored: there is no broadcast and no event.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		((D6CommunicatorApplication) getApplication()).getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Posts the email to the provider's verification call and broadcasts PROCESSOR_STATUS true
	 * with the provider's success flag. A reply without success just lacks that extra.
	 */
	public void relayMigrationEmailLogin(final String email) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/api/verify_email"), requestBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Intent intent = new Intent(DATA_INTENT);
						try {
							intent.putExtra("success", response.getBoolean("success"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_EMAIL_LOGIN);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorResponse(REQUEST_RELAY_MIGRATION_EMAIL_LOGIN);
					}
				});

		requestQueue.add(postRequest);
	}

	/**
	 * Exchanges the email and verification token for tokens with an email_token grant. It stores
	 * the access token, refresh token, registration time and expiry, then broadcasts success.
	 */
	public void relayMigrationEmailOTP(final String otp, final String email) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

		StringRequest postRequest = new StringRequest(Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/connect/token"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							sharedPreferencesManager.setRelaySsoAccessToken(object.getString("access_token"));
							sharedPreferencesManager.setRelaySsoRefreshToken(object.getString("refresh_token"));
							
							// Expiry is now plus expires_in seconds. For example, a reply of 3600
							// stores a time one hour after the registration time stored just
							// before it.
							Calendar mCurrentDate = Calendar.getInstance();
							sharedPreferencesManager.setRelaySsoRegisteredAt(mCurrentDate.getTimeInMillis());
							sharedPreferencesManager.setRelaySsoRegistered(true);
							mCurrentDate.add(Calendar.SECOND, object.getInt("expires_in"));
							sharedPreferencesManager.setRelaySsoAccessTokenExpiresAt(mCurrentDate.getTimeInMillis());
						} catch (JSONException e) {
							// A reply missing any of these fields reports an error. Fields stored
							// before the missing one stay stored.
							e.printStackTrace();
							errorResponse(REQUEST_RELAY_MIGRATION_EMAIL_OTP);
							return;
						}
						Intent intent = new Intent(DATA_INTENT);
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_EMAIL_OTP);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorResponse(REQUEST_RELAY_MIGRATION_EMAIL_OTP);
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sent as a form, as set by getBodyContentType below. The client id and secret are
				// read from string resources when Volley builds the body.
				Map<String, String> params = new HashMap<>();
				params.put("email", email);
				params.put("verification_token", otp);
				params.put("grant_type", "email_token");
				params.put("client_id", getString(R.string.relay_migration_client_id));
				params.put("client_secret", getString(R.string.relay_migration_client_secret));
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		};

		requestQueue.add(postRequest);
	}

	/**
	 * Same call shape as relayMigrationEmailLogin, posting a phone number to the phone
	 * verification call.
	 */
	public void relayMigrationPhoneLogin(final String phone) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/api/verify_phone_number"), requestBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Intent intent = new Intent(DATA_INTENT);
						try {
							intent.putExtra("success", response.getBoolean("success"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_EMAIL_LOGIN);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorResponse(REQUEST_RELAY_MIGRATION_EMAIL_LOGIN);
					}
				});

		requestQueue.add(postRequest);
	}

	/**
	 * Same exchange as relayMigrationEmailOTP, using a phone_number_token grant and sending the
	 * number as phone_number.
	 */
	public void relayMigrationPhoneOTP(final String otp, final String phone) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

		StringRequest postRequest = new StringRequest(Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/connect/token"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							sharedPreferencesManager.setRelaySsoAccessToken(object.getString("access_token"));
							sharedPreferencesManager.setRelaySsoRefreshToken(object.getString("refresh_token"));
							
							Calendar mCurrentDate = Calendar.getInstance();
							sharedPreferencesManager.setRelaySsoRegisteredAt(mCurrentDate.getTimeInMillis());
							sharedPreferencesManager.setRelaySsoRegistered(true);
							mCurrentDate.add(Calendar.SECOND, object.getInt("expires_in"));
							sharedPreferencesManager.setRelaySsoAccessTokenExpiresAt(mCurrentDate.getTimeInMillis());
						} catch (JSONException e) {
							e.printStackTrace();
							errorResponse(REQUEST_RELAY_MIGRATION_EMAIL_OTP);
							return;
						}
						Intent intent = new Intent(DATA_INTENT);
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_EMAIL_OTP);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorResponse(REQUEST_RELAY_MIGRATION_EMAIL_OTP);
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("phone_number", phone);
				params.put("verification_token", otp);
				params.put("grant_type", "phone_number_token");
				params.put("client_id", getString(R.string.relay_migration_client_id));
				params.put("client_secret", getString(R.string.relay_migration_client_secret));
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		};

		requestQueue.add(postRequest);
	}
	

	/**
	 * Reads the signed-in user's id, email and phone number using the stored bearer token. Each
	 * one is stored, or set to null when absent or null, and the email is also copied into the
	 * user email that the registration calls send.
	 */
	public void relayMigrationGetMe() {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

		OAuthJsonRequest postRequest = new OAuthJsonRequest(getApplicationContext(), Request.Method.GET, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/api/me"), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {

							if (response.has("id") && !response.isNull("id")) {
								sharedPreferencesManager.setRelaySsoUserId(response.getString("id"));
							} else {
								sharedPreferencesManager.setRelaySsoUserId(null);
							}
							if (response.has("email") && !response.isNull("email")) {
								sharedPreferencesManager.setRelaySsoEmail(response.getString("email"));
								sharedPreferencesManager.setUserEmail(response.getString("email"));
							} else {
								sharedPreferencesManager.setRelaySsoEmail(null);
							}
							if (response.has("phone_number") && !response.isNull("phone_number")) {
								sharedPreferencesManager.setRelaySsoPhoneNumber(response.getString("phone_number"));
							} else {
								sharedPreferencesManager.setRelaySsoPhoneNumber(null);
							}
						} catch (JSONException e) {
							// A parse failure is only logged, and the success broadcast is still
							// sent.
							e.printStackTrace();
						}
						Intent intent = new Intent(DATA_INTENT);
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_GET_ME);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorResponse(REQUEST_RELAY_MIGRATION_GET_ME);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + sharedPreferencesManager.getRelaySsoAccessToken());
				return headers;
			}
		};

		requestQueue.add(postRequest);
	}

	/**
	 * Posts a new email address for the signed-in user with the bearer token. On failure, the
	 * provider's message is passed back under ERROR when the error body is JSON with a message
	 * key.
	 */
	public void relayMigrationUpdateEmail(final String email) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OAuthJsonRequest postRequest = new OAuthJsonRequest(getApplicationContext(), Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/api/me/email"), requestBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Intent intent = new Intent(DATA_INTENT);
						try {
							intent.putExtra("success", response.getBoolean("success"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_EMAIL_LOGIN);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Bundle bundle = new Bundle();
						JSONObject jsonObject = new JSONObject();
						if (error.networkResponse != null) {
							try {
								String responseBody = new String(error.networkResponse.data, "UTF-8");
								jsonObject = new JSONObject(responseBody);
								if (jsonObject.has("message")) {
									bundle.putString("ERROR", jsonObject.getString("message"));
								}
							} catch (UnsupportedEncodingException | JSONException e1) {
								// no readable error message in the response
							}
						}
						// An error without a network response, or with an unreadable body, sends
						// the error with an empty bundle.
						errorResponse(REQUEST_RELAY_MIGRATION_EMAIL_LOGIN, bundle);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + sharedPreferencesManager.getRelaySsoAccessToken());
				return headers;
			}
		};

		requestQueue.add(postRequest);
	}

	/**
	 * Confirms the email change by posting the address with its verification token.
	 */
	public void relayMigrationUpdateEmailOTP(final String otp, final String email) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put("email", email);
			requestBody.put("verification_token", otp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OAuthJsonRequest postRequest = new OAuthJsonRequest(getApplicationContext(), Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/api/me/email/verify"), requestBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Intent intent = new Intent(DATA_INTENT);
						try {
							intent.putExtra("success", response.getBoolean("success"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_EMAIL_OTP);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorResponse(REQUEST_RELAY_MIGRATION_EMAIL_OTP);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + sharedPreferencesManager.getRelaySsoAccessToken());
				return headers;
			}
		};

		requestQueue.add(postRequest);
	}

	/**
	 * Posts a new phone number for the signed-in user. The failure message is handled as in
	 * relayMigrationUpdateEmail.
	 */
	public void relayMigrationUpdatePhone(final String phone) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put("phone_number", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The stored access token is cleared before the request is built. getHeaders below adds
		// Authorization only if a token has been stored again by the time Volley reads the
		// headers.
		sharedPreferencesManager.setRelaySsoAccessToken(null);

		OAuthJsonRequest postRequest = new OAuthJsonRequest(getApplicationContext(), Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/api/me/phone_number"), requestBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Intent intent = new Intent(DATA_INTENT);
						try {
							intent.putExtra("success", response.getBoolean("success"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_PHONE_LOGIN);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Bundle bundle = new Bundle();
						JSONObject jsonObject = new JSONObject();
						if (error.networkResponse != null) {
							try {
								String responseBody = new String(error.networkResponse.data, "UTF-8");
								jsonObject = new JSONObject(responseBody);
								if (jsonObject.has("message")) {
									bundle.putString("ERROR", jsonObject.getString("message"));
								}
							} catch (UnsupportedEncodingException | JSONException e1) {
								// no readable error message in the response
							}
						}
						errorResponse(REQUEST_RELAY_MIGRATION_PHONE_LOGIN, bundle);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				if (sharedPreferencesManager.getRelaySsoAccessToken() != null) {
					headers.put("Authorization", "Bearer " + sharedPreferencesManager.getRelaySsoAccessToken());
				}
				return headers;
			}
		};

		requestQueue.add(postRequest);
	}

	/**
	 * Confirms the phone change by posting the number with its verification token, using the
	 * stored bearer token.
	 */
	public void relayMigrationUpdatePhoneOTP(final String otp, final String phone) {
		requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put("phone_number", phone);
			requestBody.put("verification_token", otp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OAuthJsonRequest postRequest = new OAuthJsonRequest(getApplicationContext(), Request.Method.POST, ServerUrl.map(getApplicationContext(), "https://id.signin-provider.example/api/me/phone_number/verify"), requestBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Intent intent = new Intent(DATA_INTENT);
						try {
							intent.putExtra("success", response.getBoolean("success"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra(DATA_REQUEST, REQUEST_RELAY_MIGRATION_PHONE_OTP);
						intent.putExtra("PROCESSOR_STATUS", true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

						DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorResponse(REQUEST_RELAY_MIGRATION_PHONE_OTP);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + sharedPreferencesManager.getRelaySsoAccessToken());
				return headers;
			}
		};

		requestQueue.add(postRequest);
	}


}
