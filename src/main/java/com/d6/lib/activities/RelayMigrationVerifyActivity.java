/*
 * Shows the stored SSO email and phone number and opens the email or phone validation screen when
 * its row is tapped. When either screen returns RESULT_OK, every active user feed is sent to the
 * server through updateUser, and this screen closes with RESULT_OK. It extends AppCompatActivity
 * directly, so it gets the preferences manager and the data service helper itself.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;

public class RelayMigrationVerifyActivity extends AppCompatActivity {

    /**
     * The two request codes tell the returns apart, but onActivityResult handles both the same
     * way.
     */
    private static final int ACTIVITY_UPDATE_EMAIL = 1007;
    private static final int ACTIVITY_UPDATE_PHONE = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay_migration_verify);

        // Obtained here because this class does not inherit a preferences field.
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance(this);

        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final Settings settings = application.getApplicationSettings();

        if (settings.getColor() != null) {
            ImageViewCompat.setImageTintList((ImageView) findViewById(R.id.icon_verify), ColorStateList.valueOf(Color.parseColor(settings.getColor())));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        }

        final TextView emailTextView = (TextView)findViewById(R.id.edit_email);
        final TextView numberTextView = (TextView)findViewById(R.id.edit_phone);
        final TextView verifiedTextView = (TextView)findViewById(R.id.text_verified);

        // Read once in onCreate and not read again after a validation screen returns.
        String email = spm.getRelaySsoEmail();
        String number = spm.getRelaySsoPhoneNumber();

        if (spm.getRelaySsoEmail() != null) {

            emailTextView.setText(email);

        } else {

            getString(R.string.relay_migration_not_verified);

        }

        if (spm.getRelaySsoPhoneNumber() != null) {

            numberTextView.setText(number);

        } else {

            getString(R.string.relay_migration_not_verified);

        }

        // The verified label depends only on whether an email is stored; a stored phone number
        // alone does not change it.
        verifiedTextView.setText(spm.getRelaySsoEmail() == null ? getString(R.string.relay_migration_not_verified) : getString(R.string.relay_migration_account_verified));

        findViewById(R.id.container_email).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(RelayMigrationVerifyActivity.this, RelayMigrationEmailValidationActivity.class);
                startActivityForResult(intent, ACTIVITY_UPDATE_EMAIL);

            }
        });

        findViewById(R.id.container_phone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(RelayMigrationVerifyActivity.this, RelayMigrationPhoneValidationActivity.class);
                startActivityForResult(intent, ACTIVITY_UPDATE_PHONE);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        // The DAO session is fetched for every result, including ones the check below ignores.
        DaoSession daoSession = application.getDaoSession();

        if ((requestCode == ACTIVITY_UPDATE_EMAIL || requestCode == ACTIVITY_UPDATE_PHONE) && resultCode == RESULT_OK)
        {

            // Push the updated account to every active feed, one at a time
            for (UserFeed uf : daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list()) {
                // updateUser takes a list, so each feed is wrapped in a new one-item list. Three
                // active feeds therefore lead to three calls, and no active feeds lead to no call,
                // though the screen still finishes.
                ArrayList<UserFeed> userFeeds = new ArrayList<>();
                userFeeds.add(uf);

                DataServiceHelper dataServiceHelper = DataServiceHelper.getInstance(getApplicationContext());
                dataServiceHelper.updateUser(userFeeds);

            }

            // Passes the successful verification back to the screen that started this one.
            setResult(RESULT_OK);

            finish();

        }

    }

}
