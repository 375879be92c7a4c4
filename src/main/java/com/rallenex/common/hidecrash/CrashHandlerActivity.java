/*
 * Relaunches the activity that was in front when the app crashed and counts back-to-back crashes
 * on that same page in the shared AppModulePreferences singleton. On creation it reads the stored
 * current activity, compares it with the last crash activity, and raises or resets the same-page
 * count. It then stores the crash time and class and restarts that activity. If the class cannot
 * be loaded it falls back to the home screen. HideCrashUtils later reads this count and time to
 * decide whether crash handling stays on.
 */
package com.rallenex.common.hidecrash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.rallenex.common.AppModulePreferences;
import com.rallenex.steroid.SteroidUtilities;

public class CrashHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchCrashedPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * True - if the crash happened on the same page as the last recorded crash
     *
     * @param className :  crashed activity
     * @return boolean
     */
    private boolean isSameException(final String className) {

        boolean isSamePage;

        // A null name gives false, so an unknown current page counts as a new page and the count
        // goes back to 1.
        isSamePage = className != null && className
                .contentEquals(AppModulePreferences.getInstance().getLastCrashActivity());

        return isSamePage;
    }

    /**
     * Fetch current activity, update the same page crash count, record the crash and launch that page again
     */
    private void launchCrashedPage() {

        final AppModulePreferences appModulePreferences = AppModulePreferences.getInstance();
        final String className = appModulePreferences.getCurrentActivity();
        final boolean isExceptionOnSamePage = isSameException(className);

        if (isExceptionOnSamePage) {
            // Example: a first crash on an activity sets the count to 1, and a second crash there
            // raises it to 2, which reaches MAX_CONTINUES_CRASH in HideCrashUtils.
            appModulePreferences.setSamePageCrashCount(appModulePreferences.getSamePageCrashCount() + 1);
        } else {
            appModulePreferences.setSamePageCrashCount(1);
        }

        try {

            // Class.forName throws NullPointerException for a null name and ClassNotFoundException
            // for an unknown one, and both are caught; crash time and class are stored only when
            // the class resolves.
            Intent startIntent = new Intent(this, Class.forName(className));

            appModulePreferences.setCrashTime(System.currentTimeMillis());
            appModulePreferences.setLastCrashActivity(className);

            // Starts the crashed activity as the first entry of a new task stack.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(startIntent);
            stackBuilder.startActivities();
        } catch (ClassNotFoundException | NullPointerException e) {
            SteroidUtilities.goToHomeScreen(this);
        }
    }
}
