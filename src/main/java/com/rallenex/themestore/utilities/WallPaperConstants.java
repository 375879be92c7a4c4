/*
 * Holds wallpaper values: the offline-load message code and delay, job ids, action and extra key
 * strings, a directory name, request codes, progress-bar codes and grid spans.
 */
package com.rallenex.themestore.utilities;

public final class WallPaperConstants {
    /*Offline wallpaper loading*/
    public static final int GET_OFFLINE_WALLPAPERS = 1;
    public static final long DELAY_GET_OFFLINE_WALLPAPERS = 100;

    /**
     * Two distinct job ids, 5000 and 5001.
     */
    public static final int JOB_ID_SERVICE = 5000;
    public static final int JOB_ID_WORKER = 5001;

    /**
     * Wallpaper actions
     */
    public static final String ACTION_WALLPAPER_DOWNLOAD = "wallpaper_download";
    public static final String ACTION_WALLPAPER_APPLY = "wallpaper_apply";

    /*
    Directory addresses
     */
    public static final String MMX_WALLPAPER = ".MMX Wallpapers";

    /**
     * Request codes
     */
    public static final int REQUEST_CODE_DOWNLOAD = 1;
    /**
     * Request codes 1 to 4 are each distinct, though they are declared out of numeric order.
     */
    public static final int REQUEST_CODE_APPLY = 4;
    public static final int REQUEST_CODE_DELETE = 2;
    public static final int REQUEST_CODE_FETCH = 3;

    /**
     * A non-final static with the same value as ThemeConstants.shouldShowProgressBar.
     */
    public static String shouldShowProgressBar = "is_show_progress";

    public static final int SHOW_PROGRESS_BAR = 10001;
    public static final int HIDE_PROGRESS_BAR = 10002;

    public static final String WALLPAPER_INFO = "wallpaper_info";


    public static final int WALLPAPER_DOWNLOAD_IN_K
            = 1000;

    /**
     * Wallpaper Span
     */
    public static final int WALLPAPER_MAX_SPAN = 3;
    /**
     * SPAN_FULL equals WALLPAPER_MAX_SPAN, 3, and SPAN_SMALL takes one of those 3.
     */
    public static final int SPAN_SMALL
            = 1;
    public static final int SPAN_FULL
            = 3;

    public static final String WALLPAPER_APPLY = "WALLPAPER_APPLY";

}
