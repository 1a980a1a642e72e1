/*
 * Shows a coupon code from the launching intent as grouped text and as a 400 by 400 QR code bitmap
 * built with ZXing, and then empties the shared coupon basket. When the application settings
 * enable ads, it picks a random banner and sizes it to 90% of the screen width. GIF banners play
 * through Fresco and other banners load through the network image view. Each shown banner logs an
 * impression, and a tap opens a tracking URL built from the banner's ids. Pressing back finishes
 * this screen and starts MainActivity.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import em.app.tracker.EmTracker;

import java.util.Random;

/**
 * Displays the WiCode as a QR code
 */
public class CouponQRCodeActivity extends AppCompatActivity {

    private static final int ZOOM_BAR_DELAY = 3000;

    private TextView relatedLabel;
    private TextView textInstruction;
    private TextView textPlanB;
    private TextView textWiCode;
    private ImageView qrCodeImage;
    /**
     * Raw code exactly as received in the "WICODE" extra; it feeds both the spaced label and the
     * QR encoder.
     */
    private String wiCode;
    private D6NetworkImageAdView imgAd;
    private SimpleDraweeView imgAdGif;
    private ImageView buttonShare;
    private LinearLayout zoomBarContainer;
    private View more;
    private LinearLayout relatedItemLayout;
    private ScrollView layoutTouch;
    float x = 0;
    float y = 0;
    private Handler handler;
    private Runnable runnable;

