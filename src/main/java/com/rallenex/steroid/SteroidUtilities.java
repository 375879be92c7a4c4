/*
 * Stateless static helpers: nothing here keeps fields, so each call reads platform state again.
 * Permission checks treat every platform before M as granted, because runtime permissions begin
 * there. The wallpaper path turns any drawable into a bitmap, then scales it to cover the
 * wallpaper's target size and crops the centre. getBlurrBitmap separately shrinks a bitmap and
 * runs two one-dimensional box blurs, which together give a square box blur.
 */
package com.rallenex.steroid;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.rallenex.common.CustomLog;
import com.rallenex.controlpad.QuickSettingsUtilities;
import com.rallenex.customization.CustomizationConstants;
import com.rallenex.steroid.pushservice.DefaultHome;

/**
 * Static helpers shared by the launcher's parts: going home, SIM and permission checks, and
 * wallpaper bitmaps (resized to the wallpaper size, or downscaled and blurred for previews).
 */
public class SteroidUtilities {

    /**
     * Returned to the activity's onRequestPermissionsResult to identify this request.
     */
    private static final int REQUEST_CODE_READ_PHONE_STATE = 1002;

    /**
     * Starts this package's HOME activity in a new task, so any context (an activity, a service
     * or the application) can call it.
     */
    public static void goToHomeScreen(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // setPackage limits resolution to this app's own home activity, so another installed
        // launcher is never chosen.
        intent.setPackage(context.getPackageName());
        // setFlags replaces any existing flags. NEW_TASK is needed when the context is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True up to Android 5.1, where the data state is read per subscription.
     */
    public static boolean isLollipopOrBelow() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * True when the device has more than one SIM slot (from M on), or more than one active
     * subscription before M.
     */
    public static boolean isMultiSim(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getPhoneCount counts slots, so a dual-slot phone holding one SIM still counts as
            // multi-SIM.
            return telephonyManager != null && telephonyManager.getPhoneCount() > 1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // On Lollipop MR1 the check counts active subscriptions instead. A failure is
                // logged and falls through to false.
                return SubscriptionManager.from(context).getActiveSubscriptionInfoCount() > 1;
            } catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
        // Below Lollipop MR1 the answer is always false.
        return false;
    }

    public static int getCurrentSubscriptionID(Context context) {
        return QuickSettingsUtilities.getCurrentSubscriptionID(context);
    }

    public static boolean isReadPhoneStatePermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * An activity asks for the permission; any other context opens this app's settings page,
     * where the user can grant it.
     */
    public static void requestPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M, permissions are granted at install, so there is nothing to request.
            return;
        }
        // Only an activity can show the permission dialog and receive its result.
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE_READ_PHONE_STATE);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            // NEW_TASK is needed here because the context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isSteroidSystemApp(Context context) {
        // True for apps installed on the system image. FLAG_SYSTEM also stays set for updated
        // system apps.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Whether this app may change the Do Not Disturb state.
     */
    public static boolean isNetworkAccessPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before M there is no notification policy access to grant, so it counts as granted.
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager != null && notificationManager.isNotificationPolicyAccessGranted();
    }

    public static boolean isSteroidSetAsLauncher(Context context) {
        return DefaultHome.getInstance().isSteroidDefaultHomeApp(context);
    }

    /**
     * Draws the drawable into a bitmap, then resizes it as the Bitmap overload does. Null in, null
     * out.
     */
    public static Bitmap getWallpaperResizedBitmap(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A bitmap-backed drawable skips drawing and is resized directly.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return getWallpaperResizedBitmap(context, ((BitmapDrawable) drawable).getBitmap());
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1, so they are
        // drawn at the wallpaper size instead.
        if (width <= 0 || height <= 0) {
            int[] size = getWallpaperSize(context);
            width = size[0];
            height = size[1];
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return getWallpaperResizedBitmap(context, bitmap);
    }

    /**
     * Scales the bitmap to cover the wallpaper's desired size (the screen size when none is set)
     * and crops the centre to that size. Null in, null out.
     */
    public static Bitmap getWallpaperResizedBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        int[] size = getWallpaperSize(context);
        int targetWidth = size[0];
        int targetHeight = size[1];
        // The larger ratio makes the scaled bitmap cover both target sides. For example, a
        // 1000x1000 bitmap and a 1080x1920 target give max(1.08, 1.92) = 1.92, so the bitmap
        // scales to 1920x1920 and the crop starts at x = 420, y = 0.
        float scale = Math.max(targetWidth / (float) bitmap.getWidth(), targetHeight / (float) bitmap.getHeight());
        // Math.max stops rounding from leaving a side one pixel short of the target, which would
        // push the crop below out of bounds.
        int scaledWidth = Math.max(targetWidth, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(targetHeight, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - targetWidth) / 2, (scaledHeight - targetHeight) / 2,
                targetWidth, targetHeight);
    }

    /**
     * Downscales the bitmap by scale (0.2f gives a fifth of each side), then box-blurs it with the
     * given radius, across and then down.
     */
    public static Bitmap getBlurrBitmap(Bitmap src, float scale, int radius) {
        // Each side is at least 1 px, so a tiny scale still gives a valid bitmap. For example,
        // 1080x1920 at 0.2f gives 216x384.
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        // copy gives a mutable bitmap, which setPixels below needs.
        Bitmap bitmap = Bitmap.createScaledBitmap(src, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the downscaled bitmap unblurred.
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[width * height];
        // The first pass runs along rows: each line is a row of width pixels one apart, and rows
        // start width apart.
        boxBlur(pixels, blurred, width, height, radius, 1, width);
        // The second pass runs down columns with the buffers swapped, so the result ends up back
        // in pixels. Lines are the width columns, their pixels width apart, each column starting
        // one apart.
        boxBlur(blurred, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction. Lines are
     * count pixels long, step apart within a line and lineStep apart from line to line.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends, so edge pixels average fewer neighbours.
                // For example, radius 2 at i = 0 averages 3 pixels, so n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++) {
                    int pixel = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255 for opaque pixels, and the other
                    // channels are masked to the same range.
                    a += (pixel >>> 24);
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    n++;
                }
                // Each channel average is at most 255, so the channels do not overlap when they
                // are recombined.
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * Storage read access, which reading the current wallpaper needs.
     */
    public static boolean isStoragePermissonGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void askForStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    CustomizationConstants.REQUEST_CODE_STORAGE_PERMISSION);
        }
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        // checkSelfPermission exists only from M on; earlier platforms short-circuit to granted
        // before it is reached.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The wallpaper's desired size, or the screen size where the wallpaper sets none.
     */
    private static int[] getWallpaperSize(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        int width = wallpaperManager.getDesiredMinimumWidth();
        int height = wallpaperManager.getDesiredMinimumHeight();
        // A non-positive desired width or height falls back to the display size in pixels.
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        return new int[]{width, height};
    }
}
