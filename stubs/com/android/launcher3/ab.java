/*
 * Stand-in for the launcher base's InvariantDeviceProfile (obfuscated as com.android.launcher3.ab):
 * the grid and sizes of the home screen, and the device profiles built from them. The profiles
 * are this project's DeviceProfileExt, built landscape first, then portrait (the second build
 * reads the sizes that the first one saved). The grid is the one saved in the settings, if any.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.rallenex.steroid.DeviceProfileExt;
import com.rallenex.steroid.SteroidSettingPreferences;

public class ab {

    /** numRows. */
    public int d = 5;

    /** numColumns. */
    public int e = 4;

    /** iconTextSize, in sp. */
    public float n = 13f;

    /** numHotseatIcons. */
    public int o = 5;

    private final n mLandscapeProfile;
    private final n mPortraitProfile;

    public ab(Context context) {
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(context);
        if (prefs.getNoOfRows() != 0) {
            d = prefs.getNoOfRows();
        }
        if (prefs.getNoOfColumns() != 0) {
            e = prefs.getNoOfColumns();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int smallSide = Math.min(dm.widthPixels, dm.heightPixels);
        int largeSide = Math.max(dm.widthPixels, dm.heightPixels);
        // Both sides of each point are the display's short or long side in this stub, unlike
        // Launcher3, which takes the smallest and largest app window sizes from
        // Display.getCurrentSizeRange.
        Point minSize = new Point(smallSide, smallSide);
        Point maxSize = new Point(largeSide, largeSide);
        mLandscapeProfile = new DeviceProfileExt(context, this, minSize, maxSize,
                largeSide, smallSide, true);
        mPortraitProfile = new DeviceProfileExt(context, this, minSize, maxSize,
                smallSide, largeSide, false);
    }

    /** getDeviceProfile: the profile for the context's current orientation. */
    public n b(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? mLandscapeProfile : mPortraitProfile;
    }
}
