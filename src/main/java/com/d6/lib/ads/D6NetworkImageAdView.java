package com.d6.lib.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Image view for a D6 banner, loaded from its URL through the app's image loader.
 */
public class D6NetworkImageAdView extends NetworkImageView {

    public D6NetworkImageAdView(Context context) {
        super(context);
    }

    public D6NetworkImageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public D6NetworkImageAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
