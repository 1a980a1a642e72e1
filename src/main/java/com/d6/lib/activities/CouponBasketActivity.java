/*
 * Lists the coupons held in CouponCache's basket, can put a random banner ad at the top of the
 * screen, and redeems the whole basket through a remote API. The activity registers on the app's
 * event bus in onCreate, unregisters in onPause and re-registers in onResume, with busRegistered
 * keeping the calls paired. While it is registered, remove events delete a coupon from the cache
 * and reload the adapter. The Redeem menu item sends every basket coupon id with a device-based
 * user reference, and a successful reply clears the basket and opens CouponQRCodeActivity with the
 * returned code.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.RedeemObject;
import com.d6.lib.coupons.model.TokenResult;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.event.CouponRemoveClickedEvent;
import com.d6.lib.utils.D6Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponBasketActivity extends AppCompatActivity {

    private ListView liveFeedList;
    private RetailerCouponAdapter adapter;
    private View customAdView;
    /**
     * True while this activity is registered on the bus; Otto's unregister throws for an object
     * that is not registered, so pause and resume check the flag first.
     */
    private boolean busRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D6Util.getInstance().getEventBus().register(this);
        busRegistered = true;

        setContentView(R.layout.activity_coupon_basket);

        // Initialize analytics tracker
        EmTracker tracker = EmTracker.getInstance(getApplicationContext(), "app-host.example", "school-communicator", "RetailerFragment", "TRACKER_APP_ID", false);
        tracker.getTracker();

        liveFeedList = (ListView) findViewById(R.id.listView);

        // Adapter in basket mode; loadBasket replaces its whole list.
        adapter = new RetailerCouponAdapter(((D6CommunicatorApplication) getApplication()), RetailerCouponAdapter.TYPE_COUPON_BASKET);
        liveFeedList.setAdapter(adapter);

        // Scales a random banner to 90% of the screen width, logs one impression with pf m and
        // inserts the ad view at index 0 of the list's parent, which must be a LinearLayout for
        // the casts to hold.
        if (((D6CommunicatorApplication) getApplication()).getApplicationSettings().getAdsEnabled()) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;

            // Add Ad View
            ViewGroup parent = (ViewGroup) ((ListView) findViewById(R.id.listView)).getParent();
            // Inflated without attaching, so the ad can be placed at index 0 rather than appended.
            customAdView = getLayoutInflater().inflate(R.layout.list_item_ad_gif, parent, false);
            NetworkImageView adImageView = customAdView.findViewById( R.id.imgAd );
            SimpleDraweeView imgAdGif = customAdView.findViewById( R.id.imgAdGif );

            AdConfigCache.Banner b = AdConfigCache.getInstance().getRandomBanner();
            if (b != null) {
                // Scale keeps the banner's aspect ratio: a 1080 px screen and a 320x50 banner give
                // 1080/320*0.9 = 3.0375, so 972x151 px after int truncation.
                double scale = (double) width / (double) b.getWidth();
                scale *= .9;
                // GIF banners go to the Fresco drawee with auto-play, other files load through
                // Volley's NetworkImageView with the application's ImageLoader, and the other view
                // is hidden.
                if (b.getFileName().endsWith(".gif")) {
                    adImageView.setVisibility(View.GONE);
                    Uri uri= Uri.parse(b.getAdUrl());

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    imgAdGif.setController(controller);

                    // The LayoutParams object is changed in place and takes effect at the next
                    // layout pass.
                    ViewGroup.LayoutParams params = imgAdGif.getLayoutParams();
                    params.width = (int) (b.getWidth() * scale);
                    params =  imgAdGif.getLayoutParams();
                    params.height =  (int) (b.getHeight() * scale);
                    BannerImpression impression = new BannerImpression(b, "m");
                    AdImpressionLogger logger = AdImpressionLogger.getInstance(null);
                    logger.logImpression(impression);
                    // The banner travels as the view tag, so the click listener recovers it from
                    // the clicked view.
                    imgAdGif.setTag(b);
                    imgAdGif.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AdConfigCache.Banner b = (AdConfigCache.Banner) view.getTag();
                                    onBannerClicked(b);
                                }
                            }

                    );
                    imgAdGif.setVisibility(View.VISIBLE);
                } else
                {
                    imgAdGif.setVisibility(View.GONE);
                    adImageView.setImageUrl(b.getAdUrl(), (((D6CommunicatorApplication) getApplication())).getImageLoader());
                    ViewGroup.LayoutParams params = adImageView.getLayoutParams();
                    params.width = (int) (b.getWidth() * scale);

                    params = adImageView.getLayoutParams();
                    params.height = (int) (b.getHeight() * scale);
                    ((LinearLayout) parent).addView(customAdView, 0);
                    BannerImpression impression = new BannerImpression(b, "m");
                    AdImpressionLogger logger = AdImpressionLogger.getInstance(null);
                    logger.logImpression(impression);
                    customAdView.setTag(b);
                    adImageView.setVisibility(View.VISIBLE);
                    customAdView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AdConfigCache.Banner b = (AdConfigCache.Banner) view.getTag();
                                    onBannerClicked(b);
                                }
                            }

                    );
                }
            }
            // Whichever branch ran, the ad view ends up at index 0; if the non-GIF branch already
            // attached it, the child at 0 is removed first so it is added once. When there is no
            // banner, the inflated layout is still inserted.
            if (customAdView != null && customAdView.getParent() != null) {
                ((LinearLayout) parent).removeViewAt(0);
            }
            ((LinearLayout) parent).addView(customAdView, 0);
        }



        // Fills the list from the cache once the ad, if any, is in place.
        loadBasket();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_couponbasket, menu);



        // Redeem runs from this item's own listener rather than onOptionsItemSelected; returning
        // true lets the menu show.
        MenuItem mi1 = menu.findItem(R.id.action_redeem);
        mi1.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Log.i("COUPON", "Redeem");

                        redeemBasket();
                        return true;
                    }
                }
        );


        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // After unregistering on pause, remove events posted while the activity is in the
        // background are not delivered here.
        if (busRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!busRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            busRegistered = true;
        }
    }

    /**
     * Taps on non-clickable banners do nothing. For client 5, user 12, banner 3 and banner client
     * 7 the result is the log URL followed by
     * ?clientId=5&userId=12&bannerId=3&bannerClientId=7&type=c&pf=m&r= and a random int, opened
     * with ACTION_VIEW.
     */
    private void onBannerClicked(AdConfigCache.Banner clickedBanner) {
        if (clickedBanner.getClickable()) {
            // The logging URL's own text becomes a format string, so each '%' in it is doubled to
            // keep it literal. The format arguments must stay in the order the placeholders are
            // appended: four %d values, then pf as %s, then r as %d.
            String fmt = clickedBanner.getAdLogUrl();
            StringBuilder templateText = new StringBuilder(fmt.replace("%", "%%"));
            templateText.append("?clientId=%d");
            templateText.append("&userId=%d");
            templateText.append("&bannerId=%d");
            templateText.append("&bannerClientId=%d");
            templateText.append("&type=c");
            templateText.append("&pf=%s");
            templateText.append("&r=%d");
            fmt = templateText.toString();
            Random random = new java.util.Random();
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
    }


    /**
     * Replaces the adapter's data with the cache's current basket; called on create and after each
     * removal.
     */
    private void loadBasket()
    {
        adapter.setCouponDisplayList(CouponCache.getInstance().getCouponBasket());
    }

    /**
     * The bus delivers this only while the activity is registered; the coupon is removed from the
     * cache before the reload, so the list reflects the change.
     */
    @Subscribe
    public void onCouponRemoveClickedEvent(CouponRemoveClickedEvent event) {
        Log.i("COUPON","Coupon Remove link clicked: " + event.toString());
        CouponCache.getInstance().removeCouponFromBasket(event.getCoupon());
        loadBasket();
    }


    /**
     * Collects each basket coupon id as a string, in basket order, and sends them all in one
     * redeem call typed COUPON, with the reference from getUserRef.
     */
    private void redeemBasket() {
        List<String> idList = new ArrayList<String>();
        for (CouponCampaign coupon : CouponCache.getInstance().getCouponBasket()) {
            idList.add(coupon.getId().toString());
        }
        RedeemObject redeemObject = new RedeemObject(idList,"COUPON");

        WiGroupClient client = ApiClientGenerator.createService(WiGroupClient.class, "API_USERNAME", "API_PASSWORD", null);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so starting an activity or showing a toast there is
        // allowed.
        Call<TokenResult> call = client.redeemAll(getUserRef(), redeemObject);
        call.enqueue(new Callback<TokenResult>() {
            @Override
            public void onResponse(Call<TokenResult> call, Response<TokenResult> response) {
                Log.i("COUPON","Success");
                // Only a non-null body whose response code is the string -1 clears the basket; any
                // other reply is logged and produces no visible change.
                if (response.body() != null && response.body().getResponseCode().equals("-1")) {
                    // We were succesful
                    CouponCache.getInstance().getCouponBasket().clear();
                    // The basket list the cache returned has been cleared; the token's code is
                    // passed to the QR screen under WICODE.
                    String wiCode = response.body().getToken().getWiCode();
                    Intent intent = new Intent(getApplicationContext(), CouponQRCodeActivity.class);
                    intent.putExtra("WICODE",wiCode);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<TokenResult> call, Throwable t) {
                // Network or conversion failures show their message as a short toast.
                Log.e("COUPON","Error", t);
                Toast.makeText(CouponBasketActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Value sent as the user reference when redeeming; TelephonyManager.getDeviceId needs
     * READ_PHONE_STATE and throws SecurityException without it.
     */
    private String getUserRef() {
        // Uses the device ID, falling back to the Android ID when none is available
        TelephonyManager tManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tManager.getDeviceId();
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
}
