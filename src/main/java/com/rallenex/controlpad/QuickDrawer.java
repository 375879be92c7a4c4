/*
 * Drives the launcher's slide-up quick drawer panel. The constructor only looks up views and
 * builds the layout manager and dialog builder, so initializeViews must run afterwards to attach
 * listeners, the top-panel adapter, the brightness slider, the torch button, the utility-app
 * buttons and the music controls. The slider's 0-based progress plus the system minimum gives the
 * brightness value, which is written through Settings.System only while write access is held and
 * auto mode is off. Utility buttons resolve candidate components through PackageManager, tag the
 * button view with the first that resolves, and launch that tag on click. The torch button toggles
 * a shared on/off flag through either FlashlightController, whose callbacks feed back here, or
 * TorchController.
 */
package com.rallenex.controlpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PointF;
import android.hardware.camera2.CameraAccessException;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.launcher3.Launcher;
import com.android.launcher3.bn;
import com.rallenex.common.CustomLog;
import com.rallenex.steroid.SteroidUtilities;
import com.steroid.launcher.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the flashlight listener so that, on the FlashlightController path, state changes and
 * errors reported by that controller are mirrored into the flash button.
 */
public class QuickDrawer implements FlashlightController.FlashlightListener {
    private static final String TAG = QuickDrawer.class.getSimpleName();

    /**
     * Checked against this package in initMusicControl; the music panel is added only when this
     * permission is granted.
     */
    private static final String MUSIC_CONTROL_PERMISSION = "android.permission.MEDIA_CONTENT_CONTROL";

    private TopPanelAdapter mTopPanelAdapter;
    /**
     * Supplied through setQuickSettingsObserver and passed on the first qualifying panel expansion
     * to the mobile-data registration, so whatever is set at that moment is the one registered.
     */
    private QuickSettingsObserver mQuickSettingsObserver;
    /**
     * Flag to detect that mobile data permission enable manually by draging the notification bar from top
     **/
    private boolean mIsPermissionEnableManually = true;
    private RecyclerView mRecyclerViewTopPanel;
    private View mParentView;
    /**
     * Horizontal layout manager whose visible-item positions drive both the scroll-arrow click
     * logic and the arrow rotation in the scroll listener.
     */
    private CustomLayoutManager mLayoutManager;
    /**
     * True while the scroll arrow is turned 180 degrees, meaning the last tray item was fully
     * visible at the last scroll event; the arrow click then scrolls backwards instead of
     * forwards.
     */
    private boolean mImgRotated = false;
    private SeekBar mBrightnessBar;
    /**
     * Read once in initializeViews from framework resources; the slider's maximum is max minus
     * min, and every progress value is offset by this minimum.
     */
    private int mMinSystemBrightness;
    private int mMaxSystemBrightness;
    /**
     * Default brightness value for minimum.
     **/
    private final int MIN_BRIGHTNESS = 0;
    /**
     * This is the default maximum brightness integer value.
     **/
    private final int MAX_BRIGHTNESS = 255;
    private SlidingUpPanelLayout mQuickDrawerPanel;
    private ImageView mRightScrollImg;
    /**
     * Shared by both torch paths and by updateFlashStatus; it is the only record of whether the
     * torch is believed to be on.
     */
    private boolean mIsFlashOn = false;
    private View mFlashButton;
    private UtilityAppsModel mUtilityAppsModel;
    /**
     * Set true just before the permission dialog is shown and false in either of its button
     * handlers; isDialogShowing reports it.
     */
    private boolean mDialogOpen;
    private AlertDialog mDialog;
    /**
     * True while the user drags the slider, so updateBrightnessTrack leaves the thumb alone
     * instead of jumping it to the stored value mid-drag.
     */
    private boolean mIsSeeking;
    private Context mContext;
    private MusicControlView mQuickDrawerMusicControlPanel;
    /**
     * Duration for tint animation
     **/
    private final int QUICK_DRAWER_TINT_ANIM_DURATION = 200;
    private View mQuickSettingTint;

    private FlashlightController mFlashlightController;
    private TorchController mTorchController;

    /**
     * One builder reused for every permission prompt; promptNavigationDialog overwrites its title
     * and both buttons before each create, so earlier listeners do not carry over.
     */
    private AlertDialog.Builder mBuilder;

    /**
     * Only finds views and prepares objects; no listener or adapter is attached until
     * initializeViews runs. The launcher is also kept as mContext so flashlight callbacks can post
     * to its UI thread.
     */
    public QuickDrawer(Launcher launcher) {
        mQuickDrawerPanel = (SlidingUpPanelLayout) launcher.findViewById(R.id.quick_drawer);
        mQuickSettingTint = launcher.findViewById(R.id.quick_drawer_tint);
        //QuickSettings-recyclerview compnts
        mRecyclerViewTopPanel = (RecyclerView) launcher.findViewById(R.id.recycler_view);
        mParentView = launcher.findViewById(R.id.quick_drawer_top_panel);
        mLayoutManager = new CustomLayoutManager(launcher, LinearLayoutManager.HORIZONTAL, false);
        mBuilder = new AlertDialog.Builder(launcher, R.style.Dialog);
        mContext = launcher;
    }

