/*
 * Read-only data holder with no setters or constructor, so its fields are filled reflectively, as
 * the coupon service's Gson converter does. Serializable lets a campaign travel in an intent or
 * bundle.
 */
package com.d6.lib.coupons.model;

import java.io.Serializable;

/**
 * One coupon offered by a retailer. The redemption amount is in cents.
 */
public class CouponCampaign implements Serializable {
    private Integer id;
    private String name;
    private String imageUrl;
    private String issueToDate;
    private String termsAndConditions;
    /**
     * For example, 2500 means 25.00.
     */
    private Integer maxRedemptionRuleAmount;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIssueToDate() {
        return issueToDate;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public Integer getMaxRedemptionRuleAmount() {
        return maxRedemptionRuleAmount;
    }
}
