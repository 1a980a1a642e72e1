package com.d6.lib.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.d6.lib.R;
import com.d6.lib.utils.ServerUrl;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On an auth failure, trades the stored refresh token for new tokens, then does the normal retry
 * accounting with the default timeout and count.
 */
public class RefreshTokenPolicy extends DefaultRetryPolicy {
    private final Context context;
    private final SharedPreferencesManager sharedPreferencesManager;

    public RefreshTokenPolicy(Context context) {
        this.context = context;
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Other errors skip the refresh and go straight to the normal retry accounting.
        if (error instanceof AuthFailureError)
        {
            // The refresh request runs on its own queue, not on the dispatcher thread this call
            // blocks.
            RequestQueue queue = Volley.newRequestQueue(context);
            RequestFuture<String> future = RequestFuture.newFuture();

            StringRequest request = new StringRequest(Request.Method.POST, ServerUrl.map(context, "https://id.auth-service.example/connect/token"), future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //send stored refresh token with SharedPref
                    params.put("refresh_token", sharedPreferencesManager.getRelaySsoRefreshToken());

                    params.put("grant_type", "refresh_token");

                    params.put("client_id", context.getString(R.string.relay_migration_client_id));
                    params.put("client_secret", context.getString(R.string.relay_migration_client_secret));

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            queue.add(request);

            try {
                // Blocks up to 30 s. A timeout, network error or bad JSON leaves the stored tokens
                // as they were and ends the retries with the original error.
                String json = future.get(30, TimeUnit.SECONDS);

                JSONObject obj = new JSONObject(json);

                // Values are stored one at a time. If refresh_token or expires_in is missing, the
                // values before it are already written.
                sharedPreferencesManager.setRelaySsoAccessToken(obj.getString("access_token"));

                sharedPreferencesManager.setRelaySsoRefreshToken(obj.getString("refresh_token"));

                Calendar currentCalendar = Calendar.getInstance();
                sharedPreferencesManager.setRelaySsoRegisteredAt(currentCalendar.getTimeInMillis());
                sharedPreferencesManager.setRelaySsoRegistered(true);

                // expires_in is added as seconds. For example, 3600 sets the expiry 3600 s
                // after registeredAt.
                currentCalendar.add(Calendar.SECOND, obj.getInt("expires_in"));
                sharedPreferencesManager.setRelaySsoAccessTokenExpiresAt(currentCalendar.getTimeInMillis());
            } catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                throw error;
            } finally {
                queue.stop();
            }
        }

        // Runs after a successful refresh or for other errors. It rethrows the error once the retry budget is spent,
        // so a refresh is also attempted on the final failure.
        super.retry(error);
    }
}
