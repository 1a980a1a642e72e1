package com.d6.lib.event;

import com.d6.lib.coupons.model.CouponCampaign;

/**
 * Posted on the event bus when the coupon's add link was tapped.
 */
public class CouponAddClickedEvent {

    private final CouponCampaign coupon;

    public CouponAddClickedEvent(CouponCampaign coupon) {
        this.coupon = coupon;
    }

    public CouponCampaign getCoupon() {
        return coupon;
    }
}
