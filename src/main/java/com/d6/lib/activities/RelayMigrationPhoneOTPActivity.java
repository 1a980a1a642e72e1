/*
 * Verifies the one-time code sent to a phone number, then runs three server steps in a chain
 * through broadcast listeners: check the code, fetch the account, then fetch the subscription.
 * Each success handler starts the next step. The activity closes after the subscription reply or
 * after a failed account fetch. The phone number comes from the "phone" intent extra set by the
 * caller. A stored SSO access token decides whether the login calls or the update-phone calls are
 * used, and the resend button follows the same rule.
 */
package com.d6.lib.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.widget.ImageViewCompat;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.RelayMigrationLoginUpdateBroadcastListener;
import com.d6.lib.receivers.RelayMigrationMeBroadcastListener;
import com.d6.lib.receivers.RelayMigrationOTPBroadcastListener;
import com.d6.lib.receivers.SubscriptionBroadcastListener;

public class RelayMigrationPhoneOTPActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate and sent unchanged with both the code check and the resend
     * request.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay_migration_phone_o_t_p);

        // Must be assigned before any handler runs, because every listener and button below
        // changes its visibility.
        loader = findViewById(R.id.loader);
        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final Settings settings = application.getApplicationSettings();

        // The theme color is applied only when one is configured, and parseColor throws if the
        // stored string cannot be parsed.
        if (settings.getColor() != null) {
            ImageViewCompat.setImageTintList((ImageView) findViewById(R.id.icon_verify), ColorStateList.valueOf(Color.parseColor(settings.getColor())));
            findViewById(R.id.button_submit).setBackgroundColor(Color.parseColor(settings.getColor()));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        }

        phone = getIntent().getStringExtra("phone");

        final EditText otpEdit = (EditText)findViewById(R.id.edit_otp);

        // The listeners are registered in onCreate, before the submit button can send a request,
        // so a reply always has a handler.
        dataServiceBroadcastReceiver.setRelayMigrationOtpBroadcastListener(new RelayMigrationOTPBroadcastListener() {
            @Override
            public void onSuccess() {

                // RESULT_OK is set as soon as the code is accepted, before the account and
                // subscription steps, so the caller still gets success if those later steps fail.
                setResult(RESULT_OK);
                dataServiceHelper.relayMigrationGetMe();

            }

            @Override
            public void onFailed() {

                // Hiding the loader leaves the screen usable, so the user can correct the code and
                // submit again.
                loader.setVisibility(View.GONE);
                popup(getString(R.string.relay_migration_invalid_otp), getString(R.string.relay_migration_invalid_otp_message));

            }
        });

        dataServiceBroadcastReceiver.setRelayMigrationMeBroadcastListener(new RelayMigrationMeBroadcastListener() {
            @Override
            public void onSuccess() {

                ApplicationInfo app_info = null;
                try {
                    // Manifest meta-data is read to get the "app_id" integer that the subscription
                    // request needs.
                    app_info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Bundle meta_data = app_info.metaData;

                // This is the last step in the chain, and its reply goes to the subscription
                // listener registered below.
                dataServiceHelper.getUserSubscription(spm.getUserEmail(), spm.getInstallationId(), meta_data.getInt("app_id"));

            }

            @Override
            public void onFailed() {

                // A failed account fetch closes the screen without asking for the subscription,
                // and the result stays RESULT_OK from the code check.
                finish();

            }
        });

        dataServiceBroadcastReceiver.setUserSubscriptionBroadcastListener(new SubscriptionBroadcastListener() {
            @Override
            public void onSuccess() {

                // Both outcomes close the screen, so the loader is not hidden here.
                finish();

            }

            @Override
            public void onFailed() {

                finish();

            }
        });

        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                hideKeyboard(RelayMigrationPhoneOTPActivity.this);

                // The text is sent as typed, and this handler does not check its length or whether
                // it is empty.
                String otp = otpEdit.getText().toString();

                loader.setVisibility(View.VISIBLE);

                // With no stored access token the code goes to the login-style check; with a token
                // it goes to the update-phone check.
                if (spm.getRelaySsoAccessToken() == null) {

                    dataServiceHelper.relayMigrationPhoneOTP(otp, phone);

                } else {

                    dataServiceHelper.relayMigrationUpdatePhoneOTP(otp, phone);

                }

            }
        });

        findViewById(R.id.button_resend_otp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // This listener is registered on each resend click, before the request goes out,
                // so the reply updates this screen.
                dataServiceBroadcastReceiver.setRelayMigrationLoginUpdateListener(new RelayMigrationLoginUpdateBroadcastListener() {
                    @Override
                    public void onSuccess(boolean idDataChanges) {

                        loader.setVisibility(View.GONE);
                        Toast.makeText(RelayMigrationPhoneOTPActivity.this, getString(R.string.relay_migration_otp_resent), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailed(String message) {

                        loader.setVisibility(View.GONE);
                        // A null server message falls back to the generic invalid-number text.
                        popup(getString(R.string.relay_migration_verification_failed), message == null ? getString(R.string.relay_migration_invalid_phone_number) : message);

                    }
                });

                loader.setVisibility(View.VISIBLE);

                // This uses the same token rule as the phone validation screen, so the resend goes
                // to the same endpoint that sent the first code.
                if (spm.getRelaySsoAccessToken() == null) {

                    dataServiceHelper.relayMigrationPhoneLogin(phone);

                } else {

                    dataServiceHelper.relayMigrationUpdatePhone(phone);

                }

            }
        });

    }

}
