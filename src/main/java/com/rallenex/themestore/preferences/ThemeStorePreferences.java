/*
 * Wraps one private SharedPreferences file as the app's key-value store for flags, layout API
 * URLs, timestamps and theme and wallpaper download and install records. Primitive values go
 * through small commit helpers on a shared editor. Theme download and install records are turned
 * into JSON with Gson and read back as ThemeDownload objects. The theme download list is a map
 * keyed by package name, and every change reads, edits and rewrites the whole map. getInstance
 * builds the first instance from the Context it receives and hands back that same instance
 * afterwards.
 */
package com.rallenex.themestore.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.rallenex.themestore.model.ThemeDownload;
import com.rallenex.themestore.model.layout.ThemeProperties;
import com.rallenex.themestore.model.layout.WallpaperProperties;
import com.rallenex.themestore.model.wallpaper.WallPaperInfo;
import com.rallenex.themestore.service.model.ThemeDetailContent;
import com.rallenex.themestore.utilities.CommonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class will hold the details of all the shared preferences reading
 * and storing methods.
 */

public class ThemeStorePreferences {
    private static final String TAG = ThemeStorePreferences.class.getSimpleName();

    private static final String DATA_LOADED = "data_loaded";

    private static final String WALLPAPER_DOWNLOAD_PREF = "wallpaper_download_pref";

    private static final String THEME_INSTALL_PREF = "theme_install";
    private static final String THEME_DOWNLOAD_AND_INSTALL_PREF = "theme_download_install";

    public static final String WALLPAPER_APPLIED_INFO = "wallpaper_applied_info";

    private static final String HIDE_DOWNLOAD_COUNT = "hide_download_count";

    //data reset status. If true, the stored content needs to be reset
    private static final String IS_DATA_RESET="is_data_reset";
    private static final String IS_WALLPAPER_DATA_RESET="is_wallpaper_data_reset";

    private static final String WALLPAPER_LOCAL_UPDATED = "wallpaper_local_updated";

    private static final String LAYOUT_RECEIVED_TIMESTAMP = "layout_received_timestamp";

    private static final String IS_THEME_FEATURE_EXISTS = "theme_feature_exists";

    /**
     * The file name comes from the class's simple name, so every instance opens the same
     * preference file.
     */
    private static final String APP_SHARED_PREFS = ThemeStorePreferences.class.getSimpleName();

    /**
     * Shared Preferences
     */
    private SharedPreferences mSharedPrefs;
    /**
     * Shared by the commit helpers; the methods that write the download map replace it with a
     * fresh edit() before writing.
     */
    private SharedPreferences.Editor mPrefsEditor;

    /*
    Key to check if wallpaper permission denied or granted
     */
    public static final String WALLPAPER_PERMISSION_DENIED = "wallpaper_permission_denied";

    /**
     * One Gson instance serializes both the theme download map and the single install record.
     */
    private Gson mGson;
    /**
     * Cached instance handed out by getInstance.
     */
    private static ThemeStorePreferences mThemeStorePreferences=null;

    // The Key to store the Wallpaper entry point.
    public static final String WALLPAPER_ENTRY_POINT = "wallpaperEntryPoint";

