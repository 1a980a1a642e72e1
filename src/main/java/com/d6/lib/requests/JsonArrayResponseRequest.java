/*
 * Sends a JSON object with an HTTP method chosen by the caller and parses the reply as a JSON
 * array for a plain Volley listener. It works like JsonArrayObjectRequest, except that the method
 * is stored and the callback receives only the array.
 */
package com.d6.lib.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayResponseRequest extends JsonArrayRequest {
    private Response.Listener<JSONArray> onResponse;
    private JSONObject jsonObject;
    private int method;

    public JsonArrayResponseRequest(int method, String url, JSONObject jsonObject, Response.Listener<JSONArray> onResponse, Response.ErrorListener errorListener) {
        // The parent gets a null listener, so results reach onResponse only through
        // deliverResponse.
        super(url, null, errorListener);
        this.onResponse = onResponse;
        this.jsonObject = jsonObject;
        this.method = method;
        setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
    }

    @Override
    public int getMethod() {
        // The parent constructor takes no method, so the value stored at construction is reported
        // here and decides the verb that is sent.
        return this.method;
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
        onResponse.onResponse(response);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // A body of exactly null yields an empty array, so callers get an empty result instead of
        // a parse error for it.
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
}
