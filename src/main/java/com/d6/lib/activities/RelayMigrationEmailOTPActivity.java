/*
 * Verifies an emailed one-time code for an address passed in by the launching screen, then loads
 * the user's profile and subscription. It uses the receiver, helper, loader, preferences and popup
 * inherited from BaseActivity, and sets each result listener in onCreate before any request can be
 * sent. A stored SSO access token switches both submit and resend to the update variants of the
 * email requests. A valid code sets RESULT_OK at once. After that, every outcome of the profile
 * and subscription steps finishes the activity.
 */
package com.d6.lib.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class RelayMigrationEmailOTPActivity extends BaseActivity {
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relay_migration_email_o_t_p);
		Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		// The brand colour, when present, tints the verify icon, the submit button and the action
		// bar alike.
		if (settings.getColor() != null) {
			ImageViewCompat.setImageTintList((ImageView) findViewById(R.id.icon_verify), ColorStateList.valueOf(Color.parseColor(settings.getColor())));
			findViewById(R.id.button_submit).setBackgroundColor(Color.parseColor(settings.getColor()));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
		}
		loader = findViewById(R.id.loader);
		// The address arrives as the "email" extra and is used both for submitting the code and
		// for resending it.
		email = getIntent().getStringExtra("email");
		EditText otpEdit = (EditText) findViewById(R.id.edit_otp);
		dataServiceBroadcastReceiver.setRelayMigrationOtpBroadcastListener(new RelayMigrationOTPBroadcastListener() {
			@Override
			public void onSuccess() {
				// The result is set before the profile and subscription steps, so the caller sees
				// success even if those later fail.
				setResult(RESULT_OK);
				dataServiceHelper.relayMigrationGetMe();
			}

			@Override
			public void onFailed() {
				loader.setVisibility(View.GONE);
				popup(getString(R.string.relay_migration_invalid_otp), getString(R.string.relay_migration_invalid_otp_message));
			}
		});
		dataServiceBroadcastReceiver.setRelayMigrationMeBroadcastListener(new RelayMigrationMeBroadcastListener() {
			@Override
			public void onSuccess() {
				ApplicationInfo ai = null;
				try {
					ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				Bundle aBundle = ai != null ? ai.metaData : null;
				// Requests the subscription with the stored email, the installation id and the
				// integer "app_id" read from the manifest meta-data.
				dataServiceHelper.getUserSubscription(spm.getUserEmail(), spm.getInstallationId(), aBundle.getInt("app_id"));
			}

			@Override
			public void onFailed() {
				finish();
			}
		});
		// The subscription step ends the flow; success and failure both close the screen.
		dataServiceBroadcastReceiver.setUserSubscriptionBroadcastListener(new SubscriptionBroadcastListener() {
			@Override
			public void onSuccess() {
				finish();
			}

			@Override
			public void onFailed() {
				finish();
			}
		});
		Button submit = findViewById(R.id.button_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.hideKeyboard(RelayMigrationEmailOTPActivity.this);
				String otp = otpEdit.getText().toString();
				loader.setVisibility(View.VISIBLE);
				// No stored access token means the login variant of the check is used; with a
				// token, the update variant is used instead.
				if (spm.getRelaySsoAccessToken() == null) {
					dataServiceHelper.relayMigrationEmailOTP(otp, email);
				} else {
					dataServiceHelper.relayMigrationUpdateEmailOTP(otp, email);
				}
			}
		});
		findViewById(R.id.button_resend_otp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resend sets its own login-update listener and replaces any earlier one; the
				// success toast shows whatever the boolean is.
				dataServiceBroadcastReceiver.setRelayMigrationLoginUpdateListener(new RelayMigrationLoginUpdateBroadcastListener() {
					@Override
					public void onSuccess(boolean success) {
						loader.setVisibility(View.GONE);
						Toast.makeText(RelayMigrationEmailOTPActivity.this, getString(R.string.relay_migration_otp_resent), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailed(String message) {
						loader.setVisibility(View.GONE);
						// Shows the server's message when it sends one; otherwise the generic
						// login-failure text.
						popup(getString(R.string.relay_migration_verification_failed), message == null ? getString(R.string.relay_migration_email_login_failed_message) : message);
					}
				});
				loader.setVisibility(View.VISIBLE);
				if (spm.getRelaySsoAccessToken() == null) {
					dataServiceHelper.relayMigrationEmailLogin(email);
				} else {
					dataServiceHelper.relayMigrationUpdateEmail(email);
				}
			}
		});
	}
}
