/*
 * Drives the app drawer settings screen, opened from the settings hub, and checks each switch in
 * both the saved preferences and the running launcher. The test seeds preferences and opens the
 * launcher before the screen, so the launcher is live when the switches are tapped. The grid
 * style, scrubber and blur switches go through reloadedApp, which also proves that each tap
 * replaced the app map entry under key 0. It ends with the swipe-up switch and then the dock
 * screen, which shows its overlay and leaves the same-size switch unchecked although true was
 * saved for it.
 */
package com.rallenex.customization;

import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.rallenex.customization.CustomizationTestSupport.openFromHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import android.widget.CheckBox;

import com.android.launcher3.Launcher;
import com.android.launcher3.ad;
import com.android.launcher3.d.b_2;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDrawerSettingActivityTest {

    @Test
    public void eachChangeIsSavedAndReachesTheLauncher() {
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(CustomizationTestSupport.app());
        // Seeds the same icon size and four columns, and commits them before anything reads the
        // preferences; the launcher's inv.o is checked against this 4 below.
        prefs.saveIconSizeSameAsHomescreenStatus(true);
        prefs.saveNoOfColumns(4);
        prefs.commitChanges();
        Launcher launcher = openLauncher();
        AppDrawerSettingActivity screen = openFromHub(R.id.app_drawer_text_view, AppDrawerSettingActivity.class);
        // Read before any tap, so the blur assertion compares against the flipped value whatever
        // the default is.
        boolean blurStyle = prefs.isSteroidBlurStyle();

        // Each call gets the entry returned by the call before it, so assertNotSame compares
        // against the entry from just before this tap rather than the one from the start.
        ad app = reloadedApp(screen, R.id.app_drawer_grid_style_switch, null);
        assertFalse(prefs.isAppDrawerGridLayoutStyle());
        app = reloadedApp(screen, R.id.app_drawer_scrubber_switch, app);
        assertFalse(prefs.isAlphabetAppDrawer());
        reloadedApp(screen, R.id.app_drawer_blur_style_switch, app);
        assertEquals(!blurStyle, prefs.isSteroidBlurStyle());

        assertEquals(4, launcher.getDeviceProfile().inv.o);
        tap(screen.findViewById(R.id.app_drawer_swipe_up_switch));
        assertFalse(prefs.isAppDrawerSwipeUpEnable());
        assertFalse(b_2.e);
        // Once swipe-up is off, inv.o is expected to move from the seeded 4 to
        // CustomizationConstants.NUM_HOTSEAT_WITH_ALL_APPS.
        assertEquals(CustomizationConstants.NUM_HOTSEAT_WITH_ALL_APPS, launcher.getDeviceProfile().inv.o);

        DockSettingActivity dock = openFromHub(R.id.dock_text_view, DockSettingActivity.class);
        assertEquals(View.VISIBLE, dock.findViewById(R.id.dock_overlay_disable_bg).getVisibility());
        assertFalse(((CheckBox) dock.findViewById(R.id.icon_size_same_as_homescreen_switch)).isChecked());
    }

    /** Taps the switch and returns the launcher's first app, checking that the launcher reloaded it. */
    private static ad reloadedApp(AppDrawerSettingActivity screen, int switchId, ad before) {
        // With no earlier entry, the one under key 0 is read before the tap; assertNotSame then
        // fails if the tap left the same object in the map, and assertNotNull fails if the reload
        // lost it.
        before = before != null ? before : SteroidAppState.getInstance().getAllAppMap().get(0L);
        tap(screen.findViewById(switchId));
        ad after = SteroidAppState.getInstance().getAllAppMap().get(0L);
        assertNotSame(before, after);
        assertNotNull(after);
        return after;
    }
}
