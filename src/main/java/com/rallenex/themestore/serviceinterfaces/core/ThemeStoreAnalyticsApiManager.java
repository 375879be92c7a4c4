/*
 * Sends analytics events to the server as fire-and-forget calls and picks the endpoint by event
 * type: ThemeEvent and WallpaperEvent go to the URL from Utils.getAnalyticsV2Url, and
 * ThemeStoreEvent goes to getAnalyticsV1Url. Each method logs the event, builds the request
 * through ThemeStoreAnalyticsService, runs it on the io scheduler, delivers the outcome on the
 * Android main thread and only logs success or failure. The returned Disposable is not kept, so
 * callers cannot cancel a call and receive no result.
 */
package com.rallenex.themestore.serviceinterfaces.core;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import com.rallenex.common.CustomLog;
import com.rallenex.common.apiservice.RequestRetryWithDelay;
import com.rallenex.common.utilities.Utils;
import com.rallenex.themestore.model.analytics.ThemeEvent;
import com.rallenex.themestore.model.analytics.ThemeStoreEvent;
import com.rallenex.themestore.model.analytics.WallpaperEvent;

/**
 * Sends analytics events to the analytics service
 */
public class ThemeStoreAnalyticsApiManager {

    private static final String TAG = "ThemeStoreAnalyticsApiManager";
    private ThemeStoreAnalyticsService mThemeStoreAnalyticsService;

    public ThemeStoreAnalyticsApiManager(ThemeStoreAnalyticsService themeStoreAnalyticsService) {
        mThemeStoreAnalyticsService = themeStoreAnalyticsService;
    }

    /**
     * Retrofit call for log analytics event
     *
     * @param event the ThemeEvent threw by client.
     */
    public void trackEvent(ThemeEvent event) {
        // toString is called first, so a null event throws here before any request is built.
        CustomLog.d("analytics_event", event.toString());
        // subscribeOn puts the HTTP call on the io scheduler even though it is written after
        // observeOn, which only moves the callbacks to the main thread; after an error,
        // RequestRetryWithDelay built with 1000 decides whether to resubscribe, and the error
        // consumer runs only once it stops retrying.
        mThemeStoreAnalyticsService.trackEvent(Utils.getAnalyticsV2Url(), event)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .retryWhen(new RequestRetryWithDelay(1000))
            .subscribe(new Consumer<ResponseBody>() {
                @Override
                public void accept(ResponseBody responseBody) {
                    CustomLog.network(TAG, "Success while logging analytics event. ");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // Passing an error consumer keeps RxJava from routing failures to its global
                    // error handler; each failure is logged twice, once with the throwable and
                    // once as a network message.
                    CustomLog.exceptionLog("SteroidException: " + throwable.getClass().getName(), throwable);
                    CustomLog.network(TAG, "Error while logging analytics event. Message: " + throwable.getMessage());
                }
            });
    }

    /**
     * Retrofit call for log analytics event
     *
     * @param event the ThemeStoreEvent throw by client.
     */
    public void trackEvent(ThemeStoreEvent event) {
        // Chosen at compile time when the argument's declared type is ThemeStoreEvent; it is the
        // only method here that posts to the V1 URL.
        CustomLog.d("analytics_event", event.toString());
        mThemeStoreAnalyticsService.trackEvent(Utils.getAnalyticsV1Url(), event)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .retryWhen(new RequestRetryWithDelay(1000))
            .subscribe(new Consumer<ResponseBody>() {
                @Override
                public void accept(ResponseBody responseBody) {
                    CustomLog.network(TAG, "Success while logging analytics event. ");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    CustomLog.exceptionLog("SteroidException: " + throwable.getClass().getName(), throwable);
                    CustomLog.network(TAG, "Error while logging analytics event. Message: " + throwable.getMessage());
                }
            });
    }

    /**
     * Retrofit call for logging wallpaper analytics event
     *
     * @param wallpaperEvent the wallpaper event
     */
    public void trackWallpaperEvent(WallpaperEvent wallpaperEvent) {
        CustomLog.d("wallpaper_analytics_event", wallpaperEvent.toString());
        // Same pipeline as trackEvent, but through trackWallpaperEvent and still on the V2 URL.
        mThemeStoreAnalyticsService.trackWallpaperEvent(
            Utils.getAnalyticsV2Url(), wallpaperEvent)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .retryWhen(new RequestRetryWithDelay(1000))
            .subscribe(new Consumer<ResponseBody>() {
                @Override
                public void accept(ResponseBody responseBody) {
                    CustomLog.network(TAG, "Success while logging wallpaper analytics event. ");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    CustomLog.exceptionLog("SteroidException: " + throwable.getClass().getName(), throwable);
                    CustomLog.network(TAG, "Error while logging wallpaper analytics event. Message: " + throwable.getMessage());
                }
            });
    }
}
