/*
 * Fetches the module config and the ad unit configs over Retrofit with RxJava, saves the results
 * in AppModulePreferences, and resolves request URLs from the saved config. URL lookups go through
 * getUrlObservable: a cached URL is used while the saved config is under a day old; otherwise the
 * config is fetched again, saved, and the URL re-read from preferences. fetchAppConfig is the
 * fire-and-forget path, and only after saving the config does it start both ad config fetches.
 * Every network call is wrapped in RequestRetryWithDelay with a one-second delay.
 */
package com.rallenex.common.apiservice;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import android.content.Context;

import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;
import com.rallenex.common.model.ApiResponse;
import com.rallenex.common.model.ad.AdUnitConfig;
import com.rallenex.common.model.config.ModuleConfig;
import com.rallenex.common.utilities.Utils;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.utilities.CategoryType;

import retrofit2.HttpException;
import retrofit2.Response;

public class ApiManager {

    private final static String TAG = "ApiManager";
    /**
     * Each chain creates its own RequestRetryWithDelay with this delay, so retry counts are not
     * shared between requests.
     */
    private static final int RETRY_DELAY_MILLIS = 1000;
    private final ApiService mApiService;
    private final AppModulePreferences mAppModulePreferences;

    public ApiManager(ApiService apiService, AppModulePreferences appModulePreferences) {
        mApiService = apiService;
        mAppModulePreferences = appModulePreferences;
    }

