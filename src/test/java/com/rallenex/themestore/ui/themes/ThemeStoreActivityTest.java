/*
 * Checks how the store activity opens from the hub rows: tab titles, the tab chosen, the bottom
 * bar's selection and labels, and the first screen shown. The offline test calls goOffline before
 * opening the store, so the store's first check sees no connection. It then lands on My Themes
 * with only the System theme listed, and tapping Popular shows the no-connection layout instead of
 * the list.
 */
package com.rallenex.themestore.ui.themes;

import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.texts;
import static com.rallenex.themestore.ThemeStoreTestSupport.goOffline;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.rallenex.contentserver.ContentServerRule;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreActivityTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void hubRowsOpenTheStoreOnItsTabsAndBottomBarAtThemesOrWallpapers() {
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        TabLayout tabs = (TabLayout) store.findViewById(R.id.tabs);
        assertEquals("Wallpapers", tabs.getTabAt(0).getText());
        assertEquals("Themes", tabs.getTabAt(1).getText());
        // Tab index 1 is Themes, going by the titles checked just above.
        assertEquals(1, store.getCurrentTab());
        BottomNavigationView bar = (BottomNavigationView) store.findViewById(R.id.bottom_navigation_view);
        assertEquals(R.id.action_item_popular, bar.getSelectedItemId());
        // The My Themes menu item is the same id in both stores; its label reads "My Themes" or
        // "My Wallpapers" depending on which row opened the store.
        assertEquals("My Themes", bar.getMenu().findItem(R.id.action_item_my_themes).getTitle());
        assertTrue(screen(store) instanceof ThemeStorePopularFragment);

        ThemeStoreActivity wallpapers = openStoreFromHub(R.id.wallpaper_textview).get();
        assertEquals(0, wallpapers.getCurrentTab());
        bar = (BottomNavigationView) wallpapers.findViewById(R.id.bottom_navigation_view);
        assertEquals("My Wallpapers", bar.getMenu().findItem(R.id.action_item_my_themes).getTitle());
    }

    @Test
    public void offlineTheStoreOpensMyThemesAndPopularSaysThereIsNoConnection() {
        goOffline();
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        // Gives the store time to switch to My Themes after finding no connection.
        idleFor(100);
        assertTrue(screen(store) instanceof ThemeStoreMyThemesFragment);
        BottomNavigationView bar = (BottomNavigationView) store.findViewById(R.id.bottom_navigation_view);
        assertEquals(R.id.action_item_my_themes, bar.getSelectedItemId());
        // Only the built-in System theme entry is listed while offline.
        assertEquals(Collections.singletonList("System theme"),
                texts(list(store, R.id.themestore_mythemes_recyclerview), R.id.mytheme_theme_name));

        tap(store.findViewById(R.id.action_item_popular));
        View screen = screen(store).getView();
        // The popular screen swaps visibility: the no-connection layout is visible and the themes
        // list is GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_internet_theme_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.themestore_base_recyclerview).getVisibility());
    }
}
