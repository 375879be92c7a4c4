package com.rallenex.themestore.datamanager.timer;

import android.content.Context;

/**
 * Callback interface which must be implemented by the caller which wants to
 * observe a timer.
 *
 * @see GlobalDMTimer
 */
public interface TimeoutExecutor {

	/**
	 * Called when the timer fires; the implementer performs its
	 * time-dependent task here.
	 *
	 * @param context    context of the Activity where this service has been used.
	 */
	void onTimeout(Context context);
}
