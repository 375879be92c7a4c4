/*
 * Robolectric tests of the theme detail screen, each reached the way a user gets there: settings
 * hub, the store's Popular grid, then a tap on the Ocean card. The server rule serves the store's
 * data and counts requests. With no installer, the detail shows the theme's figures and previews
 * and sends Download to the market page. With the installer, a download that ends in an install
 * starts the apply service and the home screen. A download that never ends stays in progress until
 * its five-minute alarm fires and survives leaving and reopening the detail. A failing detail
 * request is retried once only.
 */
package com.rallenex.themestore.ui.themes;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.row;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.texts;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.OCEAN;
import static com.rallenex.themestore.ThemeStoreTestSupport.installOcean;
import static com.rallenex.themestore.ThemeStoreTestSupport.installThemeInstaller;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.requestsAfterAWhile;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static com.rallenex.themestore.ThemeStoreTestSupport.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themeinstaller.DownloadAndInstallService;
import com.rallenex.themestore.core.themes.ThemeApplyService;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.service.model.ThemeInfo;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreDetailFragmentTest {

    /**
     * A new server for each test, so request counts and injected failures never carry over.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void detailShowsTheThemeOpensAPreviewFullScreenAndWithoutTheInstallerTheStorePage() {
        ThemeStoreActivity store = openOceanDetail();
        View detail = screen(store).getView();
        assertEquals("Ocean", text(store.getWindow().getDecorView(), R.id.themestore_toolbar_title));
        assertEquals("1.4 MB", text(detail, R.id.ts_size_tv));
        assertEquals("1707", text(detail, R.id.ts_download_tv));
        assertEquals("Nature", text(detail, R.id.theme_category_tv));
        assertEquals("Free", text(store.getWindow().getDecorView(), R.id.theme_free_tv));
        ViewPager previews = (ViewPager) detail.findViewById(R.id.ts_details_viewpager);
        assertEquals(2, previews.getAdapter().getCount());

        // A tap on the first preview starts the viewer; its "data" bundle must hold remote URLs
        // for both previews, in order.
        previews.getChildAt(0).performClick();
        Intent viewer = shadowOf(store).getNextStartedActivity();
        Bundle data = viewer.getBundleExtra("data");
        assertFalse(data.getBoolean("isLocal"));
        assertEquals(Arrays.asList(server.get().baseUrl() + "/img/t101_p1.png", server.get().baseUrl() + "/img/t101_p2.png"),
                data.getStringArrayList("theme_images_list"));
        ThemeFullScreenImageActivity fullScreen = Robolectric.buildActivity(ThemeFullScreenImageActivity.class, viewer).setup().get();
        idle();
        assertEquals(2, ((ViewPager) fullScreen.findViewById(R.id.full_screen_view_pager)).getAdapter().getCount());

        // No installer is installed in this test, so the button reads Download and leads to the
        // market page for the theme's package.
        assertEquals("Download", text(detail, R.id.ts_details_apply_bt));
        detail.findViewById(R.id.ts_details_apply_bt).performClick();
        assertEquals("market://details?id=" + OCEAN, shadowOf(store).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadAndApplyGoThroughTheInstallerAndTheInstalledThemeIsApplied() throws Exception {
        // The installer reports 10, 60 and 100 percent and then the result "installed".
        installThemeInstaller(new Intent().putExtra(DownloadAndInstallService.EXTRA_PROGRESS, new int[]{10, 60, 100})
                .putExtra(DownloadAndInstallService.EXTRA_RESULT, "installed"));
        ThemeStoreActivity store = openOceanDetail();
        View apply = screen(store).getView().findViewById(R.id.ts_details_apply_bt);
        assertEquals("Download & Apply", ((TextView) apply).getText().toString());
        installOcean(); // what the installer leaves on the device
        apply.performClick();
        idle();
        // startedService takes the last ThemeApplyService intent started since the previous drain;
        // its theme info must name the installed package.
        Intent applying = startedService(ThemeApplyService.class);
        assertEquals(OCEAN, ((ThemeInfo) applying.getParcelableExtra("theme_info")).getPackage());
        // After applying, the app starts a home-category activity.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(store.getApplication()).getNextStartedActivity().getCategories().iterator().next());
    }

    @Test
    public void aDownloadThatNeverEndsShowsProgressUntilTheFiveMinuteTimeout() {
        // Only 10 percent and no result are reported, so the download never finishes on its own.
        installThemeInstaller(new Intent().putExtra(DownloadAndInstallService.EXTRA_PROGRESS, new int[]{10}));
        ThemeStoreActivity store = openOceanDetail();
        View detail = screen(store).getView();
        // The time is read before the tap so the timer's start can be bounded from both sides.
        long tappedAt = SystemClock.elapsedRealtime();
        tap(detail.findViewById(R.id.ts_details_apply_bt));
        assertEquals("Downloading…", text(detail, R.id.ts_details_apply_bt));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ts_details_progress_bar).getVisibility());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) store.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm timeout = alarms.peekNextScheduledAlarm();
        // the clock moves on by a frame whenever a redraw is due, so the timer starts between the tap and now
        long startedAt = timeout.getTriggerAtMs() - 5 * 60 * 1000;
        // The alarm fires five minutes after the timer starts, so a trigger at 400000 ms means a
        // start at 100000 ms, which must fall inside the window.
        assertTrue(startedAt >= tappedAt && startedAt <= SystemClock.elapsedRealtime());
        // Firing the alarm acts as the timeout, which must return the button to its idle label and
        // hide the progress bar.
        alarms.fireAlarm(timeout);
        idle();
        assertEquals("Download & Apply", text(detail, R.id.ts_details_apply_bt));
        assertEquals(View.GONE, detail.findViewById(R.id.ts_details_progress_bar).getVisibility());
    }

    @Test
    public void aThemeLeftWhileItDownloadsShowsItDownloadingWhenOpenedAgain() {
        installThemeInstaller(new Intent().putExtra(DownloadAndInstallService.EXTRA_PROGRESS, new int[]{10}));
        ThemeStoreActivity store = openOceanDetail();
        tap(screen(store).getView().findViewById(R.id.ts_details_apply_bt));
        // Going back leaves the detail while the download is still running.
        store.onBackPressed();
        idle();
        openOcean(store);
        assertEquals("Downloading…", text(screen(store).getView(), R.id.ts_details_apply_bt));
        // The running download is kept in the store's preferences under the package name, and the
        // reopened detail must show it.
        assertTrue(ThemeStorePreferences.getInstance(store).getThemesDownloadList().containsKey(OCEAN));
    }

    @Test
    public void aDetailTheServerKeepsRefusingIsAskedForOnceMoreOnly() throws Exception {
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        RecyclerView grid = list(store, R.id.themestore_base_recyclerview);
        waitFor(() -> texts(grid, R.id.popular_theme_name).size() == 6);
        // From here every detail request answers 500.
        server.get().fail("/api/theme_detail", 500);
        tap(row(grid, R.id.popular_theme_name, "Ocean").findViewById(R.id.popular_theme_layout));
        // The count is taken after half a second of idling so that a further retry would be
        // counted; 2 means the first request and one retry.
        assertEquals(2, requestsAfterAWhile(server.get(), "/api/theme_detail"));
    }

    /** Popular, then a tap on the Ocean card. */
    private ThemeStoreActivity openOceanDetail() {
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        openOcean(store);
        return store;
    }

    /**
     * Waits for all six Popular names to be bound before tapping, then until the detail fragment
     * shows the Ocean title, so its content is loaded; the same store can be reused.
     */
    private static void openOcean(ThemeStoreActivity store) {
        RecyclerView grid = list(store, R.id.themestore_base_recyclerview);
        waitFor(() -> texts(grid, R.id.popular_theme_name).size() == 6);
        tap(row(grid, R.id.popular_theme_name, "Ocean").findViewById(R.id.popular_theme_layout));
        waitFor(() -> screen(store) instanceof ThemeStoreDetailFragment
                && "Ocean".equals(text(screen(store).getView(), R.id.ts_theme_title_tv)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