    /**
     * Reads the URL stored under "around_" plus the ADS category name, fetches the ad config and
     * stores a non-null body in preferences; errors are only logged. The request runs on the io
     * scheduler, while both callbacks run on the Android main thread.
     */
    private void fetchAroundWebAdsConfig() {
        mApiService.getAdUnitConfig(AppModulePreferences.getInstance().getUrl("around_" + CategoryType.ADS.getName()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .retryWhen(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .subscribe(new Consumer<Response<AdUnitConfig>>() {
                    @Override
                    public void accept(Response<AdUnitConfig> response) {
                        if (response.body() != null) {
                            mAppModulePreferences.saveAroundWebConfig(response.body());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        CustomLog.i(TAG, "accept: " + error);
                        CustomLog.network(TAG, "Error while fetching launcher config. Message: " + error.getMessage());
                    }
                });
    }

    /**
     * Same flow as fetchAroundWebAdsConfig for the theme store key, except the body goes to
     * ThemeStoreModule together with the etag response header, which is null when the server sends
     * none.
     */
    private void fetchThemesAdsConfig() {
        mApiService.getAdUnitConfig(AppModulePreferences.getInstance().getUrl("themestore_" + CategoryType.ADS.getName()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .retryWhen(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .subscribe(new Consumer<Response<AdUnitConfig>>() {
                    @Override
                    public void accept(Response<AdUnitConfig> response) {
                        String eTag = response.headers().get("etag");
                        if (response.body() != null) {
                            ThemeStoreModule.getInstance().saveAdUnitConfig(response.body(), eTag);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        CustomLog.i(TAG, "accept: " + error);
                        CustomLog.network(TAG, "Error while fetching launcher config. Message: " + error.getMessage());
                    }
                });
    }

    /**
     * Fetches the config afresh, saves it, then switches to the URL re-read from preferences for
     * urlKey, so the caller sees the value from the new config. No scheduler is set here; it runs
     * wherever the outer chain subscribes.
     */
    private Observable<String> getAppConfigObservable(final String urlKey) {
        return mApiService.fetchAppConfig(AppModule.getInstance().getConfigUrl())
                .retryWhen(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .doOnNext(new Consumer<ModuleConfig>() {
                    @Override
                    public void accept(ModuleConfig config) {
                        mAppModulePreferences.saveAppConfig(config);
                    }
                })
                .flatMap(new Function<ModuleConfig, Observable<String>>() {
                    @Override
                    public Observable<String> apply(ModuleConfig response) {
                        return mAppModulePreferences.getUrlObservable(urlKey);
                    }
                });
    }

    /**
     * Example: a non-empty cached URL with a config saved an hour ago is emitted as is. An empty
     * URL, or any URL once the config has expired, triggers a fresh config fetch.
     */
    private Observable<String> getUrlObservable(String url, final String urlKey) {
        if (!url.isEmpty() && !hasConfigTimeLimitExceeded()) {
            return Observable.just(url);
        } else {
            return getAppConfigObservable(urlKey);
        }
    }

    /**
     * True when the saved time is 0, when the clock reads earlier than the saved time, or when
     * more than 86,400,000 ms (24 hours) have passed. For instance, a config saved 25 hours ago
     * counts as expired.
     */
    private boolean hasConfigTimeLimitExceeded() {
        long configSavedTime = mAppModulePreferences.getConfigSavedTime();
        long currentTimeDifference = System.currentTimeMillis() - configSavedTime;
        return configSavedTime == 0 || currentTimeDifference < 0 || currentTimeDifference > 86400000;
    }

    public void fetchAppConfig() {

        mApiService.fetchAppConfig(AppModule.getInstance().getConfigUrl())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .retryWhen(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .subscribe(new Consumer<ModuleConfig>() {
                    @Override
                    public void accept(ModuleConfig config) {
                        mAppModulePreferences.saveAppConfig(config);
                        // The ad config fetches start only after the config has been saved, since
                        // their URLs are read from it.
                        AppModule.getInstance().getApiManager().fetchAroundWebAdsConfig();
                        AppModule.getInstance().getApiManager().fetchThemesAdsConfig();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        CustomLog.i(TAG, "accept: " + error);
                        CustomLog.network(TAG, "Error while fetching launcher config. Message: " + error.getMessage());
                    }
                });
    }
    /**
     * Nothing is fetched here; only when the saved config is missing or expired is
     * Utils.startConfigScheduler called, and a fresh config leads to no call.
     */
    public void fetchAppConfigIfNotLoaded(Context context){
        if(hasConfigTimeLimitExceeded()){
            Utils.startConfigScheduler(context);
        }
    }


    /**
     * The chain reads the cached URL, swaps in a refreshed one if needed, fetches the ad config
     * for it and fails with HttpException when the body is null. subscribeOn applies to the whole
     * upstream regardless of where it sits, and no observeOn is set, so results arrive off the
     * main thread unless the caller switches.
     */
    public Observable<Response<AdUnitConfig>> getAdUnitConfig(final String urlKey) {
        return mAppModulePreferences.getUrlObservable(urlKey)
                .flatMap(new Function<String, Observable<String>>() {
                    @Override
                    public Observable<String> apply(String url) {
                        return getUrlObservable(url, urlKey);
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, Observable<Response<AdUnitConfig>>>() {
                    @Override
                    public Observable<Response<AdUnitConfig>> apply(String url) {
                        return mApiService.getAdUnitConfig(url);
                    }
                })
                .retryWhen(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .doOnNext(new Consumer<Response<AdUnitConfig>>() {
                    @Override
                    public void accept(Response<AdUnitConfig> response) throws HttpException {
                        if (response.body() == null) {
                            throw new HttpException(response);
                        }
                    }
                });
    }

    /**
     * Resolves only the URL, with no scheduler of its own, so the subscriber decides the thread.
     */
    public Observable<String> getLayoutUrl(final String urlKey) {
        return mAppModulePreferences.getUrlObservable(urlKey)
                .flatMap(new Function<String, Observable<String>>() {
                    @Override
                    public Observable<String> apply(String url) {
                        return getUrlObservable(url, urlKey);
                    }
                });
    }

    /**
     * Callback form of the URL lookup: the work runs on io, and onSuccess or onError is called on
     * the main thread. onError receives no details of the failure.
     */
    public void getUrl(final String urlKey, final ApiResponse<String> apiResponse) {
        mAppModulePreferences.getUrlObservable(urlKey)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, Observable<String>>() {
                    @Override
                    public Observable<String> apply(String url) {
                        return getUrlObservable(url, urlKey);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) {
                        apiResponse.onSuccess(url);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        apiResponse.onError();

                    }
                });
    }
}
