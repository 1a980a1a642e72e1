/*
 * Sends a Volley JSON object request whose headers are replaced by a fixed pair declaring JSON in
 * both directions. Encoding the body, parsing the reply and calling the listeners stay with
 * JsonObjectRequest.
 */
package com.d6.lib.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON object request that sends JSON content-type and accept headers with its body.
 */
public class JsonHeaderObjectRequest extends JsonObjectRequest {
    public JsonHeaderObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a new map on every call and merges nothing from the superclass, so these two
        // entries are the request's only headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "application/json");
        return headers;
    }
}