    private int zoombarShow=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponqrcode);
        EmTracker tracker = EmTracker.getInstance(getApplicationContext(), "communicator.example", "school-communicator", "CouponQRCodeActivity", "YOUR_TRACKER_APP_ID", false);
        tracker.getTracker();

        // The launching intent is expected to carry the code under "WICODE", since formatWiCode
        // reads its length straight away.
        wiCode = getIntent().getStringExtra("WICODE");

        textInstruction = (TextView) findViewById(R.id.text_instruction_label);
        textPlanB = (TextView) findViewById(R.id.text_planB_label);
        textWiCode = (TextView) findViewById(R.id.wicode_label);
        // The spaced form is only shown; the QR code below encodes the code as issued.
        textWiCode.setText(formatWiCode(wiCode));

        qrCodeImage = (ImageView) findViewById(R.id.imageQrCode);

        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);

        SharedPreferencesManager.getInstance(getApplicationContext());
        Settings settings = ((D6CommunicatorApplication)getApplication()).getApplicationSettings();

        // settings.getColor() must be a string that Color.parseColor accepts, such as "#RRGGBB",
        // or the call throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));

        getSupportActionBar().setTitle(R.string.coupon_activity_qr_title);

        Bitmap chartBitmap = null;
        try {
            // encodeAsBitmap returns null when ZXing rejects the contents, so the image view is
            // then given no bitmap. A WriterException leaves the image view unset.
            chartBitmap = encodeAsBitmap(wiCode);
            qrCodeImage.setImageBitmap(chartBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        //clears coupon basket
        CouponCache.getInstance().getCouponBasket().clear();

        if(settings.getAdsEnabled()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm =  (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();

            if (banner != null) {
                // scale the banner to 90% of the screen width
                double zoom = 0.90 * ((double) width / (double) banner.getWidth());
                // Only file names ending in ".gif" take the Fresco path, with autoplay on. The
                // other view is hidden first, so only one ad view is ever visible.
                if(banner.getFileName().endsWith(".gif")) {
                    imgAd.setVisibility(View.GONE);
                    Uri uri = Uri.parse(banner.getAdUrl());
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();

                    imgAdGif.setController(controller);
                    // Both sides use the same zoom, which keeps the aspect ratio. For example, a
                    // 1080 px screen and a 600x100 banner give zoom 0.9 * 1080 / 600 = 1.62, so
                    // the view is 972x162.
                    imgAdGif.getLayoutParams().width = (int) (banner.getWidth() * zoom);
                    imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * zoom);

                    // The impression is logged when the banner is laid out, not when it is tapped;
                    // "m" is the same type value that onBannerClicked sends as pf.
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // The banner rides on the view's tag so the shared click path can read it back
                    // from the clicked view.
                    imgAdGif.setTag(banner);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                    imgAdGif.setVisibility(View.VISIBLE);
                } else {
                    imgAdGif.setVisibility(View.GONE);
                    //set ad from banner
                    imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    imgAd.getLayoutParams().width = (int) (banner.getWidth() * zoom);
                    imgAd.getLayoutParams().height = (int) (banner.getHeight() * zoom);
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    imgAd.setTag(banner);
                    imgAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                    imgAd.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With ads disabled, both ad views are hidden and no banner is chosen or logged.
            imgAd.setVisibility(View.GONE);
            imgAdGif.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed(){
        Intent appInfo = new Intent(CouponQRCodeActivity.this, MainActivity.class);
        // Finishing before starting MainActivity takes this screen off the back stack, so backing
        // out of MainActivity does not return here.
        finish();
        startActivity(appInfo);
    }

    /**
     * A 7-character code is split 2-2-3, so "1234567" becomes "12 34 567". Any other length is
     * grouped in threes from the right: "12345678" gets a space at index 5, then at index 2,
     * giving "12 345 678". Codes of three characters or fewer come back unchanged.
     */
    private String formatWiCode(String raw){
        String spaced_digits = "";
        if(raw.length() == 7){
           spaced_digits = raw.substring(0,2) + ' ' + raw.substring(2,4) + ' ' + raw.substring(4);
        }else{
           StringBuilder grouped = new StringBuilder(raw);
           // Inserting from right to left keeps every lower index valid, because each space only
           // shifts the characters after it.
           for(int i = raw.length() - 3; i > 0; i -= 3){
               grouped.insert(i, ' ');
           }
           spaced_digits = grouped.toString();
        }
        return spaced_digits;
    }

    private void onBannerClicked(AdConfigCache.Banner banner) {

        // Any '%' already in the base URL is doubled so that String.format prints it literally
        // instead of reading it as a format specifier.
        StringBuilder url = new StringBuilder(banner.getAdLogUrl().replace("%", "%%"));
        url.append("?clientId=%d");
        url.append("&userId=%d");
        url.append("&bannerId=%d");
        url.append("&bannerClientId=%d");
        url.append("&type=c");
        url.append("&pf=%s");
        url.append("&r=%d");

        // The arguments fill the placeholders in the order they were appended: client id, that
        // client's user id, banner id, banner client id, "m", and a new random int for each click.
        String formattedUrl  = String.format(url.toString(),
                banner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())),
                banner.getBannerId(),
                banner.getBannerClientId(),
                "m",
                new Random().nextInt());
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(formattedUrl));
        // ACTION_VIEW passes the URL to whichever installed app handles it. If none does,
        // startActivity throws ActivityNotFoundException.
        startActivity(i);

    }


    Bitmap encodeAsBitmap(String str) throws WriterException{

        BitMatrix bitMatrix = null;
        try {
            // ZXing throws IllegalArgumentException for contents it cannot encode. That case is
            // turned into a null return, while WriterException goes to the caller.
            bitMatrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 400, 400, null);
        }catch (IllegalArgumentException iae){
            return null;
        }

        // Width and height are read from the matrix rather than assumed to be 400, so the pixel
        // buffer always matches what ZXing produced.
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] pixels = new int[w*h];
        for(int y=0; y < h; y++){
            int offset = y*w;
            for(int x=0; x < w; x++){
                // Pixels are stored row-major at index y * w + x, with set modules black and unset
                // ones white.
                pixels[offset + x] = bitMatrix.get(x, y)? Color.BLACK:Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride of w matches the row-major layout of the pixel array, so each matrix row
        // lands on one bitmap row.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

}
