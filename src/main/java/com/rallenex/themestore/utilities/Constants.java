/*
 * Gathers app-wide constants: preference and intent keys, API parameter names, paging defaults,
 * status and refresh codes, spans, timeouts and category lists. Most members are static finals.
 * sThemeStoreEntryPoint, DRAWABLE_LIST and IS_RESUMED are mutable statics shared by every caller,
 * holding null, null and false until something assigns them.
 */
package com.rallenex.themestore.utilities;

import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Constants {

    /**
     * Api call time logging.
     */
    public static final boolean LOG_API_CALL_TIME_ENABLED = false;

    public static final String TAG_LOG_API_CALL = "apiCallTimeTaken";

    /**
     *  Default sortby with which the theme store starts.
     */
    public static final String DEFAULT_SORTBY = "POPULAR";
    public static final String DEFAULT_STATE = "PUBLISHED";

    /**
     * Category the theme store opens on.
     */
    public static final String THEMES_SELECTED_CATEGORY = "themes_selected_category";

    public static final int DM_REQUEST_CODE_RESET = 1;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, that is, ten minutes.
     */
    public static final int DM_GLOBAL_TIMEOUT_IN_MILLIS = 10 * 60 * 1000;
    public static final String ND_INTENT_EXTRA_CATEGORY = "cat";
    public static final String THEME_FULL_SCREEN_DATA = "data";

    /**
     * Two distinct item kinds, 1 and 2, so code can tell layout entries from content entries.
     */
    public static final int TYPE_LAYOUT = 1;
    public static final int TYPE_CONTENT = 2;

    public static final int PAGE_NOT_FOUND = 404;

    public static final String THEMESTORE_ENTRY_POINT = "themestore_entry_point";
    /**
     * A non-final static, null until assigned, and visible to every class that reads it.
     */
    public static String sThemeStoreEntryPoint;

    /**
     * A non-final static list, null until assigned; every reader sees whatever list was stored
     * last.
     */
    public static List<Drawable> DRAWABLE_LIST;
    /**
     * THEME
     */

    public static final int THEME_SERVICE_REQUEST_CODE = 10;

    public static final String THEME_POSITION

            = "position";

    /**
     * Distinct page indices, 2 for repeated blocks and 1 for unrepeated blocks.
     */
    public static final int REPEATED_BLOCK_PAGE_INDEX = 2;
    public static final int UNREPEATED_BLOCK_PAGE_INDEX = 1;

    public enum THEME_ACTION {
        THEME_FEATURE_CHECK, DOWNLOAD_AND_INSTALL, STATUS
    }

    /**
     * THEME DOWNLOAD IN K
     */

    public static final int THEME_DOWNLOAD_IN_K
            = 1000;
    /**
     * 5 * 60 * 1000 is evaluated as an int, 300000, and then widened to long; that is five minutes
     * in milliseconds.
     */
    public static final long THEME_DOWNLOAD_SESSION_TIMEOUT
            = 5 * 60 * 1000;

    /**
     * Theme Span
     */
    public static final int THEME_CATEGORY_MAX_SPAN = 4;
    /**
     * SPAN_FULL below equals this maximum of 3, and SPAN_SMALL takes one of those 3.
     */
    public static final int THEME_MAX_SPAN = 3;
    public static final int SPAN_SMALL
            = 1;
    public static final int SPAN_HALF
            = 2;
    public static final int SPAN_FULL
            = 3;
    /**
     * Theme store constants
     */
    public static final String XXXHDPI = "xxxhdpi";
    /**
     * Together with XXXHDPI above, these strings match Android's density qualifier names, listed
     * from highest to lowest density.
     */
    public static final String XXHDPI = "xxhdpi";
    public static final String XHDPI = "xhdpi";
    public static final String HDPI = "hdpi";

    public static final String THEMESTORE = "themestore_";

    /**
     * Local theme constants for identifying associated theme card/collection is
     * local theme or not!!
     */
    public static final String IS_LOCALTHEME = "isLocal";

    /**
     * Default theme index.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Auxiliary Offline theme list constants
     */
    public static final int GET_OFFLINE_THEMES = 1;
    /**
     * Paired with GET_OFFLINE_THEMES. WallPaperConstants declares the same 1 and 100 pair for
     * wallpapers.
     */
    public static final long DELAY_GET_OFFLINE_THEMES = 100;

    /**
     * Theme Loading constants
     */
    public static final String TA_CLASS_INSTALL_1 = "com.micromax.trendingapps.themestore.DownloadAndInstallService";
    /**
     * The two service class names are listed in the same order as TA_APP_PACKAGE_NAME_1 and
     * TA_APP_PACKAGE_NAME_2.
     */
    public static final String TA_CLASS_INSTALL_2 = "com.trendingapps.themestore.DownloadAndInstallService";

    public static final String TA_APP_PACKAGE_NAME_1 = "com.micromax.trendingapps";
    public static final String TA_APP_PACKAGE_NAME_2 = "com.cube26.trendingnow";

    /**
     * Default Constants
     */
    public static final int DEFAULT_PAGE = 1;
    /**
     * EMPTY_PAGE is 0, distinct from DEFAULT_PAGE, which is 1.
     */
    public static final int EMPTY_PAGE = 0;
    /**
     * This is the four-letter text "null", not a null reference, so it only matches strings that
     * literally spell it.
     */
    public static final String NULL_STRING = "null";
    /**
     * -1 serves as the default for int preference reads.
     */
    public static final int DEFAULT_SHAREDPREFS_INT_VALUE = -1;

    /**
     * API parameters value
     */

    public static final String M = "M";
    /**
     * These are request parameter names, not values; M above follows the same pattern.
     */
    public static final String GAID = "gaid";
    public static final String OS = "os";
    public static final String RESOLUTION = "resolution";

    /**
     * Constants for theme play store
     */
    public static final String THEMES_PS_WEB_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Both prefixes end in "id=", so a package name is appended as-is; for example, THEMES_PS_URI
     * + "com.example.theme".
     */
    public static final String THEMES_PS_URI = "market://details?id=";

    /**
     * Theme Status constants
     */
    public static final int STATUS_NOT_APPLIED = 1;
    /**
     * Status codes rise in order: not applied 1, applying 2, applied 3.
     */
    public static final int STATUS_APPLYING = 2;
    public static final int STATUS_APPLIED = 3;

    /**
     * A read-only list holding only WALLPAPERS.
     */
    public static final List<CategoryType> UNINDEXED_CATEGORY_LIST = Collections
            .unmodifiableList(Collections.singletonList(CategoryType.WALLPAPERS));

    /**
     * A read-only list in the fixed order THEMES, then WALLPAPERS.
     */
    public static final List<CategoryType> ORDERED_CATEGORY_LIST = Collections
            .unmodifiableList(Arrays.asList(CategoryType.THEMES, CategoryType.WALLPAPERS));

    public static final int SUB_CATEGORY_ALL = 0;

    /**
     * ViewUtils.getActionBarHeight returns this value when the action bar size attribute cannot be
     * resolved.
     */
    public static final int ACTIONBAR_HEIGHT_ZERO = 0;
    public static final double VIEWPAGER_ASPECT_RATIO = 1.73;

    public static final String VERSION = "launcher_version";
    public static final String DEVICE_DENSITY = "device_density";

    /**
     * ThemeStore refresh types
     */
    public static final int REFRESH_TYPE_GLOBAL = 1;
    /**
     * The two refresh types are distinct, 1 and 2.
     */
    public static final int REFRESH_TYPE_SWIPE_DOWN = 2;

    /**
     * Has the same value as DEFAULT_PAGE.
     */
    public static final int FIRST_PAGE = 1;

    public static final String CREATIVE_DIMEN = "creativeDimension";

    public static final String AROUND = "around";
    /**
     * "IN" is the ISO 3166 two-letter country code, paired with the COUNTRY key below.
     */
    public static final String INDIA = "IN";
    public static final String IP = "ip";
    public static final String COUNTRY = "country";
    public static final int AD_LOADING_COUNT = 5;

    public static final String APP_NAME = "appName";

    public static final String PLACEMENT_ID = "placementId";

    /**
     * Visibility flags: 1 means visible and 0 means invisible.
     */
    public static final int SCREEN_CATEGORY_VISIBLE = 1;
    public static final int SCREEN_CATEGORY_INVISIBLE = 0;

    public static final String CATEGORY_ID = "catid";
    public static final String STATE = "state";
    public static final String SORTBY = "sortby";
    public static final String ROW_COUNT = "rowCount";

    public static final String THEME_ID = "theme_id";
    public static final String THEME_WALLPAPER_DETAILS_COUNT = "theme_wallpaper_details_count";

    public static final String WALLPAPER_ID = "id";
    public static final String WALLPAPER_PAGE = "page";
    /**
     * ViewUtils uses this as the empty-list check and as the lower bound of its backward scan.
     */
    public static final int POSITION_ZERO = 0;
    public static final String THEME_IMAGES_LIST = "theme_images_list";

    public static final String THEMESTORE_FULL_SCREEN_IMAGE_ACTION = "com.steroid.launcher.THEMESTORE_FULL_SCREEN_IMAGE";



    /**
     * ViewUtils.resetAppBarPosition passes these as the fling velocities, x 0 and y -1000.
     */
    public static final int NESTED_APPBAR_DEFAULT_VELOCITY_Y = -1000;
    public static final int NESTED_APPBAR_DEFAULT_VELOCITY_X = 0;
    /**
     * A non-final static flag that is false until assigned.
     */
    public static boolean IS_RESUMED;
}
