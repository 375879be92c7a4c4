/*
 * Dock settings screen drawn over the base home-screen preview, with one checkbox that makes the
 * hotseat use the home icon size and column count. When the swipe-up drawer is off, the checkbox
 * is unchecked and locked, and an overlay and message cover it. Toggling the box saves the choice
 * and resizes the hotseat preview's icons and span count. It then commits, refreshes the adapter
 * and broadcasts UPDATE_WORKSPACE. The SeekBar callbacks are empty.
 */
package com.rallenex.customization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.launcher3.ad;
import com.android.launcher3.bn;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.steroid.SteroidUtilities;
import com.steroid.launcher.R;

@SuppressWarnings("deprecation")
public class DockSettingActivity extends BaseSettingPreviewActivity implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = DockSettingActivity.class.getSimpleName();
    private ImageView mImgBackArrow;
    private CheckBox mIconSizeSameAsHomescreen;
    private View mOverlayDisableBg;
    private TextView mAppDrawerDisabled;
    /**
     * Size of the array from getUpdatedHotSeatArray, so a hotseat position j of 7 or more does not
     * fit.
     */
    private final int MAX_NUM_COLUMNS = 7;

    /**
     * majorElementStatus is a View visibility value applied to both the overlay and the
     * disabled-drawer message.
     */
    private void enableHotSeatSameAsHome(boolean enableSwitch, boolean mClickEnabled,
                                         int majorElementStatus) {
        mIconSizeSameAsHomescreen.setChecked(enableSwitch);
        mIconSizeSameAsHomescreen.setClickable(mClickEnabled);
        mOverlayDisableBg.setVisibility(majorElementStatus);
        mAppDrawerDisabled.setVisibility(majorElementStatus);
    }

    /**
     * Rebuilds hotseat slots from the base hotseat list: the first mNumOfIcons items, or fewer if
     * the list is shorter, each go to its position j. With mNumOfIcons 4 and 3 listed items the
     * loop returns after 3, and a null list gives an all-empty array.
     */
    private ad[] getUpdatedHotSeatArray(int mNumOfIcons) {
        ad[] updatedHotSeatArray = new ad[MAX_NUM_COLUMNS];
        if(mHotSeatActualItemArrayList==null){
            return updatedHotSeatArray;
        }
        for (int index = 0; index < mNumOfIcons; index++) {
            if(index == mHotSeatActualItemArrayList.size()){
                return updatedHotSeatArray;
            }
            ad item = mHotSeatActualItemArrayList.get(index);
            updatedHotSeatArray[item.j] =  item;
        }
        return updatedHotSeatArray;
    }

    private void initViews(){
        mImgBackArrow = (ImageView) findViewById(R.id.img_back_arrow);
        mIconSizeSameAsHomescreen = (CheckBox) findViewById(R.id.icon_size_same_as_homescreen_switch);
        mOverlayDisableBg = findViewById(R.id.dock_overlay_disable_bg);
        mAppDrawerDisabled = (TextView) findViewById(R.id.app_drawer_disabled);
    }

    private void setListenersToViews(){
        mIconSizeSameAsHomescreen.setOnCheckedChangeListener(this);
        mImgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * With the swipe-up drawer on, the checkbox shows the saved choice and can be clicked; with it
     * off, the box is unchecked, locked and covered.
     */
    private void setPreviousStatusToViews(){
        if(mSteroidSettingPreferences!=null){
            if(mSteroidSettingPreferences.isAppDrawerSwipeUpEnable()){
                enableHotSeatSameAsHome(mSteroidSettingPreferences.isHotSeatSameAsHome(),
                        true, View.GONE );
            }else{
                enableHotSeatSameAsHome(false,
                        false , View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId())
        {
            case R.id.icon_size_same_as_homescreen_switch:
                mSteroidSettingPreferences.saveIconSizeSameAsHomescreenStatus(isChecked);
                int mNumOfIcons =0;
                // Checked: home icon size times PREVIEW_ICON_FACTOR, and a span of columns + 1
                // with the drawer off (4 columns give 5), else the column count with the slots
                // rebuilt to that count.
                if(isChecked) {
                    mPreviewScreenHotSeatAdapter.setHotseatIconSizePx(Math.round(mSteroidSettingPreferences.getUpdatedIconSizePx()
                            * CustomizationConstants.PREVIEW_ICON_FACTOR));

                    if(!mSteroidSettingPreferences.isAppDrawerSwipeUpEnable()){
                        mNumOfIcons =  mSteroidSettingPreferences.getNoOfColumns() + 1;
                    }else{
                        mNumOfIcons =  mSteroidSettingPreferences.getNoOfColumns();
                        mPreviewScreenHotSeatAdapter.setItems(getUpdatedHotSeatArray(mNumOfIcons));
                    }
                    mGridLayoutManagerHotSeat.setSpanCount(mNumOfIcons);
                    mPreviewScreenHotSeatAdapter.setMaxItems(mNumOfIcons);
                }else{
                    // Unchecked: back to the saved hotseat icon size and slot count.
                    mPreviewScreenHotSeatAdapter.setHotseatIconSizePx(Math.round(mSteroidSettingPreferences.getActualHotseatIconPx() *
                            CustomizationConstants.PREVIEW_ICON_FACTOR));
                    mGridLayoutManagerHotSeat.setSpanCount(mSteroidSettingPreferences.getActualHotseatNum());
                    mPreviewScreenHotSeatAdapter.setMaxItems(mSteroidSettingPreferences.getActualHotseatNum());
                }
                // Commits before refreshing and broadcasting, so the saved state is in place when
                // UPDATE_WORKSPACE is sent.
                mSteroidSettingPreferences.commitChanges();
                mPreviewScreenHotSeatAdapter.notifyDataSetChanged();
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(CustomizationConstants.UPDATE_WORKSPACE));
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Views are found only after setContentView. The saved state is applied before the listener is
     * attached, so the first setChecked does not save again. With bn.a set, the permission prompt
     * lets the base onResume blur the wallpaper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideCrashUtils.setClassAndConfig(this.getClass().getName());
        setContentView(R.layout.activity_dock_setting);
        initViews();
        initBaseViews();
        setLayoutWidthHeight();
        setPreviousStatusToViews();
        setListenersToViews();
        if(bn.a && !SteroidUtilities.isStoragePermissonGranted(this)){
            SteroidUtilities.askForStoragePermission(DockSettingActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the base onResume, so the checkbox matches the drawer preference it used to
        // build the hotseat preview.
        setPreviousStatusToViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(this.getClass().getName());
    }


}
