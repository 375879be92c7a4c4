/*
 * Robolectric tests of the home-screen settings screen opened from the settings hub. The first
 * test moves the column, icon-size and row seekbars and taps the cube transition. After each
 * change it checks the saved preference, the screen's workspace preview and the running launcher.
 * The second test checks that an icon-size round trip restores the saved size, and the third that
 * the screen asks for storage read access when it lacks it.
 */
package com.rallenex.customization;

import static com.android.launcher3.LauncherTestSupport.installApps;
import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.row;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.drag;
import static com.rallenex.customization.CustomizationTestSupport.openFromHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomizationTestSupport.WallpaperDrawableShadow.class)
public class HomeScreenSettingActivityTest {

    @Test
    public void gridIconSizeAndTransitionChangeThePreviewAreSavedAndReachTheLauncher() throws Exception {
        // Granting read access up front keeps the screen from requesting it, which the last test
        // shows it does otherwise.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The wallpaper is set before the screen opens, so the blurred image and the background
        // checked below have one to come from.
        setWallpaper();
        installApps(2);
        Launcher launcher = openLauncher();
        HomeScreenSettingActivity screen = openFromHub(R.id.homescreen_text_view, HomeScreenSettingActivity.class);
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(screen);

        final ImageView blur = (ImageView) screen.findViewById(R.id.img_blurr);
        // The blurred image arrives later, so the test runs the looper until it has a bitmap; from
        // the 100×200 wallpaper it should be 20 px wide.
        waitFor(() -> blur.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) blur.getDrawable()).getBitmap() != null);
        assertEquals(20, ((BitmapDrawable) blur.getDrawable()).getBitmap().getWidth());
        assertTrue(screen.findViewById(R.id.rl_main).getBackground() instanceof BitmapDrawable);
        RecyclerView workspace = (RecyclerView) screen.findViewById(R.id.recyclerview_workspace);
        // The preview has one row fewer than the grid: 5 rows and 4 columns give (5 - 1) × 4 = 16
        // cells.
        assertEquals((5 - 1) * 4, workspace.getAdapter().getItemCount());
        // Preview icons are drawn at 0.45 of the saved size, rounded; a 48 px size would give
        // round(21.6) = 22 px.
        assertEquals(Math.round(prefs.getUpdatedIconSizePx() * 0.45f), iconWidth(row(workspace, R.id.txtPreview, "App 1")));

        // Column progress is the column count minus 3, so progress 2 picks 5 columns and the
        // preview grows to 20 cells.
        drag((SeekBar) screen.findViewById(R.id.columns_seekBar), 5 - 3);
        assertEquals(5, prefs.getNoOfColumns());
        assertEquals((5 - 1) * 5, workspace.getAdapter().getItemCount());
        assertEquals(5, launcher.getDeviceProfile().inv.e);

        int iconSize = prefs.getUpdatedIconSizePx();
        SeekBar icon = (SeekBar) screen.findViewById(R.id.icon_size_seekBar);
        drag(icon, icon.getProgress() - 30);
        assertNotEquals(iconSize, prefs.getUpdatedIconSizePx());
        assertEquals(prefs.getUpdatedIconSizePx(), launcher.getDeviceProfile().iconSizePx);
        assertEquals(Math.round(prefs.getUpdatedIconSizePx() * 0.45f), iconWidth(row(workspace, R.id.txtPreview, "App 1")));

        // Row progress is the row count minus 4, so progress 2 picks 6 rows and gives (6 - 1) × 5
        // = 25 cells.
        drag((SeekBar) screen.findViewById(R.id.rows_seekBar), 6 - 4);
        assertEquals(6, prefs.getNoOfRows());
        assertEquals(6, launcher.getDeviceProfile().inv.d);
        assertEquals((6 - 1) * 5, workspace.getAdapter().getItemCount());

        // The old page is kept so the test can see that choosing the cube transition, saved as 1,
        // replaces the launcher's first page.
        View page = launcher.getWorkspace().getPageAt(0);
        tap(screen.findViewById(R.id.cube_anim_radio_btn));
        assertEquals(1, prefs.getHomeScreenTransitionEffect());
        assertNotSame(page, launcher.getWorkspace().getPageAt(0));
    }

    @Test
    public void movingTheIconSizeAwayAndBackOnAFiveRowGridKeepsTheIconSize() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeScreenSettingActivity screen = openFromHub(R.id.homescreen_text_view, HomeScreenSettingActivity.class);
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(screen);
        assertEquals(5, prefs.getNoOfRows());
        int iconSize = prefs.getUpdatedIconSizePx();
        SeekBar icon = (SeekBar) screen.findViewById(R.id.icon_size_seekBar);
        // The start progress is kept so the bar can return exactly; the saved size must then match
        // the original, with no drift.
        int start = icon.getProgress();
        drag(icon, start - 30);
        drag(icon, start);
        assertEquals(start, icon.getProgress());
        assertEquals(iconSize, prefs.getUpdatedIconSizePx());
    }

    @Test
    public void withoutTheStoragePermissionTheScreenAsksForIt() {
        HomeScreenSettingActivity screen = openFromHub(R.id.homescreen_text_view, HomeScreenSettingActivity.class);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    private static void setWallpaper() throws Exception {
        WallpaperManager.getInstance(app()).setBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
    }

    /**
     * The icon is the cell's top compound drawable (index 1 of left, top, right, bottom), and its
     * bounds give the drawn size.
     */
    private static int iconWidth(View cell) {
        return ((TextView) cell).getCompoundDrawables()[1].getBounds().width();
    }
}
