/*
 * Runs a single five-minute theme download timeout on top of the ThemeServiceTimer singleton and
 * reports its expiry through a registered callback. Starting the timer always replaces any pending
 * task. When the alarm fires, the shared executor discards the ThemeServiceTimer singleton and
 * fires the callback once, then clears it.
 */
package com.rallenex.themestore.datamanager.timer;

import android.content.Context;

import com.rallenex.common.CustomLog;

public class ThemeTimerManager {

	private static volatile ThemeTimerManager sThemeTimerManager;

	private OnThemeDownloadTimeoutCallback mOnThemeDownloadTimeoutCallback;

	private ThemeServiceTimer sThemeServiceTimer;

	/*Global TimeoutExecutor for timers: ThemeServiceTimer*/
	private final TimeoutExecutor mGlobalTimeoutExecutor = new TimeoutExecutor() {
		@Override
		public void onTimeout(Context context) {
			try {
				// Drops the ThemeServiceTimer singleton so the next start gets a new instance with
				// no pending executor.
				ThemeServiceTimer.reset();
				sThemeServiceTimer = null;
				if (mOnThemeDownloadTimeoutCallback != null) {
					mOnThemeDownloadTimeoutCallback.onDownloadAndInstallTimeout();
					// The callback fires at most once per registration, so it must be set again
					// before the next timeout.
					mOnThemeDownloadTimeoutCallback = null;
				}
			} catch (Exception e) {
				CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
			}
		}
	};

	private ThemeTimerManager() {
		if (sThemeTimerManager != null) {
			throw new IllegalStateException("Instance already exists.");
		}
	}

	public static ThemeTimerManager getInstance() {
		if (sThemeTimerManager == null) {
			synchronized (ThemeTimerManager.class) {
				if (sThemeTimerManager == null) {
					sThemeTimerManager = new ThemeTimerManager();
				}
			}
		}
		return sThemeTimerManager;
	}

	public static void reset() {
		sThemeTimerManager = null;
	}

	public void setOnThemeDownloadTimeoutCallback(OnThemeDownloadTimeoutCallback onThemeDownloadTimeoutCallback) {
		mOnThemeDownloadTimeoutCallback = onThemeDownloadTimeoutCallback;
	}

	public void startThemeServiceTimer(Context context) {
		sThemeServiceTimer = ThemeServiceTimer.getInstance();
		if (sThemeServiceTimer != null) {
			// The pending alarm is cancelled first because addTask ignores new tasks while one is
			// pending, so a restart would otherwise keep the old deadline.
			sThemeServiceTimer.removeTask(context);
		}
		// time-out of five minutes
		sThemeServiceTimer.addTask(context, 300000, mGlobalTimeoutExecutor);
	}

	public interface OnThemeDownloadTimeoutCallback {
		void onDownloadAndInstallTimeout();
	}
}
