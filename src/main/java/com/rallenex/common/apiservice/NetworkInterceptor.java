package com.rallenex.common.apiservice;

import b.a.c_2;
import b.ab;
import b.d_2;
import b.t;
import b.x;
import b.z;

import com.rallenex.common.CustomLog;
import com.rallenex.common.utilities.NetworkUtils;

import java.util.concurrent.TimeUnit;

public class NetworkInterceptor implements t {

    private static final String TAG = "NetworkInterceptor";

    @Override
    public ab intercept(t.a_2 chain) {
        z request = null;
        ab response = null;
        try {
            // get request from chain
            request = chain.a();
            // get response from chain
            response = chain.a(request);
            CustomLog.interceptor(TAG, "URL: " + (request != null ? request.a() : null) + "\n" +
                    "HTTP status code: " + (response != null ? response.c() : null) + "\n" +
                    "Response: " + response);
            // Two-minute max-age used to replace missing or restrictive cache headers.
            d_2 cacheControl = new d_2.a_2().a(2, TimeUnit.MINUTES).c();

            // check if response needs to be cached
            String cacheResponseHeader = response != null ? response.a("Cache-Control") : null;
            // Any of these directives, or no header at all, is overridden so that repeated calls
            // within two minutes can be served from cache.
            if (cacheResponseHeader == null || cacheResponseHeader.contains("no-store") || cacheResponseHeader.contains("no-cache") ||
                    cacheResponseHeader.contains("must-revalidate") || cacheResponseHeader.contains("max-age=0")) {
                // header missing or forbids caching: force a two-minute cache
                // (a null response fails here and is handled below)
                return response.i()
                        .b("Pragma")
                        .a("Cache-Control", cacheControl.toString())
                        .a();
            }
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            CustomLog.interceptor(TAG, "URL: " + (request != null ? request.a() : null) + "\n" +
                    "Response: " + response);
            // When the chain itself threw, a synthetic response is built from the exception's
            // error code and message, so callers get a response rather than an exception.
            if (response == null) {
                response = new ab.a_2().a(NetworkUtils.getErrorCode(e)).a(e.getMessage())
                        .a(request).a(x.HTTP_1_1).a(c_2.c_4).a();
            }
        }
        return response;
    }
}