    public ThemeStorePreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        this.mSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.mPrefsEditor = mSharedPrefs.edit();
        // Each construction rewrites device_density synchronously, so the stored value reflects
        // the device at the time the instance was built.
        commitString("device_density",
                CommonUtils.getDeviceDensity(context));
        mGson=new Gson();
    }

    /**
     * Only the Context given on the first call is used to build the instance; later calls ignore
     * their argument.
     */
    public static ThemeStorePreferences getInstance(Context context){
        if(mThemeStorePreferences==null){
            mThemeStorePreferences=new ThemeStorePreferences(context);
        }
        return mThemeStorePreferences;
    }

    /**
     * commit() writes to disk before returning, so the value can be read back at once; its boolean
     * result is discarded here and in the other helpers.
     */
    public void commitString(String key, String value) {
        mPrefsEditor.putString(key, value);
        mPrefsEditor.commit();
    }

    public void commitBoolean(String key, Boolean value) {
        mPrefsEditor.putBoolean(key, value);
        mPrefsEditor.commit();
    }

    /**
     * Reached from outside only through setInt.
     */
    private void commitInt(String key, int value) {
        mPrefsEditor.putInt(key, value);
        mPrefsEditor.commit();
    }
    
    /**
     * Reached from outside only through setLayoutReceivedTimestamp.
     */
    private void commitLong(String key, long value) {
        mPrefsEditor.putLong(key, value);
        mPrefsEditor.commit();
    }
    
    /**
     * @param key
     * @return the stored string, or an empty string if none
     */
    public String getString(String key) {
        return this.mSharedPrefs.getString(key, "");
    }

    /**
     * @param key
     * @return the stored int, or -1 if none
     */
    public int getInt(String key) {
        return this.mSharedPrefs.getInt(key, -1);
    }
    
    public void onFirstDataLoad(boolean value) {
        commitBoolean(DATA_LOADED, value);
    }

    /**
     * @return whether the first data load has been stored
     */
    public boolean isDataLoaded() {
        // Stays false until onFirstDataLoad(true) has been called.
        return this.mSharedPrefs.getBoolean(DATA_LOADED, false);
    }
    
    public boolean getBoolean(String pref) {
        // A missing key reads as false here, unlike isDataReset and isHideDownloadCount, which
        // default to true.
        return this.mSharedPrefs.getBoolean(pref, false);
    }
    
    public void setInt(String pref, int value) {
        commitInt(pref, value);
    }

    /**
     * Storing the layout Url specific api uri's for later syncing purpose.
     *
     * @param list contains list of theme properties from layout api.
     */
    public void saveContentUrls(List<ThemeProperties> list) {
        // Each property's name becomes the preference key and its API URL the value, committed one
        // by one; an empty list writes nothing, and a repeated name keeps the last URL.
        Iterator<ThemeProperties> itr = list.iterator();
        while (itr.hasNext()) {
            ThemeProperties element = itr.next();
            commitString(element.getName(), element.getApiUrl());
        }
    }

    /**
     * @param list contains list of wallpaper properties from layout api.
     */
    public void saveWallpaperContentUrls(List<WallpaperProperties> list) {
        // Uses the same key space as saveContentUrls, so a wallpaper property and a theme property
        // with the same name overwrite each other.
        Iterator<WallpaperProperties> itr = list.iterator();
        while (itr.hasNext()) {
            WallpaperProperties element = itr.next();
            commitString(element.getName(), element.getApiUrl());
        }
    }


    /**
     * Getting the layout url by passing the key name o packagename.
     *
     * @param key pass the key name or actually package name of the theme.
     * @return will return the api url for the layout
     */
    public String getContentUrl(String key) {
        // Reads a key written by saveContentUrls or saveWallpaperContentUrls; an unknown key gives
        // getString's default.
        return getString(key);
    }



    /**
     * Passing whether to reset all the content which is populated to layout form host
     * and insert new data entries.
     *
     * @param value true if the content needs to be reset
     */
    public void saveDataReset(boolean value) {
        commitBoolean(IS_DATA_RESET,value);
    }

    /**
     * Passing whether to reset all the content which is populated to layout form host
     * and insert new data entries.
     *
     * @param value true if the content needs to be reset
     */
    public void saveWallpaperDataReset(boolean value) {
        commitBoolean(IS_WALLPAPER_DATA_RESET,value);
    }

    /**
     * Returning reset status to reset themes while populating themes to list
     * @return will return data reset status if true means it need to be reset else not.
     */
    public boolean isDataReset(){
        // Defaults to true, so until saveDataReset is called the stored theme content counts as
        // needing a reset.
        return this.mSharedPrefs.getBoolean(IS_DATA_RESET,true);
    }

    /**
     * Returning reset status to reset themes while populating themes to list
     * @return will return data reset status if true means it need to be reset else not.
     */
    public boolean isWallpaperDataReset(){
        // Defaults to true until saveWallpaperDataReset stores a value.
        return this.mSharedPrefs.getBoolean(IS_WALLPAPER_DATA_RESET,true);
    }

    /**
     * For setting whether the download count is hidden
     * @param value
     */
    public void saveHideDownloadCount (boolean value)
    {
        commitBoolean(HIDE_DOWNLOAD_COUNT,value);
    }

    /**
     * For checking whether the download count is hidden
     * @return true if hidden, the default
     */
    public boolean isHideDownloadCount()
    {
        return this.mSharedPrefs.getBoolean(HIDE_DOWNLOAD_COUNT, true);
    }

    public void saveThemeFeatureState(boolean value){
        commitBoolean(IS_THEME_FEATURE_EXISTS, value);
    }

    public boolean isThemeFeatureExists(){
        // False until saveThemeFeatureState has stored true.
        return this.mSharedPrefs.getBoolean(IS_THEME_FEATURE_EXISTS, false);
    }

    /**
     * Adds or replaces this package's entry in the stored download map and writes the whole map
     * back.
     */
    public void addThemeToCurrentDownloadList(ThemeDetailContent themeDetailContent){
        HashMap<String,ThemeDownload> themeDownloadList = getThemesDownloadList();
        if (themeDownloadList == null) {
            themeDownloadList = new HashMap<>();
        }
        // This start time is what clearOldThemeDownloadRequests compares with its five-minute
        // limit.
        ThemeDownload themeDownload = new ThemeDownload.Builder().setPackage(themeDetailContent
                .getThemePackageName()).setId(themeDetailContent.getId())
                .setTitle(themeDetailContent.getTitle())
                .setDownloadInitiatedTime(System.currentTimeMillis()).build();
        // Keyed by package name, so a second request for the same package replaces the first one
        // and resets its start time.
        themeDownloadList.put(themeDetailContent
                .getThemePackageName(),themeDownload);
        mPrefsEditor = mSharedPrefs.edit();
        String json = mGson.toJson(themeDownloadList);
        // apply() updates the in-memory values at once and writes to disk in the background,
        // unlike the synchronous commit helpers.
        mPrefsEditor.putString(THEME_DOWNLOAD_AND_INSTALL_PREF, json).apply();
    }

    public void addWallpaperToDownload(WallPaperInfo wallPaperInfo) {
        // Only one wallpaper download URL is tracked; a new call overwrites the previous one.
        commitString(WALLPAPER_DOWNLOAD_PREF, wallPaperInfo.getWallpaperDetailsContent().getmWallpaperDownloadUrl());
    }


    public boolean isWallPaperDownloadInProgress(WallPaperInfo wallPaperInfo) {
        String download = getString(WALLPAPER_DOWNLOAD_PREF);
        // URLs are compared ignoring case; a missing or empty stored URL means no download is in
        // progress.
        return !TextUtils.isEmpty(download) && wallPaperInfo.getWallpaperDetailsContent().getmWallpaperDownloadUrl().equalsIgnoreCase(download);
    }

    public boolean isWallPaperDownloadInProgress() {
        // True for any tracked wallpaper download, whatever its URL.
        return !TextUtils.isEmpty(getString(WALLPAPER_DOWNLOAD_PREF));
    }

    public void removeWallPaperFromDownload() {
        // After removal both isWallPaperDownloadInProgress overloads return false.
        mPrefsEditor.remove(WALLPAPER_DOWNLOAD_PREF);
        mPrefsEditor.commit();
    }

    public void removeAppliedWallPaperInfo() {
        mPrefsEditor.remove(WALLPAPER_APPLIED_INFO);
        mPrefsEditor.commit();
    }

    public void removeThemeFromCurrentDownloadList(String packageName) {
        HashMap<String, ThemeDownload> themesDownloadList = getThemesDownloadList();
        // Writes only when the package has an entry, so removing an unknown package costs no disk
        // write.
        if (themesDownloadList != null && themesDownloadList.size() > 0 && themesDownloadList.get(packageName) != null) {
            themesDownloadList.remove(packageName);
            mPrefsEditor = mSharedPrefs.edit();
            String json = mGson.toJson(themesDownloadList);
            mPrefsEditor.putString(THEME_DOWNLOAD_AND_INSTALL_PREF, json).apply();
        }
    }

    /**
     * Drops download entries older than five minutes, or every checked entry when forceDelete is
     * true.
     */
    public void clearOldThemeDownloadRequests(String packageName, boolean forceDelete) {
        HashMap<String, ThemeDownload> themesDownloadList = getThemesDownloadList();
        if (themesDownloadList != null && themesDownloadList.size() > 0) {
            // Removals go to a copy while the loop walks the original map's key set; removing from
            // the map being iterated would throw ConcurrentModificationException.
            HashMap<String, ThemeDownload> mapCopy = new HashMap<>(themesDownloadList);
            // A known package is checked alone; a null or unknown package falls to the else
            // branch, which checks every entry.
            if (packageName != null && mapCopy.containsKey(packageName)) {
                ThemeDownload themeDownload = mapCopy.get(packageName);
                long downloadInitiatedTime = themeDownload.getDownloadInitiatedTime();
                long currentTimeMillis = System.currentTimeMillis();
                // 5 * 60 * 1000 is 300000 ms. Example: started at 1000000 and now 1400000 gives
                // 400000, so the entry goes; at 1200000 the gap of 200000 keeps it unless
                // forceDelete is set.
                if (forceDelete || currentTimeMillis - downloadInitiatedTime > 5 * 60 * 1000) {
                    mapCopy.remove(packageName);
                }
            } else {
                for (String key : themesDownloadList.keySet()) {
                    ThemeDownload themeDownload = themesDownloadList.get(key);
                    long downloadInitiatedTime = themeDownload.getDownloadInitiatedTime();
                    long currentTimeMillis = System.currentTimeMillis();
                    if (forceDelete || currentTimeMillis - downloadInitiatedTime > 5 * 60 * 1000) {
                        mapCopy.remove(key);
                    }
                }
            }
            // The map is rewritten only when the copy shrank, so nothing is written if no entry
            // was removed.
            if (themesDownloadList.size() != mapCopy.size()) {
                mPrefsEditor = mSharedPrefs.edit();
                String json = mGson.toJson(mapCopy);
                mPrefsEditor.putString(THEME_DOWNLOAD_AND_INSTALL_PREF, json).apply();
            }
        }
    }

    public HashMap<String, ThemeDownload> getThemesDownloadList() {
        // The null default tells a never-written list apart from stored JSON.
        String json = mSharedPrefs.getString(THEME_DOWNLOAD_AND_INSTALL_PREF, null);
        // The TypeToken keeps the generic map type, which Gson needs to build ThemeDownload values
        // instead of untyped maps.
        Type type = new TypeToken<HashMap<String, ThemeDownload>>() {}.getType();
        HashMap<String, ThemeDownload> themeDownloadList = null;
        if (json != null) {
            themeDownloadList= mGson.fromJson(json, type);
        }
        // Null when the key has never been written, so callers check for null before use.
        return themeDownloadList;
    }

    public boolean isDownloadInProgress(String packageName) {
        HashMap<String, ThemeDownload> themesDownloadList = getThemesDownloadList();
        // True only when the package has a non-null entry in the stored map.
        if (themesDownloadList != null && themesDownloadList.size() > 0 && themesDownloadList.get(packageName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Stores one install record apart from the download map, replacing any earlier record, and
     * commits it synchronously.
     */
    public void setThemeBeingInstalled(ThemeDetailContent themeDetailContent) {
        ThemeDownload themeDownload = new ThemeDownload.Builder().setPackage(themeDetailContent
                .getThemePackageName()).setId(themeDetailContent.getId())
                .setTitle(themeDetailContent.getTitle())
                .setDownloadInitiatedTime(System.currentTimeMillis()).build();
        mPrefsEditor.putString(THEME_INSTALL_PREF, mGson.toJson(themeDownload))
                .commit();
    }

    public ThemeDownload getThemeBeingInstalled() {
        String json = mSharedPrefs.getString(THEME_INSTALL_PREF, null);
        ThemeDownload themeDownload = null;
        if (json != null) {
            themeDownload = mGson.fromJson(json, ThemeDownload.class);
        }
        return themeDownload;
    }

    public void removeThemeBeingInstalled(String currentThemePackageName) {
        // Removes the record only when it belongs to the given package, so a call for another
        // package leaves the current record in place.
        if (getThemeBeingInstalled() != null && getThemeBeingInstalled().getPackage().equals(currentThemePackageName)) {
            mPrefsEditor.remove(THEME_INSTALL_PREF).commit();
        }
    }

    /**
     * Reads JSON stored under any key and lets Gson turn it into the requested class.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        String json = mSharedPrefs.getString(key, "");
        T json_object = mGson.fromJson(json, classOfT);
        return json_object;
    }

    public void setLayoutReceivedTimestamp(long timestamp){
       commitLong(LAYOUT_RECEIVED_TIMESTAMP,timestamp);
    }

    public long getLayoutReceivedTimestamp(){
        // Zero when no layout timestamp has been saved.
        return this.mSharedPrefs.getLong(LAYOUT_RECEIVED_TIMESTAMP,0);
    }

    public void saveWallpaperUpdatedLocally(boolean status) {
        commitBoolean(WALLPAPER_LOCAL_UPDATED, status);
    }

    public void saveWallpaperLandedFromThirdPartyStatus(boolean status) {
        // Stored under the public WALLPAPER_ENTRY_POINT key, which other classes can refer to
        // directly.
        commitBoolean(WALLPAPER_ENTRY_POINT, status);
    }

    public boolean isWallpaperLandedFromThirdParty() {
        return this.mSharedPrefs.getBoolean(WALLPAPER_ENTRY_POINT, false);
    }

    public boolean isWallpaperUpdatedLocally() {
        return this.mSharedPrefs.getBoolean(WALLPAPER_LOCAL_UPDATED, false);
    }
}
