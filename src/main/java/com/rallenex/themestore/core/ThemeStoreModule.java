package com.rallenex.themestore.core;

import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.android.gms.ads.AdSize;
import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.model.ad.AdUnitConfig;
import com.rallenex.common.model.ad.Dimension;
import com.rallenex.common.model.ad.Property;
import com.rallenex.common.model.ad.UnitId;
import com.rallenex.themestore.core.themes.ThemeCache;
import com.rallenex.themestore.core.themes.ThemeEngine;
import com.rallenex.themestore.core.themes.ThemeServiceManager;
import com.rallenex.themestore.core.wallpaper.WallPaperCache;
import com.rallenex.themestore.core.wallpaper.WallPaperEngine;
import com.rallenex.themestore.datamanager.timer.ThemeServiceTimer;
import com.rallenex.themestore.datamanager.timer.ThemeTimerManager;
import com.rallenex.themestore.events.ThemeStoreBaseEvent;
import com.rallenex.themestore.events.ThemeStoreRxBusRelay;
import com.rallenex.themestore.jsonparser.LayoutDeserializer;
import com.rallenex.themestore.model.UpdateToolbarLayout;
import com.rallenex.themestore.model.layout.Layout;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.ThemeStoreApiManagerImpl;
import com.rallenex.themestore.serviceinterfaces.core.OfflineInterceptor;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreAnalyticsApiManager;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreAnalyticsService;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreService;
import com.rallenex.themestore.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeStoreModule {

    /**
     * Cache folder name
     */
    private static final String CACHE_NAME = "THEMESTORE_HTTP_CACHE";
    /**
     * Singleton Instance.
     */
    public static volatile ThemeStoreModule sThemeStoreModule;
    /**
     * Gson instance.
     */
    private Gson mGson;
    /**
     * OkHttp instance.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Relay Instance.
     */
    private ThemeStoreRxBusRelay<ThemeStoreBaseEvent> mThemStoreThemeStoreRxBusRelay;
    /**
     * Theme cache database used to store all themes in local from json.
     */
    private ThemeCache.ThemeDB mThemeDB;
    /**
     * Theme engine instance.
     */
    private ThemeEngine mThemeEngine;
    /**
     * Wallpaper cache database used to store all wallpapers in local from json.
     */
    private WallPaperCache.WallPaperDB mWallPaperDB;
    /**
     * Network service.
     */
    private ThemeStoreService mThemeStoreService;
    /**
     * Network manager.
     */
    private ThemeStoreApiManager mThemeStoreApiManager;
    /**
     * Analytics network service.
     */
    private ThemeStoreAnalyticsService mThemeStoreAnalyticsService;
    /**
     * Analytics Network Manager.
     */
    private ThemeStoreAnalyticsApiManager mThemeStoreAnalyticsApiManager;
    /**
     * Manager to control all theme service in one place.
     */
    private ThemeServiceManager mThemeServiceManager;
    /**
     * Manager to handle all timing event.
     */
    private ThemeTimerManager mThemeTimerManager;
    /**
     * Wallpaper engine instance.
     */
    private WallPaperEngine mWallPaperEngine;
    /**
     * Layout cache to update theme toolbar instantly.
     */
    private UpdateToolbarLayout mThemeToolbarLayout;
    /**
     * Layout cache to update wallpaper toolbar instantly.
     */
    private UpdateToolbarLayout mWallpaperToolbarLayout;
    /**
     * App Screen width in dp.
     */
    private float mScreenWidthInDp;
    /**
     * App version passed to the api manager.
     */
    private String mAppVersion;
    /**
     * Ad sizes for different screens
     */
    private Map<String, AdSize[]> mAdSizes = new HashMap<>();
    /**
     * Ad unit id for different screens
     */
    private Map<String, String> mAdUnitIds = new HashMap<>();
    /**
     * Hold ad unit Etag
     */
    private String mAdsETag;
    /**
     * Maps old theme package names to their steroid theme package names.
     */
    private Map<String, String> mThemePkgMapping;

    /**
     * Default constructor for this class.
     */
    private ThemeStoreModule() {
        // This guards against a second instance being made via reflection while the singleton is
        // set. After destroy clears the field, a new instance can be built again.
        if (sThemeStoreModule != null) {
            throw new IllegalStateException("Instance already exists.");
        }
    }

    /**
     * Provide Gson Instance.
     *
     * @return GSON Instance.
     */
    private Gson getGson() {
        // Built lazily so that both network services in init share one Gson that knows the custom
        // Layout deserializer.
        if (mGson == null) {
            mGson = new GsonBuilder()
                    .registerTypeAdapter(Layout.class, new LayoutDeserializer()).create();
        }
        return mGson;
    }

    /**
     * Create singleton instance
     *
     * @return ThemeStoreModule Instance
     */
    public static ThemeStoreModule getInstance() {
        // The double-checked lock relies on the field being volatile, so other threads never see a
        // half-built instance.
        if (sThemeStoreModule == null) {
            synchronized (ThemeStoreModule.class) {
                if (sThemeStoreModule == null) {
                    sThemeStoreModule = new ThemeStoreModule();
                }
            }
        }
        return sThemeStoreModule;
    }

    /**
     * Clear Network Cache.
     */
    public void clearNetworkCache() {
        // This is called with whatever client is in the field, which is null after destroy.
        AppModule.getInstance().clearNetworkCache(mOkHttpClient);
    }

    /**
     * Destroy instances and unbind services.
     */
    public void destroy(Context context) {
        // The timer is stopped and reset before the service is unbound, so no scheduled task runs
        // against a closed connection.
        if (ThemeServiceTimer.getInstance() != null) {
            ThemeServiceTimer.getInstance().removeTask(context);
            ThemeServiceTimer.reset();
        }
        // This throws a NullPointerException if init was never called, because the manager is only
        // created there.
        mThemeServiceManager.unbindThemeServiceConnection(context);
        ThemeTimerManager.reset();
        mThemeEngine = null;
        mWallPaperEngine = null;
        mOkHttpClient = null;
        // Clearing the singleton last lets the next getInstance build a fresh module, which must
        // be initialised again with init.
        sThemeStoreModule = null;
    }

    public Map<String, AdSize[]> getAdSizes() {
        return mAdSizes;
    }

    public String getAdUnitId(String type, String screen) {
        // The key is "type_screen", the same form that saveAdUnitConfig writes. For example, type
        // "banner" and screen "home" give "banner_home". It returns null when no unit was saved
        // for that pair.
        return mAdUnitIds.get(type + "_" + screen);
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Provide ThemeEngine Instance.
     *
     * @return ThemeEngine Instance.
     */
    public ThemeEngine getThemeEngine() {
        return mThemeEngine;
    }

    public Map<String, String> getThemePkgMapping() {
        return mThemePkgMapping;
    }

    /**
     * Provide ThemeServiceManager Instance.
     *
     * @return ThemeServiceManager Instance.
     */
    public ThemeServiceManager getThemeServiceManager() {
        return mThemeServiceManager;
    }

    public ThemeStoreAnalyticsApiManager getThemeStoreAnalyticsApiManager() {
        return mThemeStoreAnalyticsApiManager;
    }

    /**
     * Provide ThemeStoreApiManager Instance.
     *
     * @return ThemeStoreApiManager Instance.
     */
    public ThemeStoreApiManager getThemeStoreApiManager() {
        return mThemeStoreApiManager;
    }

    /**
     * Provide RelayProvider Instance.
     *
     * @return RelayProvider Instance.
     */
    public ThemeStoreRxBusRelay<ThemeStoreBaseEvent> getThemeStoreRelayProvider() {
        return mThemStoreThemeStoreRxBusRelay;
    }

    /**
     * Provide ThemeTimerManager Instance.
     *
     * @return ThemeTimerManager Instance.
     */
    public ThemeTimerManager getThemeTimerManager() {
        return mThemeTimerManager;
    }

    /**
     * Provide ThemeToolbarLayout Instance.
     *
     * @return ThemeToolbarLayout Instance.
     */
    public UpdateToolbarLayout getThemeToolbarLayout() {
        return mThemeToolbarLayout;
    }

    /**
     * Provide WallPaperEngine Instance.
     *
     * @return WallPaperEngine Instance.
     */
    public WallPaperEngine getWallPaperEngine() {
        return mWallPaperEngine;
    }

    /**
     * Provide WallPaperToolbarLayout Instance.
     *
     * @return WallPaperToolbarLayout Instance.
     */
    public UpdateToolbarLayout getWallpaperToolbarLayout() {
        return mWallpaperToolbarLayout;
    }

    /**
     * Initialize OkHttpClient, ThemeStoreService, ThemeEngine and other dependent instances.
     *
     * @param context  context
     * @param callback service connection callback to get trace service status
     */
    public void init(Context context, ThemeServiceManager.OnThemeServiceContextCallback callback) {
        // Screen width in dp is width pixels divided by density, so 1080 px at density 3.0 gives
        // 360 dp. The value is fixed here and later filters ad sizes.
        mAppVersion = CommonUtils.getAppVersion(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Get Screen width in dp
        mScreenWidthInDp = (displayMetrics.widthPixels / displayMetrics.density);
        // Initialize Toolbar layout
        mThemeToolbarLayout = new UpdateToolbarLayout();
        mWallpaperToolbarLayout = new UpdateToolbarLayout();
        // Initialize Relay Event
        mThemStoreThemeStoreRxBusRelay = new ThemeStoreRxBusRelay.Builder<>(ThemeStoreBaseEvent.class)
                .build();
        // The downloads service uses a cached client with an offline interceptor, while the
        // analytics service below uses a client without a cache, so events are not served from the
        // cache.
        OfflineInterceptor offlineInterceptor = new OfflineInterceptor(ThemeStorePreferences.getInstance(context));
        // okHttp client with cache enable
        mOkHttpClient = AppModule.getInstance().okHttpClientWithCache(offlineInterceptor, CACHE_NAME);
        // Theme store network service to download theme and wallpaper.
        mThemeStoreService = AppModule.getInstance().initiateNetworkingService("https://s3-ap-southeast-1.amazonaws.com/",
                mOkHttpClient, ThemeStoreService.class, getGson());
        // This map starts empty and is owned by the api manager, which receives it below.
        HashMap<Integer, Disposable> downloadMap = new HashMap<>();
        // theme store network manager to handle all network transactions.
        mThemeStoreApiManager = new ThemeStoreApiManagerImpl(mThemeStoreService, mThemStoreThemeStoreRxBusRelay, ThemeStorePreferences.getInstance(context), downloadMap, mAppVersion);

        // Network module without okHttp cache
        OkHttpClient okHttpClient = AppModule.getInstance().okHttpClientWithoutCache();
        mThemeStoreAnalyticsService = AppModule.getInstance().initiateNetworkingService("https://appanalytics.example/",
                okHttpClient, ThemeStoreAnalyticsService.class, getGson());
        mThemeStoreAnalyticsApiManager = new ThemeStoreAnalyticsApiManager(mThemeStoreAnalyticsService);

        // theme engine to control all theme related action.
        mThemeEngine = new ThemeEngine(context, mThemeDB);
        // initialize theme engine
        mThemeEngine.init(false, context);
        // Turn off theme background service.
        mThemeEngine.toggleThemeService(false);

        // wallpaper engine to control all wallpaper related action.
        mWallPaperEngine = new WallPaperEngine(context, mWallPaperDB);
        // The theme and wallpaper databases must be set with setThemeDB and setWallPaperDB before
        // init; otherwise the engines receive null.
        mWallPaperEngine.init(context);

        // Theme service manager to manage all background service.
        mThemeServiceManager = new ThemeServiceManager(context);
        // The callback is set right after the manager is built, so it is in place before any
        // service connection can report its status.
        mThemeServiceManager.setOnThemeServiceConnectionCallback(callback);

        // Theme background timer task handler
        mThemeTimerManager = ThemeTimerManager.getInstance();

        // Mapping old theme packages
        Map<String, String> pkgMapping = new HashMap<String, String>();
        // Each old package name maps to the steroid package of the same theme name.
        pkgMapping.put("com.rallenex.theme.autumn", "com.steroid.theme.autumn");
        pkgMapping.put("com.rallenex.theme.purpleflower", "com.steroid.theme.purpleflower");
        pkgMapping.put("com.rallenex.theme.football", "com.steroid.theme.football");
        pkgMapping.put("com.rallenex.theme.aurora", "com.steroid.theme.aurora");
        pkgMapping.put("com.rallenex.theme.fox", "com.steroid.theme.fox");
        pkgMapping.put("com.rallenex.theme.newyear", "com.steroid.theme.newyear");

        // wrapped map in layer of unmodifiableMap
        mThemePkgMapping = Collections.unmodifiableMap(pkgMapping);
    }

    /**
     * Save ad unit to get ad sizes and ad unit ids for all screens.
     *
     * @param adUnitConfig Ad unit config object.
     * @param adsETag      Ad config ETag id
     */
    public void saveAdUnitConfig(AdUnitConfig adUnitConfig, String adsETag) {
        // Skip only when the ETag matches and both maps already hold data. An empty map forces a
        // reload even when the ETag is unchanged.
        if (!TextUtils.isEmpty(mAdsETag) && mAdsETag.equals(adsETag) && mAdSizes.size() > 0 &&
                mAdUnitIds.size() > 0) {
            // Skip when the ETag is unchanged and ad data is already loaded.
            return;
        }

        // Save ETag id
        this.mAdsETag = adsETag;

        // Add ad sizes from ad unit config file whose width fits the screen.
        for (Dimension dimension : adUnitConfig.getDimensions()) {
            // Entries are added or overwritten per type and never cleared, so types missing from a
            // newer config keep their old sizes.
            int total = dimension.getSizes().size();
            List<AdSize> adSizes = new ArrayList<>();
            // Only sizes no wider than the screen are kept. For example, on a 360 dp screen a
            // 468-wide size is dropped and a 320-wide size is kept.
            for (int i = 0; i < total; i++) {
                // Filter the size of ad whose width is more than the device width.
                if (dimension.getSizes().get(i).getX() > mScreenWidthInDp) {
                    continue;
                }
                adSizes.add(new AdSize(dimension.getSizes().get(i).getX(), dimension.getSizes().get(i).getY()));
            }
            // A type whose sizes are all too wide still gets an entry, as an empty array.
            mAdSizes.put(dimension.getType(), adSizes.toArray(new AdSize[adSizes.size()]));
        }

        // Add ad unit ids from ad unit config file.
        for (UnitId unitId : adUnitConfig.getUnitIds()) {
            for (String screen : unitId.getScreens()) {
                for (Property property : unitId.getProperties()) {
                    for (String type : property.getTypes()) {
                        // When several properties give the same type and screen, the last one read
                        // wins.
                        mAdUnitIds.put(type + "_" + screen, property.getId());
                    }
                }
            }
        }

        // Save interstitial ad unit properties as JSON.
        Gson gson = new Gson();
        // Every property writes to the same "themes_ad_unit" key, so only the last interstitial
        // property remains after the loop.
        for (UnitId unitId : adUnitConfig.getInterstitialAds()) {
            for (String screen : unitId.getScreens()) {
                for (Property property : unitId.getProperties()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("id", property.getId());
                    properties.put("max_limit_day", property.getMaxLimitPerDay());
                    properties.put("max_views_ad_display", property.getMaxViewsPerAdDisplay());
                    String adProperty = gson.toJson(properties);
                    // Values are only stored here, and the commit below saves them once after all
                    // the loops.
                    AppModulePreferences.getInstance().saveString("themes_ad_unit", adProperty);
                }
            }
        }
        // Commit changes
        AppModulePreferences.getInstance().commitChanges();
    }

    /**
     * Set Theme database for the App.
     *
     * @param themeDB theme db
     */
    public void setThemeDB(ThemeCache.ThemeDB themeDB) {
        this.mThemeDB = themeDB;
    }

    /**
     * Set WallPaperDB for the app.
     *
     * @param wallPaperDB wallPaperDB
     */
    public void setWallPaperDB(WallPaperCache.WallPaperDB wallPaperDB) {
        this.mWallPaperDB = wallPaperDB;
    }
}
