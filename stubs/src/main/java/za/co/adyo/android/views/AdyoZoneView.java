// Stand-in for the Adyo ad SDK (za.co.adyo.android), which no registry serves here.
// Written from the app's call sites only: a frame that shows a placement's image creative.
package za.co.adyo.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import za.co.adyo.android.helpers.Adyo;
import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

public class AdyoZoneView extends FrameLayout {

    /** Asked about each placement before it is shown and before its impression is recorded. */
    public interface AdyoZoneViewListener {
        boolean shouldDisplay(Placement placement);

        boolean shouldRecordImpression(Placement placement);

        boolean shouldRotate(Placement placement);
    }

    private final ImageView imageView;
    private AdyoZoneViewListener zoneViewListener;
    private Placement shownPlacement;
    /** Bumped by every request and by clearView, so an answer or image that comes late is dropped. */
    private int generation;

    public AdyoZoneView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shownPlacement == null || shownPlacement.getClickUrl() == null) {
                    return;
                }
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shownPlacement.getClickUrl())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdyoZoneViewListener(AdyoZoneViewListener listener) {
        this.zoneViewListener = listener;
    }

    /**
     * The caller's listener (may be null) is told first, so that it can set the zone view
     * listener that then decides whether the placement is shown.
     */
    public void requestPlacement(Activity activity, PlacementRequestParams params, final PlacementRequestListener listener) {
        final int request = ++generation;
        Adyo.requestPlacement(activity, params, new PlacementRequestListener() {
            @Override
            public void onRequestComplete(boolean found, Placement placement) {
                if (listener != null) {
                    listener.onRequestComplete(found, placement);
                }
                if (found && placement != null && request == generation) {
                    display(placement, request);
                }
            }

            @Override
            public void onRequestError(String error) {
                if (listener != null) {
                    listener.onRequestError(error);
                }
            }
        });
    }

    /** Requests one of the given params, picked at random; an empty array is an error. */
    public void requestRandomPlacement(Activity activity, PlacementRequestParams[] params, PlacementRequestListener listener) {
        if (params == null || params.length == 0) {
            if (listener != null) {
                listener.onRequestError("No placement params");
            }
            return;
        }
        requestPlacement(activity, params[new Random().nextInt(params.length)], listener);
    }

    public void clearView() {
        generation++;
        shownPlacement = null;
        imageView.setImageDrawable(null);
    }

    public void reset() {
        clearView();
        zoneViewListener = null;
    }

    private void display(final Placement placement, final int request) {
        if (zoneViewListener != null && !zoneViewListener.shouldDisplay(placement)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetchBitmap(placement.getCreativeUrl());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null || request != generation) {
                            return;
                        }
                        shownPlacement = placement;
                        imageView.setImageBitmap(bitmap);
                        if (zoneViewListener == null || zoneViewListener.shouldRecordImpression(placement)) {
                            hit(placement.getImpressionUrl());
                            hit(placement.getThirdPartyImpressionUrl());
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap fetchBitmap(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void hit(final String url) {
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
