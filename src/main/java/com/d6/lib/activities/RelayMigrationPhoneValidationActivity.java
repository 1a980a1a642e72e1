/*
 * Collects a phone number through a country code picker, asks the server to send a one-time code
 * to it, then opens the code screen and passes its success back. On submit, the picker joins the
 * chosen country code and the typed digits into one number. That number goes to the login or
 * update-phone call, depending on whether an SSO access token is stored. When the request
 * succeeds, showOTP starts the code screen for a result. Only RESULT_OK from that screen closes
 * this one with RESULT_OK.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.RelayMigrationLoginUpdateBroadcastListener;
import com.hbb20.CountryCodePicker;

public class RelayMigrationPhoneValidationActivity extends BaseActivity {

    /**
     * Set on each submit, and read by showOTP when the request succeeds.
     */
    private String phone;

    /**
     * Request code that onActivityResult uses to recognise the return from the code screen.
     */
    private static final int ACTIVITY_OTP = 1006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay_migration_phone_validation);

        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final Settings settings = application.getApplicationSettings();

        if (settings.getColor() != null) {
            ImageViewCompat.setImageTintList((ImageView) findViewById(R.id.icon_verify), ColorStateList.valueOf(Color.parseColor(settings.getColor())));
            findViewById(R.id.button_submit).setBackgroundColor(Color.parseColor(settings.getColor()));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        }

        final EditText phoneEdit = (EditText)findViewById(R.id.edit_phone);
        final CountryCodePicker ccp = (CountryCodePicker) findViewById(R.id.country_code_picker);

        loader = findViewById(R.id.loader);
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                loader.setVisibility(View.VISIBLE);

                // Linking the edit field to the picker lets getFullNumberWithPlus read the typed
                // digits. For example, country code 44 and typed 7700900123 give "+447700900123".
                ccp.registerCarrierNumberEditText(phoneEdit);
                phone = ccp.getFullNumberWithPlus();

                // The listener is registered before the request is sent, so the reply is handled
                // here.
                dataServiceBroadcastReceiver.setRelayMigrationLoginUpdateListener(new RelayMigrationLoginUpdateBroadcastListener() {
                    @Override
                    public void onSuccess(boolean idDataChanges) {

                        loader.setVisibility(View.GONE);
                        // The loader is hidden before the code screen opens, so it is not still
                        // showing if the user comes back.
                        showOTP();

                    }

                    @Override
                    public void onFailed(String message) {

                        loader.setVisibility(View.GONE);
                        popup(getString(R.string.relay_migration_verification_failed), message == null ? getString(R.string.relay_migration_invalid_phone_number) : message);

                    }
                });

                // A null token means no SSO session yet, so a login call sends the code; otherwise
                // the number is sent as an update to the existing account.
                if (spm.getRelaySsoAccessToken() == null) {

                    dataServiceHelper.relayMigrationPhoneLogin(phone);

                } else {

                    dataServiceHelper.relayMigrationUpdatePhone(phone);

                }

            }
        });

    }

    private void showOTP() {

        Intent intent = new Intent(RelayMigrationPhoneValidationActivity.this, RelayMigrationPhoneOTPActivity.class);
        intent.putExtra("phone", phone);
        startActivityForResult(intent, ACTIVITY_OTP);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed code screen leaves this screen open, so the user can enter a
        // different number.
        if (requestCode == ACTIVITY_OTP && resultCode == RESULT_OK)
        {

            setResult(RESULT_OK);

            finish();

        }

    }
}
