/*
 * Keeps one process-wide basket of coupon campaigns that callers add to and remove from, and
 * totals it for display. Each campaign's maximum redemption amount is summed as an integer in
 * hundredths, then printed with two decimals.
 */
package com.d6.lib.coupons;

import com.d6.lib.coupons.model.CouponCampaign;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Coupons singleton that holds a list of current coupons that are
 * possible candidates for redemption
 */
public class CouponCache {

    private static CouponCache ourInstance = new CouponCache();

    public static CouponCache getInstance() {
        return ourInstance;
    }

    private List<CouponCampaign> couponBasket = new ArrayList<CouponCampaign>();

    private CouponCache() {
    }

    public void addCouponToBaket(CouponCampaign couponCampaign){
        couponBasket.add(couponCampaign);
    }

    public void removeCouponFromBasket(CouponCampaign couponCampaign){
        // This removes the first element equal to the given campaign under CouponCampaign's
        // equals; if none matches, the basket stays unchanged.
        couponBasket.remove(couponCampaign);
    }

    public String getBasketValue(){
        int value =0;
        for(CouponCampaign coupon : couponBasket){
            value += coupon.getMaxRedemptionRuleAmount().intValue();
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        // Dividing by 100.0 gives two decimals, e.g. amounts 150 and 275 sum to 425 and print as
        // "4.25"; an empty basket prints "0.00".
        return df.format(value / 100.0);
    }

    /**
     * Returns the live list, so changes made by callers alter the basket itself.
     */
    public List<CouponCampaign> getCouponBasket() {
        return couponBasket;
    }
}