    public SlidingUpPanelLayout getQuickDrawerPanel() {
        return mQuickDrawerPanel;
    }

    public TopPanelAdapter getTopPanelAdapter() {
        return mTopPanelAdapter;
    }

    /**
     * The layout manager is attached before the adapter, and the brightness bounds are read before
     * setMax and updateBrightnessTrack, since both use them.
     */
    public void initializeViews(final Launcher launcher) {
        mQuickDrawerPanel.setPanelSlideListener(new SettingsSimplePanelSlideListener(launcher));
        mQuickDrawerPanel.bringToFront();
        mQuickSettingTint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tint collapses the drawer only when it is expanded; in any other
                // state the tap is swallowed.
                if (mQuickDrawerPanel.isExpanded())
                    mQuickDrawerPanel.collapsePane();
            }
        });

        mRecyclerViewTopPanel.setLayoutManager(mLayoutManager);
        mRecyclerViewTopPanel.setHasFixedSize(true);
        // The adapter starts from the initial top-panel item list built by QuickSettingsUtilities.
        mTopPanelAdapter = new TopPanelAdapter(launcher, QuickSettingsUtilities.getInitialTopPanelInfo(launcher));
        mRecyclerViewTopPanel.setAdapter(mTopPanelAdapter);

        mRightScrollImg = (ImageView) mQuickDrawerPanel.findViewById(R.id.scroll_right);
        //Scroll items in the top panel tray
        mRightScrollImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click moves the tray by one page of items, forwards while the arrow is
                // unrotated and backwards while it is rotated.
                int targetIndex = 0;
                int nextIndex = 0;
                // Page size comes from an integer resource and is re-read on every click.
                int noItemVisibleOnAppTray = launcher.getResources().getInteger(R.integer.no_item_visible_on_app_tray);
                if (mImgRotated) {
                    // Backward: if fewer than a page of items lie before the first fully visible
                    // one, go to item 0, otherwise one page back. With page 4 and first visible 8,
                    // the target is 4; at first visible 4 the test 4 > 4 fails, so the target is 4
                    // minus 4, which is 0.
                    if (noItemVisibleOnAppTray > mLayoutManager.findFirstCompletelyVisibleItemPosition()) {
                        targetIndex = 0;
                        mRecyclerViewTopPanel.smoothScrollToPosition(targetIndex);
                    } else {
                        nextIndex = ((mLayoutManager.findFirstCompletelyVisibleItemPosition()) - noItemVisibleOnAppTray);
                        mRecyclerViewTopPanel.smoothScrollToPosition(nextIndex);
                    }
                } else {

                    // Forward: the target counts the items after the last fully visible one. With
                    // 12 items, page 4 and last visible 3, 8 remain, so the scroll goes to 3 + 4 =
                    // 7; from last visible 9 only 2 remain, so it goes straight to item 11.
                    nextIndex = (mLayoutManager.findLastCompletelyVisibleItemPosition());
                    targetIndex = (mTopPanelAdapter.getItemCount()) - (nextIndex + 1);
                    if (targetIndex >= noItemVisibleOnAppTray) {
                        targetIndex = noItemVisibleOnAppTray + nextIndex;
                        mRecyclerViewTopPanel.smoothScrollToPosition(targetIndex);
                    } else {
                        targetIndex = mTopPanelAdapter.getItemCount() - 1;
                        mRecyclerViewTopPanel.smoothScrollToPosition(targetIndex);
                    }
                }

            }
        });
        mRecyclerViewTopPanel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Re-evaluated on every scroll event; lastItemVisible and lastItemNotVisible only
                // rotate the arrow when the state actually changes.
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mTopPanelAdapter.getItemCount() - 1) {
                    lastItemVisible();
                } else {
                    lastItemNotVisible();
                }
            }
        });

        mBrightnessBar = (SeekBar) mQuickDrawerPanel.findViewById(R.id.seek_brightness);
        mMinSystemBrightness = getSystemMinBrightness();
        mMaxSystemBrightness = getSystemMaxBrightness();
        //Used to show the brightness range
        mBrightnessBar.setMax(mMaxSystemBrightness - mMinSystemBrightness);
        updateBrightnessTrack(launcher);

        mBrightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Per-listener flag. It is refreshed at each drag start on API 23 and later and stays
            // true on older platforms, where no runtime check is made.
            boolean isPermissionGranted = true;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ContentResolver cResolver = launcher.getApplicationContext().getContentResolver();
                try {
                    // Only write the brightness when permitted and automatic brightness is off
                    if (isPermissionGranted && Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) != 1) {
                        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, mMinSystemBrightness + progress);
                    }
                } catch (Settings.SettingNotFoundException snfe) {
                    CustomLog.exceptionLog("SteroidException: " + snfe.getClass().getName(), snfe);
                } catch (SecurityException sq) {
                    CustomLog.i(TAG, "security exception = " + sq);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Set before the permission check, so the thumb stays frozen even when the drag
                // ends up prompting the dialog.
                mIsSeeking = true;
                ContentResolver cResolver = launcher.getApplicationContext().getContentResolver();
                //Check is permission has been revoked or not
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(launcher)) {
                        // Captured with a default of 0 so that either dialog button can put the
                        // thumb back where the stored brightness is.
                        int currentBrightnessLevel = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
                        promptNavigationDialog(currentBrightnessLevel, launcher);
                        // Clearing the flag blocks every brightness write for the rest of this
                        // drag, and the early return skips the switch to manual mode.
                        isPermissionGranted = false;
                        return;
                    } else {
                        isPermissionGranted = true;
                    }
                }
                try {
                    //Switch from automatic to manual brightness mode
                    int autoBrightnessValue = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
                    // Switching to manual on the first touch lets later onProgressChanged calls
                    // pass their mode test and take effect.
                    if (autoBrightnessValue == 1) {
                        CustomLog.d(TAG, "onStartTrackingTouch and inside going to update db");
                        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                } catch (Settings.SettingNotFoundException snfe) {
                    CustomLog.exceptionLog("SteroidException: " + snfe.getClass().getName(), snfe);
                } catch (SecurityException sq) {
                    CustomLog.d(TAG, "onStartTrackingTouch, security excepting on onStartTrackingTouch=" + sq);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                mIsSeeking = false;
            }
        });

        // Each utility init stores its resolved component in its own button's tag;
        // mUtilityAppsModel is overwritten each time and ends up holding the camera result.
        initTorchFeature(launcher);
        initCalendarFeature(launcher);
        initAlarmFeature(launcher);
        initRecordingFeature(launcher);
        initCameraFeature(launcher);
        initMusicControl(launcher);
    }

    /**
     * Opens the system write-settings screen scoped to this package, then shows a toast with the
     * write_settings string.
     */
    private void openAndroidPermissionsMenu(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
        context.startActivity(intent);
        QuickSettingsUtilities.showToast(context, context.getString(R.string.write_settings));
    }

    /**
     * listner setup for sliding handling for panel
     */
    class SettingsSimplePanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {

        /**
         * Kept for the read-phone-state permission check and the observer registration done on
         * expansion.
         */
        private Launcher launcher;

        public SettingsSimplePanelSlideListener(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        @Override
        public void onPanelCollapsed(View view) {
            // Returning the tray to item 0 on collapse also resets the arrow, because the
            // resulting scroll events rerun the visibility check.
            if (mRecyclerViewTopPanel != null)
                mRecyclerViewTopPanel.smoothScrollToPosition(0);
        }

        @Override
        public void onPanelExpanded(View view) {
            if (SteroidUtilities.isReadPhoneStatePermissionGranted(launcher)) {
                // The flag starts true and is cleared on the first expansion with read-phone-state
                // granted, whatever bn.f holds, so registration is attempted at most once per
                // instance.
                if (mIsPermissionEnableManually) {
                    mIsPermissionEnableManually = false;
                    if (bn.f) {
                        QuickSettingsUtilities.registerQuickSettingsObserverForMobileData(launcher, mQuickSettingsObserver);
                    }
                }
            }
        }

        @Override
        public void onPanelSlideUpOrDown(boolean toUp) {
            // Sliding up fades the tint in; sliding down fades it out.
            if (toUp) {
                showTintForQuickDrawer();
            } else {
                hideTintForQuickDrawer();
            }
        }
    }

    private void showTintForQuickDrawer() {
        if (mQuickSettingTint != null) {
            mQuickSettingTint.setVisibility(View.VISIBLE);
            // The view is made visible before the alpha animation to 1 over 200 ms, so the fade-in
            // can be seen.
            mQuickSettingTint.animate().alpha(1).setDuration(QUICK_DRAWER_TINT_ANIM_DURATION);
        }
    }

    private void hideTintForQuickDrawer() {
        if (mQuickSettingTint != null) {
            Runnable endAction = new Runnable() {
                @Override
                public void run() {
                    mQuickSettingTint.setVisibility(View.INVISIBLE);
                }
            };
            // Visibility drops to INVISIBLE only in the end action, so the fade-out plays fully
            // and the tint keeps receiving taps until it finishes.
            mQuickSettingTint.animate().alpha(0).setDuration(QUICK_DRAWER_TINT_ANIM_DURATION).withEndAction(endAction);
        }
    }

    /**
     * Replaces the default smooth scroll with one that uses a fixed time per inch, keeping tray
     * scrolls at a set pace.
     */
    private class CustomLayoutManager extends LinearLayoutManager {
        /**
         * Milliseconds per inch of scroll; calculateSpeedPerPixel divides it by the screen
         * density.
         */
        private static final float MILLISECONDS_PER_INCH = 100f;
        private Context context;

        public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            //We then build our own implementation of LinearSmoothScroller that we can use to bind the millisecondPerInch ratio
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                //This controls the direction in which smoothScroll looks for your view
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Direction comes from the layout manager itself, so scrolls work whichever
                    // way the target lies.
                    return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                //We calculate the milliseconds it should take for a pixel to scroll
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // At 480 dpi this gives 100 / 480, about 0.21 ms per pixel, so every inch of
                    // travel takes 100 ms whatever the density.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };
            //Lastly, we set the position that we want to smoothScroll to and we start the scroll action.
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    public void setWidthForRecyclerViewItem() {
        // The parent width is 0 until the view has been laid out, so this is useful only after
        // layout; the adapter gets the width and then rebinds every item.
        int tempView = mParentView.getWidth();
        mTopPanelAdapter.widthForRecyclerView(tempView);
        mTopPanelAdapter.notifyDataSetChanged();
    }

    /**
     * getIdentifier returns 0 when the framework has no such resource, so a second name is tried,
     * and 0 is returned when neither exists or the value cannot be read.
     */
    private int getSystemMinBrightness() {
        Resources resource = Resources.getSystem();
        int screenBrightnessMinimum = resource.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
        if (screenBrightnessMinimum == 0) {
            screenBrightnessMinimum = resource.getIdentifier("config_screenBrightnessDim", "integer", "android");
        }

        if (screenBrightnessMinimum != 0) {
            try {
                return resource.getInteger(screenBrightnessMinimum);
            } catch (Resources.NotFoundException ex) {
                CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
                return MIN_BRIGHTNESS;
            }
        }

        return MIN_BRIGHTNESS;
    }

    /**
     * Method to get the system maximum value of brightness
     */
    private int getSystemMaxBrightness() {
        // Unlike the minimum, there is only one framework name to try; 255 is returned when it is
        // absent or unreadable.
        Resources resource = Resources.getSystem();
        int screenBrightnessMaximum = resource.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
        if (screenBrightnessMaximum != 0) {
            try {
                return resource.getInteger(screenBrightnessMaximum);
            } catch (Resources.NotFoundException ex) {
                CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
                return MAX_BRIGHTNESS;
            }
        }
        return MAX_BRIGHTNESS;
    }

    /**
     * Flip the scroll arrow once the last item becomes visible
     */
    private void lastItemVisible() {
        // Rotation happens only when the state changes from unrotated; rotateImageClockwise reads
        // the flag before this method flips it.
        if (!mImgRotated) {

            rotateImageClockwise();
            mImgRotated = true;
        }
    }

    /**
     * Mirror of lastItemVisible: the arrow turns back only if it was turned, and the flag is
     * cleared after the rotation reads it.
     */
    private void lastItemNotVisible() {
        if (mImgRotated) {
            rotateImageClockwise();
            mImgRotated = false;
        }
    }

    //rotate the image by 180 when last item is reached
    private void rotateImageClockwise() {

        // Pivot at the centre so the arrow turns in place. The angle is absolute, 180 when not yet
        // rotated and 0 when rotated, so repeated calls never accumulate.
        mRightScrollImg.setPivotX(mRightScrollImg.getWidth() / 2);
        mRightScrollImg.setPivotY(mRightScrollImg.getHeight() / 2);
        if (!mImgRotated) {
            mRightScrollImg.setRotation(180);
        } else {
            mRightScrollImg.setRotation(0);
        }
    }

    /**
     * Shared pattern for the utility buttons: resolve candidates, hide the base container when
     * nothing resolves, and launch the tagged component on click.
     */
    private void initAlarmFeature(final Launcher launcher) {
        ArrayList<UtilityAppsModel> utilityAppList = getAlarmClassAndPackageNames();
        View baseView = mQuickDrawerPanel.findViewById(R.id.alarm_button_container_base);
        View view = mQuickDrawerPanel.findViewById(R.id.alarm_button_container);
        mUtilityAppsModel = findActiveUtilityApps(utilityAppList, view, launcher);
        // A model with both names empty means no candidate resolved, because findActiveUtilityApps
        // then returns a fresh model with no names set.
        if (TextUtils.isEmpty(mUtilityAppsModel.getPackageName()) && TextUtils.isEmpty(mUtilityAppsModel.getClassName())) {
            baseView.setVisibility(View.GONE);
        } else {
            baseView.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAppUtilitiesButton(v, launcher);
            }
        });
        view.setOnTouchListener(launcher.getHapticFeedbackTouchListener());
    }

    /**
     * A single fixed candidate, so the alarm button shows only if that component resolves.
     */
    private ArrayList<UtilityAppsModel> getAlarmClassAndPackageNames() {
        ArrayList<UtilityAppsModel> utilityAppList = new ArrayList<>();
        UtilityAppsModel utilityApp = new UtilityAppsModel();
        //For deskclock
        utilityApp.setPackageName("com.android.deskclock");
        utilityApp.setClassName("com.android.deskclock.DeskClock");
        utilityAppList.add(utilityApp);
        return utilityAppList;
    }

    private void initCalendarFeature(final Launcher launcher) {
        ArrayList<UtilityAppsModel> utilityAppList = getCalendarClassAndPackageNames();
        View baseView = mQuickDrawerPanel.findViewById(R.id.calendar_button_container_base);
        View view = mQuickDrawerPanel.findViewById(R.id.calendar_button_container);
        mUtilityAppsModel = findActiveUtilityApps(utilityAppList, view, launcher);
        if (TextUtils.isEmpty(mUtilityAppsModel.getPackageName()) && TextUtils.isEmpty(mUtilityAppsModel.getClassName())) {
            baseView.setVisibility(View.GONE);
        } else {
            baseView.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAppUtilitiesButton(v, launcher);
            }
        });
        view.setOnTouchListener(launcher.getHapticFeedbackTouchListener());
    }

    /**
     * Two candidates, tried in list order by findActiveUtilityApps; the first that resolves wins.
     */
    private ArrayList<UtilityAppsModel> getCalendarClassAndPackageNames() {
        ArrayList<UtilityAppsModel> utilityAppList = new ArrayList<>();
        UtilityAppsModel utilityApp = new UtilityAppsModel();
        // For google calendar
        utilityApp.setPackageName("com.google.android.calendar");
        utilityApp.setClassName("com.android.calendar.AllInOneActivity");
        utilityAppList.add(utilityApp);
        UtilityAppsModel utilityApp1 = new UtilityAppsModel();
        // For stock calendar
        utilityApp1.setPackageName("com.android.calendar");
        utilityApp1.setClassName("com.android.calendar.AllInOneActivity");
        utilityAppList.add(utilityApp1);
        return utilityAppList;
    }

    /**
     * Nothing is set up when the device reports no flash, so the base container keeps whatever
     * visibility the layout gives it.
     */
    private void initTorchFeature(final Launcher launcher) {
        if (TorchController.isFlashAvailable(launcher)) {
            mQuickDrawerPanel.findViewById(R.id.flash_button_container_base).setVisibility(View.VISIBLE);
            mFlashButton = mQuickDrawerPanel.findViewById(R.id.flash_button_container);

            if (bn.e) {
                mFlashlightController = new FlashlightController(launcher);
                mFlashlightController.addListener(this);

                mFlashButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The flag and the button are updated at once; listener callbacks later
                        // overwrite both through updateFlashStatus if the controller reports a
                        // different state.
                        mIsFlashOn = !mIsFlashOn;
                        mFlashlightController.setFlashlight(mIsFlashOn);
                        mFlashButton.setSelected(mIsFlashOn);
                    }
                });
            } else {
                mTorchController = new TorchController(launcher);
                // Flash feature
                mFlashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After either branch, including when openCamera threw and only a toast or
                        // log followed, the flag and the selected state are flipped.
                        if (mIsFlashOn) {
                            mTorchController.closeCam();
                        } else {
                            try {
                                mTorchController.openCamera();
                            } catch (CameraAccessException e) {
                                // Only a CameraAccessException shows the busy toast; any other
                                // exception is just logged.
                                Toast.makeText(launcher, launcher.getString(R.string.flash_busy_toast), Toast.LENGTH_SHORT).show();
                                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                            } catch (Exception e) {
                                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                            }
                        }
                        mIsFlashOn = !mIsFlashOn;
                        mFlashButton.setSelected(mIsFlashOn);
                    }
                });
            }
            mFlashButton.setOnTouchListener(launcher.getHapticFeedbackTouchListener());
        }
    }

    /**
     * Same resolve, hide and launch pattern as the alarm button, with a single recorder candidate.
     */
    private void initRecordingFeature(final Launcher launcher) {
        ArrayList<UtilityAppsModel> utilityAppList = getRecordingClassAndPackageNames();
        View baseView = mQuickDrawerPanel.findViewById(R.id.recording_button_container_base);
        View view = mQuickDrawerPanel.findViewById(R.id.recording_button_container);
        mUtilityAppsModel = findActiveUtilityApps(utilityAppList, view, launcher);
        if (TextUtils.isEmpty(mUtilityAppsModel.getPackageName()) && TextUtils.isEmpty(mUtilityAppsModel.getClassName())) {
            baseView.setVisibility(View.GONE);
        } else {
            baseView.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAppUtilitiesButton(v, launcher);
            }
        });
        view.setOnTouchListener(launcher.getHapticFeedbackTouchListener());
    }

    private ArrayList<UtilityAppsModel> getRecordingClassAndPackageNames() {
        ArrayList<UtilityAppsModel> utilityAppList = new ArrayList<>();
        UtilityAppsModel utilityApp = new UtilityAppsModel();
        //For sound recorder
        utilityApp.setPackageName("com.android.soundrecorder");
        utilityApp.setClassName("com.android.soundrecorder.SoundRecorder");
        utilityAppList.add(utilityApp);
        return utilityAppList;
    }

    /**
     * Same pattern, but candidates depend on the camera feature and on how the camera intents
     * resolve.
     */
    private void initCameraFeature(final Launcher launcher) {
        ArrayList<UtilityAppsModel> utilityAppList = getCameraClassAndPackageNames(launcher);
        View baseView = mQuickDrawerPanel.findViewById(R.id.camera_button_container_base);
        View view = mQuickDrawerPanel.findViewById(R.id.camera_button_container);
        mUtilityAppsModel = findActiveUtilityApps(utilityAppList, view, launcher);
        if (TextUtils.isEmpty(mUtilityAppsModel.getPackageName()) && TextUtils.isEmpty(mUtilityAppsModel.getClassName())) {
            baseView.setVisibility(View.GONE);
        } else {
            baseView.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAppUtilitiesButton(v, launcher);
            }
        });
        view.setOnTouchListener(launcher.getHapticFeedbackTouchListener());
    }

    /**
     * Method to return the package and class name of the specified camera app,
     */
    private ArrayList<UtilityAppsModel> getCameraClassAndPackageNames(Launcher launcher) {
        // Without the camera feature the list stays empty, which yields an empty model and a
        // hidden camera button.
        ArrayList<UtilityAppsModel> utilityAppList = new ArrayList<>();
        if (isCameraSupporting(launcher)) {
            // The still-image camera intent is tried first and the camera-button intent only when
            // that yields nothing.
            ResolveInfo res = getCameraResolvedPackage(
                    "#Intent;action=android.media.action.STILL_IMAGE_CAMERA;end", launcher);
            if (res == null) {
                res = getCameraResolvedPackage(
                        "#Intent;action=android.intent.action.CAMERA_BUTTON;end", launcher);
            }
            // With no usable resolution, three fixed camera components are offered, tried in this
            // order.
            if (res == null || res.activityInfo == null) {
                UtilityAppsModel amigoCameraApp = new UtilityAppsModel();
                amigoCameraApp
                        .setPackageName("com.android.camera2");
                amigoCameraApp
                        .setClassName("com.android.camera.CameraLauncher");
                utilityAppList.add(amigoCameraApp);

                UtilityAppsModel mtkCamera2App = new UtilityAppsModel();
                mtkCamera2App
                        .setPackageName("com.mediatek.camera");
                mtkCamera2App
                        .setClassName("com.android.camera.CameraLauncher");
                utilityAppList.add(mtkCamera2App);

                UtilityAppsModel codeAuroraApp = new UtilityAppsModel();
                codeAuroraApp
                        .setPackageName("org.codeaurora.snapcam");
                codeAuroraApp
                        .setClassName("com.android.camera.CameraLauncher");
                utilityAppList.add(codeAuroraApp);
            } else {
                // Otherwise the single resolved activity becomes the only candidate.
                UtilityAppsModel utilityApp = new UtilityAppsModel();
                utilityApp.setPackageName(res.activityInfo.packageName);
                utilityApp.setClassName(res.activityInfo.name);
                utilityAppList.add(utilityApp);
            }
        }
        return utilityAppList;
    }

    /**
     * Method to check whether the feature is supported by the device or not
     */
    private boolean isCameraSupporting(Launcher launcher) {
        PackageManager pm = launcher.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Method to resolved package from the package manager using the intent
     */
    private ResolveInfo getCameraResolvedPackage(String packageName, Launcher launcher) {
        // Parses the string argument as an intent URI and returns null on a syntax error. If the
        // default resolution is not among the matching activities, a single system activity is
        // picked instead.
        ResolveInfo res = null;
        Intent intent;
        try {
            intent = Intent.parseUri(packageName, 0);
        } catch (URISyntaxException ex) {
            return res;
        }

        res = launcher.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> allActivitiesList = launcher.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // If, for example, two camera apps match and neither is the default, resolveActivity
        // returns the system chooser entry, which is not in the list of two, so a system app is
        // looked for.
        if (wouldLaunchResolverActivity(res, allActivitiesList)) {
            res = getSingleSystemActivity(allActivitiesList, launcher);

            if (res == null) {
                res = null;
            }
        }
        return res;
    }

    /**
     * Method to find wheather list will launch resolve activity or not
     */
    private boolean wouldLaunchResolverActivity(ResolveInfo resolved,
                                                List<ResolveInfo> allActivitiesList) {
        // If the list contains the above resolved activity, then it can't be
        // ResolverActivity itself.
        for (int i = 0; i < allActivitiesList.size(); i++) {
            ResolveInfo tmp = allActivitiesList.get(i);
            // Both class and package must match, since different packages can share an activity
            // class name.
            if (tmp.activityInfo.name.equals(resolved.activityInfo.name)
                    && tmp.activityInfo.packageName.equals(resolved.activityInfo.packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first entry whose application has FLAG_SYSTEM set, in list order, or null when
     * none does. A lookup failure after a match also yields null: for entries user, system, then
     * uninstalled, the system entry is found, the third throws, and the result is null.
     */
    private ResolveInfo getSingleSystemActivity(List<ResolveInfo> activities,
                                                Launcher launcher) {
        ResolveInfo foundResolveInfo = null;
        for (ResolveInfo info : activities) {
            try {
                // Tests the system bit of the application's flags; a package missing from
                // PackageManager throws and ends the search.
                if (((launcher.getPackageManager().getApplicationInfo(info.activityInfo.packageName, 0).flags) & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // A second system activity keeps the first one found
                    if (foundResolveInfo != null) {
                        return foundResolveInfo;
                    } else {
                        foundResolveInfo = info;
                    }
                }
            } catch (PackageManager.NameNotFoundException ex) {
                CustomLog.w(TAG,
                        "Unable to get info about resolve results " + ex);
                foundResolveInfo = null;
                break;
            }
        }
        return foundResolveInfo;
    }

    /**
     * Method to find the first resolvable utility app in the list and tag the view with it
     */
    private UtilityAppsModel findActiveUtilityApps(List<UtilityAppsModel> utilityAppList, View view, Launcher launcher) {
        // Tries each candidate as an explicit component on one reused ACTION_MAIN intent. The
        // break keeps the winning entry's names in packageName and className, while the values
        // from a loop that finds nothing are discarded because isActivityFound stays false.
        boolean isActivityFound = false;
        String packageName = null;
        String className = null;
        UtilityAppsModel utilityAppsModel = new UtilityAppsModel();
        // A null or empty list returns a model with no names, which callers read as not available.
        if (utilityAppList == null || utilityAppList.size() == 0) {
            return utilityAppsModel;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        PackageManager manager = launcher.getPackageManager();
        for (UtilityAppsModel utilityAppsModelItem : utilityAppList) {
            className = utilityAppsModelItem.getClassName();
            packageName = utilityAppsModelItem.getPackageName();
            try {
                intent.setComponent(new ComponentName(packageName, className));
                ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
                if (resolveInfo == null) {
                    continue;
                } else {
                    isActivityFound = true;
                    break;
                }
            } catch (Exception ex) {
                // Skip entries that cannot be resolved
            }
        }
        if (isActivityFound) {
            utilityAppsModel.setPackageName(packageName);
            utilityAppsModel.setClassName(className);
            // Only the four known button ids are tagged; any other view gets the returned model
            // but no tag, so its clicks would do nothing.
            if (R.id.calendar_button_container == view.getId()) {
                view.setTag(utilityAppsModel);
            } else if (R.id.alarm_button_container == view.getId()) {
                view.setTag(utilityAppsModel);
            } else if (R.id.recording_button_container == view.getId()) {
                view.setTag(utilityAppsModel);
            } else if (R.id.camera_button_container == view.getId()) {
                view.setTag(utilityAppsModel);
            }
        }
        return utilityAppsModel;
    }

    /**
     * Create Button click listner for open the clock, calendar, recording, camera etc apps.
     **/
    private void onClickAppUtilitiesButton(View v, Launcher launcher) {
        // Launches the component stored in the view's tag; an untagged view does nothing, and a
        // failed start is only logged.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Object tag = v.getTag();
        if (null != tag && tag instanceof UtilityAppsModel) {
            UtilityAppsModel utilityAppsModel = (UtilityAppsModel) tag;
            try {
                intent.setComponent(new ComponentName(utilityAppsModel.getPackageName(), utilityAppsModel.getClassName()));
                launcher.startActivity(intent);
            } catch (Exception ex) {
                CustomLog.d(TAG, "Activity not found = " + ex);
            }
        }
    }

    // Alert dialogue to navigate the user to the system write settings permission screen
    private void promptNavigationDialog(final int currentBrightnessLevel, final Context context) {
        // Both buttons restore the thumb to currentBrightnessLevel minus the minimum; with level
        // 120 and minimum 10, progress goes back to 110.
        mBuilder.setTitle(context.getString(R.string.write_settings_permission_title));
        mBuilder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mBrightnessBar != null) {
                    // Restores the bar to the level before the drag.
                    mBrightnessBar.setProgress(currentBrightnessLevel - mMinSystemBrightness);
                }
                mDialogOpen = false;
                // The thumb is reset before leaving for the system settings screen, so the undone
                // drag is not left on the bar.
                openAndroidPermissionsMenu(context);
            }
        });
        mBuilder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialogOpen = false;
                if (mBrightnessBar != null) {
                    mBrightnessBar.setProgress(currentBrightnessLevel - mMinSystemBrightness);
                }
            }
        });

        mDialog = mBuilder.create();
        // Outside taps do not dismiss it, so only a button or dismissDialogWhenHomeClick closes
        // it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialogOpen = true;
        mDialog.show();
    }

    public void setQuickSettingsObserver(
            QuickSettingsObserver mQuickSettingsObserver) {
        // Replaces any earlier observer; only an observer set before the first qualifying
        // expansion gets registered.
        this.mQuickSettingsObserver = mQuickSettingsObserver;
    }

    /**
     * Resyncs the thumb with the stored brightness, default 0, then cancels the last dialog
     * created, if any.
     */
    public void dismissDialogWhenHomeClick(ContentResolver cResolver) {
        int currentBrightnessLevel = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        if (mBrightnessBar != null) {
            mBrightnessBar.setProgress(currentBrightnessLevel - mMinSystemBrightness);
        }
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    /**
     * Reflects mDialogOpen, which only the dialog's two buttons clear.
     */
    public boolean isDialogShowing() {
        return mDialogOpen;
    }

    /**
     * Method will initialize music control view.
     */
    private void initMusicControl(Launcher launcher) {
        // Both the resource flag and the permission granted to this package are required;
        // isGranted already includes the flag.
        boolean enableMusicControl = launcher.getResources().getBoolean(R.bool.is_quick_drawer_music_control_enabled);
        boolean isGranted = enableMusicControl && PackageManager.PERMISSION_GRANTED == launcher.getPackageManager().checkPermission(MUSIC_CONTROL_PERMISSION, launcher.getPackageName());

        if (enableMusicControl && isGranted) {
            LinearLayout musicControlContainer = (LinearLayout) mQuickDrawerPanel.findViewById(R.id.music_control_panel);
            musicControlContainer.setVisibility(View.VISIBLE);
            mQuickDrawerPanel.findViewById(R.id.music_transparent_line).setVisibility(View.VISIBLE);
            // Inflated without a parent and then added, so the container alone decides its layout
            // parameters.
            mQuickDrawerMusicControlPanel = (MusicControlView) launcher.getLayoutInflater().inflate(R.layout.music_control_view, null);
            musicControlContainer.addView(mQuickDrawerMusicControlPanel);
        }
    }

    @Override
    public void onFlashlightChanged(boolean enabled) {
        // Mirrors the controller's reported state into the button and the flag.
        updateFlashStatus(enabled);
    }

    @Override
    public void onFlashlightError() {
        // An error is shown as off.
        updateFlashStatus(false);
    }

    @Override
    public void onFlashlightAvailabilityChanged(boolean available) {
        // Only a loss of availability is acted on, forcing the off state; regaining availability
        // changes nothing.
        if (!available) updateFlashStatus(false);
    }

    /**
     * Posted to the UI thread so callbacks arriving on other threads can touch the view; when
     * mContext is not an Activity, nothing is updated.
     */
    private void updateFlashStatus(final boolean enabled) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFlashButton.setSelected(enabled);
                    mIsFlashOn = enabled;
                }
            });
        }
    }

    /**
     * Skipped during a drag so the thumb does not jump under the finger.
     */
    public void updateBrightnessTrack(Context context) {
        if (mBrightnessBar != null && !mIsSeeking) {
            mBrightnessBar.setProgress((int) getCurrentBrightness(context));
        }
    }

    /**
     * Returns progress units, not raw brightness. In manual mode it is the stored level minus the
     * minimum; if a setting is missing it returns 0, or the manual value if only the auto
     * adjustment fails.
     */
    private float getCurrentBrightness(Context context) {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        float currentBrightness = 0;
        try {
            currentBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) - mMinSystemBrightness;
            if (Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // Map the auto brightness adjustment (-1..1) onto the seek bar range
                currentBrightness = (mMaxSystemBrightness - mMinSystemBrightness) * (Settings.System.getFloat(contentResolver, "screen_auto_brightness_adj") + 1) / 2.0f;
            }
        } catch (Settings.SettingNotFoundException snfe) {
            CustomLog.exceptionLog("SteroidException: " + snfe.getClass().getName(), snfe);
        }
        return currentBrightness;
    }
}
