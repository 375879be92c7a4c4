/*
 * Before the real Application starts, resets the static instance fields of a fixed list of
 * singleton classes by reflection. It then brings up the launcher's settings provider and runs
 * LauncherApplicationExt.onCreate. Every test thus begins with fresh singletons and the provider
 * already in place.
 */
package com.rallenex.steroid;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test host: the real Application, run after the process-wide singletons of the previous test are
 * cleared. Robolectric keeps static state from test to test, and these singletons refuse a second
 * init, as they should in a real process. Named in src/test/resources/robolectric.properties.
 */
public class TestLauncherApplication extends LauncherApplicationExt {

    /**
     * Each name must load with Class.forName, or the Application fails to start; a class is reset
     * only if it declares a static field of its own type.
     */
    private static final String[] SINGLETONS = {
            "com.rallenex.common.AppModule",
            "com.rallenex.common.AppModulePreferences",
            "com.rallenex.common.GoogleAdIdUpdater",
            "com.rallenex.common.analytics.FirebaseAnalyticsHelper",
            "com.rallenex.common.connectivity.NetworkStateManager",
            "com.rallenex.themestore.core.ThemeStoreModule",
            "com.rallenex.themestore.datamanager.LayoutItemFactory",
            "com.rallenex.themestore.datamanager.ContentItemFactory",
            "com.rallenex.themestore.datamanager.ThemeStoreDataManager",
            "android.support.v4.content.LocalBroadcastManager",
            "com.rallenex.themestore.datamanager.timer.GlobalDMTimer",
            "com.rallenex.themestore.datamanager.timer.ThemeTimerManager",
            "com.rallenex.themestore.datamanager.timer.ThemeServiceTimer",
            "com.rallenex.themestore.preferences.ThemeStorePreferences",
            "com.rallenex.themestore.utilities.WallPaperFileUtils",
            "com.rallenex.steroid.SteroidAppState",
            "com.rallenex.steroid.SteroidSettingPreferences",
            "com.rallenex.steroid.pushservice.DefaultHome",
            "com.android.launcher3.ag",
            "org.greenrobot.eventbus.EventBus",
    };

    @Override
    public void onCreate() {
        // Runs first, so the provider set up next and the Application's init meet new instances
        // rather than the previous test's.
        resetSingletons();
        // As on a device, the launcher provider starts before the Application (Robolectric
        // creates providers lazily); it hands the theme and wallpaper tables to the store.
        Robolectric.setupContentProvider(SteroidLauncherProvider.class, "com.steroid.launcher.settings");
        super.onCreate();
    }

    /** Clears each class's static field that holds its own instance. */
    private static void resetSingletons() {
        try {
            for (String name : SINGLETONS) {
                // Class.forName also runs the class's static initializer if it has not run yet.
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only static, non-final fields whose declared type is exactly the class are
                    // cleared. A static final field would reject the write, and a field typed as
                    // an interface or superclass is left as it is.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or a refused write stops the Application's creation rather than
            // letting a test run on the previous state.
            throw new IllegalStateException(e);
        }
    }
}
