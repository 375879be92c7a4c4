/*
 * Runs the launcher's home screen settings screen: a radio group for the page transition effect,
 * and seek bars for grid columns, grid rows and icon size, all above a live preview. Each seek bar
 * change saves and commits its preference, then posts IconSizeRunnable. That runnable recomputes
 * and saves the icon pixel size and label text size, then sends mMessageType to mIconSizeHandler,
 * which refreshes the workspace preview and, when the hotseat shares the home grid, the hotseat
 * preview. onCreate must compute the icon size bounds before seeding the seek bars, and seed the
 * seek bars before deriving the preview factor, because each step reads the one before it.
 */
package com.rallenex.customization;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.launcher3.ad;
import com.android.launcher3.bn;
import com.rallenex.common.CustomLog;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.customization.indicatorseekbar.IndicatorSeekBar;
import com.rallenex.steroid.SteroidUtilities;
import com.steroid.launcher.R;

/**
 * Implements both listener interfaces itself, so the radio group and all three seek bars report to
 * this activity and are told apart by view id.
 */
public class HomeScreenSettingActivity extends BaseSettingPreviewActivity
        implements RadioGroup.OnCheckedChangeListener, IndicatorSeekBar.OnSeekBarChangeListener {
    private static final String TAG = HomeScreenSettingActivity.class.getSimpleName();
    private final int STEP = 1;
    /**
     * The icon bar's progress runs 0..80, and the stored value is progress + MIN_ICON, so 20..100.
     */
    private final int MAX_ICON = 100;
    private final int MIN_ICON = 20;
    /**
     * Columns map progress 0..4 to 3..7; rows map progress 0..3 to 4..7.
     */
    private final int MAX_COLUMN = 7;
    private final int MIN_COLUMN = 3;
    private final int MAX_ROW = 7;
    private final int MIN_ROW = 4;
    /**
     * These preference keys hold absolute values, not seek bar progress; a stored 0 means the
     * value has never been seeded.
     */
    private final String ICON_PROGRESS_PREFERENCE = "icon_size_progress_preference";
    private final String START_NUM_ROWS = "start_num_rows";
    private final String START_NUM_COLUMNS = "start_num_columns";
    private RadioButton mSimpleTransition;
    private RadioButton mCubeTransition;
    private RadioButton mStackTransition;
    private ImageView mImgBack;
    private IndicatorSeekBar mColumnsSeekbar;
    private IndicatorSeekBar mRowsSeekbar;
    private IndicatorSeekBar mIconSizeSeekbar;
    private RadioGroup mTransitionRadioGroup;
    private int mStartIconProgress = 0;
    private int mStartNoOfColumn = 0;
    private int mStartNoOfRow = 0;
    /**
     * Turns the stored icon value into pixels in calcIconSize; it is computed once and then read
     * back from preferences.
     */
    private float mCalcFactor;
    private boolean mIsHotSeatSameAsHome;
    private int minIconSize = 0;
    private int maxIconSize = 0;
    private int mMinTextSize = 0, mMaxTextSize = 0;
    private Handler mIconSizeHandler = null;
    /**
     * These codes are the values mMessageType takes; its initial 1000 matches no case, so nothing
     * is refreshed until a seek bar has moved.
     */
    private final int MESSAGE_ICON = 0;
    private final int MESSAGE_ROW = 1;
    private final int MESSAGE_COLUMN = 2;
    private Handler mHandler = new Handler();
    private HotSeatIconRunnable mHotSeatIconRunnable = new HotSeatIconRunnable();
    private int mMessageType = 1000;
    private Handler mIconHandler = new Handler();
    private IconSizeRunnable mIconSizeRunnable = new IconSizeRunnable();
    /**
     * Example with an actual icon size of 132 px: icon size is clamped to round(132 / 4.5) = 29
     * through round(132 / 0.88) = 150, and the label size is icon px / 5.15.
     */
    private final float TEXT_SIZE_FACTOR = 5.15f;
    private final float SP_TEXT_SIZE_FACTOR = 2.0f;
    private final float MIN_ICONSIZE_FACTOR = 4.5f;
    private final float MAX_ICONSIZE_FACTOR = 0.88f;
    private final float MIN_TEXTSIZE_FACTOR = 0.8f;
    private final float MAX_TEXTSIZE_FACTOR = 4.96f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideCrashUtils.setClassAndConfig(this.getClass().getName());
        setContentView(R.layout.activity_homescreen_setting);
        initViews();
        initBaseViews();
        mIsHotSeatSameAsHome = mSteroidSettingPreferences.isHotSeatSameAsHome();
        setLayoutWidthHeight();
        findMinIconSizePx();
        findMaxIconSizePx();
        setDefaultSeekValues();
        findMinTextSize();
        findMaxTextSize();
        calcPreviewFactor();
        initHandler();
        setPreviousViews();
        if (bn.a && !SteroidUtilities.isStoragePermissonGranted(this)) {
            SteroidUtilities.askForStoragePermission(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(this.getClass().getName());
    }

    private void initViews() {
        mTransitionRadioGroup = (RadioGroup) findViewById(R.id.transition_anim_type_radiogroup);
        mTransitionRadioGroup.setOnCheckedChangeListener(this);
        mSimpleTransition = (RadioButton) findViewById(R.id.simple_anim_radio_btn);
        mCubeTransition = (RadioButton) findViewById(R.id.cube_anim_radio_btn);
        mStackTransition = (RadioButton) findViewById(R.id.stack_anim_radio_btn);

        mColumnsSeekbar = (IndicatorSeekBar) findViewById(R.id.columns_seekBar);
        mRowsSeekbar = (IndicatorSeekBar) findViewById(R.id.rows_seekBar);
        mIconSizeSeekbar = (IndicatorSeekBar) findViewById(R.id.icon_size_seekBar);

        mImgBack = (ImageView) findViewById(R.id.img_back_arrow);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Seeds any unset preference from device defaults, then positions each bar by subtracting its
     * minimum from the stored value.
     */
    private void setDefaultSeekValues() {
        mIconSizeSeekbar.setMax(MAX_ICON - MIN_ICON);
        mIconSizeSeekbar.setMinInt(MIN_ICON);
        // getStartIconProgress divides by maxIconSize - minIconSize, so findMinIconSizePx and
        // findMaxIconSizePx must already have run.
        if (mSteroidSettingPreferences.getInt(ICON_PROGRESS_PREFERENCE) == 0) {
            mStartIconProgress = getStartIconProgress();
            mSteroidSettingPreferences.saveSeekbarProgress(ICON_PROGRESS_PREFERENCE, mStartIconProgress);
            mSteroidSettingPreferences.commitChanges();
        }

        mIconSizeSeekbar.setProgress(mSteroidSettingPreferences.getInt(ICON_PROGRESS_PREFERENCE) - MIN_ICON);
        mIconSizeSeekbar.setOnSeekChangeListener(this);

        mColumnsSeekbar.setMax(MAX_COLUMN - MIN_COLUMN);
        mColumnsSeekbar.setMinInt(MIN_COLUMN);

        mStartNoOfColumn = mSteroidSettingPreferences.getInt(START_NUM_COLUMNS);
        if (mStartNoOfColumn == 0) {
            // Column and row seeds come from the device profile's grid values and are also saved
            // as the current counts.
            mStartNoOfColumn = mDeviceProfileExt.inv.e;
            mSteroidSettingPreferences.saveNoOfColumns(mStartNoOfColumn);
            mSteroidSettingPreferences.saveSeekbarProgress(START_NUM_COLUMNS, mStartNoOfColumn);
        }
        // Reads the current column count, not the start count, so a count changed on an earlier
        // visit is kept.
        mColumnsSeekbar.setProgress(mSteroidSettingPreferences.getNoOfColumns() - MIN_COLUMN);
        mColumnsSeekbar.setOnSeekChangeListener(this);

        mRowsSeekbar.setMax(MAX_ROW - MIN_ROW);
        mRowsSeekbar.setMinInt(MIN_ROW);
        mStartNoOfRow = mSteroidSettingPreferences.getInt(START_NUM_ROWS);
        if (mStartNoOfRow == 0) {
            mStartNoOfRow = mDeviceProfileExt.inv.d;
            mSteroidSettingPreferences.saveNoOfRows(mStartNoOfRow);
            mSteroidSettingPreferences.saveSeekbarProgress(START_NUM_ROWS, mStartNoOfRow);
        }
        mRowsSeekbar.setProgress(mSteroidSettingPreferences.getNoOfRows() - MIN_ROW);
        mRowsSeekbar.setOnSeekChangeListener(this);
        // One commit covers the other seeded values above.
        mSteroidSettingPreferences.commitChanges();
    }

    /**
     * The stored effect (0, 1 or 2) is used as a child index, so the button order in the layout
     * must match the values saved in onCheckedChanged.
     */
    private void setPreviousViews() {
        ((RadioButton) mTransitionRadioGroup.getChildAt(mSteroidSettingPreferences.getHomeScreenTransitionEffect()))
                .setChecked(true);
        // Colours the buttons directly, because setChecked triggers onCheckedChanged only when the
        // checked button actually changes.
        customizeRadioButton(mTransitionRadioGroup.getCheckedRadioButtonId());
    }

    private void findMaxTextSize() {
        // Example: 132 px gives a maximum label size of round(132 / 0.8) = 165.
        mMaxTextSize =
                Math.round(mSteroidSettingPreferences.getUpdatedActualIconSizePx() / MIN_TEXTSIZE_FACTOR);
    }

    private void findMinTextSize() {
        // Example: an actual text size of 40 gives round(40 / 4.96) = 8.
        mMinTextSize = Math.round(mSteroidSettingPreferences.getActualTextSize() / MAX_TEXTSIZE_FACTOR);
    }

    private void findMaxIconSizePx() {
        maxIconSize = Math.round(mSteroidSettingPreferences.getUpdatedActualIconSizePx() / MAX_ICONSIZE_FACTOR);
    }

    private void findMinIconSizePx() {
        minIconSize = Math.round(mSteroidSettingPreferences.getUpdatedActualIconSizePx() / MIN_ICONSIZE_FACTOR);
    }

    /**
     * Example: stored value 60, start columns and rows both 5, columns unchanged, factor 22 gives
     * round(60 / 10 * 22) = 132; rows moved to 6 then give 132 * 5 / 6 = 110 px, which lies inside
     * 29..150. The label is round(110 / 5.15) = 21.
     */
    private void calcIconSize() {
        // This picks the current column count in both branches. Rows use the starting count, so
        // dragging rows changes the size only through the start rows / rows factor.
        int fullYSize = mStartNoOfColumn != mSteroidSettingPreferences.getNoOfColumns()
                ? mSteroidSettingPreferences.getNoOfColumns() : mStartNoOfColumn;
        fullYSize += mStartNoOfRow;
        // scaled relative to the starting row count
        float orientationFactor = Math.round(
                (float) mSteroidSettingPreferences.getInt(ICON_PROGRESS_PREFERENCE) / fullYSize * mCalcFactor)
                * ((float) mStartNoOfRow / mSteroidSettingPreferences.getNoOfRows());
        // The cast truncates; the rounding only happens before the row ratio is applied.
        int iconSizePx = (int) orientationFactor;
        if (iconSizePx < minIconSize) {
            iconSizePx = minIconSize;
        } else if (iconSizePx > maxIconSize) {
            iconSizePx = maxIconSize;
        }
        mSteroidSettingPreferences.saveIconSizePx(iconSizePx);
        saveTextSize(Math.round(iconSizePx / TEXT_SIZE_FACTOR));
        // This single commit covers both the icon size and the text size that saveTextSize writes
        // without committing.
        mSteroidSettingPreferences.commitChanges();
    }

    /**
     * Clamps to the bounds from findMinTextSize and findMaxTextSize, so both must have run first;
     * the caller commits.
     */
    private void saveTextSize(int iconTextSizeSp) {
        if (iconTextSizeSp < mMinTextSize) {
            iconTextSizeSp = mMinTextSize;
        } else if (iconTextSizeSp > mMaxTextSize) {
            iconTextSizeSp = mMaxTextSize;
        }
        mSteroidSettingPreferences.saveIconTextSize(iconTextSizeSp);
    }

    /**
     * Only derived when none is stored. It is chosen so that, at the seeded state, calcIconSize
     * gives back the device icon size: 132 px × (5 + 5) / 60 = 22, and 60 / 10 × 22 = 132.
     */
    private void calcPreviewFactor() {
        mCalcFactor = mSteroidSettingPreferences.getPreviewCalFactor();
        if (mCalcFactor == 0) {
            int initSize = mDeviceProfileExt.iconSizePx
                    * (mSteroidSettingPreferences.getNoOfRows() + mSteroidSettingPreferences.getNoOfColumns());
            // Reads the icon bar's progress, so setDefaultSeekValues must have positioned it
            // first.
            mCalcFactor = initSize / (float) (mIconSizeSeekbar.getProgress() + MIN_ICON);
            mSteroidSettingPreferences.savePreviewCalFactor(mCalcFactor);
            mSteroidSettingPreferences.commitChanges();
        }
    }

    /**
     * Icon changes only redraw the preview; row and column changes also rebuild the item array,
     * because the grid's shape changes.
     */
    private void initHandler() {
        mIconSizeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_ICON:
                        mPreviewScreenWorkspaceAdapter.notifyDataSetChanged();
                        if (mIsHotSeatSameAsHome) {
                            // Removing before posting keeps at most one hotseat refresh pending,
                            // however many messages arrive.
                            mHandler.removeCallbacks(mHotSeatIconRunnable);
                            mHandler.post(mHotSeatIconRunnable);
                        }
                        break;
                    case MESSAGE_ROW:
                        // Recomputed only for rows, since the preview cell height depends on the
                        // row count.
                        CustomizationConstants.sMinPreviewIconSize =
                                Math.round(mRecyclerViewWorkspace.getHeight() / getUpdatedNoOfRows());
                        mPreviewScreenWorkspaceAdapter.setItems(getUpdatedItems());
                        mPreviewScreenWorkspaceAdapter.notifyDataSetChanged();
                        if (mIsHotSeatSameAsHome) {
                            mHandler.removeCallbacks(mHotSeatIconRunnable);
                            mHandler.post(mHotSeatIconRunnable);
                        }
                        break;
                    case MESSAGE_COLUMN:
                        mPreviewScreenWorkspaceAdapter.setItems(getUpdatedItems());
                        mPreviewScreenWorkspaceAdapter.notifyDataSetChanged();
                        if (mIsHotSeatSameAsHome) {
                            mHandler.removeCallbacks(mHotSeatIconRunnable);
                            mHandler.post(mHotSeatIconRunnable);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Rebuilds a rows × columns array from the workspace items and keeps only those whose j is
     * below the column count and whose k is below the row count. Items outside the new grid are
     * dropped.
     */
    private ad[] getUpdatedItems() {
        ad[] updatedMItems = new ad[getUpdatedNoOfRows() * mSteroidSettingPreferences.getNoOfColumns()];
        for (ad item : mWorkspaceItemArray) {
            if (item != null) {
                try {
                    if (item.j < mSteroidSettingPreferences.getNoOfColumns()
                            && item.k < mSteroidSettingPreferences.getNoOfRows()) {
                        updatedMItems[getIndex(item.j, item.k, mSteroidSettingPreferences.getNoOfRows(),
                                mSteroidSettingPreferences.getNoOfColumns())] = item;
                    }
                } catch (Exception e) {
                    CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                }
            }
        }
        return updatedMItems;
    }

    /**
     * Runs for every progress change, so each step of a drag saves, commits and schedules a
     * recalculation.
     */
    @Override
    public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean isTouched) {
        switch (seekBar.getId()) {
            case R.id.icon_size_seekBar:
                changeIconSizeAction(progress);
                break;
            case R.id.columns_seekBar:
                changeColumnAction(progress);
                break;
            case R.id.rows_seekBar:
                changeRowAction(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
    }

    /**
     * After a drag ends, the preview redraws again 200 ms later, and the launcher is told through
     * a local broadcast to update its workspace.
     */
    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        seekBar.setProgress(seekBar.getProgress());

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPreviewScreenWorkspaceAdapter.notifyDataSetChanged();
            }
        }, 200);

        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("app.launcher.updateworkspace"));
    }

    @Override
    public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText,
            boolean fromUserTouch) {
    }

    /**
     * The preview grid's span follows the new column count at once. The hotseat's item limit and
     * span follow it only when the hotseat shares the home grid.
     */
    private void changeColumnAction(int progress) {
        mMessageType = MESSAGE_COLUMN;
        mSteroidSettingPreferences.saveNoOfColumns(progress + MIN_COLUMN);
        mGridLayoutManagerWorkSpace.setSpanCount(progress + MIN_COLUMN);
        if (mIsHotSeatSameAsHome) {
            mPreviewScreenHotSeatAdapter.setMaxItems(progress + MIN_COLUMN);
            mGridLayoutManagerHotSeat.setSpanCount(progress + MIN_COLUMN);
        }
        mSteroidSettingPreferences.commitChanges();
        calculateCurrentIconSize();
    }

    private void changeRowAction(int progress) {
        mMessageType = MESSAGE_ROW;
        mSteroidSettingPreferences.saveNoOfRows(progress + MIN_ROW);
        mSteroidSettingPreferences.commitChanges();
        calculateCurrentIconSize();
    }

    private void changeIconSizeAction(int progress) {
        mMessageType = MESSAGE_ICON;
        mSteroidSettingPreferences.saveSeekbarProgress(ICON_PROGRESS_PREFERENCE, progress + MIN_ICON);
        mSteroidSettingPreferences.commitChanges();
        calculateCurrentIconSize();
    }

    /**
     * Removing before posting folds rapid changes into one pending recalculation. The runnable
     * reads mMessageType when it runs, so the last action type wins.
     */
    private void calculateCurrentIconSize() {
        mIconHandler.removeCallbacks(mIconSizeRunnable);
        mIconHandler.post(mIconSizeRunnable);
    }

    /**
     * Gives the actual icon size as a percentage of the min..max span, scaled to 80%; 132 px over
     * a span of 121 gives about 109 × 0.8 ≈ 87.
     */
    private int getStartIconProgress() {
        return Math.round(
                mSteroidSettingPreferences.getUpdatedActualIconSizePx() * 100 / (maxIconSize - minIconSize)
                        * 80.0f / 100.0f);
    }

    /**
     * Each button stores its effect index, commits it, recolours the buttons and broadcasts so the
     * launcher reloads its page animation.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.simple_anim_radio_btn:
                mSteroidSettingPreferences.saveHomeScreenTransitionEffect(0);
                mSteroidSettingPreferences.commitChanges();
                customizeRadioButton(checkedId);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("app.launcher.updateworkspace.animation"));
                break;
            case R.id.cube_anim_radio_btn:
                mSteroidSettingPreferences.saveHomeScreenTransitionEffect(1);
                mSteroidSettingPreferences.commitChanges();
                customizeRadioButton(checkedId);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("app.launcher.updateworkspace.animation"));
                break;
            case R.id.stack_anim_radio_btn:
                mSteroidSettingPreferences.saveHomeScreenTransitionEffect(2);
                mSteroidSettingPreferences.commitChanges();
                customizeRadioButton(checkedId);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("app.launcher.updateworkspace.animation"));
                break;
        }
    }

    private void customizeRadioButton(int checkedId) {
        switch (checkedId) {
            case R.id.simple_anim_radio_btn:
                changeRadioBtnTextColor(mSimpleTransition, mCubeTransition, mStackTransition);
                break;
            case R.id.cube_anim_radio_btn:
                changeRadioBtnTextColor(mCubeTransition, mSimpleTransition, mStackTransition);
                break;
            case R.id.stack_anim_radio_btn:
                changeRadioBtnTextColor(mStackTransition, mSimpleTransition, mCubeTransition);
                break;
        }
    }

    /**
     * The checked button gets the checked colour and the other two get the unchecked colour.
     */
    private void changeRadioBtnTextColor(RadioButton activeBtn, RadioButton inActive1, RadioButton inActive2) {
        activeBtn.setTextColor(getResources().getColor(R.color.launcher_setting_checked_radio_text_color));
        inActive1.setTextColor(getResources().getColor(R.color.launcher_setting_unchecked_radio_text_color));
        inActive2.setTextColor(getResources().getColor(R.color.launcher_setting_unchecked_radio_text_color));
    }

    /**
     * The size is saved before the message is sent, so the adapters redraw with the new preference
     * values.
     */
    private class IconSizeRunnable implements Runnable {
        @Override
        public void run() {
            calcIconSize();
            mIconSizeHandler.sendEmptyMessage(mMessageType);
        }
    }

    /**
     * Sizes hotseat preview icons at 45% of the updated icon size; it checks the shared-grid flag
     * again when it runs.
     */
    public class HotSeatIconRunnable implements Runnable {

        @Override
        public void run() {
            if (mIsHotSeatSameAsHome) {
                mPreviewScreenHotSeatAdapter.setHotseatIconSizePx(Math
                        .round(mSteroidSettingPreferences.getUpdatedIconSizePx() * 0.45f));
                mPreviewScreenHotSeatAdapter.notifyDataSetChanged();
            }
        }
    }

}
