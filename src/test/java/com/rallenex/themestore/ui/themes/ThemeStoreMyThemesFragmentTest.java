/*
 * A Robolectric test that installs Ocean, opens the theme store and switches to My Themes. It
 * checks that the list shows the installed themes, marks only the applied one, and opens an
 * installed theme's detail page. The uninstall button sends the system uninstall intent. The test
 * then removes the package itself and goes back, and expects the list to drop Ocean.
 */
package com.rallenex.themestore.ui.themes;

import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.row;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.texts;
import static com.rallenex.themestore.ThemeStoreTestSupport.OCEAN;
import static com.rallenex.themestore.ThemeStoreTestSupport.installOcean;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static com.rallenex.themestore.ThemeStoreTestSupport.uninstallOcean;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallenex.contentserver.ContentServerRule;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreMyThemesFragmentTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void myThemesListsTheInstalledThemesMarksTheAppliedOneAndFollowsAnUninstall() throws Exception {
        // Ocean must be on the device before the store opens, because My Themes lists installed
        // packages.
        installOcean();
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        store.findViewById(R.id.action_item_my_themes).performClick();
        // Gives the tab switch and the list load time to settle before the rows are read.
        idleFor(100);
        RecyclerView mine = list(store, R.id.themestore_mythemes_recyclerview);
        assertEquals(Arrays.asList("Ocean", "System theme"), texts(mine, R.id.mytheme_theme_name));
        // Ocean is installed but not applied, so only the System theme row shows its tick.
        assertEquals(View.GONE, tick(row(mine, R.id.mytheme_theme_name, "Ocean")));
        assertEquals(View.VISIBLE, tick(row(mine, R.id.mytheme_theme_name, "System theme")));

        tap(row(mine, R.id.mytheme_theme_name, "Ocean").findViewById(R.id.mytheme_theme_layout));
        View detail = screen(store).getView();
        // For an installed theme the button offers Apply rather than a download.
        assertEquals("Apply", ((TextView) detail.findViewById(R.id.ts_details_apply_bt)).getText().toString());
        // the previews come from the installed package's assets
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.ts_details_viewpager)).getAdapter().getCount());
        detail.findViewById(R.id.ts_details_uninstall_btn).performClick();
        // The uninstall request is started through the application context, so it is read from the
        // application shadow.
        Intent uninstall = shadowOf(store.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + OCEAN, uninstall.getDataString());

        // The intent only asks the system to uninstall, so the test removes the package itself.
        // Going back to My Themes then shows the list reloaded without Ocean.
        uninstallOcean();
        store.onBackPressed();
        idleFor(100);
        assertEquals(Collections.singletonList("System theme"),
                texts(list(store, R.id.themestore_mythemes_recyclerview), R.id.mytheme_theme_name));
    }

    /**
     * Returns the visibility of a row's tick. VISIBLE marks the applied theme and GONE marks any
     * other.
     */
    private static int tick(View row) {
        return row.findViewById(R.id.themestore_mythemes_circular_layout).getVisibility();
    }
}
