/*
 * Process-wide store over one private SharedPreferences file, holding remote config, URL lookups,
 * crash tracking and the advertising id. init must be called exactly once before getInstance, and
 * each throws when called out of that order. One shared Editor backs every write: save* methods
 * only stage a value and return this for chaining, while commit* methods and commitChanges apply,
 * which also writes anything staged earlier. saveAppConfig flattens a ModuleConfig into many keys,
 * keeping some parts as JSON that getObject turns back into model objects with Gson.
 */
package com.rallenex.common;

import io.reactivex.Observable;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rallenex.common.fcm.FcmChannel;
import com.rallenex.common.model.ad.AdUnitConfig;
import com.rallenex.common.model.ad.AdsBaseUrl;
import com.rallenex.common.model.ad.Property;
import com.rallenex.common.model.ad.UnitId;
import com.rallenex.common.model.config.LayoutUrl;
import com.rallenex.common.model.config.ModuleAround;
import com.rallenex.common.model.config.ModuleConfig;
import com.rallenex.common.model.games.GamesBaseUrl;

import java.util.HashMap;
import java.util.List;

public class AppModulePreferences {

    /**
     * The file is named after the class's simple name, so renaming the class points the store at a
     * new, empty file.
     */
    private static final String APP_MODULE_SHARED_PREFS = AppModulePreferences.class.getSimpleName();

    private static final String APP_CONFIG_SAVED_ON = "config_saved_on";
    private static final String APP_CONFIG_AROUND = "config_around";

    private static final String EMPTY_STRING = "";

    /**
     * Set once by init; init and getInstance are both static synchronized, so they lock the class
     * and cannot race.
     */
    private static volatile AppModulePreferences mAppPreferences;
    private final SharedPreferences mSharedPrefs;
    /**
     * One editor is reused for all writes, so anything staged through save* is written by the next
     * apply from any method.
     */
    private final SharedPreferences.Editor mPrefsEditor;
    final private static String CURRENT_ACTIVITY = "current_activity";
    final private static String LAST_CRASHED_ACTIVITY = "last_crashed_activity";
    final private static String SAME_PAGE_CRASH_COUNT = "same_page_crash_count";
    final private static String CRASH_TIME = "crash_time";
    private final Gson gson;

    private AppModulePreferences(Context context) {
        mSharedPrefs = context.getSharedPreferences(APP_MODULE_SHARED_PREFS,
                Context.MODE_PRIVATE);
        mPrefsEditor = mSharedPrefs.edit();
        gson = new Gson();
    }

    synchronized public static AppModulePreferences getInstance() {
        if (mAppPreferences == null) {
            // Fails fast before init instead of returning null.
            throw new IllegalStateException("App preference is not yet initialized.");
        }
        return mAppPreferences;
    }

    private <T> T getObject(String key, Class<T> cls) {
        // Gson returns null for a null string, so a key that was never saved yields null.
        return gson.fromJson(mSharedPrefs.getString(key, null), cls);
    }

    synchronized public static void init(Context context) {
        // A second call throws, so this must run once per process; AppModule.init calls it.
        if (mAppPreferences != null) {
            throw new IllegalStateException("App preference already initialized.");
        }
        mAppPreferences = new AppModulePreferences(context);
    }

    private void saveUrls(List<LayoutUrl> layoutUrlList) {
        // Stages each name as a key with its URL as the value, without applying; a null list is
        // skipped, and a later entry with the same name replaces an earlier one.
        if (layoutUrlList != null) {
            for (LayoutUrl layoutUrl : layoutUrlList) {
                saveString(layoutUrl.getName(), layoutUrl.getUrl());
            }
        }
    }


    public void clearConfigSavedTime() {
        // Applies at once, which also writes any values staged earlier on the shared editor.
        mPrefsEditor.remove(APP_CONFIG_SAVED_ON).apply();
    }

    public void commitBoolean(String key,
                              boolean value) {
        mPrefsEditor.putBoolean(key, value).apply();
    }

