/*
 * Posts a JSON object and parses the reply as a JSON array, passing the array to a
 * UserFeedResponse callback with the UserFeed given at construction. Volley calls getMethod and
 * getBody when sending. It calls parseNetworkResponse on a worker thread, then deliverResponse
 * with the parsed array.
 */
package com.d6.lib.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.d6.lib.models.UserFeed;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayObjectRequest extends JsonArrayRequest {
    private UserFeedResponse userFeedResponse;
    private JSONObject jsonObject;
    private UserFeed userFeed;

    public JsonArrayObjectRequest(String url, JSONObject jsonObject, UserFeedResponse userFeedResponse, Response.ErrorListener errorListener, UserFeed userFeed) {
        // The parent gets a null body and a null listener, so the body comes from getBody and
        // results go through deliverResponse.
        super(url, null, errorListener);
        this.userFeedResponse = userFeedResponse;
        this.jsonObject = jsonObject;
        this.userFeed = userFeed;
        // The first attempt gets 20 s and there is one retry; with multiplier 1.0 the retry's
        // timeout becomes 40 s (20000 + 20000 × 1.0).
        setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
    }

    @Override
    public byte[] getBody() {
        // Send the JSON object as the body even though the response is an array.
        try {
            return jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            return null;
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        userFeedResponse.onResponse(response, userFeed);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // A body of exactly the text null becomes an empty array with no cache entry. An empty
        // body, any other text or a decode failure falls through to the parent's JSON parsing.
        if (response != null && response.data.length > 0) {
            String dataString = null;
            try {
                dataString = new String(response.data, "UTF-8");
                if (dataString.equals("null"))
                    return Response.success(new JSONArray(), null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return super.parseNetworkResponse(response);
    }

    @Override
    public int getMethod() {
        // The parent constructor used here takes no method, so POST comes only from this override.
        return Request.Method.POST;
    }
}
