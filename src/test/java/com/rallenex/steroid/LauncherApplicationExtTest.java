/*
 * Checks what the Application's start does with the core updater service. When it can be bound,
 * the device identifiers it returns are saved in AppModulePreferences and the connection is
 * released. When it cannot be bound, the launcher still comes up and nothing is saved.
 */
package com.rallenex.steroid;

import static com.android.launcher3.LauncherTestSupport.CORE_UPDATER;
import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.installCoreUpdater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.launcher3.Launcher;
import com.rallenex.common.AppModulePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationExtTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void theStartReadsTheDeviceIdentifiersFromTheCoreUpdater() {
        installCoreUpdater(new String[]{"351111", "352222"}, "40445:2.1");
        Robolectric.buildActivity(Launcher.class).setup();
        // Runs the main looper so the bound service's answer is handled before the preferences are
        // read.
        idle();
        AppModulePreferences prefs = AppModulePreferences.getInstance();
        assertEquals("351111", prefs.getString("imei0"));
        assertEquals("352222", prefs.getString("imei1"));
        // From the leading "40445" the first three digits become mcc0 404 and the next two mnc0
        // 45.
        assertEquals(404, prefs.getInt("mcc0"));
        assertEquals(45, prefs.getInt("mnc0"));
        // One unbound connection shows the start let the service go after reading from it.
        assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutTheCoreUpdaterTheStartGoesOnAndSavesNothing() {
        shadowOf(mApp).declareComponentUnbindable(CORE_UPDATER);
        assertNotNull(Robolectric.buildActivity(Launcher.class).setup().get().getWorkspace());
        idle();
        // Neither an identifier nor a network code was written when the bind failed.
        assertNull(AppModulePreferences.getInstance().getString("imei0"));
        assertEquals(0, AppModulePreferences.getInstance().getInt("mcc0"));
    }
}
