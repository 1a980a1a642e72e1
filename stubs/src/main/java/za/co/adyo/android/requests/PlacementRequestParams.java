// Stand-in for the Adyo ad SDK (za.co.adyo.android), which no registry serves here.
// Written from the app's call sites only.
package za.co.adyo.android.requests;

import android.content.Context;

import org.json.JSONObject;

/**
 * What a placement request asks for. Only the network and zone are used here; the app passes
 * null for userId and for the two arguments after the keywords at every call site.
 */
public class PlacementRequestParams {
    private final Context context;
    private final int networkId;
    private final int zoneId;

    public PlacementRequestParams(Context context, int networkId, int zoneId, String userId, String[] keywords,
                                  Object unusedA, Object unusedB, JSONObject custom) {
        this.context = context;
        this.networkId = networkId;
        this.zoneId = zoneId;
    }

    public Context getContext() {
        return context;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getZoneId() {
        return zoneId;
    }
}
