package com.d6.lib.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.d6.lib.services.GoogleCloudService;

/**
 * The service started here must call completeWakefulIntent when it is done. Otherwise the wake
 * lock stays held until its timeout.
 */
public class GoogleCloudReciver extends WakefulBroadcastReceiver  {

    public final String TAG = "GoogleCloudReciver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG,"CloudGoogleReciver");
        // Explicitly specify that GoogleCloudService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GoogleCloudService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // The sender sees this result code only for ordered broadcasts.
        setResultCode(Activity.RESULT_OK);
    }
}
