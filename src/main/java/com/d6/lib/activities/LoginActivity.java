package com.d6.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.AuthenticateBroadcastReceiver;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;

/**
 * An activity for allowing the user to authenticate with the server, depending on the
 * success of the operation the matching result code is set and the activity finishes.
 *
 * @see AuthenticateBroadcastReceiver
 */
public class LoginActivity extends Activity 
{
    /**
     * EditText view the user can use to enter his/her username.
     */
    private EditText editUsername;

    /**
     * EditText view the user can use to enter his/her Password.
     */
    private EditText editPassword;

    /**
     * View that holds the various other views. Its background color is set to the
     * color from the settings.
     */
    private View container;

    /**
     * Shows the title of the feed next to the {@link #imageFeedLogo}
     */
    private TextView textFeedName;

    /**
     * Button the user can use to attempt to authenticate with the server his/her result will
     * depend on their entered parameter.
     * <p/>
     * If his/her credentials are verified the activity finishes with a successful result.
     * If his/her credentials are invalid, a dialog message is displayed notifying the user.
     */
    private Button buttonLogin;

    /**
     * Allows the user to skip registering for the feed and the feed they wish to register for
     * gets de-selected from the list of feeds.
     */
    private Button buttonSkip;

    /**
     * Displays the feeds logo on which the user is attempting to register for
     */
    private NetworkImageView imageFeedLogo;

    /**
     * Progress bar shown while waiting for the server to respond to his/her credentials.
     */
    private ProgressBar progressBar;

    /**
     * Sends the requests to the server
     */
    private DataServiceHelper dataServiceHelper;

    /**
     * Gives access to the persisted shared preferences.
     */
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Listens for intents sent from the services to determine the result of the
     * authentication.
     */
    private DataServiceBroadcastReceiver receiver;

    /**
     * The application settings
     */
    private Settings settings;

    /**
     * The feed the user is logging in to, passed in the intent.
     */
    private UserFeed userFeed;

    /**
     * Opens the password request page when clicked
     */
    private View requestPassword;

