/*
 * A Robolectric test that opening the wallpaper store schedules a persisted clean-up job with id
 * 5000. When that job starts, it queues a worker as job 5001. The worker moves old per-category
 * files to top-level names built from the ids the server knows, and it leaves files it cannot
 * match. Once every file is matched it sets the wallpaper-updated-locally flag. A later store
 * start then schedules no clean-up job.
 */
package com.rallenex.themestore.utilities;

import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.putWallpapers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WallPaperFileUtilsTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void storeSchedulesTheCleanUpThatRenamesOldFilesByTheServersIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), ".MMX Wallpapers");
        // Both files sit in category subfolders. The server knows the leading number of the
        // Landscapes file but not that of the Patterns file.
        File known = putWallpapers("Landscapes/17_Landscapes_1.png")[0];
        File unknown = putWallpapers("Patterns/99_Patterns_1.png")[0];
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        openStoreFromHub(R.id.wallpaper_textview).get();
        // The job is scheduled once the store has saved the wallpaper-detail content URL, so the
        // test waits for that URL first.
        waitFor(() -> !ThemeStorePreferences.getInstance(app).getContentUrl(CategoryType.WALLPAPER_DETAIL.getName()).isEmpty());
        JobInfo job = scheduler.getPendingJob(5000);
        assertEquals(WallpaperCleanUpService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());

        // onStartJob receives null because the shown code only checks that the worker is queued.
        Robolectric.buildService(WallpaperCleanUpService.class).create().get().onStartJob(null);
        assertEquals(WallpaperCleanUpWorker.class.getName(), scheduler.getPendingJob(5001).getService().getClassName());
        // The first worker run moves the known file to 5002.png and removes its emptied folder. It
        // leaves the unknown file in place, and the flag stays false because one file was not
        // matched.
        Robolectric.buildService(WallpaperCleanUpWorker.class).create().get().onHandleWork(new Intent());
        waitFor(() -> !known.getParentFile().exists());
        assertTrue(new File(dir, "5002.png").exists());
        assertTrue(unknown.exists());
        assertFalse(ThemeStorePreferences.getInstance(app).isWallpaperUpdatedLocally());

        // Giving the leftover file the known leading number lets the second run match it. After
        // that run only 5002.png remains and the flag is set.
        assertTrue(unknown.renameTo(new File(unknown.getParentFile(), "17_Patterns_1.png")));
        Robolectric.buildService(WallpaperCleanUpWorker.class).create().get().onHandleWork(new Intent());
        waitFor(() -> ThemeStorePreferences.getInstance(app).isWallpaperUpdatedLocally() && dir.list().length == 1);
        assertEquals("5002.png", String.join(",", dir.list()));
        // Pending jobs are cleared, so a job found after the next store start could only come from
        // that start. With the flag set, none is scheduled.
        scheduler.cancelAll();
        openStoreFromHub(R.id.wallpaper_textview).get();
        assertNull(scheduler.getPendingJob(5000));
    }
}
