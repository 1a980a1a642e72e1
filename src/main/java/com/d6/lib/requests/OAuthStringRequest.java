/*
 * Works like OAuthJsonRequest, but for plain string responses: both constructors install
 * RefreshTokenPolicy, so an authorization failure triggers a token refresh before the retry.
 */
package com.d6.lib.requests;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class OAuthStringRequest extends StringRequest {
    public OAuthStringRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super (method, url,  listener, errorListener);

        init(context);
    }

    public OAuthStringRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super (url,  listener, errorListener);

        init(context);
    }

    private void init(Context context) {
        // This runs after super, so it replaces the default policy set in the parent constructor.
        setRetryPolicy(new RefreshTokenPolicy(context));
    }
}
