/*
 * Stacks an Adyo zone view and a Google Ad Manager banner in one FrameLayout and shows one of
 * them, chosen by the Adyo placement that comes back. Placement requests go through the Adyo view.
 * When one completes, handleCombinationView looks for a "gsdk_aui" key in the placement metadata.
 * If the key is present, a fresh banner is built from that metadata, loaded and brought to the
 * front, and the Adyo view is hidden; if not, the Adyo view is shown. On a request error the
 * Google view is surfaced instead. The content URL is read when a placement completes, so
 * setGoogleContentUrl must run before then to take effect.
 */
package com.d6.lib.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.d6.lib.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;
import za.co.adyo.android.views.AdyoZoneView;

public class CombinationAdView extends FrameLayout {
    private AdyoZoneView adyoZoneView;
    private AdManagerAdView googleZoneView;
    /**
     * Read only when an Ad Manager request is built; null and the empty string both mean no
     * content URL is set.
     */
    private String googleContentUrl;
    private PlacementRequestListener combinationListener;

    public CombinationAdView(Context context) {
        super(context);
        init();
    }

    public CombinationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CombinationAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        adyoZoneView = new AdyoZoneView(getContext());
        googleZoneView = new AdManagerAdView(getContext());

        // The Adyo view has a fixed height from a dimension resource, while the Google view wraps
        // its content.
        adyoZoneView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.adyo_zone_view_height)));
        googleZoneView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // The view added last is drawn on top in a FrameLayout, so the Google view starts in
        // front; later bringToFront calls decide which view stays on top.
        addView(adyoZoneView);
        addView(googleZoneView);
    }

    public void requestPlacement(final Activity activity, final PlacementRequestParams requestParams, final PlacementRequestListener listener) {
        // The caller's listener, when not null, is notified before the views are switched.
        adyoZoneView.requestPlacement(activity, requestParams, new PlacementRequestListener() {
            @Override
            public void onRequestComplete(boolean completed, Placement response) {
                if (listener != null) {
                    listener.onRequestComplete(completed, response);
                }
                // The response may be null; handleCombinationView then installs the display
                // listener but changes no visibility.
                handleCombinationView(response);
            }

            @Override
            public void onRequestError(String error) {
                if (listener != null) {
                    listener.onRequestError(error);
                }
                // INVISIBLE, unlike GONE, keeps the Adyo view's layout space while the Google view
                // is in front.
                googleZoneView.setVisibility(VISIBLE);
                googleZoneView.bringToFront();
                adyoZoneView.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Delegates only to the Adyo view; the Google banner is left as it is.
     */
    public void clearView() {
        adyoZoneView.clearView();
    }

    public void reset() {
        adyoZoneView.reset();
    }

    /**
     * Works like requestPlacement but takes no caller listener, so results only switch the views.
     */
    public void requestRandomPlacement(final Activity activity, PlacementRequestParams[] requestParams) {
        adyoZoneView.requestRandomPlacement(activity, requestParams, new PlacementRequestListener() {
            @Override
            public void onRequestComplete(boolean completed, Placement response) {
                handleCombinationView(response);
            }

            @Override
            public void onRequestError(String error) {
                googleZoneView.setVisibility(VISIBLE);
                googleZoneView.bringToFront();
                adyoZoneView.setVisibility(INVISIBLE);
            }
        });
    }

    private void handleCombinationView(Placement response) {
        // Re-installed on each completion. It makes the Adyo view skip any placement whose
        // metadata carries "gsdk_aui", so Google-bound placements are not rendered twice.
        adyoZoneView.setAdyoZoneViewListener(new AdyoZoneView.AdyoZoneViewListener() {
            @Override
            public boolean shouldDisplay(Placement placement) {
                JSONObject metadata = placement.getMetadata();
                return metadata == null || !metadata.has("gsdk_aui");
            }

            @Override
            public boolean shouldRecordImpression(Placement placement) {
                return true;
            }

            @Override
            public boolean shouldRotate(Placement placement) {
                return true;
            }
        });

        if (response != null) {
            final JSONObject metadata = response.getMetadata();
            if ((metadata != null) && metadata.has("gsdk_aui")) {
                try {
                    // An Ad Manager view's ad unit id can be set only once, so each Google
                    // placement gets a new view. addView gives it the FrameLayout defaults (match
                    // parent both ways) and puts it on top.
                    removeView(googleZoneView);
                    addView(googleZoneView = new AdManagerAdView(getContext()));
                    googleZoneView.setAdUnitId(metadata.getString("gsdk_aui"));
                    googleZoneView.setAdSizes(AdSize.BANNER);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                googleZoneView.setVisibility(VISIBLE);
                googleZoneView.bringToFront();

                AdManagerAdRequest.Builder adManagerBuilder = new AdManagerAdRequest.Builder();

                try {
                    // A key with a String value adds one targeting value, and any other value is
                    // read as a JSON array whose elements' toString form a list. For example,
                    // {"pos":"top","cat":["a","b"]} adds pos=top and cat=[a,b]. A value that is
                    // neither throws into the catch below, which stops the loop, but keys already
                    // added stay on the builder.
                    if (metadata.has("gsdk_tgt")) {
                        if (metadata.getJSONObject("gsdk_tgt") != null) {
                            JSONObject targeting = metadata.getJSONObject("gsdk_tgt");
                            Iterator<String> iterator = targeting.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                List<String> list = new ArrayList<>();
                                if (targeting.get(key) instanceof String) {
                                    adManagerBuilder.addCustomTargeting(key, targeting.getString(key));
                                } else {
                                    JSONArray value = targeting.getJSONArray(key);
                                    int len = value.length();
                                    for (int i = 0; i < len; i++)
                                        list.add(value.get(i).toString());
                                    adManagerBuilder.addCustomTargeting(key, list);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The empty string is treated the same as null here.
                if(googleContentUrl != null && !googleContentUrl.equals(""))
                {
                    adManagerBuilder.setContentUrl(googleContentUrl);
                }

                googleZoneView.loadAd(adManagerBuilder.build());
                adyoZoneView.setVisibility(INVISIBLE);
            } else {
                // Without "gsdk_aui" the Adyo placement is the one shown.
                adyoZoneView.setVisibility(VISIBLE);
                adyoZoneView.bringToFront();
                googleZoneView.setVisibility(INVISIBLE);
            }
        }
    }

    public void setGoogleContentUrl(String googleContentUrl) {
        this.googleContentUrl = googleContentUrl;
    }
}
