/*
 * Holds theme-related values: icon and folder scaling factors, two package-name prefixes for theme
 * packages, preference keys for the current theme, action strings, and progress-bar message codes.
 */
package com.rallenex.themestore.utilities;

public final class ThemeConstants {

    /* Default folder and icon scaling */
    public static final float DEFAULT_FOLDER_SCALING = 0.15F;
    public static final float DEFAULT_PREDEFINED_ICON_SCALING = 0.2F;
    public static final float DEFAULT_PREDEFINED_ICON_CONTAINER_SCALING = 0.04F;
    public static final float DEFAULT_ICON_SCALING = 0.166F;
    public static final float DEFAULT_ICON_CONTAINER_SCALING = 0.08F;

    public static final String THEME_PACKAGE_NAME_KEYWORD = "com.rallenex.theme";
    /**
     * A second package-name prefix, checked separately from THEME_PACKAGE_NAME_KEYWORD because
     * neither string contains the other.
     */
    public static final String THEME_PACKAGE_NAME_KEYWORD_OLD = "com.steroid.theme";

    public static final int THEME_DEFAULT_ID = 0;

    /**
     * Has the same string value, "theme_id", as Constants.THEME_ID.
     */
    public static final String SP_CURRENT_THEME_ID = "theme_id";

    public static final String SP_CURRENT_THEME_PACKAGE = "theme_package";

    public static final String SP_CURRENT_THEME_VERSION = "theme_version";

    public static final String SP_CURRENT_THEME_FEATURES_ENABLED = "theme_features_enabled";

    public static final String SP_THEME_APPLIED = "theme_applied";

    public static final String KEY_FIRST_LOAD_COMPLETED = "first_load_completed";
    public static final String ACTION_THEME_LOAD_MAP = "com.steroid.theme.fillmap";
    public static final String ACTION_SKIN_CHANGED = "action.steroid.SKIN_CHANGED";
    public static final String THEME_STORE_ENABLE = "com.rallenex.ENABLE_THEME_STORE";

    /**
     * These codes, 10001 and 10002, match WallPaperConstants. The non-final shouldShowProgressBar
     * below also holds the same text as its WallPaperConstants counterpart.
     */
    public static final int SHOW_PROGRESS_BAR = 10001;
    public static final int HIDE_PROGRESS_BAR = 10002;
    public static String shouldShowProgressBar = "is_show_progress";

    public static final String THEME_APPLY = "THEME_APPLY";

    public static final String THEME_INFO = "theme_info";

    /**
     * Has the same value as Constants.TA_APP_PACKAGE_NAME_1.
     */
    public static final String TA_PKG_NAME = "com.micromax.trendingapps";
}
