/*
 * Stand-in for the launcher base's DeviceProfile (obfuscated as com.android.launcher3.n): the
 * pixel sizes of icons, text, hotseat and folders for one orientation. Only the fields this
 * project reads and writes are here.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class n {

    private static final float ICON_SIZE_DP = 56f;
    private static final float ICON_DRAWABLE_PADDING_DP = 8f;

    public final ab inv;
    public final boolean isLandscape;

    public int iconSizePx;
    public int iconTextSizePx;
    public int iconDrawablePaddingPx;
    public int hotseatIconSizePx;
    public boolean mIsHotSeatSameAsHome;
    public int allAppsIconSizePx;
    public int allAppsIconTextSizePx;
    public int folderBackgroundOffset;
    public int folderIconSizePx;

    /**
     * The icon size is a fixed 56 dp here, and the width, height and min and max sizes are
     * ignored, whereas Launcher3's DeviceProfile derives icon and cell sizes from the grid and the
     * screen size.
     */
    public n(Context context, ab inv, Point minSize, Point maxSize,
            int width, int height, boolean isLandscape) {
        this.inv = inv;
        this.isLandscape = isLandscape;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        iconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP, dm);
        iconTextSizePx = (int) bn.b(inv.n, dm);
        iconDrawablePaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ICON_DRAWABLE_PADDING_DP, dm);
        hotseatIconSizePx = iconSizePx;
        allAppsIconSizePx = iconSizePx;
        allAppsIconTextSizePx = iconTextSizePx;
        folderBackgroundOffset = -iconDrawablePaddingPx;
        folderIconSizePx = iconSizePx + 2 * iconDrawablePaddingPx;
    }
}
