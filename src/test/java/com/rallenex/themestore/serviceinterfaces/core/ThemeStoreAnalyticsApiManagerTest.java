/*
 * Checks that opening a popular wallpaper and then a popular theme each posts one JSON "VIEWED"
 * event to /analytics/v2 on the local server, with the right app_name and item id. The store opens
 * on its wallpaper tab from the hub, and the pager is then moved to the themes page. Posts build
 * up across the test, so the theme event is read at index 1 only after the count reaches 2.
 */
package com.rallenex.themestore.serviceinterfaces.core;

import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.awaitCards;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.steroid.launcher.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreAnalyticsApiManagerTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void wallpaperAndThemeViewsArePostedAsJsonToTheConfigsAnalyticsUrl() throws Exception {
        ThemeStoreActivity store = openStoreFromHub(R.id.wallpaper_textview).get();
        // awaitCards waits until three wallpaper cards show their download text, then the first
        // card is clicked.
        awaitCards(store, R.id.wallpaper_base_recyclerview, R.id.popular_wallpaper_layout,
                R.id.popular_wallpaper_download_tv, 3).get(0).performClick();
        // The post is sent in the background, so the test waits for it before parsing the body.
        waitFor(() -> server.get().posts("/analytics/v2").size() == 1);
        JSONObject wallpaperEvent = new JSONObject(server.get().posts("/analytics/v2").get(0));
        assertEquals("wallpapers_store", wallpaperEvent.getString("app_name"));
        assertEquals("VIEWED", wallpaperEvent.getString("event_name"));
        assertEquals(5001, wallpaperEvent.getLong("wallpaper_id"));

        ((ViewPager) store.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        awaitCards(store, R.id.themestore_base_recyclerview, R.id.popular_theme_layout,
                R.id.popular_theme_name, 1).get(0).performClick();
        waitFor(() -> server.get().posts("/analytics/v2").size() == 2);
        JSONObject themeEvent = new JSONObject(server.get().posts("/analytics/v2").get(1));
        assertEquals("theme_store", themeEvent.getString("app_name"));
        assertEquals("VIEWED", themeEvent.getString("event_name"));
        // 101 is the id of the first popular theme the server returns.
        assertEquals(101, themeEvent.getInt("theme_id"));
    }
}
