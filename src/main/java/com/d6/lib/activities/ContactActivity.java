/*
 * Shows one contact from a feed item, loaded from the local database by the item's identifier, and
 * lets the user dial, text, email or save it through system intents that read the values back from
 * the text views. onCreate tints the action bar and the value views with the settings color, fills
 * the fields and, when ads are on and not hidden, requests an ad placement whose result toggles
 * the ad view. setUpZoomBar wires a hidden seek bar that resizes all ten text views. A tap on the
 * scroll view slides the bar in, and a Handler hides it again three seconds after it appears or
 * after the user lets go of it.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.CombinationAdView;

import em.app.tracker.EmTracker;

import java.util.Random;

import za.co.adyo.android.listeners.PlacementRequestListener;
import za.co.adyo.android.models.Placement;
import za.co.adyo.android.requests.PlacementRequestParams;

public class ContactActivity extends FeedItemActivity implements View.OnClickListener {
    private TextView textNameLabel;
    private TextView textName;
    private TextView textOrganizationLabel;
    private TextView textOrganization;
    private TextView textJobLabel;
    private TextView textJob;
    private TextView textNumberLabel;
    private TextView textNumber;
    private TextView textEmailLabel;
    private TextView textEmail;
    private SharedPreferencesManager sharedPreferencesManager;
    private Button buttonCall;
    private Button buttonSms;
    private Button buttonEmail;
    private Button buttonAdd;
    private FeedItem feedItem;
    private ScrollView layoutTouch;
    private CombinationAdView imgAd;
    private LinearLayout zoomBarContainer;
    private SeekBar zoomBar;
    private Handler handler;
    private Runnable runnable;
    /**
     * Coordinates of the last ACTION_DOWN on the scroll view; y is compared when the finger lifts,
     * to tell a tap from a scroll.
     */
    float x=0,y=0;
    /**
     * Zoom bar state: 1 means hidden and ready to show, 0 means fully shown, 2 means a slide
     * animation is running, and taps are then ignored because the touch handler acts only on 1 or
     * 0.
     */
    private int zoombarShow=1;
    /**
     * Milliseconds the zoom bar stays up without interaction before the runnable hides it.
     */
    private static final int ZOOM_BAR_DELAY = 3000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Initialize analytics tracker
        EmTracker tracker=EmTracker.getInstance(getApplicationContext(),
                "app-host.example", "school-communicator", "ContactActivity",
                "TRACKER_APP_ID", false);
        tracker.getTracker();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        Settings applicationSettings=((D6CommunicatorApplication)getApplication()).getApplicationSettings();

        // Color.parseColor throws IllegalArgumentException if the settings string is not a color
        // it recognises, such as #RRGGBB; the same color tints the action bar and all five value
        // views.
        int color = Color.parseColor(applicationSettings.getColor());
        ActionBar actionBar = getSupportActionBar();
        // Relies on the activity theme providing an action bar, since getSupportActionBar returns
        // null otherwise.
        actionBar.setBackgroundDrawable(new ColorDrawable(color));



        textNameLabel= (TextView) findViewById(R.id.text_name_label);
        textName= (TextView) findViewById(R.id.text_name);

        textJobLabel= (TextView) findViewById(R.id.text_job_label);
        textJob= (TextView) findViewById(R.id.text_job);

        textOrganizationLabel= (TextView) findViewById(R.id.text_organization_label);
        textOrganization= (TextView) findViewById(R.id.text_organization);

        textNumberLabel= (TextView) findViewById(R.id.text_number_label);
        textNumber= (TextView) findViewById(R.id.text_number);

        textEmailLabel= (TextView) findViewById(R.id.text_email_label);
        textEmail= (TextView) findViewById(R.id.text_email);

        buttonCall= (Button) findViewById(R.id.button_call);
        buttonAdd= (Button) findViewById(R.id.button_add);
        buttonSms = (Button) findViewById(R.id.button_sms);
        buttonEmail= (Button) findViewById(R.id.button_email);

        imgAd=(CombinationAdView) findViewById(R.id.imgAd);


        // Labels and values share the bundled Roboto face loaded through TypeFaces, forced bold;
        // only the values get the settings color.
        textNameLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"),Typeface.BOLD);
        textName.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textName.setTextColor(color);
        textJobLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"),Typeface.BOLD);
        textJob.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textJob.setTextColor(color);
        textOrganizationLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"),Typeface.BOLD);
        textOrganization.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textOrganization.setTextColor(color);
        textNumberLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"),Typeface.BOLD);
        textNumber.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textNumber.setTextColor(color);
        textEmailLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"),Typeface.BOLD);
        textEmail.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textEmail.setTextColor(color);




        // Requires a Serializable FeedItem under FEED_ITEM, whose identifier is the key used to
        // load the Contact; a missing extra leaves feedItem null and the next line throws
        // NullPointerException.
        feedItem=(FeedItem)getIntent().getSerializableExtra("FEED_ITEM");

        Contact contact=((D6CommunicatorApplication) getApplication()).getDaoSession().getContactDao().load(feedItem.getIdentifier());

        textName.setText(contact.getTitle());

        textJob.setText(contact.getDetails());

        // Organization shows the owning feed's title, not a field of the contact;
        // onCreateOptionsMenu uses the same title for the action bar.
        textOrganization.setText(feedItem.getUserFeed().getTitle());

        textNumber.setText(contact.getPhone());

        textEmail.setText(contact.getEmail());

        buttonCall.setOnClickListener(this);
        buttonAdd.setOnClickListener(this);
        buttonSms.setOnClickListener(this);
        buttonEmail.setOnClickListener(this);

        // The ad view is used only when ads are enabled in settings, the user has not hidden them
        // and the feed item has a user feed; the first two failing conditions set it GONE.
        if (applicationSettings.getAdsEnabled()) {

            if (!sharedPreferencesManager.getHideAds()) {
                imgAd.clearView();
                UserFeed userFeed = feedItem.getUserFeed();
                if (userFeed != null) {

                    // Network and placement ids come from integer resources, while keywords and
                    // custom values are built from the user feed by AdHelper.
                    PlacementRequestParams params = new PlacementRequestParams(
                            this,
                            getResources().getInteger(R.integer.network),
                            getResources().getInteger(R.integer.contacts_item),
                            null,
                            AdHelper.getKeywords(this, userFeed),
                            null,
                            null,
                            AdHelper.getCustom(this, userFeed)
                    );




                    // The outcome arrives through the listener: an unfilled placement or an error
                    // hides the view, and a filled one makes it visible.
                    imgAd.requestPlacement(this, params, new PlacementRequestListener() {
                        @Override
                        public void onRequestComplete(boolean isAdFilled, Placement placement) {
                            if (!isAdFilled) {
                                imgAd.setVisibility(View.GONE);

                            } else {
                                imgAd.setVisibility(View.VISIBLE);

                            }
                        }

                        @Override
                        public void onRequestError(String errorMessage) {
                            imgAd.setVisibility(View.GONE);

                        }
                    });
                }
            } else {
                imgAd.setVisibility(View.GONE);

            }
        } else {
            imgAd.setVisibility(View.GONE);

        }
        // Must run after the text views are bound, because it reads textNameLabel's size and its
        // listeners resize all ten views.
        setUpZoomBar();
    }

    /**
     * Appends a query template to the banner's log URL and formats it, then opens the result with
     * ACTION_VIEW; for client 5, user 12, banner 3 and banner client 7 the tail reads
     * ?clientId=5&userId=12&bannerId=3&bannerClientId=7&type=c&pf=m&r= followed by a random int.
     */
    private void onBannerClicked(AdConfigCache.Banner clickedBanner) {
        String fmt = clickedBanner.getAdLogUrl();
        StringBuilder templateText = new StringBuilder(fmt);
        templateText.append("?clientId=%d");
        templateText.append("&userId=%d");
        templateText.append("&bannerId=%d");
        templateText.append("&bannerClientId=%d");
        templateText.append("&type=c");
        templateText.append("&pf=%s");
        templateText.append("&r=%d");
        fmt = templateText.toString();
        Random random = new Random();
        // Arguments must follow the placeholder order; the user id is looked up in AdConfigCache
        // by the banner's client id boxed as a Long.
        String urlString = String.format(fmt,
                clickedBanner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(clickedBanner.getClientId())),
                clickedBanner.getBannerId(),
                clickedBanner.getBannerClientId(),
                "m",
                random.nextInt());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        startActivity(intent);
    }
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.button_call){
            callPhoneNumber();
        }
        else if(view.getId()==R.id.button_sms){
            smsPhoneNumber();
        }else if(view.getId()==R.id.button_email){
            emailContactPerson();
        }else if(view.getId()==R.id.button_add){
            addContactToPhone();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; the number is whatever text the view currently shows.
     */
    public void callPhoneNumber() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" +textNumber.getText()));
        startActivity(callIntent);
    }

    /**
     * Opens the default messaging app addressed to the displayed number through an sms: URI.
     */
    public void smsPhoneNumber() {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:" +textNumber.getText()));
        startActivity(smsIntent);
    }
    /**
     * Opens a mail app addressed to the displayed email through a mailto: URI; like the other
     * intent methods, startActivity throws ActivityNotFoundException when no app handles it.
     */
    public void emailContactPerson() {
        /* Create the Intent */
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);

        /* Fill it with Data */

        emailIntent.setData(Uri.parse("mailto:" +textEmail.getText()));

        startActivity(emailIntent);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        // Runs after onCreate, so feedItem is already set; the feed title replaces the default
        // activity label.
        getSupportActionBar().setTitle(feedItem.getUserFeed().getTitle());

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Binds the zoom views, creates the Handler and the auto-hide runnable shared by the seek bar
     * and touch listeners, seeds the progress from the current label size and starts with the bar
     * container GONE.
     */
    private void setUpZoomBar() {
        zoomBar =(SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch=(ScrollView)findViewById(R.id.layout_touch);
        zoomBarContainer=(LinearLayout)findViewById(R.id.zoom_bar_container);
        handler = new Handler();
        runnable= new Runnable() {
            @Override
            public void run() {
                hideZoomBar();
            }
        };

        // Starting progress is taken from the label's current size converted to sp, for example
        // 16 sp gives 16 - 14 = 2.
        zoomBar.setProgress(Math.round(textNameLabel.getTextSize()/getResources().getDisplayMetrics().scaledDensity-14));

        // The listener is attached after setProgress, so seeding the progress does not resize any
        // text.
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Progress p sets labels to p+14 sp and values to p+12 sp, so progress 4 gives 18
                // sp labels and 16 sp values; each line rereads getProgress rather than using i.
                textNameLabel.setTextSize(zoomBar.getProgress()+14);
                textNumberLabel.setTextSize(zoomBar.getProgress() + 14);
                textJobLabel.setTextSize(zoomBar.getProgress() + 14);
                textOrganizationLabel.setTextSize(zoomBar.getProgress() + 14);
                textEmailLabel.setTextSize(zoomBar.getProgress() + 14);
                textName.setTextSize(zoomBar.getProgress() + 12);
                textNumber.setTextSize(zoomBar.getProgress() + 12);
                textJob.setTextSize(zoomBar.getProgress() + 12);
                textOrganization.setTextSize(zoomBar.getProgress() + 12);
                textEmail.setTextSize(zoomBar.getProgress() + 12);





            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remove delayed runnable.  This will keep the zoom bar showing while seeking.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Start delayed runnable again.  This hides the zoom bar after the delay.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);

            }
        });
        // Starts hidden with zoombarShow at 1, so the first tap shows the bar.
        zoomBarContainer.setVisibility(View.GONE);


        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A lift counts as a tap when its floored y lies in [down-10, down+10) of the
                // floored press y; a press at 200.7 accepts 190 up to 209, and a larger move is
                // left to the ScrollView as a scroll.
                if (motionEvent.getActionMasked()==MotionEvent.ACTION_UP) {
                    if(Math.floor(motionEvent.getY())>=Math.floor(y)-10&&Math.floor(motionEvent.getY())<Math.floor(y)+10){
                        // Returning true consumes the tap; in state 2, or for a scroll, the method
                        // falls through to false so the ScrollView still handles the event.
                        if(zoombarShow==1){
                            showZoomBar();
                            return true;
                        }else if(zoombarShow==0){
                            // Cancels the pending auto-hide before hiding, so the runnable cannot
                            // start a second slide-down.
                            handler.removeCallbacks(runnable);

                            hideZoomBar();
                            return true;
                        }


                    }
                }
                else if (motionEvent.getActionMasked()==MotionEvent.ACTION_DOWN){
                    // Records the press position for the tap test on ACTION_UP; returning false
                    // keeps the down event flowing to the ScrollView.
                    x=motionEvent.getX();
                    y=motionEvent.getY();
                }
                return false;
            }
        });
    }
    /**
     * Marks the bar as animating and slides it down; when the animation ends it becomes INVISIBLE
     * and the state returns to 1, so a later tap can show it again.
     */
    private void hideZoomBar(){
        zoombarShow=2;

        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow=1;


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomBarContainer.startAnimation(slideDown);
    }
    private void showZoomBar(){
        // Makes the container visible before animating so the slide-up is drawn; state 2 blocks
        // taps until the slide-up ends and sets 0.
        zoombarShow=2;

        zoomBarContainer.setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The auto-hide delay is counted from the start of the slide-up, not its end.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                zoombarShow=0;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomBarContainer.startAnimation(slideUp);
    }
    /**
     * Opens the system insert-contact screen prefilled from the displayed values; nothing is saved
     * until the user confirms there.
     */
    public void addContactToPhone() {
        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        String email = textEmail.getText().toString();
        String phone = textNumber.getText().toString();
        String name = textName.getText().toString();
        String organization = textOrganization.getText().toString();
        String title = textJob.getText().toString();
        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME,name);
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, organization);
        contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);

        startActivity(contactIntent);
    }
        @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with whatever LocaleManager.setLocale returns, before the
        // activity loads any resources.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
