/*
 * Feeds an Android list with either retailers or coupon campaigns, chosen once by the type string
 * passed to the constructor. Retailer rows show a name and a logo. Coupon rows show a name, logo,
 * terms and savings amount, plus a link whose text and click event depend on whether the list is
 * the coupon list or the basket. Taps are not acted on here; they are posted as events on the
 * shared event bus for subscribers to handle. Callers fill the lists through the setters.
 */
package com.d6.lib.coupons.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.CouponAddClickedEvent;
import com.d6.lib.event.CouponClickedEvent;
import com.d6.lib.event.CouponRemoveClickedEvent;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to handle display of coupons and retailers
 */
public class RetailerCouponAdapter extends BaseAdapter{

    /**
     * These are compared with equals against the constructor's type; any value other than the
     * retailer one selects coupon rows.
     */
    public static String TYPE_RETALER = "RETAILER";
    public static String TYPE_COUPON = "COUPON";
    public static String TYPE_COUPON_BASKET = "COUPON_BASKET";

    /**
     * Caches a retailer row's child views in the row's tag so that recycled rows skip the view
     * lookups.
     */
    static class RetailerViewHolder {
        LinearLayout background;
        TextView retailerName;
        NetworkImageView image;
    }

    /**
     * Caches the same kind of child views for coupon rows.
     */
    static class CouponViewHolder {
        LinearLayout background;
        TextView title;
        TextView tandcs;
        NetworkImageView couponLogo;
        Button couponSaveBtn;
        TextView couponAddLink;
        LinearLayout couponContainer;
    }

    private Context context;
    private ImageLoader imageLoader;
    private D6CommunicatorApplication application;
    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Both lists start empty, so getCount returns 0 before any setter has run.
     */
    private List<Retailer> retailerDisplayList = new ArrayList<Retailer>();
    private List<CouponCampaign> couponDisplayList = new ArrayList<CouponCampaign>();
    private String addOn = "";

    private String type;

    private DataCache dataCache;

    /**
     * Takes the DAO session, application context and image loader from the application, and
     * fetches the shared singletons, once at construction.
     */
    public RetailerCouponAdapter(D6CommunicatorApplication application, String type) {
        dataCache = DataCache.getInstance(application);
        this.type = type;
        this.daoSession = application.getDaoSession();
        this.context = application.getApplicationContext();
        this.application=application;
        this.imageLoader = application.getImageLoader();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
    }

