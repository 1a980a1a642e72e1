// Stand-in for the Adyo ad SDK (za.co.adyo.android), which no registry serves here.
// Written from the app's call sites only.
package za.co.adyo.android.listeners;

import za.co.adyo.android.models.Placement;

/**
 * Told on the main thread how a placement request ended.
 */
public interface PlacementRequestListener {

    void onRequestComplete(boolean found, Placement placement);

    void onRequestError(String error);
}
