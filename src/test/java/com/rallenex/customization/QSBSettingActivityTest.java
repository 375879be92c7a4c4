/*
 * Opens the launcher, then the search bar settings screen from the hub. It checks that each style
 * choice and the on/off switch is saved in QSBSettingPreferences and shows at once on the
 * launcher's workspace. A second test checks that the style checkboxes keep one choice and are
 * locked while the switch is off.
 */
package com.rallenex.customization;

import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.rallenex.customization.CustomizationTestSupport.openFromHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.android.launcher3.Launcher;
import com.rallenex.steroid.SteroidAppState;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QSBSettingActivityTest {

    @Test
    public void styleAndSwitchAreSavedAndReachTheHomeScreen() {
        // The launcher is opened before the settings screen, so its workspace already exists when
        // the settings change and can be checked for the matching bar view.
        Launcher launcher = openLauncher();
        QSBSettingActivity screen = openFromHub(R.id.google_search_text_view, QSBSettingActivity.class);
        // A preferences object built on the screen's context reads back what the taps saved.
        QSBSettingPreferences prefs = new QSBSettingPreferences(screen);

        // Choosing the pixel style shows only the pixel bar, and the default style below does the
        // reverse.
        tap(screen.findViewById(R.id.qsb_option_checkbox_pixel));
        assertEquals(QSBSettingPreferences.PIXEL_QSB, prefs.getQSBPosition());
        assertEquals(View.VISIBLE, launcher.getWorkspace().findViewById(R.id.pixel_mmx_qsb).getVisibility());
        assertEquals(View.GONE, launcher.getWorkspace().findViewById(R.id.mmx_old_qsb).getVisibility());

        tap(screen.findViewById(R.id.qsb_option_checkbox_default));
        assertEquals(QSBSettingPreferences.CUSTOM_QSB, prefs.getQSBPosition());
        assertEquals(View.VISIBLE, launcher.getWorkspace().findViewById(R.id.mmx_old_qsb).getVisibility());
        assertEquals(View.GONE, launcher.getWorkspace().findViewById(R.id.pixel_mmx_qsb).getVisibility());

        tap(screen.findViewById(R.id.google_search_switch));
        assertFalse(prefs.isQSBSwitchEnabled());
        // With the switch off, the old bar is expected to be gone from the workspace entirely
        // (findViewById returns null), not only hidden.
        assertNull(launcher.getWorkspace().findViewById(R.id.mmx_old_qsb));
        assertEquals(0, firstAppRow()); // the bar's row is given back to the apps
        tap(screen.findViewById(R.id.google_search_switch));
        assertTrue(prefs.isQSBSwitchEnabled());
        assertEquals(View.VISIBLE, launcher.getWorkspace().findViewById(R.id.mmx_old_qsb).getVisibility());
        // Turning the switch back on restores the bar, and the first app entry's row moves back
        // from 0 to 1.
        assertEquals(1, firstAppRow());
    }

    @Test
    public void oneStyleStaysCheckedAndTheStylesFollowTheSwitch() {
        // No launcher is opened here, so only the settings screen's own widgets and the saved
        // preference are checked.
        QSBSettingActivity screen = openFromHub(R.id.google_search_text_view, QSBSettingActivity.class);
        CheckBox defaultStyle = (CheckBox) screen.findViewById(R.id.qsb_option_checkbox_default);
        tap(screen.findViewById(R.id.qsb_option_checkbox_default));
        assertTrue(defaultStyle.isChecked());
        assertEquals(QSBSettingPreferences.CUSTOM_QSB, new QSBSettingPreferences(screen).getQSBPosition());

        // With the switch off, the style checkboxes stop taking clicks, and the options block is
        // dimmed to exactly 0.3 alpha (delta 0).
        tap(screen.findViewById(R.id.google_search_switch));
        assertFalse(defaultStyle.isClickable());
        assertEquals(0.3f, screen.findViewById(R.id.qsb_options_layout).getAlpha(), 0f);
        // Tapping the pixel preview while the switch is off must not check the pixel style.
        tap(screen.findViewById(R.id.qsb_preview_pixel));
        assertFalse(((CheckBox) screen.findViewById(R.id.qsb_option_checkbox_pixel)).isChecked());
    }

    private static int firstAppRow() {
        // Returns k of the entry keyed 0L in SteroidAppState's all-app map. The tests expect 1
        // with the bar shown and 0 with it turned off.
        return SteroidAppState.getInstance().getAllAppMap().get(0L).k;
    }
}
