/*
 * Runs the app's start in the order a device would and prints one [start] line per item that came
 * up, without asserting. The config job is run by building the ConfigScheduler service and calling
 * onStartJob directly, and the test waits until the config's saved time is set. The CoreUpdater
 * binder is then installed with one identifier and a version, and the Launcher is built and idled.
 * The printed state is read from the launcher, its device profile and workspace, the app state
 * singletons and the shadow application.
 */
package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.utilities.ConfigScheduler;
import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.steroid.DeviceProfileExt;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.WorkspaceExt;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README: mvn -B -q test -Dtest=StartApp). The manifest's
 * Application has run its onCreate when this begins; the local content server serves the config
 * and the store, and the config URL points at it. The scheduled config job runs as the system
 * would run it, the CoreUpdater app's stand-in is installed, then the HOME activity opens, and
 * what came up is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // getSuperclass prints the class the Application extends rather than its own class.
        print("Application: " + app.getClass().getSuperclass().getName() + " (onCreate ran)");
        print("Content server: " + server.get().baseUrl());

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only reports whether the Application's onCreate scheduled the config job; the run goes
        // on either way.
        print("Config job scheduled: " + (jobs.getPendingJob(ConfigScheduler.CONFIG_SCHEDULER_ID) != null));
        // onStartJob is called by hand with null parameters instead of being started by the
        // JobScheduler.
        Robolectric.buildService(ConfigScheduler.class).create().get().onStartJob(null);
        // The fetch finishes on other threads. A saved time above zero marks it done, and waitFor
        // fails after 10 s otherwise.
        LauncherTestSupport.waitFor(() -> AppModulePreferences.getInstance().getConfigSavedTime() > 0);
        print("Config saved from " + AppModulePreferences.getInstance().getUrl("themes"));

        // The binder is installed before the activity is built, so the bind made at start receives
        // these values.
        LauncherTestSupport.installCoreUpdater(new String[]{"351111"}, "40445:1");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        LauncherTestSupport.idle();
        DeviceProfileExt profile = launcher.getDeviceProfile();
        WorkspaceExt workspace = launcher.getWorkspace();
        print("HOME activity: " + launcher.getComponentName().flattenToShortString());
        print("Device profile: grid " + profile.inv.e + "x" + profile.inv.d + ", icon "
                + profile.iconSizePx + "px, text " + profile.iconTextSizePx + "px, hotseat "
                + profile.inv.o + " x " + profile.hotseatIconSizePx + "px");
        print("Workspace pages: " + workspace.getChildCount() + " (" + workspace.getWidth() + "x"
                + workspace.getHeight() + ")");
        print("Apps on the home screen: " + SteroidAppState.getInstance().getAllAppMap().size());
        View qsb = workspace.getScreenWithId(0).getShortcutsAndWidgets().getChildAt(0);
        // Page 0's first child is taken as the search bar. The name printed is mmx_old_qsb when
        // that view is visible, and pixel_mmx_qsb otherwise.
        print("Search bar: " + (qsb == null ? "none" : launcher.getResources().getResourceEntryName(
                qsb.findViewById(R.id.mmx_old_qsb).getVisibility() == View.VISIBLE ? R.id.mmx_old_qsb : R.id.pixel_mmx_qsb)));
        print("Control pad: " + launcher.getQuickDrawer().getTopPanelAdapter().getItemCount() + " tiles, "
                + (launcher.getQuickDrawer().getQuickDrawerPanel().isExpanded() ? "open" : "closed"));
        View doodle = launcher.findViewById(R.id.doodle_layout_parent);
        // Prints missing, shown or hidden from the view's presence and visibility.
        print("Doodle layer: " + (doodle == null ? "missing" : doodle.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        AppModulePreferences ids = AppModulePreferences.getInstance();
        // Read back from AppModulePreferences, so this line shows what the start stored from the
        // binder's answer.
        print("Device identifiers from the CoreUpdater stand-in: IMEI " + ids.getString("imei0")
                + ", MCC " + ids.getInt("mcc0") + ", MNC " + ids.getInt("mnc0"));
        print("Theme engine: " + (ThemeStoreModule.getInstance().getThemeEngine() != null ? "ready" : "missing"));
        // null means the start launched no further activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        print("First-run walkthrough: " + (next == null ? "no" : next.getComponent().getShortClassName()));
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
