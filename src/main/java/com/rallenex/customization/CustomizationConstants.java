/*
 * Holds shared values for the customization screens: local broadcast action strings, scale factors
 * applied to real icon and text sizes in previews, grid and hotseat counts, and icon shape codes.
 * One field, sMinPreviewIconSize, is mutable, and BaseSettingPreviewActivity writes it after
 * measuring the workspace preview.
 */
package com.rallenex.customization;

/**
 * This class contains Constants related to customizations.
 */
public class CustomizationConstants {
    /**
     * DockSettingActivity sends this action through LocalBroadcastManager after saving a hotseat
     * change.
     */
    public static final String UPDATE_WORKSPACE = "app.launcher.updateworkspace";
    public static final String UPDATE_WORKSPACE_ANIMATION = "app.launcher.updateworkspace.animation";
    public static final String UPDATE_ALLAPPS = "app.launcher.updateallapps";
    public static final String UPDATE_HOTSEAT = "app.launcher.update.hotseat";
    public static final String UPDATE_QSB = "app.launcher.update.qsb";
    /**
     * Multiplied by a real icon size and rounded, e.g. 96 px gives 43 px in the preview.
     */
    public static final float PREVIEW_ICON_FACTOR = 0.45f;
    public static final float PREVIEW_ALL_APPS_ICON_FACTOR = 0.6f;
    public static final float PREVIEW_HIDE_APPS_TEXT_SIZE_FACTOR = .55f;
    public static final float PREVIEW_ALL_APPS_TEXT_SIZE_FACTOR = 0.25f;
    public static final int APPDRAWER_MIN_NUM_ROWS = 5;
    public static final int APPDRAWER_GRID_SPAN_COUNT = 4;
    public static final int APPDRAWER_LIST_SPAN_COUNT = 1;
    /**
     * Hotseat span count used when the swipe-up drawer is off.
     */
    public static final int NUM_HOTSEAT_WITH_ALL_APPS =5;
    public static final int NO_OF_TRIALS =5;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1001;
    public static final String ACTION_CHANGE_ICON_SHAPE = "action_change_icon_shape";
    public static final int DEFAULT_ICON_SHAPE = 0;
    public static final int SQUARE_SHAPE = 1;
    public static final int SQUICIRCLE_SHAPE = 2;
    public static final int CIRCLE_SHAPE = 3;
    public static final int PREDEFINED_ICON_SHAPE = 4;
    public static final int THEMES_ICON_PACK = 5;

    public static final int CUSTOM_THEMES_ICON_PACK = 6;
    public static final int TEAR_DROP_SHAPE = 4;
    public static final float TRANSITION_SCALE_FACTOR = 0.5f;
    public static final int MIN_PREVIEW_TEXT_SIZE = 8;
    public static final float PADDING_FACTOR = 0.4f;
    public static final String ACTION_BLUR_STYLE_CHANGED = "action.steroid.BLUR_STYLE_CHANGED";
    public static final int APP_LOCK_SCHEDULER_ID = 11;
    /**
     * Not final: 0 until the workspace preview height has been read, then that height divided by
     * the shown row count.
     */
    public static int sMinPreviewIconSize = 0;
    public static final String WALLPAPER_CHANGED = "launcher.wallpaper_changed";
    public static final String CALENDAR_PACKAGE1 = "com.android.calendar";
    public static final String CALENDAR_PACKAGE2 = "com.google.android.calendar";
    public static final String CALENDAR_APP_URI = "content://com.android.calendar/time";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long DAY_IN_MILLISECONDS = 86400000;
}
