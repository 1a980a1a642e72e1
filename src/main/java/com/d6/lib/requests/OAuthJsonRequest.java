/*
 * Builds JSON object requests whose retry policy fetches and stores fresh tokens after an
 * authorization failure, before Volley retries.
 */
package com.d6.lib.requests;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class OAuthJsonRequest extends JsonObjectRequest {
    public OAuthJsonRequest(Context context, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        init(context);
    }

    public OAuthJsonRequest(Context context, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);

        init(context);
    }

    private void init(Context context) {
        // RefreshTokenPolicy keeps DefaultRetryPolicy's default timeout and retry count and
        // replaces the policy every Volley Request starts with.
        setRetryPolicy(new RefreshTokenPolicy(context));
    }
}
