package com.d6.lib.coupons.model;

/**
 * A retailer offering coupons. RETAILER_ID is the intent extra that carries its id.
 */
public class Retailer {
    public static final String RETAILER_ID = "RETAILER_ID";

    private int id;
    private String name;
    private String logoUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