    @Override
    public int getCount() {
        // Counts and items come from the list that matches the type; every type except the
        // retailer one reads the coupon list.
        if (type.equals(TYPE_RETALER)) {
            return retailerDisplayList.size();
        }else{
            return couponDisplayList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (type.equals(TYPE_RETALER)) {
            return retailerDisplayList.get(position);
        }else{
            return couponDisplayList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Dispatches on type, so one adapter instance only ever renders one kind of row.
        if (type.equals(TYPE_RETALER)) {
            return getRetailerView(position, view, parent);
        }else{
            return getCouponView(position, view, parent);
        }
    }

    /**
    * A method used to set up the view on the stream for a retailer
    */
    public View getRetailerView(int position, View convertView, ViewGroup parent) {

        RetailerViewHolder viewHolder;

        // A row is inflated and its views looked up only when no recycled view is offered;
        // otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {
            viewHolder = new RetailerViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_retailer, parent, false);

            viewHolder.retailerName = (TextView) convertView.findViewById(R.id.retailer_name);
            viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.retailer_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RetailerViewHolder) convertView.getTag();
        }
        viewHolder.retailerName.setText(retailerDisplayList.get(position).getName());
        viewHolder.image.setImageUrl(retailerDisplayList.get(position).getLogoUrl(), application.getImageLoader());
        // Text styling is applied again on every bind, including recycled rows.
        viewHolder.retailerName.setTextSize(14);
        viewHolder.retailerName.setMaxLines(1);
        viewHolder.retailerName.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.retailerName.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        return convertView;
    }

    /**
     * A method used to set up the view on the stream for a coupon
     */
    public View getCouponView(int position, View convertView, ViewGroup parent) {

        CouponViewHolder viewHolder;

        // A row is built only when Android offers no recycled view.
        if (convertView == null) {
            viewHolder = new CouponViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_coupon, parent, false);

            viewHolder.title = (TextView) convertView.findViewById(R.id.coupon_name);
            viewHolder.tandcs = (TextView) convertView.findViewById(R.id.coupon_tandc);
            viewHolder.couponLogo = (NetworkImageView) convertView.findViewById(R.id.coupon_logo);
            viewHolder.couponSaveBtn = (Button) convertView.findViewById(R.id.coupon_save_btn);
            viewHolder.couponAddLink = (TextView) convertView.findViewById(R.id.coupon_add_link);
            viewHolder.couponContainer = (LinearLayout) convertView.findViewById(R.id.coupon_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) convertView.getTag();
        }

        // The coupon is captured as final so the listeners below post the coupon shown when this
        // row was bound.
        final CouponCampaign coupon = couponDisplayList.get(position);

        viewHolder.title.setText(couponDisplayList.get(position).getName());
        viewHolder.couponLogo.setImageUrl(couponDisplayList.get(position).getImageUrl(), application.getImageLoader());
        viewHolder.title.setTextSize(14);
        viewHolder.title.setMaxLines(1);
        viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        viewHolder.tandcs.setText(couponDisplayList.get(position).getTermsAndConditions());
        viewHolder.tandcs.setMaxLines(2);

        // Only the two coupon types set the link text.
        if(type.equals(TYPE_COUPON)){
            viewHolder.couponAddLink.setText(context.getResources().getString(R.string.add_coupon));
        }else if(type.equals(TYPE_COUPON_BASKET)){
            viewHolder.couponAddLink.setText(context.getResources().getString(R.string.remove_coupon));
        }

        String saveVal = context.getResources().getString(R.string.save);
        DecimalFormat df = new DecimalFormat("#.00");
        // The amount is in hundredths: 1250 shows as "12.50" under "#.00", while 50 shows as ".50"
        // because the integer digit is optional.
        saveVal = saveVal + " " + df.format(couponDisplayList.get(position).getMaxRedemptionRuleAmount().intValue() / 100.0);
        viewHolder.couponSaveBtn.setText(saveVal);


        // Listeners are replaced on every bind, so a recycled row never posts the coupon it showed
        // before.
        viewHolder.couponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D6Util.getInstance().getEventBus().post(new CouponClickedEvent(coupon));
            }
        });

        // A tap on the logo posts the same event as a tap on the container.
        viewHolder.couponLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D6Util.getInstance().getEventBus().post(new CouponClickedEvent(coupon));
            }
        });

        // The type decides whether a tap asks to add or to remove the coupon; subscribers to these
        // events must change the basket themselves.
        viewHolder.couponAddLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type.equals(TYPE_COUPON)){
                    D6Util.getInstance().getEventBus().post(new CouponAddClickedEvent(coupon));
                }else if(type.equals(TYPE_COUPON_BASKET)){
                    D6Util.getInstance().getEventBus().post(new CouponRemoveClickedEvent(coupon));
                }
            }
        });

        return convertView;
    }

    public List<Retailer> getRetailerDisplayList() {
        return retailerDisplayList;
    }

    /**
     * This replaces the list without calling notifyDataSetChanged, so callers must trigger the
     * refresh.
     */
    public void setRetailerDisplayList(List<Retailer> retailerDisplayList) {
        this.retailerDisplayList = retailerDisplayList;
    }

    /**
     * Stores the caller's list by reference and refreshes the views right away.
     */
    public void setCouponDisplayList(List<CouponCampaign> couponDisplayList) {
        this.couponDisplayList = couponDisplayList;
        notifyDataSetChanged();
    }
}
