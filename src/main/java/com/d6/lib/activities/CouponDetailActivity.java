/*
 * Shows the details of one coupon that the list screen passes in as a map of Serializable values
 * under the "couponDetail" extra. onCreate binds the views, then fills the title, terms, validity
 * and add-link text from that map, and shows the value as the save label followed by an amount
 * converted from cents. The logo is fetched through the application's shared image loader. If the
 * extra is missing, every view keeps its layout default.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.coupons.model.CouponCampaign;

import em.app.tracker.EmTracker;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Map;

public class CouponDetailActivity extends AppCompatActivity {
    private NetworkImageView couponLogo;
    private TextView couponTitle;
    private TextView couponTandC;
    private Button couponValueBtn;
    private TextView couponAddLink;
    private TextView couponValidity;
    private Map<String,Serializable> couponDetail;
    private CouponCampaign couponCampaign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        EmTracker.getInstance(this.getApplicationContext(),"tracker-domain.example","YOUR_TRACKER_APP_ID"
                ,"CouponDetailActivity","YOUR_TRACKER_APP_KEY"
                , false).getTracker();
        couponLogo = (NetworkImageView) findViewById(R.id.coupon_det_logo);
        couponTitle = (TextView) findViewById(R.id.coupon_det_title);
        couponTandC = (TextView) findViewById(R.id.coupon_det_tandc);
        couponValueBtn = (Button) findViewById(R.id.coupon_save_btn);
        couponAddLink = (TextView) findViewById(R.id.coupon_add_link);
        couponValidity = (TextView) findViewById(R.id.coupon_det_validity);
        Intent intent = getIntent();
        // Unchecked cast: the map comes from CouponListActivity.onCouponClicked, whose keys are
        // id, tandc, validity, logo, value and name.
        couponDetail = (Map<String,Serializable>) intent.getSerializableExtra("couponDetail");
        if (couponDetail!=null) {
            couponTitle.setText((String) couponDetail.get("name"));
            couponTandC.setText((String) couponDetail.get("tandc"));
            couponValidity.setText((String) couponDetail.get("validity"));
            couponAddLink.setText(getResources().getString(R.string.add_coupon));
            String saveLabel = getResources().getString(R.string.save);
            DecimalFormat df = new DecimalFormat("#.00");
            // "value" must be an Integer number of cents, or the cast throws. For example, 1250
            // becomes 12.5, which "#.00" formats as "12.50". Because the pattern has no leading
            // zero, 50 is shown as ".50".
            Double cents = ((Integer) couponDetail.get("value")).intValue()/100.00;
            saveLabel +=" "+df.format(cents);
            couponValueBtn.setText(saveLabel);
            String logoUrl = (String) couponDetail.get("logo");
            // The shared image loader loads and caches the logo from its URL.
            couponLogo.setImageUrl(logoUrl, ((D6CommunicatorApplication) getApplication()).getImageLoader());
        }

    }
}
