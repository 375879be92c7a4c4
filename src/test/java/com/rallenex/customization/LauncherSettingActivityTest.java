/*
 * Checks the customization hub in one pass. Each row's tap is expected to start its own screen,
 * and the notification, theme and wallpaper rows are checked by intent action or entry-point
 * extra. The internet speed switch is expected to flip the saved data-speed flag and start or stop
 * NetworkSpeedService.
 */
package com.rallenex.customization;

import static com.android.launcher3.LauncherTestSupport.tap;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.rallenex.common.AppModule;
import com.rallenex.customization.applock.SampleSetPatternActivity;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.steroid.launcher.R;
import com.steroid.networkspeed.NetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingActivityTest {

    @Test
    public void everyRowOpensItsScreenAndTheSpeedSwitchTurnsTheSpeedMeterOnAndOff() {
        // The badging value is written before the hub opens, so the hub reads it at start-up. With
        // 0, the notification dots row is expected to start the system notification settings
        // action asserted below.
        Settings.Secure.putInt(app().getContentResolver(), "notification_badging", 0);
        LauncherSettingActivity hub = openHub();
        // rows and screens are parallel arrays: rows[i] must open screens[i], so a new row needs
        // its screen at the same index.
        int[] rows = {R.id.homescreen_text_view, R.id.dock_text_view, R.id.google_search_text_view,
                R.id.app_drawer_text_view, R.id.hide_apps_text_view, R.id.app_lock_text_view,
                R.id.app_drawer_icon_pack_text_view};
        Class<?>[] screens = {HomeScreenSettingActivity.class, DockSettingActivity.class, QSBSettingActivity.class,
                AppDrawerSettingActivity.class, HideAppsListActivity.class, SampleSetPatternActivity.class,
                IconPackListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // tap returns the Intent the click started, and only its component's class name is
            // compared.
            assertEquals(screens[i].getName(), tap(hub.findViewById(rows[i])).getComponent().getClassName());
        }
        assertEquals("android.settings.NOTIFICATION_SETTINGS", tap(hub.findViewById(R.id.notification_dots_textview)).getAction());
        Intent themes = tap(hub.findViewById(R.id.themestore_textview));
        assertEquals(ThemeStoreActivity.class.getName(), themes.getComponent().getClassName());
        // Themes and wallpaper both carry a themestore_entry_point extra, and only its value tells
        // the two entry points apart.
        assertEquals("Landed_Themes_From_Cust", themes.getStringExtra("themestore_entry_point"));
        assertEquals("Landed_Wallpaper_From_Cust", tap(hub.findViewById(R.id.wallpaper_textview)).getStringExtra("themestore_entry_point"));

        // The switch assertions only mean something when this resource flag is true, so the test
        // fails here rather than testing a hidden row.
        assertTrue(app().getResources().getBoolean(R.bool.is_network_speed_enable));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.internet_speed_view).getVisibility());
        // Clears services started while the hub opened, so the next started service is the one the
        // switch click starts.
        shadowOf(app()).clearStartedServices();
        hub.findViewById(R.id.internet_speed_switch).performClick();
        assertTrue(AppModule.getInstance().isDataSpeedEnabled(app()));
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The second click on the same switch turns the speed meter off, so the order of the two
        // clicks matters.
        hub.findViewById(R.id.internet_speed_switch).performClick();
        assertFalse(AppModule.getInstance().isDataSpeedEnabled(app()));
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
