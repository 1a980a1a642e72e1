/*
 * Holds ad configuration parsed from JSON in one process-wide instance. parse fills the regular
 * banner list and its download and log URLs, and parseSponsored fills a separate sponsored list
 * from a config of the same shape. Each Banner keeps the URLs of the config it came from plus that
 * config's default size. getRandomBanner and getRandomSponsoredBanner return null until the
 * matching parse has added banners. The user feed id and the client-to-user map are shared values
 * that callers set and read.
 */
package com.d6.lib.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Singleton class that stores the global ad config data
 */
public class AdConfigCache {
    private static String TAG = "AdConfig";
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static AdConfigCache ourInstance = new AdConfigCache();

    private AdConfigCache() {
    }

    public static AdConfigCache getInstance() {
        return ourInstance;
    }

    /**
     * Holds whichever JSON was last passed to either parse method.
     */
    private JSONObject globalConfig = null;
    private List<Banner> bannerList = new ArrayList<>();
    private List<Banner> sponsoredBannerList = new ArrayList<>();
    private String baseUrl;
    private String logUrl;
    private String sponsoredLogUrl;
    private String sponsoredBaseUrl;
    private Long userFeedIdentifier = null;
    /**
     * Maps client id to user id, and setClientUserMap replaces the whole map.
     */
    private Map<Long, Long> clientUserMap = new HashMap<>();

    /**
     * Parses the config JSON and stores the data locally
     */
    public void parse(JSONObject jsonObject) throws JSONException {

        globalConfig = jsonObject;

        // A missing key anywhere on these paths throws JSONException before the clear below, so
        // the earlier banner list is kept.
        baseUrl = globalConfig.getJSONObject("config").getJSONObject("urls").getString("dl");
        logUrl = globalConfig.getJSONObject("config").getJSONObject("urls").getString("log");

        int defaultWidth = globalConfig.getJSONObject("config").getJSONObject("size").getInt("w");
        int defaultHeight = globalConfig.getJSONObject("config").getJSONObject("size").getInt("h");

        bannerList.clear();

        // get throws if "banners" is absent; if it is present but not an array, the list stays
        // empty.
        if(globalConfig.get("banners") instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)globalConfig.get("banners");

            bannerList.clear();
            for (int i = 0; i < jsonArray.length(); ++i) {
                // A banner with a missing key throws partway through, leaving only the banners
                // added before it.
                bannerList.add(new Banner(jsonArray.getJSONObject(i), logUrl, baseUrl, defaultWidth, defaultHeight));
            }
        }

    }

    /**
     * Mirrors parse but writes only the sponsored URLs and list, so the regular banners and URLs
     * survive a sponsored parse.
     */
    public void parseSponsored(JSONObject jsonObject) throws JSONException {

        globalConfig = jsonObject;

        sponsoredBaseUrl = globalConfig.getJSONObject("config").getJSONObject("urls").getString("dl");
        sponsoredLogUrl = globalConfig.getJSONObject("config").getJSONObject("urls").getString("log");

        int defaultWidth = globalConfig.getJSONObject("config").getJSONObject("size").getInt("w");
        int defaultHeight = globalConfig.getJSONObject("config").getJSONObject("size").getInt("h");

        sponsoredBannerList.clear();

        Object banners = globalConfig.get("banners");

        if(banners instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)banners;

            sponsoredBannerList.clear();
            for (int i = 0; i < jsonArray.length(); ++i) {
                sponsoredBannerList.add(new Banner(jsonArray.getJSONObject(i), sponsoredLogUrl, sponsoredBaseUrl, defaultWidth, defaultHeight));
            }
        }

    }


    /**
     * Non-static inner class, so each Banner belongs to the cache instance that parsed it; width
     * and height come from the config's size, not from the banner entry.
     */
    public class Banner {

        private Integer bannerClientId;
        private Integer bannerId;
        private Integer clientId;
        private Boolean clickable;
        private String fileName;
        private int width;
        private int height;
        private String baseUrl;
        private String adLogUrl;

        public Banner(JSONObject jsonObject, String logUrl, String baseUrl, int width, int height) throws JSONException {
            this.setBannerClientId(jsonObject.getInt("bcId"));
            this.setBannerId(jsonObject.getInt("bId"));
            this.setClientId(jsonObject.getInt("cId"));
            // Only a value of 1 makes the banner clickable, and any other integer gives false.
            this.setClickable((jsonObject.getInt("c")==1));
            this.setFileName(jsonObject.getString("f"));
            this.setWidth(width);
            this.setHeight(height);
            this.adLogUrl = logUrl;
            this.baseUrl = baseUrl;
        }
        public Integer getBannerClientId() {
            return bannerClientId;
        }

        public void setBannerClientId(Integer bannerClientId) {
            this.bannerClientId = bannerClientId;
        }

        public Integer getBannerId() {
            return bannerId;
        }

        public String getAdLogUrl() {
            return adLogUrl;
        }

        public void setBannerId(Integer bannerId) {
            this.bannerId = bannerId;
        }

        public Integer getClientId() {
            return clientId;
        }

        public void setClientId(Integer clientId) {
            this.clientId = clientId;
        }

        public Boolean getClickable() {
            return clickable;
        }

        public void setClickable(Boolean clickable) {
            this.clickable = clickable;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getAdUrl(){
            // Joins the two with a slash: a base URL of "base" and a file of "x.png" give
            // "base/x.png".
            return baseUrl + "/" + fileName;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            // Leaves out the size and URLs.
            return "Banner{" +
                    "bannerClientId=" + bannerClientId +
                    ", bannerId=" + bannerId +
                    ", clientId=" + clientId +
                    ", clickable=" + clickable +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }

    public Long getUserFeedIdentifier() {
        return userFeedIdentifier;
    }

    public void setUserFeedIdentifier(Long userFeedIdentifier) {
        this.userFeedIdentifier = userFeedIdentifier;
    }

    public Map<Long, Long> getClientUserMap() {
        return clientUserMap;
    }

    public Long getUserIdForClientId(Long clientId)
    {
        // Returns null when the client id has no entry.
        return this.clientUserMap.get(clientId);
    }
    public void setClientUserMap(Map<Long, Long> clientUserMap) {
        this.clientUserMap = clientUserMap;
    }

    public String getAdBaseUrl() {
        return baseUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getSponsoredBaseUrl() {
        return sponsoredBaseUrl;
    }

    public String getSponsoredLogUrl() {
        return sponsoredLogUrl;
    }

    public Banner getRandomBanner()
    {
        Banner returnBanner = null;
        // nextInt(n) yields 0 to n-1, so with 3 banners index 0, 1 or 2 is picked; with none, null
        // is returned.
        if(bannerList.size() > 0) {
            Random random = new Random();
            int randomNumber = random.nextInt(bannerList.size());
            returnBanner = bannerList.get(randomNumber);
            Log.d(TAG, "RandomBanner:" + returnBanner.toString());
        }
        return returnBanner;
    }

    public Banner getRandomSponsoredBanner()
    {
        Banner returnBanner = null;
        // Same pick as getRandomBanner, drawn from the sponsored list.
        if(sponsoredBannerList.size() > 0) {
            Random random = new Random();
            int randomNumber = random.nextInt(sponsoredBannerList.size());
            returnBanner = sponsoredBannerList.get(randomNumber);
            Log.d(TAG, "RandomSponsoredBanner:" + returnBanner.toString());
        }
        return returnBanner;
    }

    public List<Banner> getSponsoredBannerList() {
        // Returns the live list, which parseSponsored clears and refills, so callers holding it
        // see later changes.
        return sponsoredBannerList;
    }
}
