package com.d6.lib.coupons.model.api.wigroup;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.d6.lib.utils.ServerUrl;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds clients for the coupon service. Every request carries HTTP basic auth with the given
 * user and password and, when a user reference is given, a "userRef" header. The service host is
 * mapped onto the app's server setting (R.string.server_base_url) like every other host. The
 * callers touch their views in the callbacks, so these run on the main thread.
 */
public class ApiClientGenerator {

    private static final String API_URL = "https://api.wigroup.example/";

    public static <S> S createService(Class<S> serviceClass, String username, String password, final String userRef) {
        final String credentials = Credentials.basic(username, password);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder()
                                .header("Authorization", credentials)
                                .header("Accept", "application/json");
                        if (userRef != null) {
                            builder.header("userRef", userRef);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();

        String baseUrl = ServerUrl.map(applicationContext(), API_URL);
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(applicationContext()))
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * The callers pass no context, so the running application is taken from the process's
     * activity thread.
     */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context for the coupon service", e);
        }
    }
}
