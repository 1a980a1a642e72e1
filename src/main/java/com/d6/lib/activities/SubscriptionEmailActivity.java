/*
 * Asks for the email tied to an existing subscription and sends a reactivation request for it. The
 * request goes through DataServiceHelper, and its answer comes back as a local "DATA_INTENT"
 * broadcast to a receiver registered only between onStart and onStop. On success the typed email
 * is passed to SubscriptionEmailCodeActivity. On failure a dialog shows the server's message or a
 * generic one, and the loader is hidden in both cases.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.ReactivateSubscriptionBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

public class SubscriptionEmailActivity extends AppCompatActivity {

    private Button buttonContinue;
    private EditText emailEdit;

    private DataServiceHelper dataServiceHelper;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    /**
     * Supplies the stored account email and installation id sent with the reactivation request.
     */
    private SharedPreferencesManager spm;
    private View loader;

    @Override
    protected void attachBaseContext(Context mBase) {
        super.attachBaseContext(LocaleManager.setLocale(mBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_email);

        spm = SharedPreferencesManager.getInstance(this);

        Settings settings =
                ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle(getString(R.string.subscription));

        TextView messageText = findViewById(R.id.message);
        messageText.setText(getString(R.string.subscription_email_prompt));

        loader = findViewById(R.id.loader);

        buttonContinue = findViewById(R.id.button_continue);
        // The continue button takes the same settings color as the action bar.
        buttonContinue.setBackgroundColor(Color.parseColor(settings.getColor()));

        emailEdit = findViewById(R.id.edit);
        emailEdit.setHint(getString(R.string.hint_email));
        // The email input type selects an email keyboard; the text itself is not validated here.
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Continue is enabled only while the field is non-empty, and whitespace alone
                // still counts as text.
                buttonContinue.setEnabled(!s.toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Created in onCreate so the receiver exists before onStart registers it.
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceHelper = DataServiceHelper.getInstance(SubscriptionEmailActivity.this);

        dataServiceBroadcastReceiver.setReactivateSubscriptionBroadcastListener(new ReactivateSubscriptionBroadcastListener() {
            @Override
            public void onSuccess() {
                // The email is read from the field when the answer arrives, so it is whatever the
                // field holds at that moment.
                Intent intent = new Intent(SubscriptionEmailActivity.this, SubscriptionEmailCodeActivity.class);
                intent.putExtra("email", emailEdit.getText().toString());
                startActivity(intent);

                stopRefreshing();
            }

            @Override
            public void onFailed(String response) {
                // A null or empty server message falls back to the generic something-went-wrong
                // text.
                if (response == null || response.equals("")) {
                    response = getString(R.string.subscription_something_went_wrong);
                }
                new AlertDialog.Builder(SubscriptionEmailActivity.this)
                        .setMessage(response)
                        .setNeutralButton(getString(R.string.ok), null)
                        .show();

                stopRefreshing();
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationInfo ai = null;
                try {
                    ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // app_id comes from the application's manifest meta-data.
                Bundle bundle = ai.metaData;

                startRefreshing();
                // Sends the typed email together with the stored account email and installation
                // id; the outcome reaches the reactivate listener set above.
                dataServiceHelper.reactivateUserSubscription(emailEdit.getText().toString(),
                        spm.getUserEmail(),
                        spm.getInstallationId(),
                        bundle.getInt("app_id"));
            }
        });

    }

    public void stopRefreshing() {
        loader.setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard from whichever view has focus, if any, before showing the loader.
     */
    public void startRefreshing() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the listener only reacts while this screen
        // is started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }
}
