/*
 * Lists the coupons of one retailer and lets the user open a coupon, add it to a basket held in
 * CouponCache, view that basket, or redeem all coupons through the coupon API client. onCreate
 * builds the list, optionally puts a randomly chosen ad banner above it, and starts the fetch,
 * whose result comes back through this activity's own Retrofit callbacks. Row taps arrive through
 * the list listener, and coupon and add-link taps arrive as events on a shared bus. The bus
 * registration is switched with the pause/resume lifecycle. Every API call needs READ_PHONE_STATE,
 * because the user reference is the device id. When that permission is granted, the activity
 * restarts itself to retry.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.Coupons;
import com.d6.lib.coupons.model.RedeemObject;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.coupons.model.TokenResult;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.CouponAddClickedEvent;
import com.d6.lib.event.CouponClickedEvent;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.utils.D6Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing Callback<Coupons> lets this activity receive the result of the retailer coupon
 * fetch that loadCouponsForRetailer starts.
 */
public class CouponListActivity extends AppCompatActivity implements Callback<Coupons> {
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private ListView liveFeedList;
    private int retailerId;
    private DaoSession daoSession;
    private RetailerCouponAdapter adapter;
    /**
     * Tracks whether this instance is on the event bus, so register and unregister calls stay
     * paired across onCreate, onPause and onResume.
     */
    private boolean busRegistered = false;
    private View customAdView;
    private TextView itemsValueLabel;
    private TextView  basketSavingsValue;
    private Button showBasketBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D6Util.getInstance().getEventBus().register(this);
        busRegistered = true;
        setContentView(R.layout.activity_coupons_list);
        EmTracker.getInstance(this.getApplicationContext(),"tracker-domain.example","YOUR_TRACKER_APP_ID"
                ,"RetailerFragment","YOUR_TRACKER_APP_KEY"
                , false).getTracker();
        liveFeedList = (ListView) findViewById(R.id.listView);
        itemsValueLabel = (TextView) findViewById(R.id.itemsValueLabel);
        basketSavingsValue = (TextView) findViewById(R.id.savingsValueLabel);
        showBasketBtn = (Button) findViewById(R.id.showBasketBtn);
        showBasketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMyBasket();
            }
        });
        // Reads the basket kept in CouponCache, so the labels show coupons added before this
        // screen opened. It must run after the three basket views are found.
        updateBasket();
        // If the extra is missing, -1 is kept and later sent to the API as "-1".
        retailerId = getIntent().getIntExtra(Retailer.RETAILER_ID, -1);
        final Settings settings = ((D6CommunicatorApplication)getApplication()).getApplicationSettings();
        adapter = new RetailerCouponAdapter((D6CommunicatorApplication)getApplication(), RetailerCouponAdapter.TYPE_COUPON);
        liveFeedList.setAdapter(adapter);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position indexes the adapter directly. The adapter's items are
                // CouponCampaign objects.
                onCouponClicked((CouponCampaign) adapter.getItem(i));
            }
        });

        if (settings.getAdsEnabled()) {
            //Determine the screen display size
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;

            //Inflate the custom ad view
            final ViewGroup parent = (ViewGroup)findViewById(R.id.listView).getParent();
            customAdView = getLayoutInflater().inflate(R.layout.list_item_ad_gif, parent, false);
            final NetworkImageView imageAd = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            final SimpleDraweeView gifAd = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            // A null banner means nothing is rendered into the inflated ad view.
            final AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if (banner != null) {
                double screenWidth = width;
                double bannerWidth = banner.getWidth();
                // The banner is scaled to 90% of the screen width with its aspect ratio kept. For
                // example, on a 1080 px screen a 600x100 banner gives 1080/600 = 1.8, times 0.9 =
                // 1.62, so it is drawn at 972x162.
                double widthScreenResize = screenWidth/bannerWidth;
                widthScreenResize = 0.9 * widthScreenResize;

                // The file extension picks the renderer: ".gif" goes to a Fresco drawee with
                // auto-played animation, and anything else goes to the NetworkImageView through
                // the shared image loader. The view that is not used is hidden.
                if(banner.getFileName().endsWith(".gif")){
                    imageAd.setVisibility(View.GONE);

                    Uri uri = Uri.parse(banner.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();

                    gifAd.setController(controller);

                    gifAd.getLayoutParams().width = (int) (banner.getWidth()*widthScreenResize);
                    gifAd.getLayoutParams().height = (int) (banner.getHeight()*widthScreenResize);
                    // An impression tagged with platform "m" is logged as soon as the banner is
                    // set up, once for each onCreate.
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // The banner is stored as the view's tag, so the click listener reads it back
                    // from the view that was clicked.
                    gifAd.setTag(banner);
                    gifAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner adBanner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(adBanner);
                        }
                    });
                    gifAd.setVisibility(View.VISIBLE);
                }
                else{
                    gifAd.setVisibility(View.GONE);

                    imageAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication)getApplication()).getImageLoader());
                    imageAd.getLayoutParams().width = (int) (banner.getWidth()*widthScreenResize);
                    imageAd.getLayoutParams().height = (int) (banner.getHeight()*widthScreenResize);
                    ((LinearLayout) parent).addView(customAdView, 0);
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    customAdView.setTag(banner);
                    imageAd.setVisibility(View.VISIBLE);
                    customAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner adBanner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(adBanner);
                        }
                    });
                }
            }

            // If the ad view is already attached, the child at index 0 is removed first, so that
            // the ad ends up as the first child above the list.
            if (customAdView != null && customAdView.getParent() != null) {
                ((LinearLayout) parent).removeViewAt(0);
            }
            ((LinearLayout) parent).addView(customAdView, 0);
        }
        // The fetch starts only after the adapter is attached, so onResponse always has an adapter
        // to fill.
        loadCouponsForRetailer();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_coupons, menu);
        // The "redeem all" menu item is wired here, so redeemAll is reachable only after the menu
        // is created.
        MenuItem redeemMethod = menu.findItem(R.id.action_redeem_all);
        redeemMethod.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.i("COUPON","Redeem all");
                redeemAll();
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops bus events reaching this activity while it is paused, so subscribers do not update
        // hidden views.
        if (busRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again only if onPause unregistered. The first registration already happened in
        // onCreate, before the first onResume.
        if (!busRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            busRegistered = true;
        }
    }

    /**
     * Flattens the campaign into the map that CouponDetailActivity reads. "value" carries
     * getMaxRedemptionRuleAmount, which that screen casts to Integer and treats as cents. This
     * method is reached from both row taps and CouponClickedEvent.
     */
    private void onCouponClicked (CouponCampaign couponCampaign){
        Intent intent = new Intent(this, CouponDetailActivity.class);
        Map<String,Serializable> couponDetails = new HashMap();

        couponDetails.put("id",couponCampaign.getId());
        couponDetails.put("tandc",couponCampaign.getTermsAndConditions());
        couponDetails.put("validity", couponCampaign.getIssueToDate());
        couponDetails.put("logo", couponCampaign.getImageUrl());
        couponDetails.put("value", couponCampaign.getMaxRedemptionRuleAmount());
        couponDetails.put("name", couponCampaign.getName());
        intent.putExtra("couponDetail",(Serializable) couponDetails);
        startActivity(intent);
    }
    private void onBannerClicked(AdConfigCache.Banner banner) {
        if (banner.getClickable()) {
            // Each "%" in the base log URL is doubled so String.format keeps it literal. For
            // example, "%20" becomes "%%20" and is formatted back to "%20". The query then adds
            // the client, user, banner and banner-client ids, type "c", platform "m", and a new
            // random integer on each click.
            String url = String.format(new StringBuilder(banner.getAdLogUrl().replace("%", "%%")).append("?clientId=%d")
                            .append("&userId=%d")
                            .append("&bannerId=%d")
                            .append("&bannerClientId=%d")
                            .append("&type=c")
                            .append("&pf=%s")
                            .append("&r=%d").toString(), banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt());
            // The built URL opens in whichever app handles ACTION_VIEW. Taps on banners that are
            // not clickable do nothing.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }
    @Override
    public void onResponse(Call<Coupons> call, Response<Coupons> response) {
        // Only a body whose response code is "-1" fills the list. A body with any other code and
        // no error body is dropped without a message.
        if (response.body() != null && response.body().getResponseCode().equals("-1")) {
            final List couponCampaignList = response.body().getCouponCampaigns();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setCouponDisplayList(couponCampaignList);
                }
            });

        } else if (response.errorBody() != null) {
            try {
                Log.e("COUPONS", response.errorBody().string());
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public void loadCouponsForRetailer(){
        // Without the permission no request is sent. The permission flow runs instead, and a grant
        // restarts the activity.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            requestReadPhoneStatePermission();
        } else {
            // The API user, password and device reference go into the service factory. The
            // retailer id is sent as a string, and the result arrives in this class's onResponse
            // or onFailure.
            ApiClientGenerator.createService(WiGroupClient.class
                    , "YOUR_API_USER"
                    , "YOUR_API_PASSWORD"
                    , getUserRef())
                    .getCouponsForRetailer(Integer.toString(retailerId)).enqueue(this);
        }
    }

    private void requestReadPhoneStatePermission() {
        // If the user has declined before, a dialog that cannot be cancelled explains why and
        // re-requests the permission from its Yes button. Otherwise the system prompt is shown
        // directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.READ_PHONE_STATE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Request")
                    .setMessage(getString(R.string.permission_read_phone_state_rationale))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //re-request
                            ActivityCompat.requestPermissions(CouponListActivity.this,
                                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Intent intent = getIntent();
                    // On a grant, the activity is finished and restarted with the same intent, so
                    // onCreate runs again with the retailer id still in the extras and the fetch
                    // now goes through. A denial leaves the list empty.
                    finish();
                    startActivity(intent);
                }
            }
        }
    }

    private void viewMyBasket() {
        Intent intent = new Intent(this, CouponBasketActivity.class);
        startActivity(intent);
    }

    @Override
    public void onFailure(Call<Coupons> call, Throwable t) {
        // A network or parsing failure is shown to the user only as a short toast.
        Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
    /**
     * A tap on a coupon row or its logo opens its detail screen.
     */
    @Subscribe
    public void onCouponClickedEvent(CouponClickedEvent event){
        Log.i("COUPON","Coupon clicked: "+event.toString());
        onCouponClicked(event.getCoupon());
    }

    /**
     * Adds the tapped coupon to the basket in CouponCache, then refreshes the count, savings and
     * button state.
     */
    @Subscribe
    public void onCouponAddClickedEvent(CouponAddClickedEvent event){
        Log.i("COUPON","Coupon Add link clicked: "+event.toString());
        CouponCache.getInstance().addCouponToBaket(event.getCoupon());
        updateBasket();
    }
    private void updateBasket(){
        // The count is the basket size, and the savings label is "R" followed by the basket value
        // from CouponCache.
        itemsValueLabel.setText(String.valueOf(CouponCache.getInstance().getCouponBasket().size()));
        basketSavingsValue.setText("R"+CouponCache.getInstance().getBasketValue());
        // The basket button is disabled while the basket is empty, so viewMyBasket only opens with
        // at least one coupon.
        if (CouponCache.getInstance().getCouponBasket().isEmpty()){
            showBasketBtn.setEnabled(false);
        } else {
            showBasketBtn.setEnabled(true);
        }
    }

    /**
     * Redeems through the API in one call. It returns early and starts the permission flow when
     * READ_PHONE_STATE is missing, because getUserRef needs it.
     */
    private void redeemAll(){
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            requestReadPhoneStatePermission();
            return;
        }
        List<String> coupons = new ArrayList<>();
        // The redeem list holds the single entry "-1", with type "COUPON". No coupon ids from the
        // basket are sent.
        coupons.add("-1");
        RedeemObject redeemObject = new RedeemObject(coupons,"COUPON");
        ApiClientGenerator.createService(WiGroupClient.class
                , "YOUR_API_USER"
                , "YOUR_API_PASSWORD"
                , null)
                .redeemAll(getUserRef(),redeemObject).enqueue(new Callback<TokenResult>() {
            @Override
            public void onResponse(Call<TokenResult> call, Response<TokenResult> response) {
                Log.i("COUPON","Success");
                // On a body with response code "-1", the returned token's code is passed as the
                // "WICODE" extra to the QR code screen. Other bodies are only logged as a call
                // that completed.
                if (response.body()!=null && response.body().getResponseCode().equals("-1")){
                    String wiCode = response.body().getToken().getWiCode();
                    Intent intent = new Intent(getApplicationContext(),CouponQRCodeActivity.class);
                    intent.putExtra("WICODE",wiCode);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<TokenResult> call, Throwable t) {
                Log.e("COUPON","Error", t);
                Toast.makeText(CouponListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Uses the telephony device id as the user reference and falls back to ANDROID_ID when it is
     * null. Callers check READ_PHONE_STATE before calling this.
     */
    private String getUserRef() {
        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null) {
            deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        return deviceId;

    }
}
