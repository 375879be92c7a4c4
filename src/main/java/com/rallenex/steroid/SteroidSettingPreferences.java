/*
 * Stores launcher settings in one private SharedPreferences file named after the class, keyed by
 * the string constants below. Getters read straight from mSharedPrefs and fall back to a fixed
 * default when a key is absent, while the save, update and enable methods only stage a value in
 * the shared mPrefsEditor. Nothing is stored until commitChanges calls apply, so a getter keeps
 * returning the old value until then. The hidden app list is kept as a Gson JSON string of
 * ComponentName objects. getInstance hands out one shared instance, though the constructor is also
 * public.
 */
package com.rallenex.steroid;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SteroidSettingPreferences {

    /**
     * The file name is the class's simple name, SteroidSettingPreferences.
     */
    private static final String APP_SHARED_PREFS = SteroidSettingPreferences.class.getSimpleName();
    /**
     * Singleton returned by getInstance, created on the first call.
     */
    private static SteroidSettingPreferences mSteroidSettingPreferences = null;

    private static final String DEFAULT_FONT_SCALE = "default_font_scale";
    /**
     * The only public key; it has no typed accessor here, and can be passed to the key-taking
     * getInt and saveSeekbarProgress.
     */
    public static final String ACTUAL_APP_DRAWER_NUM_COL = "app_drawer_col_num";
    private static final String ACTUAL_HOTSEAT_ICON = "actual_hotseat_icon";
    private static final String ACTUAL_FOLDER_OFFSET = "actual_folder_offset";
    private static final String ICON_SIZE_SAME_AS_HOMESCREEN_STATUS = "icon_size_same_as_homescreen_status";
    private static final String ACTUAL_ICON_SIZE = "actual_icon_size";
    private static final String UPDATED_ICON_SIZE = "updated_icon_size";
    private static final String ICON_TEXT_SIZE = "icon_text_size";
    private static final String ACTUAL_TEXT_SIZE = "actual_text_size";
    private static final String CALC_FACTOR = "preview_calc_factor";
    private static final String NUMBER_ROWS = "number_of_rows";
    private static final String NUMBER_COLUMNS = "number_of_columns";
    private static final String THEME_CHANGED = "theme_changed";
    private static final String ICON_SHAPE = "icon_shape";
    private static final String ICON_SHAPE_PACKAGE = "icon_shape_package";
    private static final String ACTUAL_NUM_HOTSEAT = "actual_num_hotseat";
    private static final String APP_DRAWER_LAYOUT_STYLE = "app_drawer_layout_style";
    private static final String APP_DRAWER_SCRUBBER_STATUS = "app_drawer_scrubber_status";
    private static final String APP_DRAWER_SWIPE_UP_STATUS = "app_drawer_swipe_up_status";
    private static final String DEFAULT_ICON_SHAPE_CHANGED = "default_icon_shape_changed";
    private static final String HOMESCREEN_TRANSITION_EFFECT = "homescreen_transition_effect";
    private static final String NOTIFICATION_DOTS_ENABLED = "notification_dots_enabled";
    /**
     * Pref name for hidden app list
     */
    private static final String HIDDEN_APP_LIST = "hidden_app_list";
    private static final String APP_DRAWER_CONTAINER_UPDATED = "app_drawer_container_updated";
    /**
     * Pref name for the blur style setting
     */
    private static final String ENABLE_STEROID_BLUR_STYLE = "enable_steroid_blur_style";
    private static final String TAG = "SteroidSettingPreferences";
    private final Context mContext;

    private SharedPreferences mSharedPrefs;
    /**
     * Obtained once in the constructor and shared by every save method, so staged values pile up
     * across calls until commitChanges.
     */
    private SharedPreferences.Editor mPrefsEditor;

    /**
     * An instance built directly has its own editor, separate from the getInstance one;
     * commitChanges on one does not apply values staged on the other.
     */
    public SteroidSettingPreferences(Context context) {
        mSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        mPrefsEditor = mSharedPrefs.edit();
        mContext = context;
    }


    /**
     * Method to deserialize JSON to object as specified by type.
     *
     * @param json  - String containing Json value
     * @param typeT - Type of object to be returned
     * @return Deserialized object of type = type
     */
    public static Object fromJson(String json, Type typeT) { // deserialize String
        // A null json string yields null rather than an exception, which getHiddenAppList relies
        // on.
        return new Gson().fromJson(json, typeT);
    }

    /**
     * The context from the first call is kept; later calls ignore their argument.
     */
    public static SteroidSettingPreferences getInstance(Context context) {
        if (mSteroidSettingPreferences == null) {
            mSteroidSettingPreferences = new SteroidSettingPreferences(context);
        }
        return mSteroidSettingPreferences;
    }

    public void commitChanges() {
        // apply writes to disk asynchronously and reports no failure; the staged values become
        // visible to this class's getters at once.
        mPrefsEditor.apply();
    }

    public void enableSteroidBlurStyle(boolean enable) {
        mPrefsEditor.putBoolean(ENABLE_STEROID_BLUR_STYLE, enable);
    }

    public int getActualFolderOffset() {
        return mSharedPrefs.getInt(ACTUAL_FOLDER_OFFSET, 0);
    }

    public int getActualHotseatIconPx() {
        return mSharedPrefs.getInt(ACTUAL_HOTSEAT_ICON, 0);
    }

    public int getActualHotseatNum() {
        return mSharedPrefs.getInt(ACTUAL_NUM_HOTSEAT, 0);
    }

    public int getActualTextSize() {
        return mSharedPrefs.getInt(ACTUAL_TEXT_SIZE, 0);
    }

    /**
     * Returns 0.0f when unset, so an unset value and a stored zero look the same.
     */
    public float getDefaultFontScale() {
        return mSharedPrefs.getFloat(DEFAULT_FONT_SCALE, 0.0f);
    }

    public ArrayList<ComponentName> getHiddenAppList() {
        // An anonymous TypeToken subclass captures the generic type ArrayList<ComponentName>,
        // which a plain class literal cannot express.
        Type appNameList = new TypeToken<ArrayList<ComponentName>>() { // Type of object which is to be deserialized
        }.getType();
        // With no saved list, getString returns null and fromJson returns null.
        ArrayList<ComponentName> arrayList = (ArrayList<ComponentName>) fromJson(mSharedPrefs.getString(HIDDEN_APP_LIST, null), appNameList);
        // Callers always get a list, empty when nothing was saved.
        return (arrayList != null) ? arrayList : new ArrayList<ComponentName>();
    }

    public int getHomeScreenTransitionEffect() {
        return mSharedPrefs.getInt(HOMESCREEN_TRANSITION_EFFECT, 0);
    }

    public String getIconPackPackage() {
        // Defaults to this app's own package name.
        return mSharedPrefs.getString(ICON_SHAPE_PACKAGE, mContext.getPackageName());
    }

    public int getIconShape() {
        return mSharedPrefs.getInt(ICON_SHAPE, 0);
    }

    public int getIconTextSize() {
        return mSharedPrefs.getInt(ICON_TEXT_SIZE, 0);
    }

    /**
     * Reads any int key from the same file, defaulting to 0; pairs with saveSeekbarProgress.
     */
    public int getInt(String attrName) {
        return mSharedPrefs.getInt(attrName, 0);
    }

    public int getNoOfColumns() {
        return mSharedPrefs.getInt(NUMBER_COLUMNS, 0);
    }

    public int getNoOfRows() {
        return mSharedPrefs.getInt(NUMBER_ROWS, 0);
    }

    public float getPreviewCalFactor() {
        return mSharedPrefs.getFloat(CALC_FACTOR, 0.0f);
    }

    /**
     * Reads ACTUAL_ICON_SIZE, written by updateActualIconSizePx, giving 60 when unset;
     * getUpdatedIconSizePx reads the separate UPDATED_ICON_SIZE key.
     */
    public int getUpdatedActualIconSizePx() {
        return mSharedPrefs.getInt(ACTUAL_ICON_SIZE, 60);
    }

    public int getUpdatedIconSizePx() {
        return mSharedPrefs.getInt(UPDATED_ICON_SIZE, 0);
    }

    /**
     * Reads the scrubber key that saveAppDrawerScrubberStatus writes; unset means true.
     */
    public boolean isAlphabetAppDrawer() {
        return mSharedPrefs.getBoolean(APP_DRAWER_SCRUBBER_STATUS, true);
    }

    /**
     * Written by updateAppDrawerContainer; unset means true.
     */
    public boolean isAppDrawerContainerUpdated() {
        return mSharedPrefs.getBoolean(APP_DRAWER_CONTAINER_UPDATED, true);
    }

    public boolean isAppDrawerGridLayoutStyle() {
        return mSharedPrefs.getBoolean(APP_DRAWER_LAYOUT_STYLE, true);
    }

    public boolean isAppDrawerSwipeUpEnable() {
        return mSharedPrefs.getBoolean(APP_DRAWER_SWIPE_UP_STATUS, true);
    }

    /**
     * Written by saveDefaultIconPackChanged; unset means false.
     */
    public boolean isDefaultShapeChanged() {
        return mSharedPrefs.getBoolean(DEFAULT_ICON_SHAPE_CHANGED, false);
    }

    /**
     * Written by saveIconSizeSameAsHomescreenStatus; unset means false.
     */
    public boolean isHotSeatSameAsHome() {
        return mSharedPrefs.getBoolean(ICON_SIZE_SAME_AS_HOMESCREEN_STATUS, false);
    }
    public boolean isNotificationDotsEnabled() {
        return mSharedPrefs.getBoolean(NOTIFICATION_DOTS_ENABLED, false);
    }

    /**
     * Written by enableSteroidBlurStyle; unset means true.
     */
    public boolean isSteroidBlurStyle() {
        return mSharedPrefs.getBoolean(ENABLE_STEROID_BLUR_STYLE, true);
    }

    public boolean isThemeChanged() {
        return mSharedPrefs.getBoolean(THEME_CHANGED, false);
    }

    public void saveActualFolderOffset(int folderOffset) {
        mPrefsEditor.putInt(ACTUAL_FOLDER_OFFSET, folderOffset);
    }

    public void saveActualHotseatIconPx(int iconSize) {
        mPrefsEditor.putInt(ACTUAL_HOTSEAT_ICON, iconSize);
    }

    /**
     * Stores under ACTUAL_NUM_HOTSEAT whatever the parameter name says; read back by
     * getActualHotseatNum.
     */
    public void saveActualHotseatNum(int iconSize) {
        mPrefsEditor.putInt(ACTUAL_NUM_HOTSEAT, iconSize);
    }

    public void saveActualTextSize(int iconTextSize) {
        mPrefsEditor.putInt(ACTUAL_TEXT_SIZE, iconTextSize);
    }

    public void saveAppDrawerGridLayoutStyle(boolean appDrawerLayoutStyle) {
        mPrefsEditor.putBoolean(APP_DRAWER_LAYOUT_STYLE, appDrawerLayoutStyle);
    }

    public void saveAppDrawerScrubberStatus(boolean appDrawerScrubberStatus) {
        mPrefsEditor.putBoolean(APP_DRAWER_SCRUBBER_STATUS, appDrawerScrubberStatus);
    }

    public void saveAppDrawerSwipeUpStatus(boolean appDrawerSwipeStatus) {
        mPrefsEditor.putBoolean(APP_DRAWER_SWIPE_UP_STATUS, appDrawerSwipeStatus);
    }

    public void saveDefaultFontScale(float defaultFontScale) {
        mPrefsEditor.putFloat(DEFAULT_FONT_SCALE, defaultFontScale);
    }

    public void saveDefaultIconPackChanged(boolean defaultIconPackChanged) {
        mPrefsEditor.putBoolean(DEFAULT_ICON_SHAPE_CHANGED, defaultIconPackChanged);
    }

    /**
     * A null list serializes to the JSON text null, which getHiddenAppList reads back as an empty
     * list.
     */
    public void saveHiddenAppList(ArrayList<ComponentName> array) {

        Gson gson = new Gson();
        String hiddenAppList = gson.toJson(array);
        mPrefsEditor.putString(HIDDEN_APP_LIST, hiddenAppList);
    }

    public void saveHomeScreenTransitionEffect(int transitionEffect) {
        mPrefsEditor.putInt(HOMESCREEN_TRANSITION_EFFECT, transitionEffect);
    }

    public void saveIconPackPackage(String packageName) {
        mPrefsEditor.putString(ICON_SHAPE_PACKAGE, packageName);
    }

    public void saveIconShape(int iconShape) {
        mPrefsEditor.putInt(ICON_SHAPE, iconShape);
    }

    /**
     * Writes UPDATED_ICON_SIZE, read by getUpdatedIconSizePx.
     */
    public void saveIconSizePx(int iconSize) {
        mPrefsEditor.putInt(UPDATED_ICON_SIZE, iconSize);
    }

    public void saveIconSizeSameAsHomescreenStatus(boolean homescreenIconSameAsHotseatStatus) {
        mPrefsEditor.putBoolean(ICON_SIZE_SAME_AS_HOMESCREEN_STATUS, homescreenIconSameAsHotseatStatus);
    }

    public void saveIconTextSize(int iconTxtSize) {
        mPrefsEditor.putInt(ICON_TEXT_SIZE, iconTxtSize);
    }

    public void saveNoOfColumns(int columns) {
        mPrefsEditor.putInt(NUMBER_COLUMNS, columns);
    }

    public void saveNoOfRows(int rows) {
        mPrefsEditor.putInt(NUMBER_ROWS, rows);
    }

    public void saveNotificationDotsStatus(boolean notificationDots) {
        mPrefsEditor.putBoolean(NOTIFICATION_DOTS_ENABLED, notificationDots);
    }

    public void savePreviewCalFactor(float calFactor) {
        mPrefsEditor.putFloat(CALC_FACTOR, calFactor);
    }

    /**
     * Writes any int key the caller gives into the same file, so a key equal to one of the
     * constants overwrites that setting.
     */
    public void saveSeekbarProgress(String attr, int progress) {
        mPrefsEditor.putInt(attr, progress);
    }

    public void saveThemeChanged(boolean themeChanged) {
        mPrefsEditor.putBoolean(THEME_CHANGED, themeChanged);
    }

    /**
     * Writes ACTUAL_ICON_SIZE, read by getUpdatedActualIconSizePx.
     */
    public void updateActualIconSizePx(int iconSize) {
        mPrefsEditor.putInt(ACTUAL_ICON_SIZE, iconSize);
    }

    /**
     * Stored under APP_DRAWER_CONTAINER_UPDATED and read by isAppDrawerContainerUpdated.
     */
    public void updateAppDrawerContainer(boolean iconPackUpdated) {
        mPrefsEditor.putBoolean(APP_DRAWER_CONTAINER_UPDATED, iconPackUpdated);
    }

}
