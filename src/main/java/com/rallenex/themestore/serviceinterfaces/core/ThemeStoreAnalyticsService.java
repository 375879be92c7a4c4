/*
 * Declares the Retrofit POST calls that carry analytics events; the URL comes whole from the @Url
 * argument rather than a relative path, and each body is serialized by the converter the Retrofit
 * instance was built with.
 */
package com.rallenex.themestore.serviceinterfaces.core;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import com.rallenex.themestore.model.analytics.ThemeEvent;
import com.rallenex.themestore.model.analytics.ThemeStoreEvent;
import com.rallenex.themestore.model.analytics.WallpaperEvent;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit model interface for Theme Analytics calls
 */

public interface ThemeStoreAnalyticsService {

    /**
     * Every call sends this fixed Authorization header value exactly as written.
     */
    @POST
    @Headers({"Authorization:ANALYTICS_API_KEY"})
    Observable<ResponseBody> trackEvent(@Url String baseUrl, @Body ThemeStoreEvent event);

    @POST
    @Headers({"Authorization:ANALYTICS_API_KEY"})
    Observable<ResponseBody> trackEvent(@Url String baseUrl, @Body ThemeEvent event);

    @POST
    @Headers({"Authorization:ANALYTICS_API_KEY"})
    Observable<ResponseBody> trackWallpaperEvent(@Url String baseUrl, @Body WallpaperEvent event);
}
