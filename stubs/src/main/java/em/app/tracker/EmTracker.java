// Stand-in for the EmTracker analytics library (em.app.tracker), which no registry serves here.
// It records nothing. Written from the app's call sites only.
package em.app.tracker;

import android.content.Context;

public class EmTracker {

    private EmTracker() {
    }

    public static EmTracker getInstance(Context context, String domain, String app, String screen,
                                        String appId, boolean debug) {
        return new EmTracker();
    }

    /** The app calls this to start tracking the screen; nothing is tracked here. */
    public void getTracker() {
    }
}