    public void commitChanges() {
        // Writes everything staged by save* calls; apply updates memory at once and writes to disk
        // in the background.
        mPrefsEditor.apply();
    }

    public void commitInt(String key,
                          int value) {
        mPrefsEditor.putInt(key, value).apply();
    }

    public void commitLong(String key,
                           long value) {
        mPrefsEditor.putLong(key, value).apply();
    }

    public void commitString(String key,
                             String value) {
        mPrefsEditor.putString(key, value).apply();
    }

    public boolean getBooleanPref(String key) {
        return mSharedPrefs.getBoolean(key, false);
    }

    public ModuleAround getConfigAround() {
        return getObject(APP_CONFIG_AROUND, ModuleAround.class);
    }

    public long getConfigSavedTime() {
        // Reads 0 when no config has been saved since the stamp was last cleared.
        return mSharedPrefs.getLong(APP_CONFIG_SAVED_ON, 0);
    }

    public long getCrashTime() {
        return mSharedPrefs.getLong(CRASH_TIME, 0);
    }

    /**
     * The crash-tracking getters fall back to an empty string or 0 when nothing is stored.
     */
    public String getCurrentActivity() {
        return mSharedPrefs.getString(CURRENT_ACTIVITY, EMPTY_STRING);
    }

    public String getGoogleAdId() {
        return mSharedPrefs.getString("GAID", null);
    }

    public int getInt(String key) {
        return mSharedPrefs.getInt(key, 0);
    }

    public String getLastCrashActivity() {
        return mSharedPrefs.getString(LAST_CRASHED_ACTIVITY, EMPTY_STRING);
    }

    public long getLong(String key) {
        return mSharedPrefs.getLong(key, 0);
    }

    public int getSamePageCrashCount() {
        return mSharedPrefs.getInt(SAME_PAGE_CRASH_COUNT, 0);
    }

    public String getString(String key) {
        // Defaults to null, unlike getUrl below, which defaults to an empty string.
        return mSharedPrefs.getString(key, null);
    }

    public String getUrl(String key) {
        return mSharedPrefs.getString(key, EMPTY_STRING);
    }

    public Observable<String> getUrlObservable(String key) {
        // The value is read when this method is called, not when the Observable is subscribed;
        // getUrl's empty-string default keeps null out of just.
        return Observable.just(getUrl(key));
    }

    public void saveAppConfig(ModuleConfig moduleConfig) {
        // getConfig, its module-around part and getUrls must be non-null, or a
        // NullPointerException is thrown before anything is staged.
        List<FcmChannel> channelSteroids = moduleConfig.getConfig().getFcmChannels();
        String fcmChannel = new Gson().toJson(channelSteroids);
        List<GamesBaseUrl> gamesBaseUrls = moduleConfig.getConfig().getGamesBaseUrl();
        String gamesBaseUrlJson = new Gson().toJson(gamesBaseUrls);
        List<AdsBaseUrl> adsBaseUrls = moduleConfig.getConfig().getAdsBaseUrl();
        String adsBaseUrlJson = new Gson().toJson(adsBaseUrls);
        // Everything here, including the URLs staged by saveUrls, is written by the single apply
        // at the end; isChannelCreated is reset to false on every config save.
        mPrefsEditor
                .putString(APP_CONFIG_AROUND, gson.toJson(moduleConfig.getConfig().getModuleAround()))
                .putString("FcmChannels", fcmChannel)
                .putBoolean("isChannelCreated", false)
                .putString("games_base_url", gamesBaseUrlJson)
                .putString("ads_url", adsBaseUrlJson)
                .putString("utm_source", moduleConfig.getConfig().getModuleAround().getUtmSource())
                .putString("contenturi", moduleConfig.getConfig().getModuleAround().getContentUri())
                .putString("contentid", moduleConfig.getConfig().getModuleAround().getContentId())
                .putInt("token_source_anum", moduleConfig.getConfig().getModuleSteroid().getTokenSourceAnum());

        List<LayoutUrl> steroidsList = moduleConfig.getUrls().getSteroidLayoutUrls();
        // Example: an entry named "SqlEndpoint" is staged under the fixed key "sqlendpoint" here
        // and again under "SqlEndpoint" by saveUrls below.
        if (steroidsList != null && steroidsList.size() > 0) {
            for (LayoutUrl url : steroidsList) {
                if(url.getName().equalsIgnoreCase("sqlendpoint")){
                    mPrefsEditor.putString("sqlendpoint", url.getUrl());
                }
            }
        }

        // Order matters: when two lists share a name, the later list's URL is kept, so an around
        // web notification URL overrides an ads URL of the same name.
        saveUrls(moduleConfig.getUrls().getAdsUrls());
        saveUrls(moduleConfig.getUrls().getSteroidLayoutUrls());
        saveUrls(moduleConfig.getUrls().getAroundWebUrls());
        saveUrls(moduleConfig.getUrls().getAroundLayoutUrls());
        saveUrls(moduleConfig.getUrls().getThemeStoreLayoutUrls());

        saveUrls(moduleConfig.getUrls().getAnalyticsUrls());
        saveUrls(moduleConfig.getUrls().getAroundWebNotifUrls());

        // save the valid url json to shared pref
        mPrefsEditor.putString("config_around_web",
                gson.toJson(moduleConfig.getConfig().getAroundWebValidUrls()));

        // Wall-clock milliseconds, read back by getConfigSavedTime.
        mPrefsEditor.putLong(APP_CONFIG_SAVED_ON, System.currentTimeMillis());
        mPrefsEditor.apply();
    }

