/*
 * Runs the sign-in screen, which checks a typed email and name, confirms the email with a one-time
 * code and then opens the feed. onCreate applies branding from the application settings and wires
 * the buttons. It may also leave the screen at once, when registration is disabled or a registered
 * user needs no auth. Each request goes through DataServiceHelper. Its result comes back as a
 * "DATA_INTENT" broadcast to the shared receiver, which calls whichever listener was set on it
 * last. So each step sets its listener before it sends its request: login, then code, then
 * profile, then the terms dialog, then storing the identity.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.RelayMigrationLoginUpdateBroadcastListener;
import com.d6.lib.receivers.RelayMigrationMeBroadcastListener;
import com.d6.lib.receivers.RelayMigrationOTPBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.views.TCsDialog;

import em.app.tracker.EmTracker;

import java.util.concurrent.atomic.AtomicInteger;

public class RegistrationActivity extends Activity {
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String PROPERTY_RED_ID = "PROPERTY_RED_ID";
	private static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
	private static final String DEFAULT_USER_NAME = "USER NAME";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public Context context;
	public final String TAG = "REGISTRATION_ACTIVITY";
	public SharedPreferencesManager sharedPref;
	public AtomicInteger atomicInteger = new AtomicInteger();
	private SharedPreferencesManager sharedPreferencesManager;
	private DaoSession daoSession;
	private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
	private Button buttonSignIn;
	private View buttonSkip;
	private View container;
	private TextView appName;
	private EditText editEmail, editName;
	private DataServiceHelper dataServiceHelper;
	private String regID, email;
	private ImageView logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EmTracker.getInstance(getApplicationContext(), "app-vendor.example", "school-communicator", "RegistrationActivity", "YOUR_TRACKER_APP_ID", false).getTracker();
		ApplicationInfo ai = null;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Bundle aBundle = ai.metaData;
		setContentView(R.layout.activity_registration);
		sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
		daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
		dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
		dataServiceHelper = DataServiceHelper.getInstance(this);
		logo = (ImageView) findViewById(R.id.registration_activity_logo);
		appName = (TextView) findViewById(R.id.registration_activity_app_name);
		container = findViewById(R.id.registration_activity_background);
		editEmail = (EditText) findViewById(R.id.edit_email);
		editName = (EditText) findViewById(R.id.edit_username);
		buttonSkip = findViewById(R.id.button_skip);
		// Settings may be null; every use below checks for that, so a missing settings object
		// leaves the layout's default logo, button colour and skip button.
		Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		if (settings != null && settings.getLogoDrawable(getResources()) != null) {
			logo.setImageDrawable(settings.getLogoDrawable(getResources()));
		}
		appName.setText(getString(R.string.d6_communicator));


		buttonSignIn = (Button) findViewById(R.id.button_sign_in);
		if (settings != null && settings.getColor() != null) {
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on a string it cannot read.
			buttonSignIn.setBackgroundColor(Color.parseColor(settings.getColor()));
		}
		buttonSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistrationActivity.hideKeyboard(RegistrationActivity.this);
				// The loader shown here is hidden again by popup() when validation or the login
				// request fails.
				findViewById(R.id.loader).setVisibility(View.VISIBLE);
				relayMigrationLogin();
			}
		});
		if (settings != null) {
			// The skip button is hidden only when settings exist and forbid skipping; with null
			// settings it stays visible.
			if (!settings.getRegistrationSkip()) {
				buttonSkip.setVisibility(View.GONE);
			}
		}
		if (settings != null) {
			// With registration disabled, the stored identity is blanked and the feed opens.
			// onCreate returns right after finish(), so the steps below do not run.
			if (!settings.getRegistrationEnabled()) {
				sharedPreferencesManager.setUserEmail("");
				sharedPreferencesManager.setUserName("");
				startActivity(new Intent(getApplicationContext(), FeedActivity.class));
				finish();
				return;
			}
		}
		buttonSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistrationActivity.hideKeyboard(RegistrationActivity.this);
				// The terms must be accepted before skipping; declining closes the dialog and
				// leaves the user on this screen.
				if (!sharedPreferencesManager.getTCsAccepted()) {
					new TCsDialog(RegistrationActivity.this).showTCsDialog(new TCsDialog.OnDialogDismissedListener() {
						@Override
						public void onAccepted() {
							continueSkip();
						}

						@Override
						public void onDeclined() {

						}
					});
				} else {
					continueSkip();
				}
			}
		});
        // Reassigns the field with an application-context instance; the click listeners read the
        // field when they run, so they use this one.
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
		// Both conditions are needed to bypass registration; this branch does not return early,
		// but finish() ends the activity once onCreate completes.
		if (sharedPreferencesManager.hasRegistered() && !sharedPreferencesManager.needsAuth()) {
			startActivity(new Intent(getApplicationContext(), SplashscreenActivity.class));
			finish();
		}
	}

	private boolean validateName(String name) {
		// Only emptiness is checked, so a name of a single space passes.
		return name != null && name.length() > 0;
	}

	private boolean validateEmail(String email) {
		if (email != null) {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
		return false;
	}

	private void popup(String title, String message) {
		// Hiding the loader here means every error path that reports through popup also stops the
		// spinner.
		findViewById(R.id.loader).setVisibility(View.GONE);
		new AlertDialog.Builder(RegistrationActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		regID = sharedPreferencesManager.getRegistrationId();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistering here pairs with onStart, so results broadcast while the activity is
		// stopped never reach these listeners.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dataServiceBroadcastReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver listens only for the "DATA_INTENT" action that carries the data service's
		// results.
		LocalBroadcastManager.getInstance(this).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
	}
	/**
	 * Validates the email before the name, so when both are invalid only the email message
	 * appears. It then asks the data service to send a login code to the address.
	 */
	private void relayMigrationLogin() {
		// The email is kept in a field because the code dialog later sends it again along with the
		// code.
		email = editEmail.getText().toString();
		String name = editName.getText().toString();
		if (!validateEmail(email)) {
			popup(getResources().getString(R.string.invalid_email_title), getResources().getString(R.string.invalid_email));
			return;
		}
		if (!validateName(name)) {
			popup(getResources().getString(R.string.invalid_name_title), getResources().getString(R.string.invalid_name));
			return;
		}
		// The listener is set before the request is sent so the reply has a handler; it replaces
		// any listener set by an earlier tap.
		dataServiceBroadcastReceiver.setRelayMigrationLoginUpdateListener(new RelayMigrationLoginUpdateBroadcastListener() {
			@Override
			public void onSuccess(boolean success) {
				// Only a true result moves on to the code dialog; false and onFailed show the same
				// message.
				if (success) {
					RegistrationActivity.this.relayMigrationOTP();
				} else {
                    popup(getString(R.string.relay_migration_login_failed), getString(R.string.relay_migration_email_login_failed_message));
				}
			}

			@Override
			public void onFailed(String message) {
                popup(getString(R.string.relay_migration_login_failed), getString(R.string.relay_migration_email_login_failed_message));
			}
		});
		dataServiceHelper.relayMigrationEmailLogin(email);
	}
	/**
	 * Shows a dialog that asks for the emailed code. It first sets the listeners for the code
	 * check and the profile fetch that follow it.
	 */
	private void relayMigrationOTP() {
		// Inflated with no parent because the AlertDialog hosts the view through setView.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_otp, null);
		EditText otpEdit = (EditText) dialogView.findViewById(R.id.edit_otp);
		dataServiceBroadcastReceiver.setRelayMigrationOtpBroadcastListener(new RelayMigrationOTPBroadcastListener() {
			@Override
			public void onSuccess() {
				// A valid code triggers the profile fetch, whose result arrives at the profile
				// listener set below.
				dataServiceHelper.relayMigrationGetMe();
			}

			@Override
			public void onFailed() {
				popup(getString(R.string.relay_migration_invalid_otp), getString(R.string.relay_migration_invalid_otp_message));
			}
		});
		dataServiceBroadcastReceiver.setRelayMigrationMeBroadcastListener(new RelayMigrationMeBroadcastListener() {
			@Override
			public void onSuccess() {
				// Success and failure of the profile fetch both lead to the terms dialog, so a
				// failed fetch does not block registration.
				showTCs();
			}

			@Override
			public void onFailed() {
				showTCs();
			}
		});

		new AlertDialog.Builder(this)
				.setTitle(R.string.relay_migration_email_address_validation)
				.setMessage(R.string.relay_migration_email_validation_otp_message)
				.setPositiveButton(R.string.relay_migration_submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RegistrationActivity.hideKeyboard(RegistrationActivity.this);
						String otp = otpEdit.getText().toString();
						// Sends the typed code with the email captured in relayMigrationLogin.
						dataServiceHelper.relayMigrationEmailOTP(otp, email);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel sends no request and only hides the loader, so the user can tap
						// sign in again.
						findViewById(R.id.loader).setVisibility(View.GONE);
					}
				})
				.setView(dialogView)
				.show();
	}
	/**
	 * Registration completes only once the terms are accepted, either earlier or in this dialog;
	 * declining does nothing further.
	 */
	private void showTCs() {
		if (!sharedPreferencesManager.getTCsAccepted()) {
			new TCsDialog(RegistrationActivity.this).showTCsDialog(new TCsDialog.OnDialogDismissedListener() {
				@Override
				public void onAccepted() {
					continueRegistration();
				}

				@Override
				public void onDeclined() {

				}
			});
		} else {
			continueRegistration();
		}
	}
	/**
	 * Stores the name and email currently in the input fields and clears the needs-auth flag that
	 * onCreate checks, then replaces this screen with the feed.
	 */
	private void continueRegistration() {
		sharedPreferencesManager.setSubscriptionFromRegistration(true);
		sharedPreferencesManager.setUserEmail(editEmail.getText().toString());
		sharedPreferencesManager.setUserName(editName.getText().toString());
		sharedPreferencesManager.setNeedsAuth(false);
		startActivity(new Intent(getApplicationContext(), FeedActivity.class));
		finish();
	}
	/**
	 * Works like continueRegistration but stores an empty email and name and leaves the needs-auth
	 * flag unchanged.
	 */
	private void continueSkip() {
		sharedPreferencesManager.setSubscriptionFromRegistration(true);
		sharedPreferencesManager.setUserEmail("");
		sharedPreferencesManager.setUserName("");
		startActivity(new Intent(getApplicationContext(), FeedActivity.class));
		finish();
	}

	public static void hideKeyboard(Activity activity) {
		// With no focused view there is no window token to use, so the keyboard is left as it is.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
