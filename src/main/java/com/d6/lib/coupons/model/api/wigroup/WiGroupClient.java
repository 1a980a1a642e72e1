/*
 * Declares the three Retrofit calls: retailers, a retailer's coupons, and redeem. Each returns a
 * Call whose JSON reply is converted into the matching model class.
 */
package com.d6.lib.coupons.model.api.wigroup;

import com.d6.lib.coupons.model.Coupons;
import com.d6.lib.coupons.model.RedeemObject;
import com.d6.lib.coupons.model.Retailers;
import com.d6.lib.coupons.model.TokenResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The coupon service calls. Paths are relative to the base URL of ApiClientGenerator.
 */
public interface WiGroupClient {

    @GET("retailers")
    Call<Retailers> getAllRetailers();

    @GET("retailers/{retailerId}/coupons")
    Call<Coupons> getCouponsForRetailer(@Path("retailerId") String retailerId);

    /**
     * userRef fills the path, and the RedeemObject is serialized as the JSON request body.
     */
    @POST("users/{userRef}/redeem")
    Call<TokenResult> redeemAll(@Path("userRef") String userRef, @Body RedeemObject redeemObject);
}
