/*
 * Turns one launcher item into a scaled preview cell. applyInfo picks an icon size, loads the icon
 * and sets or clears the label, and applyBlankInfo removes both icon and text so the view can show
 * an empty position. Hotseat cells depend on setHotseatIconSize having been called first.
 * Workspace cells derive their sizes from the saved preferences and the shared
 * CustomizationConstants values.
 */
package com.rallenex.customization.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.launcher3.ad;
import com.rallenex.common.CustomLog;
import com.rallenex.customization.CustomizationConstants;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.SteroidSettingPreferences;

/**
 * One cell of the home screen and dock previews: the item's icon above its label, scaled down to
 * preview size. Hotseat items show the icon alone, at the size the adapter sets.
 */
public class PreviewItemTextView extends TextView {

    /**
     * Stays 0 until setHotseatIconSize is called, and a hotseat icon would then get zero bounds.
     */
    private int mHotseatIconSize;

    public PreviewItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHotseatIconSize(int hotseatIconSize) {
        mHotseatIconSize = hotseatIconSize;
    }

    public void applyInfo(ad info) {
        SteroidSettingPreferences preferences = SteroidSettingPreferences.getInstance(getContext());
        // -101: hotseat container
        boolean isHotseat = info.h == -101L;
        int iconSize;
        if (isHotseat) {
            iconSize = mHotseatIconSize;
        } else {
            // Workspace icons follow the icon size chosen on the home screen settings, and must
            // leave room for the label in a cell as tall as the workspace over its rows.
            iconSize = Math.round(preferences.getUpdatedIconSizePx() * CustomizationConstants.PREVIEW_ICON_FACTOR);
            // The cap applies only once sMinPreviewIconSize is positive, and it keeps the (1 -
            // PADDING_FACTOR) share of it. For example, 80 px with a padding factor of 0.25 caps
            // the icon at 60 px.
            if (CustomizationConstants.sMinPreviewIconSize > 0) {
                iconSize = Math.min(iconSize, Math.round(CustomizationConstants.sMinPreviewIconSize
                        * (1f - CustomizationConstants.PADDING_FACTOR)));
            }
        }
        Drawable icon = getIcon(info);
        // Bounds must be set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws the drawable at whatever bounds it already has.
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, icon, null, null);
        if (isHotseat) {
            setText(null);
        } else {
            float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    CustomizationConstants.MIN_PREVIEW_TEXT_SIZE, getResources().getDisplayMetrics());
            // Text scales like the icon but never drops below MIN_PREVIEW_TEXT_SIZE. That size is
            // converted from sp to pixels first, so both sides of max are in px.
            float textSize = Math.max(preferences.getIconTextSize() * CustomizationConstants.PREVIEW_ICON_FACTOR,
                    minTextSize);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The gap between icon and label grows with the text size.
            setCompoundDrawablePadding(Math.round(textSize * CustomizationConstants.PADDING_FACTOR));
            setText(info.q);
        }
    }

    public void applyBlankInfo() {
        setCompoundDrawables(null, null, null, null);
        setText(null);
    }

    /**
     * A folder shows the preview bitmap the launcher keeps for it; any other item shows the icon
     * of the activity it starts.
     */
    private Drawable getIcon(ad info) {
        // The bitmap map is keyed by info.f. A non-null bitmap there wins over any activity icon.
        Bitmap folderBitmap = SteroidAppState.getInstance().getPreviewFolderInfoBitmap().get(info.f);
        if (folderBitmap != null) {
            return new BitmapDrawable(getResources(), folderBitmap);
        }
        PackageManager packageManager = getContext().getPackageManager();
        Intent intent = info.a();
        // Items with no intent or no component skip the lookup and fall through to the system
        // default icon.
        if (intent != null && intent.getComponent() != null) {
            try {
                return packageManager.getActivityIcon(intent.getComponent());
            } catch (PackageManager.NameNotFoundException e) {
                // A component that cannot be found is logged and also gets the default icon.
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
        return packageManager.getDefaultActivityIcon();
    }
}
