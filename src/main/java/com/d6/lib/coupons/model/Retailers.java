package com.d6.lib.coupons.model;

import java.util.List;

/**
 * Reply to the retailer list. Response code "-1" means success.
 */
public class Retailers {
    private String responseCode;
    private List<Retailer> retailers;

    public String getResponseCode() {
        return responseCode;
    }

    public List<Retailer> getRetailers() {
        return retailers;
    }
}
