package com.rallenex.customization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.d.b_2;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.steroid.launcher.R;

public class QSBSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "QSBSettingActivity";
	private ImageView mImgBackArrow, mQsbPreviewDefault, mQsbPreviewPixel;
	private CheckBox pixelQSBSwitch, mQsbOptionCheckboxPixel, mQsbOptionCheckboxDefault;
	private LinearLayout mQsbOptionsLayout;
	private QSBSettingPreferences mSteroidSettingPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HideCrashUtils.setClassAndConfig(this.getClass().getName());
		setContentView(R.layout.qsb_setting_activity);

		pixelQSBSwitch = (CheckBox) findViewById(R.id.google_search_switch);
		mQsbPreviewDefault = (ImageView) findViewById(R.id.qsb_preview_default);
		mQsbPreviewPixel = (ImageView) findViewById(R.id.qsb_preview_pixel);
		mImgBackArrow = (ImageView) findViewById(R.id.img_back_arrow_qsb);
		mQsbOptionCheckboxDefault = (CheckBox) findViewById(R.id.qsb_option_checkbox_default);
		mQsbOptionCheckboxPixel = (CheckBox) findViewById(R.id.qsb_option_checkbox_pixel);
		mQsbOptionsLayout = (LinearLayout) findViewById(R.id.qsb_options_layout);

		mQsbPreviewDefault.setImageResource(R.drawable.search_bar);

		// Get the previously saved QSB setting from shared preferences
		mSteroidSettingPreferences = new QSBSettingPreferences(this);

		// A stored STATIC_QSB or CUSTOM_QSB checks the default option, and any other value checks
		// the pixel option, so exactly one starts checked.
		if (mSteroidSettingPreferences.getQSBPosition() == QSBSettingPreferences.STATIC_QSB
				|| mSteroidSettingPreferences.getQSBPosition() == QSBSettingPreferences.CUSTOM_QSB)
			mQsbOptionCheckboxDefault.setChecked(true);
		else
			mQsbOptionCheckboxPixel.setChecked(true);

		// Listeners are attached only after the initial setChecked, so restoring the saved state
		// does not write preferences or send a broadcast.
		mQsbOptionCheckboxDefault.setOnCheckedChangeListener(this);
		mQsbOptionCheckboxPixel.setOnCheckedChangeListener(this);

		// This is set before its listener exists, so opening the screen never saves visibility or
		// sends the update intent.
		pixelQSBSwitch.setChecked(mSteroidSettingPreferences.isQSBSwitchEnabled());

		pixelQSBSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// QSB switch state is true if enabled and false if disabled
				mSteroidSettingPreferences.saveQSBVisibility(isChecked);

				// Enable/Disable QSB options based on QSB switch
				enableDisableQSBOptions(isChecked);

				if (isChecked) {

					// STATIC_QSB is the stored default, so it means no option has been chosen yet;
					// the reinflate flag is set so the old bar is replaced.
					if (mSteroidSettingPreferences.getQSBPosition() == QSBSettingPreferences.STATIC_QSB)

						// To re-inflate QSB so that the old one becomes
						// disappear
						mSteroidSettingPreferences.saveQSBReinflateFlag(true);

					// Turns the unchosen default into an explicit CUSTOM_QSB while the default
					// option is checked, so STATIC_QSB does not survive once the switch is on.
					if (mQsbOptionCheckboxDefault.isChecked()
							&& mSteroidSettingPreferences.getQSBPosition() == QSBSettingPreferences.STATIC_QSB)
						// static one should be checked but in case of the last time
						// user had not selected anything
						mSteroidSettingPreferences.saveQSBPosition(QSBSettingPreferences.CUSTOM_QSB);
					// b_2.f mirrors the switch state and must be set before the broadcast below,
					// which fires on both branches.
					b_2.f = true;
				} else {
					b_2.f = false;

				}
				// Re inflate the QSB

				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(new Intent("app.launcher.update.qsb"));
			}
		});

		mImgBackArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QSBSettingActivity.super.onBackPressed();
			}
		});

		mQsbPreviewDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preview taps select an option only while the switch is on, matching the options
				// being unclickable when it is off.
				if (pixelQSBSwitch.isChecked())
					mQsbOptionCheckboxDefault.setChecked(true);
			}
		});

		mQsbPreviewPixel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pixelQSBSwitch.isChecked())
					mQsbOptionCheckboxPixel.setChecked(true);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runs on every resume, so the options' enabled look follows the stored switch even if it
	 * changed while this screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Enable/Disable QSB options based on QSB switch
		enableDisableQSBOptions(mSteroidSettingPreferences.isQSBSwitchEnabled());
	}

	/**
	 * Shared by both option checkboxes; together they act as a radio pair, with exactly one
	 * checked and its value saved as the position.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (mSteroidSettingPreferences.getQSBPosition() == QSBSettingPreferences.STATIC_QSB) {
			// To re-inflate QSB so that the old one becomes disappear
			mSteroidSettingPreferences.saveQSBReinflateFlag(true);
		}
		if (isChecked) {
			// Checks which option is selected
			if (buttonView.getId() == R.id.qsb_option_checkbox_default) {
				mSteroidSettingPreferences.saveQSBPosition(QSBSettingPreferences.CUSTOM_QSB);
				// Unchecking the other box calls this method again with isChecked false; since one
				// box is still checked, that call does nothing more.
				mQsbOptionCheckboxPixel.setChecked(false);
			} else {
				mSteroidSettingPreferences.saveQSBPosition(QSBSettingPreferences.PIXEL_QSB);
				mQsbOptionCheckboxDefault.setChecked(false);
			}

			// Re inflate the QSB

			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(new Intent("app.launcher.update.qsb"));
		} else {
			// Reached when the user unchecks the only checked box; it is checked again, so the
			// selection can never become empty.
			if (!mQsbOptionCheckboxDefault.isChecked() && !mQsbOptionCheckboxPixel.isChecked()) {
				// Keep one option selected at all times
				if (buttonView.getId() == R.id.qsb_option_checkbox_default) {
					mSteroidSettingPreferences.saveQSBPosition(QSBSettingPreferences.CUSTOM_QSB);
					mQsbOptionCheckboxDefault.setChecked(true);
				} else {
					mSteroidSettingPreferences.saveQSBPosition(QSBSettingPreferences.PIXEL_QSB);
					mQsbOptionCheckboxPixel.setChecked(true);
				}
			}
		}
	}

	/**
	 * To enable/disable all QSB options based on QSB switch condition
	 *
	 * @param enable true to enable the options, false to disable them
	 */
	private void enableDisableQSBOptions(boolean enable) {
		// Only clickability and alpha change; setChecked from the preview taps is already guarded
		// by the switch state.
		if (enable) {
			// if enabled
			mQsbOptionsLayout.setAlpha(1.0f);
			mQsbOptionCheckboxDefault.setClickable(true);
			mQsbOptionCheckboxPixel.setClickable(true);
		} else {
			// if disabled

			mQsbOptionCheckboxDefault.setClickable(false);
			mQsbOptionCheckboxPixel.setClickable(false);
			// An alpha of 0.3 dims the options so they look disabled while the layout stays
			// visible.
			mQsbOptionsLayout.setAlpha(0.3f);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		HideCrashUtils.updateClassAndConfig(this.getClass().getName());
	}

}
