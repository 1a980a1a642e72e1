package com.d6.lib.coupons.model;

/**
 * Reply to a redeem request. Response code "-1" means success; the token's wiCode is shown as a
 * QR code at the till.
 */
public class TokenResult {
    private String responseCode;
    private Token token;

    public String getResponseCode() {
        return responseCode;
    }

    public Token getToken() {
        return token;
    }

    public static class Token {
        private String wiCode;

        public String getWiCode() {
            return wiCode;
        }
    }
}
