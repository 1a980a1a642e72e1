/*
 * Collects an email address and asks the data service to send a code to it. It uses the login
 * request when no SSO access token is stored, and the update request when one is. When the request
 * reports success, it opens the code-entry screen for a result. It finishes with RESULT_OK only
 * when that screen returns RESULT_OK, so the success passes up to whoever started this screen.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.RelayMigrationLoginUpdateBroadcastListener;

public class RelayMigrationEmailValidationActivity extends BaseActivity {
	/**
	 * Request code used to recognise the code-entry screen's result in onActivityResult.
	 */
	private static final int ACTIVITY_OTP = 1006;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relay_migration_email_validation);
		Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		if (settings.getColor() != null) {
			ImageViewCompat.setImageTintList((ImageView) findViewById(R.id.icon_verify), ColorStateList.valueOf(Color.parseColor(settings.getColor())));
			findViewById(R.id.button_submit).setBackgroundColor(Color.parseColor(settings.getColor()));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
		}
		EditText emailEdit = (EditText) findViewById(R.id.edit_email);
		loader = findViewById(R.id.loader);
		Button submit = findViewById(R.id.button_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loader.setVisibility(View.VISIBLE);
				// The address is read on each tap and kept in a field, which showOTP later passes
				// on.
				email = emailEdit.getText().toString();
				// Setting the listener on each tap replaces the one from an earlier tap, so only
				// the latest request's handler runs.
				dataServiceBroadcastReceiver.setRelayMigrationLoginUpdateListener(new RelayMigrationLoginUpdateBroadcastListener() {
					@Override
					public void onSuccess(boolean success) {
						// The boolean is not checked; any success callback opens the code screen.
						loader.setVisibility(View.GONE);
						showOTP();
					}

					@Override
					public void onFailed(String message) {
						loader.setVisibility(View.GONE);
						popup(getString(R.string.relay_migration_verification_failed), message == null ? getString(R.string.relay_migration_email_login_failed_message) : message);
					}
				});
				if (spm.getRelaySsoAccessToken() == null) {
					dataServiceHelper.relayMigrationEmailLogin(email);
				} else {
					dataServiceHelper.relayMigrationUpdateEmail(email);
				}
			}
		});
	}

	private void showOTP() {
		Intent intent = new Intent(RelayMigrationEmailValidationActivity.this, RelayMigrationEmailOTPActivity.class);
		// The key "email" is the one the code-entry activity reads from its intent.
		intent.putExtra("email", email);
		startActivityForResult(intent, ACTIVITY_OTP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as back or cancel, leaves this screen open for another attempt.
		if (requestCode == ACTIVITY_OTP && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
