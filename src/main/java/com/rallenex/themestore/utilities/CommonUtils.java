/*
 * Static helpers shared by the store screens: string shaping for URLs and titles, device facts
 * such as the app version, density bucket and system bar heights, toasts, and copying toolbar
 * state into an UpdateToolbarLayout. None of them hold state between calls, and each one reads
 * only its arguments or the Context or Activity it is given.
 */
package com.rallenex.themestore.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.model.UpdateToolbarLayout;

public class CommonUtils {

    /**
     * Log tag used when the version lookup fails.
     */
    private static String
            TAG = CommonUtils.class.getSimpleName();

    /**
     * Full http:// or https:// URLs come back unchanged; anything else gets "http://" in front.
     */
    public static String appendHttpToUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest.
     */
    public static String convertToCamelCase(String text) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        // True at the start and after each whitespace character, so "hELLO wORLD" becomes "Hello
        // World". Tabs and newlines also start a new word, and repeated spaces are kept.
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                builder.append(c);
            } else if (wordStart) {
                builder.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    /**
     * versionName of this app, or null when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        // If the package lookup fails, the exception is logged and the method falls through to
        // return null, so callers must handle null.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CustomLog.exceptionLog(TAG, e);
        }
        return null;
    }

    /**
     * Density bucket name sent to the server: xxxhdpi, xxhdpi, xhdpi, else hdpi.
     */
    public static String getDeviceDensity(Context context) {
        // Buckets are tested from the highest threshold down. 640 dpi or more gives the XXXHDPI
        // bucket and 480 gives XXHDPI. 400 falls to XHDPI, and anything below 320, mdpi included,
        // reports HDPI.
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            return Constants.XXXHDPI;
        } else if (densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            return Constants.XXHDPI;
        } else if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            return Constants.XHDPI;
        }
        return Constants.HDPI;
    }

    /**
     * Height of the navigation bar in pixels, 0 when the device shows none.
     */
    public static int getNavBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the framework has no such resource, so devices without the
        // flag report 0. The height is looked up only when the flag says the bar is shown.
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && resources.getBoolean(showId)) {
            int heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (heightId > 0) {
                return resources.getDimensionPixelSize(heightId);
            }
        }
        return 0;
    }

    /**
     * Height of the status bar in pixels, 0 when it is not known.
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // A missing status_bar_height resource gives id 0 and therefore a height of 0.
        int heightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (heightId > 0) {
            return resources.getDimensionPixelSize(heightId);
        }
        return 0;
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores what the toolbar shows for a tab, so the activity can show it again when the tab
     * comes back.
     */
    public static void updateToolbarLayoutInfo(UpdateToolbarLayout toolbarLayout, String title, String appliedDate,
                                               boolean appliedDateVisibility, String price, boolean priceVisibility,
                                               boolean backArrow) {
        // Copies each value into the given layout object, which must not be null; nothing is
        // returned.
        toolbarLayout.setTitle(title);
        toolbarLayout.setAppliedDate(appliedDate);
        toolbarLayout.setAppliedDateVisibility(appliedDateVisibility);
        toolbarLayout.setPrice(price);
        toolbarLayout.setPriceVisibility(priceVisibility);
        toolbarLayout.setBackArrow(backArrow);
    }

}
