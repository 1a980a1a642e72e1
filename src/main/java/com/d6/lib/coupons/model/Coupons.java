package com.d6.lib.coupons.model;

import java.util.List;

/**
 * Reply to the coupons of a retailer. Response code "-1" means success.
 */
public class Coupons {
    private String responseCode;
    private List<CouponCampaign> couponCampaigns;

    public String getResponseCode() {
        return responseCode;
    }

    public List<CouponCampaign> getCouponCampaigns() {
        return couponCampaigns;
    }
}
