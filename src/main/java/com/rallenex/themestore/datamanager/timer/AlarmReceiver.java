package com.rallenex.themestore.datamanager.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallenex.common.CustomLog;

/**
 * BroadcastReceiver class to receive the {@link AlarmManager} intent and
 * perform the necessary tasks after the completion of the time-out timer.
 *
 * @see AlarmManager
 * @see Intent
 * @see TimeoutExecutor
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing extra yields 0, which matches no case, so the broadcast is ignored.
			int requestCode = intent.getIntExtra("ALARM_MGR_REQUEST_CODE", 0);
			// Each case value must equal the request code its timer passes to
			// Utils.startAlarmManager; changing one side alone leaves that timer never firing its
			// task.
			switch (requestCode) {
				// request code used by GlobalDMTimer
				case 1:
					GlobalDMTimer.getInstance().executeTask(context);
					break;
				// request code used by ThemeServiceTimer
				case 10:
					ThemeServiceTimer.getInstance().executeTask(context.getApplicationContext());
					break;
			}
		} catch (Exception e) {
			CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
		}
	}
}