    /**
     * The caller receives RESULT_OK only after successful authentication. Every other way out of
     * this screen leaves the RESULT_CANCELED set below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        sharedPreferencesManager = SharedPreferencesManager.getInstance(LoginActivity.this);
        setResult(Activity.RESULT_CANCELED);

        dataServiceHelper = DataServiceHelper.getInstance(LoginActivity.this);
        receiver = new DataServiceBroadcastReceiver();
        settings = ((D6CommunicatorApplication)getApplication()).getApplicationSettings();

        buttonLogin = (Button)findViewById(R.id.button_login);
        buttonSkip = (Button)findViewById(R.id.button_skip);

        editPassword = (EditText)findViewById(R.id.edit_password);
        editUsername = (EditText)findViewById(R.id.edit_username);

        textFeedName = (TextView)findViewById(R.id.text_feed_name);
        imageFeedLogo = (NetworkImageView)findViewById(R.id.image_feed_logo);
        container = findViewById(R.id.container);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        requestPassword = findViewById(R.id.request_password);

        // The settings color must be a string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws IllegalArgumentException.
        editPassword.setTextColor(Color.parseColor(settings.getColor()));
        editUsername.setTextColor(Color.parseColor(settings.getColor()));
        container.setBackgroundColor(Color.parseColor(settings.getColor()));

        // The intent must carry a "userFeed" extra. Its identifier and uuid are needed for the
        // feed lookup, authentication and the password link.
        userFeed = (UserFeed)getIntent().getSerializableExtra("userFeed");

        // A Feed with this identifier must already be stored, because get(0) throws on an empty
        // result.
        Feed feed = ((D6CommunicatorApplication)getApplication()).getDaoSession().getFeedDao().queryBuilder().where(FeedDao.Properties.Identifier.eq(userFeed.getIdentifier())).list().get(0);
        // Both flags are cleared and saved as soon as the screen opens, before any login attempt.
        feed.setAuthenticated(false);
        feed.setSecure(false);
        feed.update();

        textFeedName.setText(feed.getTitle());

        imageFeedLogo.setImageUrl(feed.getImageURL(), ((D6CommunicatorApplication)getApplication()).getImageLoader());

        // Skip deregisters this one feed and closes the screen with the cancelled result.
        buttonSkip.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                ArrayList<Long> currentFeeds = new ArrayList<>();
                currentFeeds.add(userFeed.getIdentifier());
                dataServiceHelper.deregisterFeeds(currentFeeds);
                finish();
            }
        });

        // Disabling both buttons stops a second authenticate request while one is pending. Only
        // the denied path enables them again.
        buttonLogin.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                //show progress
                progressBar.setVisibility(View.VISIBLE);

                // Disable button login
                buttonLogin.setEnabled(false);

                // Disable button skip
                buttonSkip.setEnabled(false);

                dataServiceHelper.authenticate(((UserFeed)getIntent().getSerializableExtra("userFeed")).getIdentifier(), editUsername.getText().toString(), editPassword.getText().toString(),
                        ((UserFeed)getIntent().getSerializableExtra("userFeed")).getUuid());                        
            }
        });

        // Shared by both fields, so it may only be attached to EditText views. A field left with
        // text turns white. A focused or empty field uses the settings color.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener()
        {
            public void onFocusChange(View view, boolean hasFocus)
            {
                 if(hasFocus == false)
                 {
                     EditText editTextCurrent = (EditText)view;

                     if(editTextCurrent.getText().length() > 0)
                     {
                         editTextCurrent.setTextColor(Color.WHITE);
                     }
                     else
                     {
                         editTextCurrent.setTextColor(Color.parseColor(settings.getColor()));
                     }
                 }
                 else
                 {
                    EditText editTextCurrent = (EditText)view;
                    editTextCurrent.setTextColor(Color.parseColor(settings.getColor()));
                 }
            }
        };

        this.editUsername.setOnFocusChangeListener(listener);
        this.editPassword.setOnFocusChangeListener(listener);

        // Success returns RESULT_OK. Failure closes with RESULT_CANCELED once the dialog is
        // dismissed. Denied keeps the screen open for another try.
        receiver.setAuthenticateBroadcastReceiver(new AuthenticateBroadcastReceiver()
        {
            public void onAuthenticatedSuccessful()
            {
                LoginActivity.this.setResult(RESULT_OK);
                finish();
            }

            public void onAuthenticatedFailure()
            {
                // The progress bar and disabled buttons stay as they are, so OK is the only way
                // forward and it closes the screen.
                new AlertDialog.Builder(LoginActivity.this).setTitle("Error").setMessage("There was a problem authenticating with the server.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialogInterface, int which) 
                    {
                        dialogInterface.dismiss();
                        LoginActivity.this.setResult(RESULT_CANCELED);
                        finish();
                    }
                }).show();
            }

            public void onAuthenticatedDenied()
            {
                progressBar.setVisibility(View.GONE);
                buttonLogin.setEnabled(true);
                buttonSkip.setEnabled(true);

                //Your authentication credentials are invalid
                new AlertDialog.Builder(LoginActivity.this).setTitle("Invalid details").setMessage("You provided incorrect login credentials.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialogInterface, int which) 
                    {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });

        requestPassword.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                // The feed id is appended as a query string. For example, feed 42 gives
                // passwordUrl + "?feedID=42", which assumes passwordUrl carries no query of its
                // own.
                browserIntent.setData(Uri.parse(settings.getPasswordUrl() + "?feedID=" + userFeed.getIdentifier()));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        // Authentication results are delivered only between onStart() and onStop().
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context here applies the chosen locale before any resources are
        // loaded.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Back behaves like Skip: the feed is deregistered and the screen closes with the cancelled
     * result.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        ArrayList<Long> currentFeeds = new ArrayList<>();
        currentFeeds.add(userFeed.getIdentifier());
        dataServiceHelper.deregisterFeeds(currentFeeds);
        finish();
    }
}
