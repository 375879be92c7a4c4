/*
 * Robolectric tests of the wallpaper detail screen, opened from the settings hub and the first
 * card of the wallpaper grid. Started services do not run on their own here, so each test runs the
 * download or apply service itself, as the system would. One test follows a wallpaper through
 * download, setting it as the wallpaper, and deletion. One checks that a download failing after
 * the screen is left no longer counts as in progress. One checks the storage permission prompt and
 * the full-screen viewer.
 */
package com.rallenex.themestore.ui.wallpaper;

import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.awaitCards;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.requests;
import static com.rallenex.themestore.ThemeStoreTestSupport.runStartedService;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static com.rallenex.themestore.ThemeStoreTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.LauncherTestSupport;
import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.core.wallpaper.WallPaperApplyService;
import com.rallenex.themestore.core.wallpaper.WallPaperDownloadService;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailFragmentTest {

    /**
     * A fresh server per test, so failures and request counts never carry over.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * Waits for three grid cards whose download counts are bound before the click, then for the
     * detail's size text, which marks its content as loaded.
     */
    private ThemeStoreActivity openDetailOfFirstWallpaper() throws Exception {
        ThemeStoreActivity store = openStoreFromHub(R.id.wallpaper_textview).get();
        awaitCards(store, R.id.wallpaper_base_recyclerview, R.id.popular_wallpaper_layout,
                R.id.popular_wallpaper_download_tv, 3).get(0).performClick();
        waitFor(() -> screen(store) instanceof WallpaperDetailFragment
                && "0.1 MB".contentEquals(((TextView) view(store, R.id.wp_size_tv)).getText()));
        return store;
    }

    @Test
    public void downloadSetAsWallpaperAndDelete() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With write access granted, the apply button starts the download without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The home screen is up, as it is when the user reaches the settings hub.
        LauncherTestSupport.openLauncher();
        ThemeStoreActivity store = openDetailOfFirstWallpaper();
        assertEquals("201", ((TextView) view(store, R.id.wp_download_tv)).getText().toString());

        view(store, R.id.wp_details_apply_bt).performClick();
        assertEquals(View.VISIBLE, view(store, R.id.wp_details_progress_bar).getVisibility());
        // The download service only runs when the test runs it; the file is named after the
        // wallpaper id, 5001.
        runStartedService(WallPaperDownloadService.class);
        final File file = new File(Environment.getExternalStorageDirectory(), ".MMX Wallpapers/5001.png");
        // The delete button appears once the download has finished, and by then the progress bar
        // is hidden.
        waitFor(() -> view(store, R.id.wp_details_uninstall_btn).getVisibility() == View.VISIBLE);
        assertTrue(file.length() > 0);
        assertEquals(View.GONE, view(store, R.id.wp_details_progress_bar).getVisibility());

        // The flag is checked false first so the later true can only come from applying.
        assertFalse(SteroidAppState.getInstance().checkIsWallpaperChangedSinceLastCheck());
        view(store, R.id.wp_details_set_btn).performClick();
        runStartedService(WallPaperApplyService.class);
        waitFor(() -> SteroidAppState.getInstance().checkIsWallpaperChangedSinceLastCheck());
        // The applied bitmap must be scaled to the display's full width and height.
        Bitmap applied = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, applied.getWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, applied.getHeight());
        assertEquals(5001, ThemeStoreModule.getInstance().getWallPaperEngine().getAppliedWallPaperInfo().getId());

        // In this dialog the negative button confirms deletion: afterwards the file is gone and no
        // wallpaper is recorded as applied.
        view(store, R.id.wp_details_uninstall_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(file.exists());
        assertEquals(null, ThemeStoreModule.getInstance().getWallPaperEngine().getAppliedWallPaperInfo());
    }

    @Test
    public void aDownloadThatFailsAfterTheScreenIsLeftIsNoLongerInProgress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeStoreActivity store = openDetailOfFirstWallpaper();
        // Only the full image fails, so the detail stays loaded while the download fails.
        server.get().fail("/img/w5001_full.png", 500);
        view(store, R.id.wp_details_apply_bt).performClick();
        store.onBackPressed();
        idleFor(0);
        // The count is taken before the service runs, so the wait below sees the service's own
        // request.
        long asked = requests(server.get(), "/img/w5001_full.png");
        runStartedService(WallPaperDownloadService.class);
        waitFor(() -> requests(server.get(), "/img/w5001_full.png") > asked);
        // The engine must clear its in-progress state even though the screen that started the
        // download has gone.
        waitFor(() -> !ThemeStoreModule.getInstance().getWallPaperEngine().isDownloadInProgress());
    }

    @Test
    public void storagePermissionIsAskedWhereMissingAndTheImageOpensTheViewer() throws Exception {
        ThemeStoreActivity store = openDetailOfFirstWallpaper();
        view(store, R.id.wp_details_apply_bt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(store).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Before permission is granted, no service has been started yet.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the grant to the activity must go on to start the download service.
        store.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(WallPaperDownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // A tap on the image opens the full-screen viewer with the wallpaper's full image URL
        // first in its list.
        view(store, R.id.wallpaper_img).performClick();
        Intent viewer = shadowOf(store).getNextStartedActivity();
        assertEquals("com.rallenex.themestore.ui.themes.ThemeFullScreenImageActivity",
                store.getPackageManager().resolveActivity(viewer, 0).activityInfo.name);
        assertEquals(server.get().baseUrl() + "/img/w5001_full.png",
                viewer.getBundleExtra("data").getStringArrayList("theme_images_list").get(0));
    }
}
