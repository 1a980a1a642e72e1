package com.d6.lib.event;

import com.d6.lib.coupons.model.CouponCampaign;

/**
 * Posted on the event bus when the coupon itself was tapped.
 */
public class CouponClickedEvent {

    private final CouponCampaign coupon;

    public CouponClickedEvent(CouponCampaign coupon) {
        this.coupon = coupon;
    }

    public CouponCampaign getCoupon() {
        return coupon;
    }
}
