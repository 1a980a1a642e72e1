package com.d6.lib.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.d6.lib.R;
import com.d6.lib.utils.SharedPreferencesManager;

/**
 * Asks the user to accept the terms and conditions. Accepting is stored, so callers can skip the
 * dialog once getTCsAccepted() is true. The dialog cannot be cancelled; it ends only through
 * accept or decline.
 */
public class TCsDialog {

    public interface OnDialogDismissedListener {
        void onAccepted();

        void onDeclined();
    }

    private final Activity activity;

    public TCsDialog(Activity activity) {
        this.activity = activity;
    }

    public void showTCsDialog(final OnDialogDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tcs_title)
                .setMessage(R.string.tcs_message)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesManager.getInstance(activity).setTCsAccepted(true);
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onAccepted();
                        }
                    }
                })
                .setNegativeButton(R.string.tcs_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onDeclined();
                        }
                    }
                })
                .show();
    }
}
