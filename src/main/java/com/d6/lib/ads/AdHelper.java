/*
 * Builds ad request data from the user feeds stored in the DAO session. A feed takes part only if
 * it is active and the Settings row loaded by its identifier has ads enabled. getRandomFeed picks
 * one such feed at random, and getAvailablePlacementParams builds one placement request for each,
 * carrying that feed's keyword and custom JSON. The other two methods turn a Placement into a
 * JSONObject and back. The Application passed in is cast to D6CommunicatorApplication to reach the
 * DAO session.
 */
package com.d6.lib.ads;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

public class AdHelper {

    /**
     * Generates key-words required for the Ads API
     */
    public static String[] getKeywords(Context context, UserFeed userFeed) {
        ArrayList<String> keywords = new ArrayList<>();

        // The single keyword is the string resource followed by the feed identifier; a prefix "p_"
        // and id 42 give "p_42". userFeed must be non-null here, unlike in getCustom.
        keywords.add(context.getString(R.string.keywords_sponsors_school_)+userFeed.getIdentifier());

        return keywords.toArray(new String[keywords.size()]);
    }


    /**
     * Generates custom data that can be sent along with the Ads API
     */
    public static JSONObject getCustom(Context context, UserFeed userFeed) {
        JSONObject custom = new JSONObject();

        try {
            // Reads this app's own package info; if that lookup or a put fails, the error is
            // printed and the partly filled object is returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);


            custom.put("app_build_number", String.valueOf(packageInfo.versionCode));
            custom.put("app_identifier", "com.d6.schools");
            custom.put("app_version", packageInfo.versionName);
            // The feed id key is added only for a non-null feed, while the other keys are always
            // written when no error occurs.
            if (userFeed != null) {
                custom.put("d6_school_id", userFeed.getIdentifier());
            }
            custom.put("is_d6_school", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return custom;
    }

    public static UserFeed getRandomFeed(Application application)
    {
        UserFeed userFeed = null;

        // Throws ClassCastException for any other Application type.
        DaoSession daoSession = ((D6CommunicatorApplication) application).getDaoSession();
        List<UserFeed> userFeeds = new ArrayList<>();

        List<UserFeed> feedList = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        for(UserFeed aUserFeed: feedList)
        {
            Settings settings = daoSession.getSettingsDao().load(aUserFeed.getIdentifier());
            // A missing Settings row or a null flag counts as ads disabled.
            if(settings!=null && settings.getAdsEnabled()!=null && settings.getAdsEnabled())
            {
                userFeeds.add(aUserFeed);
            }
        }

        int feedCount = userFeeds.size();
        // Returns null when no feed qualifies.
        if(feedCount > 0) {
            Random random = new Random();
            int randomNumber = random.nextInt(feedCount);
            return userFeeds.get(randomNumber);
        }

        return userFeed;
    }

    public static PlacementRequestParams[] getAvailablePlacementParams(Application application, int access)
    {
        DaoSession daoSession = ((D6CommunicatorApplication)application).getDaoSession();
        List<PlacementRequestParams> placementRequestParams = new ArrayList<>();
        Context context = application.getApplicationContext();

        List<UserFeed> userFeeds = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        for(UserFeed userFeed: userFeeds)
        {
            Settings settings = daoSession.getSettingsDao().load(userFeed.getIdentifier());
            if(settings!=null && settings.getAdsEnabled()!=null && settings.getAdsEnabled())
            {
                // Uses the same filter as getRandomFeed; the network comes from an integer
                // resource and access is passed through unchanged.
                placementRequestParams.add(new PlacementRequestParams(context, context.getResources().getInteger(R.integer.network),access, null, getKeywords(context, userFeed), null, null, getCustom(context, userFeed)));
            }
        }

        // Returns an empty array when no feed qualifies.
        return placementRequestParams.toArray(new PlacementRequestParams[placementRequestParams.size()]);
    }


    /*
     *
     * Placement Converters to JSON Objects and vice versa
     *
     */

    /**
     * Converts a Placement object to a JSON Object
     */
    public static JSONObject placementToJSONObject(Placement placement) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("creativeUrl", placement.getCreativeUrl());
            jsonObject.put("creativeType", placement.getCreativeType());
            jsonObject.put("impressionUrl", placement.getImpressionUrl());
            // Null URLs are stored as JSONObject.NULL so the key stays present, because
            // jsonObjectToPlacement reads clickUrl and thirdPartyImpressionUrl with get, which
            // throws on a missing key.
            jsonObject.put("clickUrl", placement.getClickUrl() != null ? placement.getClickUrl() : JSONObject.NULL);
            jsonObject.put("thirdPartyImpressionUrl", placement.getThirdPartyImpressionUrl() != null ? placement.getThirdPartyImpressionUrl() : JSONObject.NULL);
            jsonObject.put("refreshAfter", placement.getRefreshAfter());
            jsonObject.put("width", placement.getWidth());
            jsonObject.put("height", placement.getHeight());
            // Turns the int target into a string: 12 gives "inside", 13 gives "popup" and anything
            // else gives "default", and jsonObjectToPlacement passes that string back.
            switch (placement.getAppTarget()) {
                case 12:
                    jsonObject.put("appTarget", "inside");
                    break;
                case 13:
                    jsonObject.put("appTarget", "popup");
                    break;
                default:
                    jsonObject.put("appTarget", "default");
            }
            jsonObject.put("refreshAfter", placement.getRefreshAfter());
        } catch (JSONException e) {
            // A failed put leaves the keys written before it.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Converts a JSON Object into a Placement object
     */
    public static Placement jsonObjectToPlacement(JSONObject jsonObject) {
        Placement placement = null;
        try {
            // htmlUrl, htmlDomain, metadata and matchedKeywords become null when missing or JSON
            // null, and width and height default to 0; the other keys must be present.
            // placementToJSONObject writes none of those four, so they come back null after a
            // round trip.
            placement = new Placement(jsonObject.getString("creativeUrl"),
                    jsonObject.has("htmlUrl") && jsonObject.get("htmlUrl") != JSONObject.NULL ? jsonObject.getString("htmlUrl") : null,
                    jsonObject.getString("creativeType"),
                    jsonObject.has("htmlDomain") && jsonObject.get("htmlDomain") != JSONObject.NULL ? jsonObject.getString("htmlDomain") : null,
                    jsonObject.getString("impressionUrl"),
                    jsonObject.get("clickUrl") != JSONObject.NULL ? jsonObject.getString("clickUrl") : null,
                    jsonObject.get("thirdPartyImpressionUrl") != JSONObject.NULL ? jsonObject.getString("thirdPartyImpressionUrl") : null,
                    jsonObject.getInt("refreshAfter"),
                    jsonObject.getString("appTarget"),
                    jsonObject.has("metadata") && jsonObject.get("metadata") != JSONObject.NULL ? jsonObject.getJSONObject("metadata") : null,
                    jsonObject.has("width") ? jsonObject.getInt("width") : 0,
                    jsonObject.has("height") ? jsonObject.getInt("height") : 0,
                    jsonObject.has("matchedKeywords") && jsonObject.get("matchedKeywords") != JSONObject.NULL ? jsonObject.getJSONArray("matchedKeywords") : null);

        } catch (JSONException e) {
            // Any JSON error leaves placement null, which is what the caller receives.
            e.printStackTrace();
        }
        return placement;
    }

}
