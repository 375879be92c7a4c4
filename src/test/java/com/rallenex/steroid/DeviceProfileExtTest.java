/*
 * Checks that the launcher's DeviceProfileExt follows both a fresh install and saved settings. In
 * landscape the hotseat and all-apps icons start at the workspace icon size. After saving sizes,
 * grid counts and the same-size switch, a workspace update broadcast makes the profile carry the
 * saved values.
 */
package com.rallenex.steroid;

import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.sendLocal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.launcher3.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceProfileExtTest {

    @Test
    @Config(qualifiers = "land")
    public void freshInstallAndSavedSizesReachTheProfileTheLauncherLaysOutWith() {
        Launcher launcher = openLauncher();
        DeviceProfileExt profile = launcher.getDeviceProfile();
        assertTrue(profile.isLandscape);
        assertEquals(profile.iconSizePx, profile.hotseatIconSizePx);
        assertEquals(profile.iconSizePx, profile.allAppsIconSizePx);
        // A fresh landscape install gives inv.o 5.
        assertEquals(5, profile.inv.o);

        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(launcher);
        prefs.saveIconSizePx(100);
        prefs.saveIconTextSize(20);
        prefs.saveNoOfRows(6);
        prefs.saveNoOfColumns(6);
        prefs.saveIconSizeSameAsHomescreenStatus(true);
        // The values reach the profile only after commitChanges and the broadcast; the profile is
        // then fetched again from the launcher so the checks see what it lays out with now.
        prefs.commitChanges();
        sendLocal("app.launcher.updateworkspace");
        profile = launcher.getDeviceProfile();
        assertEquals(100, profile.iconSizePx);
        assertEquals(20, profile.iconTextSizePx);
        // The hotseat icon follows the 100 px icon because the same-as-home-screen switch was
        // saved true.
        assertEquals(100, profile.hotseatIconSizePx);
        assertEquals(6, profile.inv.d);
        assertEquals(6, profile.inv.o);
    }
}
