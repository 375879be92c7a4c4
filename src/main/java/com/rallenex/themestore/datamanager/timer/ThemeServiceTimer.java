package com.rallenex.themestore.datamanager.timer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallenex.common.utilities.Utils;

/**
 * A singleton class to implement the timer functionality for the DM which
 * uses {@link AlarmManager}.
 *
 * @see AlarmManager
 * @see PendingIntent
 * @see TimeoutExecutor
 */
public class ThemeServiceTimer {

	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly built
	 * instance.
	 */
	private static volatile ThemeServiceTimer sThemeServiceTimer;

	private PendingIntent mPendingIntent;

	private TimeoutExecutor mTimeoutExecutor;

	private ThemeServiceTimer() {
		// Guards against a second construction, such as by reflection, while an instance is held.
		if (sThemeServiceTimer != null) {
			throw new IllegalStateException("Instance already exists.");
		}
	}

	/**
	 * Returns the instance of this class.
	 *
	 * @return    instance of {@link ThemeServiceTimer}.
	 */
	public static ThemeServiceTimer getInstance() {
		if (sThemeServiceTimer == null) {
			synchronized (ThemeServiceTimer.class) {
				if (sThemeServiceTimer == null) {
					sThemeServiceTimer = new ThemeServiceTimer();
				}
			}
		}
		return sThemeServiceTimer;
	}

	/**
	 * Drops the instance without cancelling its alarm; a later getInstance returns a fresh timer,
	 * so a pending alarm then finds no task.
	 */
	public static void reset() {
		sThemeServiceTimer = null;
	}

	/**
	 * Sets the task of this timer and starts the alarm, unless a task is
	 * already pending.
	 *
	 * @param context             context of the Activity where this service has been
	 *                            used.
	 * @param durationMillis      time duration to start timer after.
	 * @param timeoutExecutor     {@link TimeoutExecutor} implementer's object.
	 */
	public void addTask(Context context, int durationMillis, TimeoutExecutor timeoutExecutor) {
		// Only one task at a time: while a task is pending, later calls are ignored, including
		// their duration and executor.
		if (mTimeoutExecutor == null) {
			mTimeoutExecutor = timeoutExecutor;
			Intent alarmIntent = new Intent(context, AlarmReceiver.class);
			// Request code 10 routes the alarm to this timer in AlarmReceiver; it must stay
			// distinct from GlobalDMTimer's 1.
			mPendingIntent = Utils.startAlarmManager(context,
					durationMillis, alarmIntent, 10);
		}
	}

	/**
	 * Executes the pending task, if any, when this timer is fired by
	 * {@link AlarmReceiver}.
	 *
	 * @param context    context of the Activity where this service has been used.
	 */
	public void executeTask(Context context) {
		if (mTimeoutExecutor != null) {
			mTimeoutExecutor.onTimeout(context);
			// Cleared after the callback, which may already have reset the singleton, so this
			// clears the old instance.
			mTimeoutExecutor = null;
		}
	}

	/**
	 * Removes the pending task and also cancels the timer.
	 *
	 * @param context    context of the Activity where this service has been used.
	 * @see Utils#cancelAlarmManager(Context, PendingIntent)
	 */
	public void removeTask(Context context) {
		if (mTimeoutExecutor != null) {
			Utils.cancelAlarmManager(context, mPendingIntent);
			mPendingIntent = null;
			mTimeoutExecutor = null;
		}
	}
}
