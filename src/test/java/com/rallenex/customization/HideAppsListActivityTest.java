/*
 * Checks that hiding an app on the hide apps screen saves it, empties the home screen component
 * list of the launcher provider and drops the app from the launcher's app map, and that tapping
 * the same row again undoes this. The test installs two apps and inserts a home screen favorite
 * for app0 straight through the launcher's content provider. It opens the launcher before the
 * screen, so the favorite is already on the home screen when the app is hidden.
 */
package com.rallenex.customization;

import static com.android.launcher3.LauncherTestSupport.installApps;
import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.row;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.openFromHub;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentValues;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.launcher3.ad;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HideAppsListActivityTest {

    private static final ComponentName APP0 = new ComponentName("app0", "app0.Main");

    @Test
    public void aHiddenAppIsSavedAndLeavesTheHomeScreenThroughTheProvider() {
        installApps(2);
        ContentValues favorite = new ContentValues();
        favorite.put("container", -100);
        // The favorite points at app0's component, the only favorite inserted, which is why the
        // provider's home screen component list is expected to be empty once app0 is hidden.
        favorite.put("intent", "#Intent;component=app0/.Main;end");
        app().getContentResolver().insert(Uri.parse("content://com.steroid.launcher.settings/favorites"), favorite);
        openLauncher();
        HideAppsListActivity screen = openFromHub(R.id.hide_apps_text_view, HideAppsListActivity.class);
        // Finds the row whose hide_app_name text is App 0; the same view is tapped twice, so it
        // must still stand for app0 at the second tap.
        View row = row((RecyclerView) screen.findViewById(R.id.hide_apps_recycler_view), R.id.hide_app_name, "App 0");

        tap(row);
        assertTrue(SteroidSettingPreferences.getInstance(screen).getHiddenAppList().contains(APP0));
        assertTrue(SteroidAppState.getInstance().getSteroidlauncherProvider().getHomeScreenComponentList().isEmpty());
        assertFalse(launcherApps().contains(APP0));

        tap(row);
        assertFalse(SteroidSettingPreferences.getInstance(screen).getHiddenAppList().contains(APP0));
        assertTrue(launcherApps().contains(APP0));
    }

    private static List<ComponentName> launcherApps() {
        List<ComponentName> apps = new ArrayList<>();
        // Collects the component of every app map entry, so membership is checked by
        // ComponentName, whose equality compares package and class names.
        for (ad item : SteroidAppState.getInstance().getAllAppMap().values()) {
            apps.add(item.intent.getComponent());
        }
        return apps;
    }
}
