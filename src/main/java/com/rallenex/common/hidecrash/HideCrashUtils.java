package com.rallenex.common.hidecrash;

import io.fabric.sdk.android.Fabric;

import android.content.Context;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.rallenex.common.AppModulePreferences;

public class HideCrashUtils {

    /**
     * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
     */
    private static final long TIME_INTERVAL = 3 * 60 * 1000;
    /**
     * The same-page crash count at which crash handling is reviewed: the second crash in a row.
     */
    private static final int MAX_CONTINUES_CRASH = 2;

    /**
     * Init crash activity and crashlytics
     *
     * @param context : Application context
     */
    public static void initCustomCrash(Context context) {
        // Sets CrashHandlerActivity as the page shown on a crash.
        CaocConfig.Builder.create().errorActivity(CrashHandlerActivity.class).apply();
        Fabric.with(context, new com.crashlytics.android.Crashlytics());
    }

    /**
     * Stores the current class. Once the same page has crashed at least MAX_CONTINUES_CRASH times, the crash
     * handling is turned off if the last crash was on this class within TIME_INTERVAL; otherwise it is turned
     * back on and the crash count is reset.
     *
     * @param currentClass : currentClass(activity class) being shown
     */
    public static void setClassAndConfig(final String currentClass) {

        final AppModulePreferences appModulePreferences = AppModulePreferences.getInstance();
        appModulePreferences.setCurrentActivity(currentClass);

        int samePageCrashCount = appModulePreferences.getSamePageCrashCount();

        // Below two same-page crashes the crash setting is left as it is.
        if (samePageCrashCount >= MAX_CONTINUES_CRASH) {

            // getCurrentActivity was just set from currentClass, so a null currentClass throws
            // here.
            final boolean isSameExcepClass = appModulePreferences.getCurrentActivity()
                    .contentEquals(appModulePreferences.getLastCrashActivity());
            // Example: a crash stored at t=1000000 ms still counts as recent until t=1180000.
            final boolean isTimeOfLastExceptionOccurred =
                    appModulePreferences.getCrashTime() >= System.currentTimeMillis() - TIME_INTERVAL;

            // On another page or after the interval, handling is turned back on and the count
            // cleared, so a new loop must again reach MAX_CONTINUES_CRASH.
            if (!isSameExcepClass || !isTimeOfLastExceptionOccurred) {
                cat.ereza.customactivityoncrash.CustomActivityOnCrash.getConfig().setEnabled(true);
                appModulePreferences.setSamePageCrashCount(0);
            } else {
                // The same page crashed again within the interval, so relaunching would loop;
                // handling is turned off.
                cat.ereza.customactivityoncrash.CustomActivityOnCrash.getConfig().setEnabled(false);
            }
        }
    }

    /**
     * Calls setClassAndConfig only when the given class differs from the stored current class
     *
     * @param currentClass : currentClass(activity class) being shown
     */
    public static void updateClassAndConfig(final String currentClass) {

        final AppModulePreferences appModulePreferences = AppModulePreferences.getInstance();

        // Config is rechecked only when the page changes; a null stored current activity throws
        // here.
        if (!appModulePreferences.getCurrentActivity().contentEquals(currentClass)) {
            setClassAndConfig(currentClass);
        }
    }
}
