package com.rallenex.common.apiservice;

import a.b.d.d_2;
import a.b.d.e;
import a.b.g.a_2;
import a.b.g_2;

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

import d.h;
import d.m;

public class ApiManager {

    private final static String TAG = "ApiManager";
    private static final int RETRY_DELAY_MILLIS = 1000;
    private final ApiService mApiService;
    private final AppModulePreferences mAppModulePreferences;

    public ApiManager(ApiService apiService, AppModulePreferences appModulePreferences) {
        mApiService = apiService;
        mAppModulePreferences = appModulePreferences;
    }

    /**
     * Fire-and-forget fetch; on success the ad config is stored, while a null body or an error
     * only leads to a log line.
     */
    private void fetchAroundWebAdsConfig() {
        mApiService.getAdUnitConfig(AppModulePreferences.getInstance().getUrl("around_" + CategoryType.ADS.getName()))
                .a(a.b.a.b.a_2.a())
                .b(a_2.b())
                .d(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .a(new d_2<m<AdUnitConfig>>() {
                    @Override
                    public void accept(m<AdUnitConfig> response) {
                        if (response.f() != null) {
                            mAppModulePreferences.saveAroundWebConfig(response.f());
                        }
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        CustomLog.i(TAG, "accept: " + error);
                        CustomLog.network(TAG, "Error while fetching launcher config. Message: " + error.getMessage());
                    }
                });
    }

    private void fetchThemesAdsConfig() {
        mApiService.getAdUnitConfig(AppModulePreferences.getInstance().getUrl("themestore_" + CategoryType.ADS.getName()))
                .a(a.b.a.b.a_2.a())
                .b(a_2.b())
                .d(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .a(new d_2<m<AdUnitConfig>>() {
                    @Override
                    public void accept(m<AdUnitConfig> response) {
                        // The etag header is saved with the config; it is read before the body
                        // check, so it is taken even when the body is null.
                        String eTag = response.d().a("etag");
                        if (response.f() != null) {
                            ThemeStoreModule.getInstance().saveAdUnitConfig(response.f(), eTag);
                        }
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        CustomLog.i(TAG, "accept: " + error);
                        CustomLog.network(TAG, "Error while fetching launcher config. Message: " + error.getMessage());
                    }
                });
    }

    private g_2<String> getAppConfigObservable(final String urlKey) {
        // Always hits the network for the module config, saves it, then resolves urlKey from the
        // freshly saved preferences.
        return mApiService.fetchAppConfig(AppModule.getInstance().getConfigUrl())
                .d(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .a(new d_2<ModuleConfig>() {
                    @Override
                    public void accept(ModuleConfig config) {
                        mAppModulePreferences.saveAppConfig(config);
                    }
                })
                .a(new e<ModuleConfig, g_2<String>>() {
                    @Override
                    public g_2<String> apply(ModuleConfig response) {
                        return mAppModulePreferences.getUrlObservable(urlKey);
                    }
                });
    }

    private g_2<String> getUrlObservable(String url, final String urlKey) {
        // A cached URL is reused only when it is non-empty and the saved config is under a day
        // old; otherwise the whole config is refetched.
        if (!url.isEmpty() && !hasConfigTimeLimitExceeded()) {
            return g_2.a(url);
        } else {
            return getAppConfigObservable(urlKey);
        }
    }

    private boolean hasConfigTimeLimitExceeded() {
        long configSavedTime = mAppModulePreferences.getConfigSavedTime();
        long currentTimeDifference = System.currentTimeMillis() - configSavedTime;
        // 86400000 ms is 24 hours; a never-saved time of 0 or a clock set backwards also count as
        // expired.
        return configSavedTime == 0 || currentTimeDifference < 0 || currentTimeDifference > 86400000;
    }

    public void fetchAppConfig() {

        mApiService.fetchAppConfig(AppModule.getInstance().getConfigUrl())
                .a(a.b.a.b.a_2.a())
                .b(a_2.b())
                .d(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .a(new d_2<ModuleConfig>() {
                    @Override
                    public void accept(ModuleConfig config) {
                        mAppModulePreferences.saveAppConfig(config);
                        // Ad configs are fetched only after the module config is saved, since
                        // their URLs come from it.
                        AppModule.getInstance().getApiManager().fetchAroundWebAdsConfig();
                        AppModule.getInstance().getApiManager().fetchThemesAdsConfig();
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        CustomLog.i(TAG, "accept: " + error);
                        CustomLog.network(TAG, "Error while fetching launcher config. Message: " + error.getMessage());
                    }
                });
    }
    /**
     * Only schedules a refresh through Utils when the config is stale; a fresh config makes this a
     * no-op.
     */
    public void fetchAppConfigIfNotLoaded(Context context){
        if(hasConfigTimeLimitExceeded()){
            Utils.startConfigScheduler(context);
        }
    }


    public g_2<m<AdUnitConfig>> getAdUnitConfig(final String urlKey) {
        return mAppModulePreferences.getUrlObservable(urlKey)
                .a(new e<String, g_2<String>>() {
                    @Override
                    public g_2<String> apply(String url) {
                        return getUrlObservable(url, urlKey);
                    }
                })
                .b(a_2.b())
                .a(new e<String, g_2<m<AdUnitConfig>>>() {
                    @Override
                    public g_2<m<AdUnitConfig>> apply(String url) {
                        return mApiService.getAdUnitConfig(url);
                    }
                })
                .d(new RequestRetryWithDelay(RETRY_DELAY_MILLIS))
                .a(new d_2<m<AdUnitConfig>>() {
                    @Override
                    public void accept(m<AdUnitConfig> response) throws h {
                        // A null body is turned into an error, so the retry policy and the
                        // subscriber's error handler see it.
                        if (response.f() == null) {
                            throw new h(response);
                        }
                    }
                });
    }

    public g_2<String> getLayoutUrl(final String urlKey) {
        return mAppModulePreferences.getUrlObservable(urlKey)
                .a(new e<String, g_2<String>>() {
                    @Override
                    public g_2<String> apply(String url) {
                        return getUrlObservable(url, urlKey);
                    }
                });
    }

    public void getUrl(final String urlKey, final ApiResponse<String> apiResponse) {
        // URL resolution runs off the main thread, and the callbacks are delivered on the
        // scheduler set just before subscribing.
        mAppModulePreferences.getUrlObservable(urlKey)
                .b(a_2.b())
                .a(new e<String, g_2<String>>() {
                    @Override
                    public g_2<String> apply(String url) {
                        return getUrlObservable(url, urlKey);
                    }
                })
                .a(a.b.a.b.a_2.a())
                .a(new d_2<String>() {
                    @Override
                    public void accept(String url) {
                        apiResponse.onSuccess(url);
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Every failure, whatever its cause, reaches the caller only as a bare
                        // onError with no detail.
                        apiResponse.onError();

                    }
                });
    }
}
