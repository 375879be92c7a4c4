/*
 * All the helpers drive Robolectric's shadows on the one RuntimeEnvironment application and the
 * paused main looper. Installing an app registers a ResolveInfo with the shadow package manager.
 * The CoreUpdater bind is answered with a binder built from CoreUpdaterService's own onBind. Every
 * step that posts work ends in idle, so callers see its effect on return; waitFor also sleeps
 * between idles so background threads can finish. texts and row read only the rows the
 * RecyclerView currently has as children.
 */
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallenex.coreupdater.service.CoreUpdaterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: open the HOME activity, install apps, send broadcasts, run the main
 * looper, read lists.
 */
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
        // Passing null for both values registers the binder before the activity is built, so the
        // Launcher's bind at start resolves to it.
        installCoreUpdater(null, null);
        // setup takes the activity through create, start, post-create, resume and visible; idle
        // then runs what those callbacks posted.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        return controller;
    }

    public static Launcher openLauncher() {
        // Only the activity is returned; the controller is dropped, so the activity stays resumed
        // for the rest of the test.
        return startLauncher().get();
    }

    /** Installs the CoreUpdater stand-in, answering with these IMEIs and "<mcc><mnc>:..." version. */
    public static void installCoreUpdater(String[] imeis, String version) {
        // The plain intent is the key for the shadow's bind table. A copy carrying the identifiers
        // and version as extras is what onBind receives.
        Intent bind = new Intent().setComponent(CORE_UPDATER);
        IBinder binder = new CoreUpdaterService().onBind(new Intent(bind)
                .putExtra(CoreUpdaterService.EXTRA_ITEMS, imeis).putExtra(CoreUpdaterService.EXTRA_VERSION, version));
        // Any bindService for this intent now connects to CORE_UPDATER with this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, CORE_UPDATER, binder);
    }

    /** Installs count launchable apps named app0, app1, ... */
    public static void installApps(int count) {
        // Every app registers under the same MAIN/LAUNCHER intent, so a launcher query returns
        // them all; count 2 gives app0/app0.Main labelled App 0 and app1/app1.Main labelled App 1.
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 0; i < count; i++) {
            installActivity(launchable, "app" + i, "app" + i + ".Main").nonLocalizedLabel = "App " + i;
        }
    }

    /** Installs an app whose activity (className in packageName) answers the intent. */
    public static ResolveInfo installActivity(Intent intent, String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        // The package name is set on both the activity and its application info, so lookups from
        // either side agree.
        info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.name = className;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        return info;
    }

    /** Taps the view and returns the activity intent that the tap started, if any. */
    public static Intent tap(View view) {
        // performClick calls the listener directly without touch dispatch; idle then runs what the
        // click posted before the started intent is read.
        view.performClick();
        idle();
        // Returns null when nothing was started, and reading removes the intent from the shadow's
        // queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Sends an in-process broadcast, as the settings screens do, and lets it arrive. */
    public static void sendLocal(String action) {
        // LocalBroadcastManager queues delivery on the main looper, so the following idle is what
        // runs the receivers before this returns.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        idle();
    }

    public static void idle() {
        // Runs every task due at the current clock time without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's work due now, then what falls due within the next millis. */
    public static void idleFor(long millis) {
        // The first idle runs work that is already due, so only later work waits on the clock
        // advance.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done holds, giving background threads real time; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // 1000 rounds with a 10 ms sleep each give the 10 s limit. Each round idles first, so
        // main-thread callbacks from the background work run before done is checked.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping lets real threads progress, which idling the paused main looper alone
                // does not.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The non-empty texts of the views textId among the list's shown rows, top to bottom. */
    public static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            // Rows that lack the view, hide it or show empty text are skipped, so the result can
            // be shorter than the child count.
            if (text != null && text.getVisibility() == View.VISIBLE && text.length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The list's shown row whose view textId reads text. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            // contentEquals compares characters only, so spans on the view's text don't prevent a
            // match; the first matching row wins.
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        // When no shown row matches, the test fails with the missing text named.
        throw new AssertionError("no row " + text);
    }
}
