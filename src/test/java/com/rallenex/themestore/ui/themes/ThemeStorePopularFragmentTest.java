/*
 * Robolectric tests for the Popular themes grid, fed by the content server. The first test checks
 * the order of card view types, that an unfilled banner takes no space, and that scrolling to the
 * end asks for no second page. The second test makes /api/themes fail and checks the toast, the
 * hidden spinner and the empty grid. It then clears the failure and checks that leaving Popular
 * and coming back loads the themes.
 */
package com.rallenex.themestore.ui.themes;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.texts;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static com.rallenex.themestore.ThemeStoreTestSupport.themesRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rallenex.contentserver.ContentServerRule;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeStorePopularFragmentTest {

    /**
     * The theme names in the order the grid shows them; both tests compare against this list.
     */
    private static final List<String> THEMES = Arrays.asList("Ocean", "Forest", "Sunset", "Night City", "Neon", "Paper");

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void popularShowsTheServersThemesInLayoutOrderWithNoFillAdCardsAndAsksNoFurtherPage() {
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        RecyclerView grid = list(store, R.id.themestore_base_recyclerview);
        waitFor(() -> texts(grid, R.id.popular_theme_name).size() == 6);
        assertEquals(THEMES, texts(grid, R.id.popular_theme_name));
        List<Integer> cards = new ArrayList<>();
        // Reads every adapter item's view type, including items that are not theme cards, to check
        // the full layout.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            cards.add(grid.getAdapter().getItemViewType(i));
        }
        // banner, the layout's three unrepeated and three repeated theme cards, a small ad
        assertEquals(Arrays.asList(0, 30, 30, 30, 30, 30, 30, 101), cards);
        // The banner never loads here, which is why the first row checked next is a theme card.
        assertFalse(store.mPopularThemesBannerLoaded);
        // the unfilled banner takes no room: the first theme card is the top row
        assertEquals(1, grid.getChildAdapterPosition(grid.getChildAt(0)));

        // Scrolling well past the end would start a further page load if the list offered one. One
        // request and an unchanged eight items show that it asks for nothing more.
        grid.scrollBy(0, 10000);
        idle();
        assertEquals(1, themesRequests(server.get()));
        assertEquals(8, grid.getAdapter().getItemCount());
    }

    @Test
    public void aServerErrorSaysSoAndComingBackToPopularReloads() {
        // Every call to /api/themes now returns 500.
        server.get().fail("/api/themes", 500);
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(store.getString(R.string.ts_unable_to_reach_server), ShadowToast.getTextOfLatestToast());
        View screen = screen(store).getView();
        // After the failure the spinner is hidden and no theme card is bound.
        assertEquals(View.GONE, screen.findViewById(R.id.themestore_circular_progress_layout).getVisibility());
        assertTrue(texts(list(store, R.id.themestore_base_recyclerview), R.id.popular_theme_name).isEmpty());

        // Status 0 lifts the failure, as the successful reload below shows.
        server.get().fail("/api/themes", 0);
        // Switching to Category and back to Popular makes the Popular grid load again from the
        // server.
        tap(store.findViewById(R.id.action_item_category));
        tap(store.findViewById(R.id.action_item_popular));
        RecyclerView grid = list(store, R.id.themestore_base_recyclerview);
        waitFor(() -> texts(grid, R.id.popular_theme_name).size() == 6);
        assertEquals(THEMES, texts(grid, R.id.popular_theme_name));
    }
}
