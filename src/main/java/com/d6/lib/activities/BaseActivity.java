package com.d6.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

/**
 * Common base of the screens that talk to the data service: it owns the receiver (registered
 * between onStart and onStop for "DATA_INTENT"), the service helper, the preferences and the
 * loader view that subclasses set.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    protected DataServiceHelper dataServiceHelper;
    protected SharedPreferencesManager spm;
    protected View loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spm = SharedPreferencesManager.getInstance(this);
        dataServiceHelper = DataServiceHelper.getInstance(this);
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    /**
     * Shows a message with an OK button. The loader is hidden first, so an error also ends the
     * busy state.
     */
    protected void popup(String title, String message) {
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Does nothing when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
