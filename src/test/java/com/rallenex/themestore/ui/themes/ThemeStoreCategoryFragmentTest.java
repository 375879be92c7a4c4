/*
 * Checks the store's Category screen: the bottom bar opens a grid of three categories, and tapping
 * "City" loads its three themes and puts "City" in the toolbar. The second test points the
 * "themes" layout preference at a layout whose properties list category_based_theme first, and
 * checks that popular themes and the same category path still load with that layout. openCity
 * holds the shared steps and asserts, so calling it is itself the check.
 */
package com.rallenex.themestore.ui.themes;

import static com.android.launcher3.LauncherTestSupport.row;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.texts;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.contentserver.ContentServerRule;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreCategoryFragmentTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void categoriesShowAndACategoryShowsItsThemes() {
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        // Before a category is open, the toolbar shows the store's own title.
        assertEquals(store.getString(R.string.toolbar_title_themestore), toolbarTitle(store));
        openCity(store);
        assertEquals("City", toolbarTitle(store));
        // The themes request for City carries catid=2.
        assertTrue(server.get().requests().toString().contains("catid=2"));
    }

    @Test
    public void aThemesLayoutNamingCategoryBasedThemesStillLetsACategoryLoadItsThemes() {
        // the config names a themes layout whose properties list category_based_theme first
        AppModule.getInstance().getApiManager().getLayoutUrl("themes").blockingFirst();
        AppModulePreferences.getInstance().saveString("themes", server.get().baseUrl() + "/layout/themes_category_based.json");
        // The saved string takes effect only after commitChanges.
        AppModulePreferences.getInstance().commitChanges();
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        RecyclerView popular = list(store, R.id.themestore_base_recyclerview);
        // Waits for the six popular themes so the custom layout has loaded before the category
        // screen is opened.
        waitFor(() -> texts(popular, R.id.popular_theme_name).size() == 6);
        openCity(store);
    }

    private static String toolbarTitle(ThemeStoreActivity store) {
        return ((TextView) store.findViewById(R.id.themestore_toolbar_title)).getText().toString();
    }

    /** Bottom bar Category, the categories' grid, then the themes of "City". */
    private void openCity(ThemeStoreActivity store) {
        tap(store.findViewById(R.id.action_item_category));
        RecyclerView categories = list(store, R.id.themestore_base_recyclerview);
        // Waits for all three categories before their order is checked.
        waitFor(() -> texts(categories, R.id.category_name).size() == 3);
        assertEquals(Arrays.asList("Nature", "City", "Abstract"), texts(categories, R.id.category_name));
        // row finds the grid entry named "City", and the tap goes to its layout view, which takes
        // the click.
        tap(row(categories, R.id.category_name, "City").findViewById(R.id.category_theme_layout));
        RecyclerView themes = list(store, R.id.ts_cbt_base_recyclerview);
        // The category's themes appear in a separate list, so the wait is on that list's three
        // names.
        waitFor(() -> texts(themes, R.id.popular_theme_name).size() == 3);
        assertEquals(Arrays.asList("Night City", "Neon", "Paper"), texts(themes, R.id.popular_theme_name));
    }
}
