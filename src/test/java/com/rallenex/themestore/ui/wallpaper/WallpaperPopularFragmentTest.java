/*
 * Robolectric tests for the Popular wallpapers grid. The first test uses the store's event stream
 * to fail the server right after page 1 arrives, so page 2 fails and must be asked for again. It
 * then checks the load-more overlay and the final stop at the end of the list. The second test
 * starts offline and checks that the store opens on My Wallpapers, and that Popular shows the
 * no-internet layout. It then checks that Try again loads the cards once the network is back.
 */
package com.rallenex.themestore.ui.wallpaper;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.awaitCards;
import static com.rallenex.themestore.ThemeStoreTestSupport.goOffline;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static com.rallenex.themestore.ThemeStoreTestSupport.stepUntil;
import static com.rallenex.themestore.ThemeStoreTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.events.ThemeStoreBaseEvent;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.utilities.CategoryType;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPopularFragmentTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * Counts only items whose view type is the WALLPAPERS category id, so the load-more and other
     * cards are left out. Two pages of three give 6.
     */
    private static int wallpaperCards(RecyclerView grid) {
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            count += grid.getAdapter().getItemViewType(i) == CategoryType.WALLPAPERS.getCategoryId() ? 1 : 0;
        }
        return count;
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void gridPagesUntilEorAndShowsTheLoadMoreOverlayWhileAFailedPageIsAskedAgain() throws Exception {
        // Once page 1 is in, the server fails the next page, asked as soon as page 1's last card shows.
        final List<Integer> errors = new ArrayList<>();
        // A WALLPAPER_ITEM event means a page was delivered, and the server then fails every later
        // wallpaper call with 503. Codes from ERROR events are collected so the test can wait for
        // the failure. The empty error handler keeps a stream error from being thrown.
        ThemeStoreModule.getInstance().getThemeStoreRelayProvider().observeEvent(ThemeStoreBaseEvent.class)
                .subscribe(event -> {
                    if (event.getEventCategory() == ThemeStoreBaseEvent.EventCategory.WALLPAPER_ITEM) {
                        server.get().fail("/api/wallpapers", 503);
                    } else if (event.getEventCategory() == ThemeStoreBaseEvent.EventCategory.ERROR) {
                        errors.add(event.getErrorCode());
                    }
                }, error -> { });
        ThemeStoreActivity store = openStoreFromHub(R.id.wallpaper_textview).get();
        // stepUntil advances until page 2 has both been asked for and failed with 503. Only then
        // is the failure lifted, so the retry can succeed.
        stepUntil(() -> errors.contains(503)
                && server.get().requests().contains("GET /api/wallpapers?page=2"));
        server.get().fail("/api/wallpapers", 0);
        RecyclerView grid = list(store, R.id.wallpaper_base_recyclerview);
        View loadMore = view(store, R.id.item_loadmore_cardview);
        // At this point only page 1's three wallpapers are in the grid.
        assertEquals(3, wallpaperCards(grid));

        // Scrolling to the end asks for page 2 again, and the load-more overlay shows while that
        // request is pending.
        grid.scrollBy(0, 2000);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        waitFor(() -> {
            if (loadMore.getVisibility() == View.GONE && wallpaperCards(grid) < 6) {
                grid.scrollBy(0, -2000); // a page-2 answer still on its way failed: the user scrolls again
                grid.scrollBy(0, 2000);
            }
            // Two pages give six cards, and the overlay is hidden once page 2 is in.
            return wallpaperCards(grid) == 6 && loadMore.getVisibility() == View.GONE;
        });
        // A further scroll to the end asks for no third page, and the overlay stays hidden.
        grid.scrollBy(0, 2000);
        idle();
        assertEquals(View.GONE, loadMore.getVisibility());
        assertFalse(server.get().requests().toString().contains("page=3"));
    }

    @Test
    public void offlineShowsNoInternetAndRetryReloads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after going offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        goOffline();
        ThemeStoreActivity store = openStoreFromHub(R.id.wallpaper_textview).get();
        // Offline, the store opens on the user's own wallpapers instead of Popular.
        assertTrue(screen(store) instanceof MyWallpaperFragment);

        store.findViewById(R.id.action_item_popular).performClick();
        waitFor(() -> screen(store) instanceof WallpaperPopularFragment);
        assertEquals(View.VISIBLE, view(store, R.id.no_internet_theme_layout).getVisibility());
        assertEquals(View.GONE, view(store, R.id.wallpaper_base_recyclerview).getVisibility());

        // Restoring the network alone does nothing visible; the Try again button is what reloads
        // the grid and hides the no-internet layout.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        view(store, R.id.no_internet_try_again).performClick();
        awaitCards(store, R.id.wallpaper_base_recyclerview, R.id.popular_wallpaper_layout,
                R.id.popular_wallpaper_download_tv, 3);
        assertEquals(View.GONE, view(store, R.id.no_internet_theme_layout).getVisibility());
    }
}
