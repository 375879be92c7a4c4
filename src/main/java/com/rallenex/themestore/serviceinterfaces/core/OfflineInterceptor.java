package com.rallenex.themestore.serviceinterfaces.core;

import b.ab;
import b.d_2;
import b.t;
import b.z;

import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.themestore.preferences.ThemeStorePreferences;

import java.io.IOException;

/**
 * Interceptor class that intercepts request and
 * set caching policies based on request data
 */
public class OfflineInterceptor implements t {

    private static final String TAG = "OfflineInterceptor";

    private ThemeStorePreferences mThemeStorePreferences;

    public OfflineInterceptor(ThemeStorePreferences themeStorePreferences) {
        mThemeStorePreferences = themeStorePreferences;
    }

    @Override
    public ab intercept(t.a_2 chain) throws IOException {

        // Store the existing original request.
        z originalRequest = chain.a();
        z forcedRequest;

        // If network is disabled, strip the control headers and set a no-cache policy.
        if (!NetworkStateManager.getInstance().isNetworkConnected()) {

            // Both branches build the same request, so the data-loaded flag does not change the
            // outcome at present.
            if (mThemeStorePreferences.isDataLoaded()) {
                forcedRequest = originalRequest.e()
                    .b("Pragma")
                    .b("Force-Network")
                    .a("Cache-Control", "no-cache")
                    .a(d_2.a)
                    .a();
            } else {
                forcedRequest = originalRequest.e()
                    .b("Pragma")
                    .b("Force-Network")
                    .a("Cache-Control", "no-cache")
                    .a(d_2.a)
                    .a();
            }
        } else {
            // Online: a request header of "true" (any case) applies d_2.a; a missing or other
            // value parses as false.
            if (Boolean.parseBoolean(originalRequest.a("Force-Network"))) {
                forcedRequest = originalRequest.e()
                    .b("Force-Network")
                    .a(d_2.a)
                    .a();
            } else {
                // Force-Network is only a marker for this interceptor and is always stripped
                // before the request goes out.
                forcedRequest = originalRequest.e()
                    .b("Force-Network")
                    .a();
            }

        }

        // The request goes on down the chain; the log below runs after the response returns.
        ab response = chain.a(forcedRequest);

        CustomLog.interceptor(TAG, "URL: " + (forcedRequest != null ? forcedRequest.a() : null)
            + "\nHTTP status code: " + (response != null ? response.c() : null)
            + "\nResponse cache-control header: " + (response != null ? response.a("Cache-Control") : null)
            + "\nResponse: "+ response);

        return response;
    }
}
