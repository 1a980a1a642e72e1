/*
 * Hides a reset of stored Relay SSO data behind repeated taps on a view. getOnClickListener stores
 * the context and preferences manager and returns one shared listener, so it must be called before
 * any tap is handled. Each tap increments a counter and restarts a 2.5-second timer that sets it
 * back to zero. Taps five and six show a countdown toast, and the seventh clears the SSO fields
 * and restarts MainActivity.
 */
package com.d6.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.d6.lib.activities.MainActivity;

public class RelaySSOHelper {
    private int clearSSOPressCount = 0;
    private Runnable clearSSORunnable;
    /**
     * Created with the constructing thread's looper, so the helper must be built on a thread that
     * has one, such as the main thread.
     */
    private Handler clearSSOHandler = new Handler();
    private Toast clearSSOToast = null;
    private SharedPreferencesManager spm;
    private Context context;


    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSSOPressCount++;
            clearSSOHandler.removeCallbacks(clearSSORunnable);

            clearSSORunnable = new Runnable() {
                @Override
                public void run() {
                    clearSSOPressCount = 0;
                }
            };
            clearSSOHandler.postDelayed(clearSSORunnable, 2500);

            // Example: tap five shows "2 taps away" and tap six shows "1 taps away"; earlier taps
            // show nothing.
            if (clearSSOPressCount >= 5 && clearSSOPressCount < 7) {
                if (clearSSOToast != null) {
                    clearSSOToast.cancel();
                }
                clearSSOToast = Toast.makeText(context, "You are " + (7 - clearSSOPressCount) + " taps away from clearing Relay SSO related data", Toast.LENGTH_SHORT);
                clearSSOToast.show();
            }
            if (clearSSOPressCount == 7) {
                if (clearSSOToast != null) {
                    clearSSOToast.cancel();
                }
                spm.setRelaySsoRegistered(false);
                spm.setRelaySsoRegisteredAt(-1L);
                spm.setRelaySsoUserId(null);
                spm.setRelaySsoPhoneNumber(null);
                spm.setRelaySsoEmail(null);
                spm.setRelaySsoAccessToken(null);
                spm.setRelaySsoAccessTokenExpiresAt(-1L);
                spm.setRelaySsoRefreshToken(null);
                // The context must be a MainActivity, because it is cast so it can be finished
                // after the fresh instance is launched.
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                ((MainActivity) context).finish();

                Toast.makeText(context, "Relay SSO data cleared", Toast.LENGTH_SHORT).show();

                clearSSOPressCount = 0;
            }
        }

    };

    public View.OnClickListener getOnClickListener(Context context) {
        this.context = context;
        this.spm = SharedPreferencesManager.getInstance(context);
        return onClickListener;
    }
}
