/*
 * Checks the icon pack list screen, which lists the system default, four shapes and the installed
 * icon packs. Picking a shape saves it and makes the launcher rebuild its pages; picking a pack
 * saves its package and starts the home screen. installOcean puts one icon pack on the device
 * first. The second test seeds saved choices directly and reopens the screen each time to see
 * which row's checkbox is checked.
 */
package com.rallenex.customization;

import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.texts;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.openFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.OCEAN;
import static com.rallenex.themestore.ThemeStoreTestSupport.installOcean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.android.launcher3.Launcher;
import com.android.launcher3.bn;
import com.android.launcher3.d.b_2;
import com.android.launcher3.graphics.IconShapeOverride;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IconPackListActivityTest {

    @Test
    public void shapesAndInstalledIconPacksAreListedAndAPickIsSavedAndApplied() throws Exception {
        installOcean();
        Launcher launcher = openLauncher();
        IconPackListActivity screen = openFromHub(R.id.app_drawer_icon_pack_text_view, IconPackListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.icon_pack_list_recyclerView);
        // The installed Ocean pack comes after the fixed rows, at position 5.
        assertEquals(Arrays.asList("Use system default", "Square", "Squircle", "Circle", "Teardrop", "Ocean"),
                texts(list, R.id.icon_pack_list_text));

        View page = launcher.getWorkspace().getPageAt(0);
        pick(list, 3);
        // Row 3 is Circle, and its expected saved value is taken from the same position of
        // icon_shape_override_paths_values.
        final String circle = app().getResources().getStringArray(R.array.icon_shape_override_paths_values)[3];
        // the shape is saved, then the Launcher rebuilds its pages on the broadcast that follows
        waitFor(() -> circle.equals(bn.c(app()).getString(IconShapeOverride.KEY_PREFERENCE, null))
                && page != launcher.getWorkspace().getPageAt(0));
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(app());
        // The shape is saved as its row position, 3, and b_2.h is true after a shape is picked.
        assertEquals(3, prefs.getIconShape());
        assertTrue(b_2.h);

        screen = openFromHub(R.id.app_drawer_icon_pack_text_view, IconPackListActivity.class);
        pick((RecyclerView) screen.findViewById(R.id.icon_pack_list_recyclerView), 5);
        // Picking the pack saves 6 as the icon shape rather than its row position 5, saves the
        // pack's package beside it, turns b_2.h off and starts an intent in the home category.
        assertEquals(6, prefs.getIconShape());
        assertEquals(OCEAN, prefs.getIconPackPackage());
        assertFalse(b_2.h);
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theCheckedRowFollowsTheSavedPackAndAPackNoLongerInstalledFallsBackToTheFirstRow() throws Exception {
        installOcean();
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(app());
        prefs.saveIconShape(CustomizationConstants.CUSTOM_THEMES_ICON_PACK);
        prefs.saveIconPackPackage(OCEAN);
        prefs.commitChanges();
        // With the pack saved and installed, its row, 5, is the checked one.
        assertEquals(5, checkedRow());
        prefs.saveIconPackPackage("com.example.removed.pack");
        prefs.commitChanges();
        // A saved package that is no longer installed leaves the first row, Use system default,
        // checked.
        assertEquals(0, checkedRow());
    }

    private static int checkedRow() {
        IconPackListActivity screen = openFromHub(R.id.app_drawer_icon_pack_text_view, IconPackListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.icon_pack_list_recyclerView);
        // Only rows attached as children of the list are looked at; -1 means no attached row was
        // checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.icon_Pack_checkbox)).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    private static void pick(RecyclerView list, int position) {
        // Picks by child index, so the position must be a row that is laid out; the caller checks
        // the results only after idleFor(200).
        list.getChildAt(position).performClick();
        idleFor(200);
    }
}
