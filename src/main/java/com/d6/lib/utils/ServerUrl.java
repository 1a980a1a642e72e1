package com.d6.lib.utils;

import android.content.Context;

import com.d6.lib.R;

/**
 * Points the app's server addresses at the one base URL in R.string.server_base_url. The original
 * host stays as the first path segment, so
 * https://afeed.schoolfeeds.example/settings.php becomes
 * {server_base_url}/afeed.schoolfeeds.example/settings.php.
 */
public class ServerUrl {

    public static String map(Context context, String url) {
        String base = context.getString(R.string.server_base_url);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }

        int schemeEnd = url.indexOf("://");
        String hostAndPath = schemeEnd >= 0 ? url.substring(schemeEnd + 3) : url;
        return base + "/" + hostAndPath;
    }
}