    public void saveAroundWebConfig(AdUnitConfig adUnitConfig) {
        HashMap<String, Object> aroundWebAdUnits;
        // For each interstitial unit, each of its screens and each property, builds a map of the
        // property's id, daily limit and views-per-display limit, turns it into JSON and stages it
        // under "around_web_ad_unit".
        for (UnitId interstitialUnitId : adUnitConfig.getInterstitialAds()) {
            for (String screenName : interstitialUnitId.getScreens()) {
                for (Property property : interstitialUnitId.getProperties()) {
                    aroundWebAdUnits = new HashMap<>();
                    aroundWebAdUnits.put("id", property.getId());
                    aroundWebAdUnits.put("max_limit_day",
                            property.getMaxLimitPerDay());
                    aroundWebAdUnits.put("max_views_ad_display",
                            property.getMaxViewsPerAdDisplay());
                    saveString("around_web_ad_unit",
                            new Gson().toJson(aroundWebAdUnits));
                }
            }
        }
        // Nothing in the loop applies, so this call writes the staged JSON.
        commitChanges();
    }

    public AppModulePreferences saveBoolean(String key,
                                            boolean value) {
        // Staged only; call commitChanges or a commit* method to write it.
        mPrefsEditor.putBoolean(key, value);
        return this;
    }

    public AppModulePreferences saveInt(String key,
                                        int value) {
        mPrefsEditor.putInt(key, value);
        return this;
    }

    public AppModulePreferences saveLong(String key,
                                         long value) {
        mPrefsEditor.putLong(key, value);
        return this;
    }

    public AppModulePreferences saveString(String key,
                                           String value) {
        mPrefsEditor.putString(key, value);
        return this;
    }

    public void setCrashTime(long time) {
        // This and the setters below apply at once through the commit* helpers.
        commitLong(CRASH_TIME, time);
    }

    public void setCurrentActivity(String currentActivity) {
        commitString(CURRENT_ACTIVITY, currentActivity);
    }

    public void setLastCrashActivity(String lastCrashActivity) {
        commitString(LAST_CRASHED_ACTIVITY, lastCrashActivity);
    }

    public void setSamePageCrashCount(int count) {
        commitInt(SAME_PAGE_CRASH_COUNT, count);
    }

    public void storeGoogleAdId(String googleAdId) {
        // Stored under "GAID", the key getGoogleAdId reads.
        commitString("GAID", googleAdId);
    }

}
