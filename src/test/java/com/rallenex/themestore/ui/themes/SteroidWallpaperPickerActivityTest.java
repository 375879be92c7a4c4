/*
 * Checks that the system's ACTION_SET_WALLPAPER resolves to SteroidWallpaperPickerActivity, which
 * is a ThemeStoreActivity, and that it opens on the wallpaper tab with the popular wallpapers
 * screen showing. Opening it this way sets the store preference saying the user came from another
 * app, and a second launch with a "wallpaperEntryPoint" extra of "Landed_Wallpaper_From_Cust"
 * clears it.
 */
package com.rallenex.themestore.ui.themes;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.wallpaper.WallpaperPopularFragment;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SteroidWallpaperPickerActivityTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void systemSetWallpaperActionOpensTheStoreOnItsWallpaperTab() {
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo picker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SteroidWallpaperPickerActivity.class.getName(), picker.activityInfo.name);
        // The resolved component is set on the intent so the activity is built from the same
        // intent the system would send.
        intent.setClassName(picker.activityInfo.packageName, picker.activityInfo.name);
        ThemeStoreActivity store = Robolectric.buildActivity(SteroidWallpaperPickerActivity.class, intent).setup().get();
        // Lets the pager and its first fragment settle before the tab and screen are read.
        idle();
        assertEquals(store.WALLPAPER_TAB, ((ViewPager) store.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(screen(store) instanceof WallpaperPopularFragment);
        assertTrue(ThemeStorePreferences.getInstance(store).isWallpaperLandedFromThirdParty());

        // The same intent is reused with the extra added, and the flag is read again through the
        // first activity's context from the shared preference instance.
        Robolectric.buildActivity(SteroidWallpaperPickerActivity.class,
                intent.putExtra("wallpaperEntryPoint", "Landed_Wallpaper_From_Cust")).setup();
        assertFalse(ThemeStorePreferences.getInstance(store).isWallpaperLandedFromThirdParty());
    }
}
