/*
 * Drives the app config fetch against the local content server that ContentServerRule starts for
 * each test. The scheduled ConfigScheduler job fetches the config and stores its URLs and ad units
 * in the AppModulePreferences singleton. fetchAppConfigIfNotLoaded schedules that job again only
 * once the saved config is over a day old. getLayoutUrl fetches a config when none is saved or the
 * saved one is stale, and surfaces HTTP and connection failures as HttpException. The tests move
 * between these cases by rewriting the shared config_saved_on time, so the order of steps within
 * each test matters.
 */
package com.rallenex.common.apiservice;

import static com.android.launcher3.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;

import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.utilities.ConfigScheduler;
import com.rallenex.common.utilities.NetworkUtils;
import com.rallenex.common.utilities.Utils;
import com.rallenex.contentserver.ContentServer;
import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.core.ThemeStoreModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /** A saved time just over a day old. */
    private static final long DAY_OLD = System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1000L;

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void theJobScheduledAtStartSavesTheConfigAndItsAdConfigsAndADayOldConfigSchedulesItAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AppModulePreferences prefs = AppModulePreferences.getInstance();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(ConfigScheduler.class.getName(),
                scheduler.getPendingJob(ConfigScheduler.CONFIG_SCHEDULER_ID).getService().getClassName());
        // With the start-up job cancelled, the later assertNull can pass only if
        // fetchAppConfigIfNotLoaded schedules nothing; the pending start-up job would otherwise
        // still be there.
        scheduler.cancelAll();

        // Calls the job body directly with null parameters instead of waiting for the scheduler.
        // The saved values appear asynchronously, so the test polls until both the theme ad unit
        // and the around-web ad URL exist.
        Robolectric.setupService(ConfigScheduler.class).onStartJob(null);
        waitFor(() -> ThemeStoreModule.getInstance().getAdUnitId("small", "themes") != null
                && !prefs.getUrl("around_web_ad_unit").isEmpty());
        // The server listens on a port picked at start (port 0 in ContentServerRule), so every
        // expected URL is built from its base, for example base + "/layout/themes.json".
        String base = server.get().baseUrl();
        assertEquals(base + "/layout/themes.json", prefs.getUrl("themes"));
        assertEquals(base + "/layout/category_based_wallpapers.json", prefs.getUrl("category_based_wallpapers"));
        assertEquals(base + "/analytics/v2", Utils.getAnalyticsV2Url());
        assertEquals(base + "/feedback", prefs.getUrl("sqlendpoint"));
        assertEquals(base + "/", prefs.getUrl("aw_home"));
        assertEquals("PageId", prefs.getString("contentid"));
        assertEquals("store-small", ThemeStoreModule.getInstance().getAdUnitId("small", "themes"));
        assertTrue(prefs.getUrl("around_web_ad_unit").contains("around-interstitial"));

        // The config was just saved, so this call must leave the scheduler empty.
        AppModule.getInstance().getApiManager().fetchAppConfigIfNotLoaded(app);
        assertNull(scheduler.getPendingJob(ConfigScheduler.CONFIG_SCHEDULER_ID));
        // Backdating the save time by just over a day is the only change, and it is enough to make
        // the same call schedule the job again.
        prefs.commitLong("config_saved_on", DAY_OLD);
        AppModule.getInstance().getApiManager().fetchAppConfigIfNotLoaded(app);
        assertNotNull(scheduler.getPendingJob(ConfigScheduler.CONFIG_SCHEDULER_ID));
    }

    @Test
    public void aLayoutUrlFetchesAMissingOrDayOldConfigAndAFailedFetchKeepsTheSavedOne() throws Exception {
        ApiManager apiManager = AppModule.getInstance().getApiManager();
        AppModulePreferences prefs = AppModulePreferences.getInstance();
        // Nothing is saved yet, so getLayoutUrl has to fetch. The server's 500 reaches the caller
        // as an HttpException carrying that code.
        server.get().fail("/config.json", 500);
        try {
            apiManager.getLayoutUrl("wallpapers").blockingFirst();
            throw new AssertionError("no error");
        } catch (HttpException e) {
            assertEquals(500, e.code());
        }
        // A code of 0 lets the following requests succeed, as the next fetch shows.
        server.get().fail("/config.json", 0);

        String base = server.get().baseUrl();
        String themes = base + "/layout/themes.json";
        assertEquals(base + "/layout/wallpapers.json", apiManager.getLayoutUrl("wallpapers").blockingFirst());
        assertEquals(themes, apiManager.getLayoutUrl("themes").blockingFirst());
        // Two requests: the failed one and the fetch for "wallpapers". The "themes" lookup is
        // answered from the config just saved, without a request.
        assertEquals(2, server.get().requests().size());
        prefs.commitLong("config_saved_on", DAY_OLD);
        assertEquals(themes, apiManager.getLayoutUrl("themes").blockingFirst());
        // Making the saved config stale costs exactly one more request, 2 → 3.
        assertEquals(3, server.get().requests().size());

        // A host that accepts each connection and drops it at once.
        prefs.commitLong("config_saved_on", DAY_OLD);
        final AtomicInteger tries = new AtomicInteger();
        // Binds to any free loopback port with a backlog of 50. The thread counts each connection
        // and closes it at once, so every fetch attempt fails with an I/O error. When
        // try-with-resources closes the socket, accept throws and the thread ends.
        try (final ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = dropping.accept();
                        tries.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception closed) {
                }
            }).start();
            // Redirects the config URL to the dropping host; ContentServerRule clears this
            // property after the test.
            System.setProperty(ContentServer.CONFIG_URL_PROPERTY, "http://127.0.0.1:" + dropping.getLocalPort() + "/config.json");
            try {
                apiManager.getLayoutUrl("themes").blockingFirst();
                throw new AssertionError("no error");
            } catch (HttpException e) {
                // A dropped connection has no HTTP status, so it is reported with
                // NetworkUtils.ERROR_CODE_IO in place of one.
                assertEquals(NetworkUtils.ERROR_CODE_IO, e.code());
            }
        }
        // The test expects four connections from a single getLayoutUrl call.
        assertEquals(4, tries.get());
        // The failed fetch left the URLs saved from the last good config in place.
        assertEquals(themes, prefs.getUrl("themes"));
    }
}
