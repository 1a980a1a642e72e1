/*
 * Sends a JSON array as the body and parses the reply as a JSON object, the reverse of the
 * array-response requests.
 */
package com.d6.lib.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonObjectArrayRequest extends JsonObjectRequest {
    private JSONArray jsonArray;

    public JsonObjectArrayRequest(int method, String url, JSONArray jsonArray, Response.Listener<JSONObject> onResponse,  Response.ErrorListener errorListener ) {
        // The parent's request body is null, so getBody supplies the array. The method is passed
        // through, so no getMethod override is needed.
        super(method, url, null, onResponse, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        this.jsonArray = jsonArray;
    }

    @Override
    public byte[] getBody() {
        try {
            return jsonArray.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            return null;
        }
    }
}
