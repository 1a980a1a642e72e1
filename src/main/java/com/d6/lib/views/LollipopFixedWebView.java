/*
 * Every constructor sends the caller's context through getFixedContext before it reaches WebView,
 * so the view runs on a derived configuration context.
 */
package com.d6.lib.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView built on a context created from an empty Configuration.
 */

public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * createConfigurationContext returns a new Context whose resources use this default-valued
     * Configuration instead of the caller's. getContext() on the view returns this derived
     * context, not the Activity or other context passed in.
     */
    public static Context getFixedContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }
}
