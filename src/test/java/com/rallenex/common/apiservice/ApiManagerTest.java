package com.rallenex.common.apiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.utilities.Utils;
import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.core.ThemeStoreModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void launcherConfigFetchSavesTheServersUrlsThenItsAdConfigs() {
        final AppModulePreferences prefs = AppModulePreferences.getInstance();
        AppModule.getInstance().fetchLauncherConfig();
        server.waitUntil(() -> ThemeStoreModule.getInstance().getAdUnitId("small", "themes") != null
                && !prefs.getUrl("around_web_ad_unit").isEmpty());

        String base = server.get().baseUrl();
        assertEquals(base + "/layout/themes.json", prefs.getUrl("themes"));
        assertEquals(base + "/layout/category_based_wallpapers.json", prefs.getUrl("category_based_wallpapers"));
        assertEquals(base + "/analytics/v2", Utils.getAnalyticsV2Url());
        assertEquals(base + "/feedback", prefs.getUrl("sqlendpoint"));
        assertEquals(base + "/web/index.html", prefs.getUrl("aw_home"));
        assertEquals("PageId", prefs.getString("contentid"));
        assertEquals("store-small", ThemeStoreModule.getInstance().getAdUnitId("small", "themes"));
        assertTrue(prefs.getUrl("around_web_ad_unit").contains("around-interstitial"));
    }

    @Test
    public void layoutUrlLookupFetchesTheConfigOnceAndReportsAServerError() {
        ApiManager apiManager = AppModule.getInstance().getApiManager();
        server.get().fail("/config.json", 500);
        try {
            apiManager.getLayoutUrl("wallpapers").blockingFirst();
            throw new AssertionError("no error");
        } catch (HttpException e) {
            assertEquals(500, e.code());
        }
        server.get().fail("/config.json", 0);

        String base = server.get().baseUrl();
        assertEquals(base + "/layout/wallpapers.json", apiManager.getLayoutUrl("wallpapers").blockingFirst());
        assertEquals(base + "/layout/themes.json", apiManager.getLayoutUrl("themes").blockingFirst());
        assertEquals(2, server.get().requests().size());
    }
}
