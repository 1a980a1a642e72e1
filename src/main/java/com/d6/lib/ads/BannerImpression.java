package com.d6.lib.ads;

import java.util.Locale;
import java.util.Random;

/**
 * One showing of a D6 banner on a platform ("m" for mobile). The log URL has the same form as
 * the click URL the screens build, with type "i" instead of "c".
 */
public class BannerImpression {
    private final AdConfigCache.Banner banner;
    private final String platform;

    public BannerImpression(AdConfigCache.Banner banner, String platform) {
        this.banner = banner;
        this.platform = platform;
    }

    public AdConfigCache.Banner getBanner() {
        return banner;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * For example "log?clientId=3&userId=7&bannerId=12&bannerClientId=4&type=i&pf=m&r=<random>".
     */
    public String getLogUrl() {
        return String.format(Locale.US, new StringBuilder(banner.getAdLogUrl().replace("%", "%%"))
                        .append("?clientId=%d")
                        .append("&userId=%d")
                        .append("&bannerId=%d")
                        .append("&bannerClientId=%d")
                        .append("&type=i")
                        .append("&pf=%s")
                        .append("&r=%d").toString(),
                banner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(Long.valueOf(banner.getClientId())),
                banner.getBannerId(),
                banner.getBannerClientId(),
                platform,
                new Random().nextInt());
    }
}
