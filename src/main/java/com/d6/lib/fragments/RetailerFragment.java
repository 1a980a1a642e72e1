/*
 * Lists retailers fetched from a remote coupon service and opens CouponListActivity for the one
 * tapped, with an optional banner ad at the top. Every onStart calls loadRetailers, which enqueues
 * an asynchronous Retrofit call. The result comes back to this fragment as its own Callback: a
 * successful response builds a new adapter for the list, and a failed call shows a toast. When ads
 * are enabled, onCreateView picks one random cached banner, sizes it to the screen and logs an
 * impression. Clicks on the banner go to onBannerClicked, which opens a click-logging URL through
 * an ACTION_VIEW intent.
 */
package com.d6.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.CouponListActivity;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.coupons.model.Retailers;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetailerFragment extends Fragment implements Callback<Retailers> {
    private DaoSession daoSession;
    /**
     * Null until the first successful response; before that the list has no adapter and so no
     * items to click.
     */
    private RetailerCouponAdapter adapter;
    private ListView liveFeedList;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    /**
     * Inflated only when the application's ad setting is on; null otherwise.
     */
    private View customAdView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        EmTracker.getInstance(getContext(), "vendor.example", "school-communicator", "RetailerFragment", "TRACKER_APP_ID", false).getTracker();

        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_retailer_list, container, false);

        liveFeedList = (ListView)rootView.findViewById(R.id.listView);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CouponListActivity.class);
                // Passes only the retailer id under Retailer.RETAILER_ID, not the retailer object.
                intent.putExtra(Retailer.RETAILER_ID, ((Retailer)adapter.getItem(position)).getId());
                startActivity(intent);
            }
        });

        if(((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getAdsEnabled()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            customAdView = inflater.inflate(R.layout.list_item_ad_gif, container, false);
            final NetworkImageView imgAd = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            final SimpleDraweeView imgAdGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            // When no banner is returned, neither image is set up, but the ad row is still added
            // below.
            AdConfigCache.Banner randomBanner = AdConfigCache.getInstance().getRandomBanner();

            if (randomBanner != null) {
                //only a single random banner is shown
                double reductionPercentage = 0.9;

                // The banner is scaled to 90% of the screen width while keeping its aspect ratio;
                // for a 1080-pixel screen and a 320x50 banner, 1080 / 320 * 0.9 = 3.0375, giving
                // 972 by 151 pixels after truncation.
                double resizeProportionality = (double) screenWidth / randomBanner.getWidth() * reductionPercentage;

                // GIF banners go through Fresco so the animation plays; other files load through
                // the application's Volley image loader.
                if(randomBanner.getFileName().endsWith(".gif")) {
                    imgAd.setVisibility(View.GONE);
                    Uri uri = Uri.parse(randomBanner.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();

                    imgAdGif.setController(controller);
                    imgAdGif.getLayoutParams().width = (int) (randomBanner.getWidth() * resizeProportionality);
                    imgAdGif.getLayoutParams().height = (int) (randomBanner.getHeight() * resizeProportionality);

                    // The impression is logged when the view is configured, once per onCreateView.
                    BannerImpression bannerImpression = new BannerImpression(randomBanner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bannerImpression);

                    // The banner rides on the view's tag, so the click listener reads it back from
                    // the clicked view.
                    imgAdGif.setTag(randomBanner);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                    imgAdGif.setVisibility(View.VISIBLE);
                } else {
                    imgAdGif.setVisibility(View.GONE);
                    imgAd.setImageUrl(randomBanner.getAdUrl(), ((D6CommunicatorApplication) getActivity().getApplication()).getImageLoader());
                    imgAd.getLayoutParams().width = (int) (randomBanner.getWidth() * resizeProportionality);
                    imgAd.getLayoutParams().height = (int) (randomBanner.getHeight() * resizeProportionality);

                    ((LinearLayout) rootView).addView(customAdView, 0);

                    BannerImpression bannerImpression = new BannerImpression(randomBanner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bannerImpression);

                    customAdView.setTag(randomBanner);

                    imgAd.setVisibility(View.VISIBLE);
                    // In this branch the whole ad row is clickable, not only the image as in the
                    // GIF branch.
                    customAdView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                }
            }

            // In the non-GIF branch the row was already added at index 0, so that child is removed
            // first; adding a view that still has a parent throws IllegalStateException.
            if(customAdView != null && customAdView.getParent() != null){
                ((LinearLayout)rootView).removeViewAt(0);
            }
            ((LinearLayout) rootView).addView(customAdView, 0);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onBannerClicked(AdConfigCache.Banner banner) {
        // Taps on banners that are not clickable are ignored.
        if(banner.getClickable()) {
            // Percent signs already in the log URL are doubled, so String.format writes them out
            // literally instead of reading them as format specifiers; for example an escaped "%20"
            // becomes "%%20" and comes out as "%20" again.
            String url = new StringBuilder(banner.getAdLogUrl().replace("%", "%%"))
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d")
                    .toString();

            // The placeholders are filled in order: client id, the user id stored for that client,
            // banner id, banner client id, the fixed value "m" for pf, and a random int for r, so
            // repeated clicks give different URLs.
            String destinationUrl = String.format(url, banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt());

            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(destinationUrl));
            startActivity(myIntent);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment sends a fresh request and replaces the
        // adapter when it answers.
        loadRetailers();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void loadRetailers(){
        // A new client is built on each load.
        WiGroupClient wiGroupClient = ApiClientGenerator.createService(WiGroupClient.class, "API_USERNAME", "API_PASSWORD", null);
        Call<Retailers> retailers = wiGroupClient.getAllRetailers();
        // enqueue runs the request off the main thread and delivers onResponse or onFailure to
        // this fragment on the main thread.
        retailers.enqueue(this);
    }

    @Override
    public void onResponse(Call<Retailers> call, Response<Retailers> response) {
        // The reply can arrive after the fragment has left its activity. It is dropped then, since
        // building the adapter needs getActivity().
        if (!isAdded() || getActivity() == null) return;
        // Only a body whose response code is "-1" counts as success; a body with any other code
        // and no error body is ignored.
        if(response.body() !=null && response.body().getResponseCode().equals("-1")){
            List<Retailer> retailers = response.body().getRetailers();
            // Each successful response builds a fresh adapter that replaces any earlier one.
            adapter = new RetailerCouponAdapter((D6CommunicatorApplication) getActivity().getApplication(), RetailerCouponAdapter.TYPE_RETALER);
            adapter.setRetailerDisplayList(retailers);
            liveFeedList.setAdapter(adapter);
        } else if (response.errorBody()!=null){
            // Reading the error body can throw IOException, which is only printed.
            try {
                Log.e("COUPONS", response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<Retailers>call, Throwable t) {
        // Same detached check as onResponse, since the toast needs a context.
        if (!isAdded() || getActivity() == null) return;
        Toast.makeText(getContext(),t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
    }

}
