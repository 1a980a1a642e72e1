package com.d6.lib.event;

import com.d6.lib.coupons.model.CouponCampaign;

/**
 * Posted on the event bus when the coupon's remove link was tapped.
 */
public class CouponRemoveClickedEvent {

    private final CouponCampaign coupon;

    public CouponRemoveClickedEvent(CouponCampaign coupon) {
        this.coupon = coupon;
    }

    public CouponCampaign getCoupon() {
        return coupon;
    }
}
