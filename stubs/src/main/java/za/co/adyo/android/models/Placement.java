// Stand-in for the Adyo ad SDK (za.co.adyo.android), which no registry serves here.
// Written from the app's call sites only.
package za.co.adyo.android.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad answer: the creative to show and the URLs to report an impression and a click to.
 * The app target is given as text ("inside", "popup" or anything else for the default)
 * and read back as a number: 12 inside, 13 popup, 0 default.
 */
public class Placement {
    private final String creativeUrl;
    private final String htmlUrl;
    private final String creativeType;
    private final String htmlDomain;
    private final String impressionUrl;
    private final String clickUrl;
    private final String thirdPartyImpressionUrl;
    private final int refreshAfter;
    private final int appTarget;
    private final JSONObject metadata;
    private final int width;
    private final int height;
    private final JSONArray matchedKeywords;

    public Placement(String creativeUrl, String htmlUrl, String creativeType, String htmlDomain,
                     String impressionUrl, String clickUrl, String thirdPartyImpressionUrl,
                     int refreshAfter, String appTarget, JSONObject metadata, int width, int height,
                     JSONArray matchedKeywords) {
        this.creativeUrl = creativeUrl;
        this.htmlUrl = htmlUrl;
        this.creativeType = creativeType;
        this.htmlDomain = htmlDomain;
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.thirdPartyImpressionUrl = thirdPartyImpressionUrl;
        this.refreshAfter = refreshAfter;
        this.appTarget = "inside".equals(appTarget) ? 12 : "popup".equals(appTarget) ? 13 : 0;
        this.metadata = metadata;
        this.width = width;
        this.height = height;
        this.matchedKeywords = matchedKeywords;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getThirdPartyImpressionUrl() {
        return thirdPartyImpressionUrl;
    }

    public int getRefreshAfter() {
        return refreshAfter;
    }

    public int getAppTarget() {
        return appTarget;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
