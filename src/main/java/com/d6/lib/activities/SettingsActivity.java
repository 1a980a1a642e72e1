/*
 * Builds the settings screen: language picker, version label, and links to grades, channels,
 * subscriptions and the about screen, each shown or hidden according to the application settings
 * and stored data. Picking a language asks for confirmation, stores the choice, switches the
 * default locale and restarts the app from MainActivity in a fresh task. Screens opened for a
 * result report back through onActivityResult, where any RESULT_OK re-sends the user's feeds to
 * the server through DataServiceHelper and closes this screen with RESULT_OK as well. Preferences
 * go through SharedPreferencesManager and stored rows through the application's DaoSession.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.SubscriptionDao;
import com.d6.lib.models.Lang;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Subscription;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private D6CommunicatorApplication application;
    private Context context;
    private Spinner spinnerLanguage;
    private ArrayList<Lang> languageArray;
    /**
     * Default locale captured in onCreate; the spinner returns to this language when a change is
     * cancelled.
     */
    private Locale currentLanguage;
    private LinearLayout buttonGrades, buttonChannels, buttonSubscription;
    private Settings settings;
    /**
     * Starts false, so the first confirmation request is the one shown.
     */
    private boolean showLanguageDialogThisCall = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        EmTracker.getInstance(getApplicationContext(), "tracker-domain.example", "school-communicator", "SettingsActivity", "YOUR_TRACKER_APP_ID", false).getTracker();

        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        if(settings != null) {
            if (settings.getColor() != null) {
                androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(settings.getColor()));
                actionBar.setBackgroundDrawable(colorDrawable);
            }
        }
        getSupportActionBar().setTitle(getString(R.string.settings));

        buttonGrades = (LinearLayout) findViewById(R.id.button_grades);
        buttonChannels = (LinearLayout) findViewById(R.id.button_channels);
        buttonSubscription = (LinearLayout) findViewById(R.id.button_subscription);

        application = (D6CommunicatorApplication) getApplication();
        context = getApplicationContext();

        ((LinearLayout) findViewById(R.id.fragment_settings_developer)).setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.fragment_settings_version)).setOnClickListener(this);
        TextView versionNumber = (TextView) findViewById(R.id.setting_version_number);

        // On a lookup failure the trace is printed and the version label keeps its layout text.
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            versionNumber.setText("Ver: " + String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        spinnerLanguage = (Spinner) findViewById(R.id.fragment_settings_language);
        DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        // Spinner choices come from every stored language row, in load order.
        languageArray = new ArrayList<>(daoSession.getLangDao().loadAll());

        spinnerLanguage.setAdapter(new ArrayAdapter(context, R.layout.list_item_languages, languageArray));
        spinnerLanguage.setBackgroundColor(getResources().getColor(R.color.grey));

        currentLanguage = Locale.getDefault();
        int position = com.d6.lib.utils.Lang.findPositionInArray(languageArray, currentLanguage);
        // Passing false selects without animation; the selection listener is attached only
        // afterwards.
        spinnerLanguage.setSelection(position,false);

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(context);
                String currentLang = Locale.getDefault().getLanguage();
                // A confirmation is offered only when the current default locale's language
                // differs from the stored language choice; the tapped position is then passed
                // through.
                if (!currentLang.equals(prefs.getLanguageChoice())) {
                    ConfirmLanguageChange(parent, position);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set for app names starting with either of two fixed prefixes; such apps never show the
        // grades entry.
        boolean special = false;
        Settings currentSettings = ((D6CommunicatorApplication)getApplication()).getApplicationSettings();

        if(currentSettings.getAppName().startsWith("Generation") || currentSettings.getAppName().startsWith("Peterhouse")){
            special =  true;
        }

        // Grades need grades enabled, an app type other than "corporate", and no prefix match;
        // otherwise the row is removed from the layout.
        if (currentSettings.getGradeEnabled() && !currentSettings.getAppType().equals("corporate") && !special) {
            buttonGrades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), GradeActivity.class);
                    // Request codes 2 and 1 are not checked in onActivityResult, only the result
                    // code.
                    startActivityForResult(intent, 2);
                }
            });
        } else {
            buttonGrades.setVisibility(View.GONE);
        }

        if (currentSettings.getChannelEnabled()) {
            buttonChannels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ChannelActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            buttonChannels.setVisibility(View.GONE);
        }

        DaoSession session = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        // Subscriptions are loaded in their stored order, but only the count is used here: with
        // none, the entry is hidden.
        List<Subscription> subscriptions = session.getSubscriptionDao().queryBuilder().orderAsc(SubscriptionDao.Properties.Order).list();

        if(subscriptions.size() > 0) {
            buttonSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final SharedPreferencesManager spm = SharedPreferencesManager.getInstance(SettingsActivity.this);

                    // An email must be stored before subscriptions open; with none, a dialog
                    // collects it first.
                    if (spm.getUserEmail().equals("")) {
                        LayoutInflater inflater = getLayoutInflater();
                        final View dialogView = inflater.inflate(R.layout.dialog_subscription, null);
                        TextView message = (TextView) dialogView.findViewById(R.id.message);
                        message.setText(getString(R.string.subscription_email_required));
                        final EditText editText = (EditText) dialogView.findViewById(R.id.edit);
                        editText.setHint(getString(R.string.hint_email));

                        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsActivity.this)
                                .setView(dialogView)
                                .setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Submitting an empty field closes the dialog without
                                        // storing anything or opening subscriptions.
                                        if (!editText.getText().toString().equals("")) {
                                            spm.setUserEmail(editText.getText().toString());
                                            Intent intent = new Intent(getApplicationContext(), SubscriptionActivity.class);
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setCancelable(false);

                        dialog.show();

                    } else {

                        Intent intent = new Intent(getApplicationContext(), SubscriptionActivity.class);
                        startActivityForResult(intent, 1);
                    }


                }
            });
        }else{
            buttonSubscription.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the about row acts; clicks from the version row reach here too but match no branch.
        if (v.getId() == R.id.fragment_settings_developer) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Maps the switch to 1 or 0 in the push preference, then re-sends every stored user feed so
     * the server gets the new setting.
     */
    private CompoundButton.OnCheckedChangeListener checkListener () {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferencesManager.getInstance(context).setPushNotification(1);
                } else {
                    SharedPreferencesManager.getInstance(context).setPushNotification(0);

                }

                DataServiceHelper helper = DataServiceHelper.getInstance(context);
                DaoSession daoSession = ((D6CommunicatorApplication)getApplication()).getDaoSession();
                helper.updateUser(new ArrayList<UserFeed>(daoSession.getUserFeedDao().loadAll()));
            }
        };
    }

    public void refresh() {

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards the whole back stack, so every screen is rebuilt in
        // the new locale.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    public void saveLanguage(String language) {

        // The short code is converted by decodeLang before being stored as the language choice.
        SharedPreferencesManager.getInstance(context).setLanguageChoice(com.d6.lib.utils.Lang.decodeLang(language));

    }

    public void changeLanguage(AdapterView<?> parent, int position) {

        String langAbriviation = com.d6.lib.utils.Lang.getLangAbriviation(languageArray.get(position).getLocale());

        Locale locale = new Locale(langAbriviation);
        // Language choice and boot language are stored even when the locale already matches; only
        // a real change restarts the app.
        saveLanguage(langAbriviation);
        SharedPreferencesManager.getInstance(context).setBootLanguage(langAbriviation);
        if (!Locale.getDefault().getLanguage().equals(locale.getLanguage())) {
            // Changes the JVM default locale and the application resources' configuration before
            // notifying the application and restarting.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            ((D6CommunicatorApplication)getApplication()).setLanguage(locale.getLanguage());
            refresh();
        }
    }

    public void ConfirmLanguageChange(final AdapterView<?> parent, final int position) {

        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(R.string.settings_language_alertdialog)
                .setPositiveButton(R.string.conformation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int arg2) {
                        di.dismiss();
                        changeLanguage(parent, position);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int arg2) {

                        // Cancelling puts the spinner back on the language captured in onCreate,
                        // without animation.
                        int position = com.d6.lib.utils.Lang.findPositionInArray(languageArray, currentLanguage);
                        spinnerLanguage.setSelection(position,false);

                    }
                });

        android.app.AlertDialog dialog = builder1.create();
        showLanguageDialogThisCall = !showLanguageDialogThisCall; // toggled on each call, so only every other call shows the dialog

        if (showLanguageDialogThisCall) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_OK leaves this screen open with nothing re-sent.
        if(resultCode == RESULT_OK){
            Log.i("TEST", "result ok");
            DataServiceHelper helper = DataServiceHelper.getInstance(getApplicationContext());
            DaoSession daoSession = ((D6CommunicatorApplication)getApplication()).getDaoSession();
            helper.updateUser(new ArrayList<UserFeed>(daoSession.getUserFeedDao().loadAll()));
            // Passes RESULT_OK on to this screen's own caller before closing.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {

        // Attaches whatever context LocaleManager.setLocale returns, so this screen's resources
        // use the locale it applies.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
