/*
 * Opens the dock settings from the hub and checks that turning on same size as home changes the
 * hotseat preview, the saved preference and the launcher's device profile together. The launcher
 * is opened after the screen but before the tap, so the change reaches a running launcher.
 */
package com.rallenex.customization;

import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.rallenex.customization.CustomizationTestSupport.openFromHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DockSettingActivityTest {

    @Test
    public void sameSizeAsHomeChangesTheHotseatPreviewIsSavedAndReachesTheLauncher() {
        DockSettingActivity dock = openFromHub(R.id.dock_text_view, DockSettingActivity.class);
        RecyclerView hotseat = (RecyclerView) dock.findViewById(R.id.recyclerview_hotseat);
        // Before the tap, the preview shows 5 hotseat cells in 5 spans.
        assertEquals(5, ((GridLayoutManager) hotseat.getLayoutManager()).getSpanCount());
        assertEquals(5, hotseat.getAdapter().getItemCount());
        Launcher launcher = openLauncher();

        tap(dock.findViewById(R.id.icon_size_same_as_homescreen_switch));
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(dock);
        assertTrue(prefs.isHotSeatSameAsHome());
        // After the tap the preview drops to 4 cells and spans, the launcher's inv.o becomes 4 as
        // well, and the hotseat icon size equals the workspace icon size.
        assertEquals(4, ((GridLayoutManager) hotseat.getLayoutManager()).getSpanCount());
        assertEquals(4, hotseat.getAdapter().getItemCount());
        assertEquals(4, launcher.getDeviceProfile().inv.o);
        assertEquals(launcher.getDeviceProfile().iconSizePx, launcher.getDeviceProfile().hotseatIconSizePx);
    }
}
