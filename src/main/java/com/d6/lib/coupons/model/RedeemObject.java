package com.d6.lib.coupons.model;

import java.util.List;

/**
 * Body of a redeem request: the ids to redeem and their type, e.g. "COUPON".
 */
public class RedeemObject {
    private List<String> ids;
    private String type;

    public RedeemObject(List<String> ids, String type) {
        this.ids = ids;
        this.type = type;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getType() {
        return type;
    }
}
