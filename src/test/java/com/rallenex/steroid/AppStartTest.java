package com.rallenex.steroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.launcher3.Launcher;
import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.customization.LauncherSettingActivity;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndTheHomeActivityOpens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplicationExt);
        assertNotNull(AppModule.getInstance().getApiManager());
        assertNotNull(AppModulePreferences.getInstance());
        assertNotNull(Robolectric.buildActivity(Launcher.class).setup().get());
    }

    @Test
    public void settingsHubOpensWithItsLayoutInASecondTest() {
        LauncherSettingActivity hub = Robolectric.buildActivity(LauncherSettingActivity.class).setup().get();
        assertNotNull(hub.findViewById(R.id.themestore_textview));
    }
}
