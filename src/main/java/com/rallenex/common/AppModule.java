/*
 * Process-wide singleton that wires shared services: crash reporting, preferences, analytics,
 * network-speed monitoring and a Retrofit-backed ApiManager for the remote config. init must run
 * once before the getters are useful, since most fields stay null until then, and a second call
 * fails because AppModulePreferences.init refuses to run twice. It also builds OkHttp clients with
 * fixed timeouts, a network interceptor and optional body logging, and keeps a list of
 * notification handlers that callers register and read through a read-only view. Network-speed
 * calls pass through to a NetworkSpeedModule, gated by a user flag and launcher status.
 */
package com.rallenex.common;

import io.fabric.sdk.android.Fabric;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallenex.common.analytics.AnalyticsMonitor;
import com.rallenex.common.analytics.AnalyticsType;
import com.rallenex.common.analytics.FirebaseAnalyticsHelper;
import com.rallenex.common.apiservice.ApiManager;
import com.rallenex.common.apiservice.ApiService;
import com.rallenex.common.apiservice.NetworkInterceptor;
import com.rallenex.common.notification.NotificationHandler;
import com.rallenex.common.utilities.Utils;
import com.rallenex.steroid.SteroidUtilities;
import com.steroid.launcher.R;
import com.steroid.networkspeed.NetworkSpeedModule;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppModule {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AppModule sAppModule;
    private AnalyticsMonitor mCategoryMonitor;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAnalyticsHelper mFirebaseAnalyticsHelper;
    private NetworkSpeedModule mNetworkSpeedModule;
    private ApiManager mApiManager;
    private Gson mGson;
    private AppModulePreferences mAppModulePreferences;
    private int mDensityDpi;
    private List<NotificationHandler> mNotificationHandlers = new ArrayList<>();

    private AppModule() {

        // Once the singleton is set, any further construction throws, so only the first call from
        // getInstance gets past this check.
        if (sAppModule != null){
            throw new IllegalStateException("Instance already exists.");
        }
    }

    private Gson getGson() {
        // Built lazily on first use; in this class only init calls it, passing the result to the
        // Retrofit converter.
        if (mGson == null) {
            mGson = new GsonBuilder().create();
        }
        return mGson;
    }

    public static AppModule getInstance() {
        // The outer test skips the lock once the instance exists; the inner test stops two threads
        // that both saw null from each building one.
        if (sAppModule == null) {
            synchronized (AppModule.class) {
                if (sAppModule == null) {
                    sAppModule = new AppModule();
                }
            }
        }
        return sAppModule;
    }

    public void clearNetworkCache(OkHttpClient okHttpClient) {
        if (okHttpClient != null) {
            try {
                // Evicts every entry in the client's disk cache; an IOException is logged, not
                // rethrown.
                okHttpClient.cache().evictAll();
            } catch (IOException ex) {
                CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
            }
        }
    }

    public void fetchGoogleAdvertisementId() {
        GoogleAdIdUpdater googleAdIdUpdater = GoogleAdIdUpdater.getInstance();
        if (googleAdIdUpdater != null) {
            // Only passes the preferences to the updater; init calls this before
            // executeGoogleAdIdUpdater, so the updater already holds them when that runs.
            googleAdIdUpdater.setAppModulePreferences(mAppModulePreferences);
        }
    }

    public void fetchLauncherConfig() {
        if (mApiManager != null) {
             // Does nothing until init has created the ApiManager.
             mApiManager.fetchAppConfig();
        }
    }

    public AnalyticsMonitor getAnalyticsMonitor() {
        return mCategoryMonitor;
    }

    public ApiManager getApiManager() {
        return mApiManager;
    }

    public String getConfigUrl() {
        // The system property steroid.config.url, when set, points the config fetch at another host.
        return System.getProperty("steroid.config.url", "https://s3-ap-southeast-1.amazonaws.com/example-bucket/steroid/main/production/config/steroid_config.json");
    }

    public int getDisplayDensity() {
        return mDensityDpi;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public FirebaseAnalyticsHelper getFirebaseAnalyticsHelper() {
        return mFirebaseAnalyticsHelper;
    }

    public String getGoogleAdId() {
        // Throws NullPointerException before init, while mAppModulePreferences is null; returns
        // null when no id has been stored.
        return mAppModulePreferences.getGoogleAdId();
    }

    public List<NotificationHandler> getNotificationHandlers() {
        // A read-only view over the live list, so later register and unregister calls show through
        // it while callers cannot change it.
        return Collections.unmodifiableList(mNotificationHandlers);
    }

    public void init(Context context, int displayDensity) {
        Fabric.with(context, new Crashlytics());
        mDensityDpi = displayDensity;
        mNetworkSpeedModule = new NetworkSpeedModule();
        // initializing the AppModulePreferences for getting the content of shared preferences
        AppModulePreferences.init(context);
        // Must follow AppModulePreferences.init, because getInstance throws before it.
        mAppModulePreferences = AppModulePreferences.getInstance();
        Utils.getUniqueId();
        // Removing the saved-on stamp makes getConfigSavedTime read 0 until a new config is saved
        // in this process.
        mAppModulePreferences.clearConfigSavedTime();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        FirebaseAnalyticsHelper.initialize(context);
        mFirebaseAnalyticsHelper = FirebaseAnalyticsHelper.getInstance();
        mCategoryMonitor = AnalyticsMonitor.Initializer.init(context, Arrays.asList(AnalyticsType.values()));
        // The config client has no disk cache, so these requests are not answered from a local
        // cache.
        OkHttpClient webClient = AppModule.getInstance().okHttpClientWithoutCache();
        ApiService apiService = AppModule.getInstance().initiateNetworkingService("https://s3-ap-southeast-1.amazonaws.com/", webClient,
                ApiService.class, getGson());
        mApiManager = new ApiManager(apiService, mAppModulePreferences);
        // Runs after mAppModulePreferences is set, so the updater receives a non-null preferences
        // object.
        fetchGoogleAdvertisementId();
        GoogleAdIdUpdater.getInstance().executeGoogleAdIdUpdater(context);
        Utils.startConfigScheduler(context);
    }

    public <T> T initiateNetworkingService(String url, OkHttpClient okHttpClient, Class<T> clazz,
                                           Gson gson) {
        // Gson converts request and response bodies, and the RxJava2 adapter lets service methods
        // return reactive types such as Observable; Retrofit's baseUrl throws
        // IllegalArgumentException when the URL does not end with a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(clazz);
    }

    public boolean isDataSpeedEnabled(Context context) {
        // Throws NullPointerException before init, while mNetworkSpeedModule is still null.
        return mNetworkSpeedModule.isNetworkSpeedEnabled(context);
    }

    public boolean isDataSpeedServiceRunnning(Context context){
        return mNetworkSpeedModule.isDataSpeedServiceActive(context);
    }

    public boolean isNetworkSpeedFeatureExists(Context context) {
        // Read from a bundled boolean resource, so it is fixed per build and works before init.
        return context.getResources().getBoolean(R.bool.is_network_speed_enable);
    }

    public OkHttpClient okHttpClientWithCache(Interceptor loggingInterceptor, String cacheFileName) {
        // The cache sits under java.io.tmpdir with the given name and is capped at 10 * 1024 *
        // 1024 = 10,485,760 bytes.
        File httpCacheDirectory = new File(System.getProperty("java.io.tmpdir"), cacheFileName);
        okhttp3.Cache cache = new okhttp3.Cache(httpCacheDirectory, 10L * 1024L * 1024L);
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Connect times out after 15 s, reads and writes after 30 s each. NetworkInterceptor is a
        // network interceptor, which OkHttp skips for responses served from cache, while
        // loggingInterceptor is an application interceptor that sees every call.
        okHttpClientBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .cache(cache)
                .addNetworkInterceptor(new NetworkInterceptor())
                .addInterceptor(loggingInterceptor);
        //debug interceptor
        if (CustomLog.getDebugInterceptor()) {
            // CustomLog.getDebugInterceptor returns a constant flag; while it is true, full
            // request and response bodies are logged.
            okhttp3.logging.HttpLoggingInterceptor httpLoggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }
        return okHttpClientBuilder.build();
    }

    public OkHttpClient okHttpClientWithoutCache() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Same timeouts and network interceptor as okHttpClientWithCache, but with no cache and no
        // caller-supplied interceptor.
        okHttpClientBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new NetworkInterceptor());
        //debug interceptor
        if (CustomLog.getDebugInterceptor()) {
            okhttp3.logging.HttpLoggingInterceptor httpLoggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }
        return okHttpClientBuilder.build();
    }


    public void registerNotificationHandler(NotificationHandler notificationHandler) {
        // Duplicates are kept, so a handler registered twice is still present after one
        // unregister.
        mNotificationHandlers.add(notificationHandler);
    }

    public void setDataSpeedEnabled(Context context, boolean isNetworkSpeedEnabled) {
        // The flag is set first; startNetworkSpeed then re-checks isDataSpeedEnabled before
        // starting anything.
        mNetworkSpeedModule.setNetworkSpeedEnable(context,isNetworkSpeedEnabled);
        if (isNetworkSpeedEnabled) {
            CustomLog.crashlytics("AppModule-->setDataSpeedEnabled()--> calling startNetworkSpeed()");
            // Starting also needs the app to be the default launcher; when it is not, enabling
            // only updates the flag here.
            startNetworkSpeed(context, true);
        } else {
            CustomLog.crashlytics("AppModule-->setDataSpeedEnabled()--> calling stopNetworkSpeed()");
            stopNetworkSpeed(context);
        }
    }

    public void startNetworkSpeed(Context context, boolean isVisible) {
        try {
            // Both the user flag and launcher status must hold, or nothing starts; any exception
            // thrown by the checks or the start is caught and dropped.
            if (getInstance().isDataSpeedEnabled(context) &&
                    SteroidUtilities.isSteroidSetAsLauncher(context)) {
                CustomLog.crashlytics("AppModule-->startNetworkSpeed()");
                mNetworkSpeedModule.startNetworkMonitoring(context, isVisible);
            }
        } catch (Exception e) {
        }
    }

    public void stopNetworkSpeed(Context context) {
        CustomLog.crashlytics("AppModule-->stopNetworkSpeed()");
        // Stops without checking the flag, so disabling always reaches the module.
        mNetworkSpeedModule.stopNetworkMonitoring(context);
    }

    public void unregisterNotificationHandler(NotificationHandler notificationHandler) {
        // Removes the first equal handler; removing one that was never registered changes nothing.
        mNotificationHandlers.remove(notificationHandler);
    }
}
