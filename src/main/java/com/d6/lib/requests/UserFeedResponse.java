package com.d6.lib.requests;

import com.d6.lib.models.UserFeed;

import org.json.JSONArray;

/**
 * Receives a JsonArrayObjectRequest reply together with the user feed it was sent for.
 */
public interface UserFeedResponse {
    void onResponse(JSONArray jsonArray, UserFeed userFeed);
}
