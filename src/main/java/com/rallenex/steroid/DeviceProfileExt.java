/*
 * Extends the launcher device profile n so that icon size, text size, hotseat icon size and column
 * count follow values kept in SteroidSettingPreferences. When a stored value is still zero, the
 * base profile's computed value is written as the baseline. When a value is already stored, it is
 * read back over the inherited field. It also derives preview sizes at 45 percent of the icon
 * sizes, and folder icon sizes from the drawable padding. Finally it sets inv.o from the swipe-up
 * and hotseat settings.
 */
package com.rallenex.steroid;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.android.launcher3.ab;
import com.android.launcher3.bn;
import com.android.launcher3.n;

public class DeviceProfileExt extends n {

    private SteroidSettingPreferences mSteroidSettingPreferences;

    public int 	mPreviewIconSizePx;
    public int	mPreviewHotseatIconSizePx;

    // For Icon sizes
    public int mHideAppsIconSizePx;
    public int mHideAppsIconTextSizePx;
    public int mFolderIconHotseatSixePx;

    public DeviceProfileExt(Context context, ab inv,
                               Point minSize, Point maxSize,
                               int widthPx, int heightPx, boolean isLandscape) {

        super(context, inv, minSize, maxSize, widthPx, heightPx, isLandscape);

        // init runs after super, so inherited fields such as iconSizePx already hold the base
        // profile's values when they are saved or overridden.
        init(context);
    }

	private void init(Context context) {
        mSteroidSettingPreferences = SteroidSettingPreferences.getInstance(context);

        // Zero means nothing has been stored yet, so the first construction records the base
        // hotseat icon size.
        if(mSteroidSettingPreferences.getActualHotseatIconPx() == 0){
               mSteroidSettingPreferences.saveActualHotseatIconPx(iconSizePx);
        }

        // Example: on the first run with iconSizePx 48, 48 is stored as both the updated size and
        // the actual size. Later runs put the stored updated size back into iconSizePx.
        if(mSteroidSettingPreferences.getUpdatedIconSizePx() == 0){
            mSteroidSettingPreferences.saveIconSizePx(iconSizePx);
            mSteroidSettingPreferences.updateActualIconSizePx(iconSizePx);
		} else{
		    iconSizePx = mSteroidSettingPreferences.getUpdatedIconSizePx();
		}

		if(mSteroidSettingPreferences.getIconTextSize() == 0){
		    mSteroidSettingPreferences.saveIconTextSize(iconTextSizePx);
            mSteroidSettingPreferences.saveActualTextSize(iconTextSizePx);
		} else{
		    iconTextSizePx = mSteroidSettingPreferences.getIconTextSize();
		}
        mSteroidSettingPreferences.commitChanges();
        mIsHotSeatSameAsHome = mSteroidSettingPreferences.isHotSeatSameAsHome();
		if(mIsHotSeatSameAsHome){
            hotseatIconSizePx = iconSizePx;
        } else{
            hotseatIconSizePx = mSteroidSettingPreferences.getActualHotseatIconPx();
        }
        // Example: iconSizePx 48 gives Math.round(21.6), which is 22.
        mPreviewIconSizePx = Math.round(0.45f * iconSizePx);
        mPreviewHotseatIconSizePx = Math.round(0.45f * hotseatIconSizePx);

		// This is called after iconSizePx has its final value, so the folder size is built from
		// the stored size, not the base one.
		updateFolderIcon();

        // inv.o is recorded here before the branch below changes it, so the stored actual hotseat
        // number keeps the value from before any override.
        if(mSteroidSettingPreferences.getActualHotseatNum() == 0){
            mSteroidSettingPreferences.saveActualHotseatNum(inv.o);
        }
        mSteroidSettingPreferences.commitChanges();

        // When swipe-up is off, the value is forced to 5. Otherwise, a shared home/hotseat layout
        // with a nonzero column count uses that count. In all other cases the recorded original is
        // restored.
        if(!mSteroidSettingPreferences.isAppDrawerSwipeUpEnable()){
            inv.o= 5;
        } else if(mSteroidSettingPreferences.isHotSeatSameAsHome() &&
                mSteroidSettingPreferences.getNoOfColumns() != 0){
            inv.o= mSteroidSettingPreferences.getNoOfColumns();
        } else{
            inv.o=mSteroidSettingPreferences.getActualHotseatNum();
        }
        /*Updated Icon size and Icon text size for all apps*/
        mHideAppsIconSizePx = mSteroidSettingPreferences.getUpdatedActualIconSizePx();
        // Example: a stored text size of 40 gives (int) 22.0, which is 22.
        mHideAppsIconTextSizePx = (int)(mSteroidSettingPreferences.getActualTextSize() * 0.55f);

        allAppsIconSizePx = mSteroidSettingPreferences.getUpdatedActualIconSizePx();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The 1f factor leaves the value unchanged, and the cast truncates toward zero.
        allAppsIconTextSizePx = (int) ( 1f* bn.b(inv.n, dm));
        // Writes the preferences saved since the last commit.
        mSteroidSettingPreferences.commitChanges();
	}

	public int getUpdatedIconSize(){
	    return mSteroidSettingPreferences.getUpdatedIconSizePx();
    }

    public boolean isHotSeatSameAsHome() {
	    return mSteroidSettingPreferences.isHotSeatSameAsHome();
    }

    /**
     * The offset is the negated drawable padding, so subtracting it twice adds twice the padding.
     * Example: iconSizePx 48 and padding 8 give an offset of -8 and a folder size of 64. The
     * hotseat folder size reads the stored hotseat icon size again on each call.
     */
    public void updateFolderIcon(){
        folderBackgroundOffset = -iconDrawablePaddingPx;

        // The first nonzero offset is kept. A zero padding leaves the stored value at zero, so it
        // is written again on the next call.
        if( mSteroidSettingPreferences.getActualFolderOffset() == 0){
            mSteroidSettingPreferences.saveActualFolderOffset(folderBackgroundOffset);
        }

        // Get the original folder icon size
        folderIconSizePx = iconSizePx + -2 * folderBackgroundOffset;

        mFolderIconHotseatSixePx = mSteroidSettingPreferences.getActualHotseatIconPx() + -2 * folderBackgroundOffset;
    }
}
