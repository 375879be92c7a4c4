package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.rallenex.coreupdater.service.CoreUpdaterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the home-screen tests: open the HOME activity, install apps, send broadcasts. */
public final class LauncherTestSupport {

    private LauncherTestSupport() {
    }

    /** The CoreUpdater app's service that the Launcher binds to at start (a stand-in in stubs/). */
    public static final ComponentName CORE_UPDATER = new ComponentName("com.rallenex.coreupdater",
            "com.rallenex.coreupdater.service.CoreUpdaterService");

    /**
     * Starts the HOME activity as the system does, with the CoreUpdater stand-in installed (it
     * knows no identifiers), and runs its posted work. Robolectric would hand the Launcher's
     * connection a null binder where no service is installed for it.
     */
    public static ActivityController<Launcher> startLauncher() {
        installCoreUpdater(null, null);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        return controller;
    }

    public static Launcher openLauncher() {
        return startLauncher().get();
    }

    /** Installs the CoreUpdater stand-in, answering with these IMEIs and "<mcc><mnc>:..." version. */
    public static void installCoreUpdater(String[] imeis, String version) {
        Intent bind = new Intent().setComponent(CORE_UPDATER);
        IBinder binder = new CoreUpdaterService().onBind(new Intent(bind)
                .putExtra(CoreUpdaterService.EXTRA_ITEMS, imeis).putExtra(CoreUpdaterService.EXTRA_VERSION, version));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, CORE_UPDATER, binder);
    }

    /** Installs count launchable apps named app0, app1, ... */
    public static void installApps(int count) {
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 0; i < count; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "app" + i;
            info.activityInfo.name = "app" + i + ".Main";
            info.nonLocalizedLabel = "App " + i;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launchable, info);
        }
    }

    /** Sends an in-process broadcast, as the settings screens do, and lets it arrive. */
    public static void sendLocal(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
