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
public class GlobalDMTimer {

	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly built
	 * instance.
	 */
	private static volatile GlobalDMTimer sGlobalTimer;

	private PendingIntent mPendingIntent;

	private TimeoutExecutor mTimeoutExecutor;

	private GlobalDMTimer() {
		// Guards against a second construction, such as by reflection, while an instance is held.
		if (sGlobalTimer != null) {
			throw new IllegalStateException("Instance already exists.");
		}
	}

	/**
	 * Returns the instance of this class.
	 *
	 * @return    instance of {@link GlobalDMTimer}.
	 */
	public static GlobalDMTimer getInstance() {
		if (sGlobalTimer == null) {
			synchronized (GlobalDMTimer.class) {
				if (sGlobalTimer == null) {
					sGlobalTimer = new GlobalDMTimer();
				}
			}
		}
		return sGlobalTimer;
	}

	/**
	 * Drops the instance without cancelling its alarm; a later getInstance returns a fresh timer
	 * with no task, so a pending alarm then finds nothing to execute.
	 */
	public static void reset() {
		sGlobalTimer = null;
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
			// Request code 1 routes the alarm to this timer in AlarmReceiver.
			mPendingIntent = Utils.startAlarmManager(context,
					durationMillis, alarmIntent, 1);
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
			// Cleared after the callback so the task runs once; a task added inside onTimeout is
			// overwritten here.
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
		// With no pending task the alarm is not cancelled, and mPendingIntent stays as it was
		// after executeTask.
		if (mTimeoutExecutor != null) {
			Utils.cancelAlarmManager(context, mPendingIntent);
			mPendingIntent = null;
			mTimeoutExecutor = null;
		}
	}
}
