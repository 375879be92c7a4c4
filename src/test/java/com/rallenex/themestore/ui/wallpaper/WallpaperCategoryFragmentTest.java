/*
 * A Robolectric test for the wallpaper Category tab. It waits for the two category cards from the
 * content server and checks their names in order. Opening the first category then shows its three
 * wallpapers in the category detail fragment. The server's request log confirms that page 1 was
 * fetched with that category's catid.
 */
package com.rallenex.themestore.ui.wallpaper;

import static com.rallenex.themestore.ThemeStoreTestSupport.awaitCards;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCategoryFragmentTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void categoriesAndTheWallpapersOfOne() throws Exception {
        ThemeStoreActivity store = openStoreFromHub(R.id.wallpaper_textview).get();
        store.findViewById(R.id.action_item_category).performClick();
        // awaitCards waits until the list binds the given number of cards carrying the named text
        // view.
        List<View> categories = awaitCards(store, R.id.wallpaper_base_recyclerview, R.id.category_wallpaper_layout,
                R.id.wallpaper_category_name, 2);
        assertTrue(screen(store) instanceof WallpaperCategoryFragment);
        List<String> names = new ArrayList<>();
        for (View card : categories) {
            names.add(((TextView) card.findViewById(R.id.wallpaper_category_name)).getText().toString());
        }
        assertEquals("[Landscapes, Patterns]", names.toString());

        // Opening Landscapes replaces the screen with the category detail, which asks the server
        // for page 1 filtered by catid.
        categories.get(0).performClick();
        assertEquals(3, awaitCards(store, R.id.wp_cbt_base_recyclerview, R.id.popular_wallpaper_layout,
                R.id.popular_wallpaper_download_tv, 3).size());
        assertTrue(screen(store) instanceof WallpaperCategoryDetailFragment);
        assertTrue(server.get().requests().contains("GET /api/wallpapers?page=1&catid=11"));
    }
}
