package com.rallenex.steroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.launcher3.LauncherTestSupport;
import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndTheHomeActivityOpens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplicationExt);
        assertNotNull(AppModule.getInstance().getApiManager());
        assertNotNull(AppModulePreferences.getInstance());
        assertNotNull(LauncherTestSupport.openLauncher().getWorkspace());
    }
}
