// Stand-in for the Adyo ad SDK (za.co.adyo.android), which no registry serves here.
// It asks no ad service: it answers with a placement made from the request's network and
// zone, whose creative, impression and click URLs point at the app's own server
// (the string resource server_base_url), so that the app's ad code runs.
package za.co.adyo.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

public class Adyo {

    /**
     * Answers on the main thread: onRequestComplete(true, placement), or onRequestError when
     * the app has no server_base_url string.
     */
    public static void requestPlacement(Activity activity, PlacementRequestParams params,
                                        final PlacementRequestListener listener) {
        Context context = params.getContext() != null ? params.getContext() : activity;
        final String base = serverBase(context);
        final Placement placement = base == null ? null : makePlacement(base, params);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placement == null) {
                    listener.onRequestError("server_base_url is not set");
                } else {
                    listener.onRequestComplete(true, placement);
                }
            }
        });
    }

    private static Placement makePlacement(String base, PlacementRequestParams params) {
        String query = "?network=" + params.getNetworkId() + "&zone=" + params.getZoneId();
        return new Placement(base + "/adyo/creative" + query, null, "image", null,
                base + "/adyo/impression" + query, base + "/adyo/click" + query, null,
                0, "default", null, 0, 0, null);
    }

    /** The app's server setting, without a trailing slash; null when the app has none. */
    private static String serverBase(Context context) {
        int id = context.getResources().getIdentifier("server_base_url", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        String base = context.getString(id);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
