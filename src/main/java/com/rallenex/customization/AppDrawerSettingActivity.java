/*
 * Settings screen with four app drawer check boxes, each tied to one stored preference. onCreate
 * shows the saved values in the boxes and only then attaches this activity as their shared
 * listener. onCheckedChanged picks the setting by view id, saves and commits the new value, then
 * sends a local broadcast: UPDATE_ALLAPPS for grid style and scrubber, ACTION_BLUR_STYLE_CHANGED
 * for blur, and UPDATE_HOTSEAT for swipe up. The swipe up case also rewrites the hotseat ranks
 * through the launcher provider before its broadcast.
 */
package com.rallenex.customization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.android.launcher3.d.b_2;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.SteroidLauncherProvider;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

/**
 * App drawer settings: grid or list layout, the alphabet scrubber, swipe up to open the drawer
 * (without it the all-apps button takes a hotseat slot) and the blur style. Each change is saved
 * and broadcast to the launcher.
 */
public class AppDrawerSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shared settings store. Each save below is followed by commitChanges, so the value is
     * committed before other components are told it changed.
     */
    private SteroidSettingPreferences mSteroidSettingPreferences;
    private CheckBox mGridStyleSwitch;
    private CheckBox mScrubberSwitch;
    private CheckBox mSwipeUpSwitch;
    private CheckBox mBlurStyleSwitch;
    private ImageView mImgBackArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this class name with HideCrashUtils on creation; onStart passes the same name
        // to updateClassAndConfig each time the screen becomes visible.
        HideCrashUtils.setClassAndConfig(this.getClass().getName());
        setContentView(R.layout.activity_app_drawer_setting);
        mSteroidSettingPreferences = SteroidSettingPreferences.getInstance(this);

        mGridStyleSwitch = (CheckBox) findViewById(R.id.app_drawer_grid_style_switch);
        mScrubberSwitch = (CheckBox) findViewById(R.id.app_drawer_scrubber_switch);
        mSwipeUpSwitch = (CheckBox) findViewById(R.id.app_drawer_swipe_up_switch);
        mBlurStyleSwitch = (CheckBox) findViewById(R.id.app_drawer_blur_style_switch);
        mImgBackArrow = (ImageView) findViewById(R.id.img_back_arrow);

        // The saved state is shown before the listeners are attached, so opening the screen saves
        // and broadcasts nothing.
        mGridStyleSwitch.setChecked(mSteroidSettingPreferences.isAppDrawerGridLayoutStyle());
        mScrubberSwitch.setChecked(mSteroidSettingPreferences.isAlphabetAppDrawer());
        mSwipeUpSwitch.setChecked(mSteroidSettingPreferences.isAppDrawerSwipeUpEnable());
        mBlurStyleSwitch.setChecked(mSteroidSettingPreferences.isSteroidBlurStyle());

        mGridStyleSwitch.setOnCheckedChangeListener(this);
        mScrubberSwitch.setOnCheckedChangeListener(this);
        mSwipeUpSwitch.setOnCheckedChangeListener(this);
        mBlurStyleSwitch.setOnCheckedChangeListener(this);
        // The back arrow acts like the system back key.
        mImgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(this.getClass().getName());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves all four boxes, so the view id picks the setting; an id not listed
        // here is ignored.
        switch (buttonView.getId()) {
            case R.id.app_drawer_grid_style_switch:
                mSteroidSettingPreferences.saveAppDrawerGridLayoutStyle(isChecked);
                mSteroidSettingPreferences.commitChanges();
                sendLocalBroadcast(CustomizationConstants.UPDATE_ALLAPPS);
                break;
            case R.id.app_drawer_scrubber_switch:
                mSteroidSettingPreferences.saveAppDrawerScrubberStatus(isChecked);
                mSteroidSettingPreferences.commitChanges();
                sendLocalBroadcast(CustomizationConstants.UPDATE_ALLAPPS);
                break;
            case R.id.app_drawer_swipe_up_switch:
                mSteroidSettingPreferences.saveAppDrawerSwipeUpStatus(isChecked);
                mSteroidSettingPreferences.commitChanges();
                b_2.e = isChecked;
                // Without swipe up the all-apps button moves into the hotseat, so the saved
                // hotseat items make room for it (or close the gap when it leaves).
                SteroidLauncherProvider provider = SteroidAppState.getInstance().getSteroidlauncherProvider();
                if (provider != null) {
                    // The flag is the inverse of the switch: true when swipe up is turned off and
                    // the all-apps button needs a hotseat slot. When no provider exists, only the
                    // preference changes and the stored hotseat is left as it is.
                    provider.updateDbForHotSeatAllAppsRank(!isChecked, this);
                }
                // Sent whether or not the provider was available.
                sendLocalBroadcast(CustomizationConstants.UPDATE_HOTSEAT);
                break;
            case R.id.app_drawer_blur_style_switch:
                mSteroidSettingPreferences.enableSteroidBlurStyle(isChecked);
                mSteroidSettingPreferences.commitChanges();
                sendLocalBroadcast(CustomizationConstants.ACTION_BLUR_STYLE_CHANGED);
                break;
        }
    }

    /**
     * Local broadcasts stay within this app and are not seen by other apps.
     */
    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(action));
    }
}
