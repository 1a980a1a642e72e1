/*
 * Lets the user type the numeric code sent to their email address so that an existing subscription
 * can be restored. The Continue button sends the stored user email, the installation id and the
 * typed code through DataServiceHelper, then shows the loader. The answer comes back as a local
 * broadcast that the shared DataServiceBroadcastReceiver passes to the listener set up in
 * onCreate. On success a dialog that cannot be dismissed sends the user to SplashscreenActivity in
 * a fresh task; on failure an invalid-code message appears. The receiver is registered only
 * between onStart and onStop, so a result broadcast while the activity is stopped is not seen
 * here.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.d6.lib.receivers.SubscriptionBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

public class SubscriptionEmailCodeActivity extends AppCompatActivity {
    private DataServiceHelper dataServiceHelper;
    private View loader;
    private EditText codeEdit;
    private Button buttonContinue;
    /**
     * Supplies the user email and installation id that go with the code, not the address shown in
     * the prompt.
     */
    private SharedPreferencesManager spm;

    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_email);

        spm = SharedPreferencesManager.getInstance(this);
        Settings frameworkSetting = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // Color.parseColor throws IllegalArgumentException if the configured color string is not a
        // form it accepts, such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(frameworkSetting.getColor())));
        getSupportActionBar().setTitle(getString(R.string.subscription));

        TextView labelMessage = findViewById(R.id.message);
        // The "email" extra only fills the prompt text; if the extra is missing, String.format
        // inserts the text "null".
        labelMessage.setText(String.format(getString(R.string.subscription_code_prompt), getIntent().getStringExtra("email")));

        loader = findViewById(R.id.loader);
        buttonContinue = findViewById(R.id.button_continue);
        buttonContinue.setBackgroundColor(Color.parseColor(frameworkSetting.getColor()));
        codeEdit = findViewById(R.id.edit);
        codeEdit.setHint(getString(R.string.code));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Keeps Continue enabled only while the field holds text. Before the first edit, the
        // button's state comes from the layout.
        codeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on the whole current text, so going from "12" to "1" keeps the
                // button enabled, while deleting the last digit disables it.
                if (s.toString().equals("")) {
                    buttonContinue.setEnabled(false);
                } else {
                    buttonContinue.setEnabled(true);
                }
            }
        });

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceHelper = DataServiceHelper.getInstance(SubscriptionEmailCodeActivity.this);

        // Called by the receiver once the service reports how the code check turned out.
        dataServiceBroadcastReceiver.setSubscriptionEmailCodeBroadcastListener(new SubscriptionBroadcastListener() {
            @Override
            public void onSuccess() {
                new AlertDialog.Builder(SubscriptionEmailCodeActivity.this)
                        .setTitle(getString(R.string.success))
                        .setMessage(R.string.subscription_restored)
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Carries this activity's extras, including "email", on to the
                                // splash screen. NEW_TASK with CLEAR_TASK empties the back stack,
                                // so Back cannot return to the code screens.
                                Intent intent = new Intent(getApplicationContext(), SplashscreenActivity.class);
                                if (getIntent() != null && getIntent().getExtras() != null)
                                    intent.putExtras(getIntent().getExtras());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
                // Hides only the loader; the dialog stays on screen until OK is pressed.
                stopRefreshing();
            }

            @Override
            public void onFailed() {
                new AlertDialog.Builder(SubscriptionEmailCodeActivity.this)
                        .setMessage(getString(R.string.invalid_code))
                        .setNeutralButton(getString(R.string.ok), null)
                        .show();
                // The user stays on this screen with the code still in place, so it can be
                // corrected and sent again.
                stopRefreshing();
            }
        });

        buttonContinue.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // The request is asynchronous; the loader shown just after it is hidden by
                        // whichever listener callback runs.
                        dataServiceHelper.postSubscriptionEmailCode(spm.getUserEmail(), spm.getInstallationId(), codeEdit.getText().toString());
                        startRefreshing();
                    }
                });
    }

    public void stopRefreshing() {
        loader.setVisibility(View.GONE);
    }

    public void startRefreshing() {
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is never left registered after
        // the activity stops.
        LocalBroadcastManager.getInstance(SubscriptionEmailCodeActivity.this).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Closes any soft keyboard still open for the focused view each time the activity becomes
        // visible.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The filter's action must match the one the service broadcasts on, or neither listener
        // callback runs.
        LocalBroadcastManager.getInstance(SubscriptionEmailCodeActivity.this).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the chosen locale, so getString calls resolve in the user's
        // language.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
