/*
 * Drives the app lock app list. The list is opened by drawing the stored pattern, and it shows the
 * installed launchable apps. A check either locks an app or, without usage access, sends the user
 * to the usage access screen and starts HintDisplayService's overlay. The tests also cover the
 * fingerprint switch, which hides without hardware and turns back off with no enrolled finger.
 * Already-locked apps are expected at the top with a highlighted background, and unchecking the
 * last one turns app lock off and stops AppLockService.
 */
package com.rallenex.customization.applock;

import static com.android.launcher3.LauncherTestSupport.installApps;
import static com.android.launcher3.LauncherTestSupport.row;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.openAppList;
import static com.rallenex.customization.CustomizationTestSupport.pattern;
import static com.rallenex.customization.CustomizationTestSupport.setUsageAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    @Test
    public void launchableAppsAreListedAndACheckLocksTheAppOrShowsTheUsageAccessHint() {
        // installApps(2) yields rows named "App 0" and "App 1", and the second one's package is
        // app1, as asserted below.
        installApps(2);
        AppLockPreferences prefs = behindPattern();
        // The cells drawn here must be the ones behindPattern saved, or the list would not open.
        ActivityController<AppListActivity> list = openAppList(0, 4, 8, 7);
        final RecyclerView apps = (RecyclerView) list.get().findViewById(R.id.my_recycler_view);
        // The rows appear some time after the activity starts, so the test polls until both are
        // bound instead of checking at once.
        waitFor(() -> apps.getChildCount() == 2);
        assertEquals("App 0", ((TextView) apps.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // Without usage access but with overlay permission, a check is expected to open the usage
        // access settings and show a hint, and nothing is locked.
        setUsageAccess(false);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).clearStartedServices();
        // performClick on the row rather than tap, because the hint service is started
        // asynchronously and is waited for separately.
        row(apps, R.id.tvName, "App 1").performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertTrue(prefs.getLockedAppList().isEmpty());
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent hint = shadowOf(app()).getNextStartedService();
        assertEquals(HintDisplayService.class.getName(), hint.getComponent().getClassName());
        // The hint service is built and started by hand from the intent the click produced, so its
        // overlay can be inspected.
        HintDisplayService service = Robolectric.buildService(HintDisplayService.class, hint).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The overlay added last to the window manager is taken as the hint. Its text is expected
        // to name the launcher.
        View shown = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(((TextView) shown.findViewById(R.id.app_lock_hint_text)).getText().toString().contains("Steroid"));

        setUsageAccess(true);
        final RecyclerView.Adapter<?> before = apps.getAdapter();
        // Pausing and resuming after usage access is granted makes the list build a new adapter.
        // Waiting for a different adapter instance keeps the next tap from hitting stale rows.
        list.pause().resume();
        waitFor(() -> apps.getAdapter() != before);
        tap(row(apps, R.id.tvName, "App 1"));
        // One check stores one locked app, turns app lock on and starts AppLockService.
        assertEquals(1, prefs.getLockedAppList().size());
        assertEquals("app1", prefs.getLockedAppList().get(0).getAppPackageName());
        assertTrue(prefs.isAppLockEnabled());
        assertEquals(AppLockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theFingerprintSwitchHidesWithoutHardwareAndTurnsBackOffWithoutAnEnrolledFinger() {
        AppLockPreferences prefs = behindPattern();
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(Context.FINGERPRINT_SERVICE));
        // Without fingerprint hardware the switch is expected to be hidden (GONE).
        fingerprints.setIsHardwareDetected(false);
        assertEquals(View.GONE, openAppList(0, 4, 8, 7).get().findViewById(R.id.fingerprint_switch).getVisibility());

        fingerprints.setIsHardwareDetected(true);
        CheckBox fingerprint = (CheckBox) openAppList(0, 4, 8, 7).get().findViewById(R.id.fingerprint_switch);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        // With hardware but no finger enrolled, the switch starts unchecked. A click is expected
        // to leave it unchecked and the preference false, and to show the enroll dialog instead.
        assertFalse(fingerprint.isChecked());
        fingerprint.performClick();
        assertFalse(fingerprint.isChecked());
        assertFalse(prefs.getFingerPrintEnableStatus());
        assertEquals(app().getString(R.string.enroll_fp_alert_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void lockedAppsComeFirstAndUncheckingTheLastOneTurnsAppLockOff() {
        installApps(3);
        AppLockPreferences prefs = behindPattern();
        // app2 is stored as locked before the list opens, so it is expected as the first row even
        // though it was installed last.
        prefs.addAppLockModelToList(new AppLockModel("app2", "App 2", true, "app2.Main"));
        prefs.saveAppLockState(true);
        final RecyclerView apps = (RecyclerView) openAppList(0, 4, 8, 7).get().findViewById(R.id.my_recycler_view);
        waitFor(() -> apps.getChildCount() == 3);
        View first = apps.getChildAt(0);
        assertEquals("App 2", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals(app().getColor(R.color.app_lock_selected_item_bg_color),
                ((ColorDrawable) first.findViewById(R.id.app_list_row_layout).getBackground()).getColor());

        // Clears earlier starts so the stopped-service check below sees the stop caused by this
        // click.
        shadowOf(app()).clearStartedServices();
        first.performClick();
        // Unchecking the only locked app empties the list and also turns app lock off as a whole.
        assertTrue(prefs.getLockedAppList().isEmpty());
        assertFalse(prefs.isAppLockEnabled());
        assertEquals(AppLockService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /** A pattern (the one the tests draw to open the list) and a secret question are set. */
    private static AppLockPreferences behindPattern() {
        AppLockPreferences prefs = new AppLockPreferences(app());
        prefs.savePatternLock(pattern(0, 4, 8, 7));
        prefs.setApplockQAStatus();
        return prefs;
    }
}
