package com.rallenex.themestore.serviceinterfaces.core;

import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;

import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.themestore.preferences.ThemeStorePreferences;

import java.io.IOException;

/**
 * Interceptor class that intercepts request and
 * set caching policies based on request data
 */
public class OfflineInterceptor implements Interceptor {

    private static final String TAG = "OfflineInterceptor";

    /**
     * Consulted only offline, for the isDataLoaded check.
     */
    private ThemeStorePreferences mThemeStorePreferences;

    public OfflineInterceptor(ThemeStorePreferences themeStorePreferences) {
        mThemeStorePreferences = themeStorePreferences;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // Store the existing original request.
        Request originalRequest = chain.request();
        Request forcedRequest;

        // If network is disabled, strip the control headers and serve the response from the cache.
        if (!NetworkStateManager.getInstance().isNetworkConnected()) {

            if (mThemeStorePreferences.isDataLoaded()) {
                // cacheControl runs after header and replaces the Cache-Control value, so the
                // request leaves as FORCE_CACHE (only-if-cached, any staleness); with no cached
                // copy OkHttp answers with a 504 instead of going to the network.
                forcedRequest = originalRequest.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Force-Network")
                    .header("Cache-Control", "no-cache")
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
            } else {
                forcedRequest = originalRequest.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Force-Network")
                    .header("Cache-Control", "no-cache")
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
            }
        } else {
            // Online: a request header of "true" (any case) applies CacheControl.FORCE_NETWORK; a missing or other
            // value parses as false.
            if (Boolean.parseBoolean(originalRequest.header("Force-Network"))) {
                forcedRequest = originalRequest.newBuilder()
                    .removeHeader("Force-Network")
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            } else {
                // Without the flag the request keeps its own cache headers and OkHttp's normal
                // cache rules decide.
                forcedRequest = originalRequest.newBuilder()
                    .removeHeader("Force-Network")
                    .build();
            }

        }

        // If proceed throws, the IOException reaches the caller and nothing is logged.
        Response response = chain.proceed(forcedRequest);

        CustomLog.interceptor(TAG, "URL: " + (forcedRequest != null ? forcedRequest.url() : null)
            + "\nHTTP status code: " + (response != null ? response.code() : null)
            + "\nResponse cache-control header: " + (response != null ? response.header("Cache-Control") : null)
            + "\nResponse: "+ response);

        return response;
    }
}
