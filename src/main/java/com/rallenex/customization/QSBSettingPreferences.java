package com.rallenex.customization;

import android.content.Context;
import android.preference.PreferenceManager;

public class QSBSettingPreferences {

	private final String TAG_PIXEL_QSB_STATE = "AppLockUtil_Pixel_QSB", TAG_QSB_POSITION = "AppLockUtil_QSB_POSITION",
			TAG_QSB_REINFLATE = "QSB_RE_INFLATE", TAG_APP_DRAWER_SCROLL = "APP_DRAWER_SCROLL";
	/**
	 * STATIC_QSB is what getQSBPosition returns when nothing has been saved; the activity saves
	 * only CUSTOM_QSB or PIXEL_QSB.
	 */
	public static final int STATIC_QSB = 0, CUSTOM_QSB = 1, PIXEL_QSB = 2;
	private Context mContext;

	public QSBSettingPreferences(Context context) {
		this.mContext = context;
	}

	/**
	 * to check which QSB is in the setting (Default Static/Custom/Pixel)
	 * 
	 * @return int value of QSBposition
	 */
	public int getQSBPosition() {
		// A missing value reads as STATIC_QSB, which the settings screen treats as "no choice made
		// yet".
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(TAG_QSB_POSITION, STATIC_QSB);

	}

	/**
	 * To check if the switch is false or true by Default :- true
	 * 
	 * @return boolean 
	 */
	public boolean isQSBSwitchEnabled() {
		// A missing value reads as true, so the switch starts on until the user turns it off.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(TAG_PIXEL_QSB_STATE, true);

	}

	// SETTERS
	public void saveQSBPosition(int position) {
		// apply() writes asynchronously, but later reads through the same SharedPreferences
		// already see the new value.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(TAG_QSB_POSITION, position)
				.apply();
	}
	
	public void saveQSBReinflateFlag(boolean reinflate) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putBoolean(TAG_QSB_REINFLATE,reinflate).apply();
	}
	
	public void saveQSBVisibility(boolean visible) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putBoolean(TAG_PIXEL_QSB_STATE, visible).apply();
	}
}
