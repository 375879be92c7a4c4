/*
 * OkHttp interceptor that logs each call and rewrites the response's caching headers when they are
 * missing or forbid caching. It also turns a failed call into a synthetic response instead of
 * throwing.
 */
package com.rallenex.common.apiservice;

import okhttp3.internal.Util;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;

import com.rallenex.common.CustomLog;
import com.rallenex.common.utilities.NetworkUtils;

import java.util.concurrent.TimeUnit;

public class NetworkInterceptor implements Interceptor {

    private static final String TAG = "NetworkInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) {
        Request request = null;
        Response response = null;
        try {
            // get request from chain
            request = chain.request();
            // get response from chain
            response = chain.proceed(request);
            CustomLog.interceptor(TAG, "URL: " + (request != null ? request.url() : null) + "\n" +
                    "HTTP status code: " + (response != null ? response.code() : null) + "\n" +
                    "Response: " + response);
            // The replacement Cache-Control value, with a max-age of two minutes.
            CacheControl cacheControl = new CacheControl.Builder().maxAge(2, TimeUnit.MINUTES).build();

            // check if response needs to be cached
            String cacheResponseHeader = response != null ? response.header("Cache-Control") : null;
            if (cacheResponseHeader == null || cacheResponseHeader.contains("no-store") || cacheResponseHeader.contains("no-cache") ||
                    cacheResponseHeader.contains("must-revalidate") || cacheResponseHeader.contains("max-age=0")) {
                // header missing or forbids caching: force a two-minute cache
                // (a null response fails here and is handled below)
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            CustomLog.interceptor(TAG, "URL: " + (request != null ? request.url() : null) + "\n" +
                    "Response: " + response);
            // A response is built only when proceed never returned. Its code comes from
            // NetworkUtils.getErrorCode, its message from the exception (empty when null), and its
            // body is empty, so callers still get a Response; a response that already exists is
            // returned as received.
            if (response == null) {
                response = new Response.Builder().code(NetworkUtils.getErrorCode(e)).message(e.getMessage() != null ? e.getMessage() : "")
                        .request(request).protocol(Protocol.HTTP_1_1).body(Util.EMPTY_RESPONSE).build();
            }
        }
        // Reached with the original response when its headers already allow caching, or after the
        // catch.
        return response;
    }
}
