/*
 * Works the launcher's settings provider through the content resolver. It seeds the favorites
 * table with four hotseat rows and three home-screen rows, shifts hotseat ranks with
 * updateDbForHotSeatAllAppsRank and drops hidden apps with deleteItemFromHideApps. It then reads
 * the remaining components and checks that the theme and wallpaper tables are served under the
 * same authority.
 */
package com.rallenex.steroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SteroidLauncherProviderTest {

    private static final String AUTHORITY = "com.steroid.launcher.settings";
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void hotseatRankAndHiddenAppsChangeTheFavoritesAndTheStoreTablesAreServed() {
        SteroidLauncherProvider provider = SteroidAppState.getInstance().getSteroidlauncherProvider();
        // Container -101 rows hold the hotseat ranks 0 to 3; the -100 rows that follow sit at
        // cells 3, 4 and 5, so only the first four entries of cellXs move.
        for (int rank = 0; rank < 4; rank++) {
            insert(-101, rank, "#Intent;component=dock" + rank + "/.Main;end");
        }
        insert(-100, 3, "#Intent;component=com.example.mail/.Main;end");
        insert(-100, 4, "#Intent;component=com.steroid.launcher/com.rallenex.customization.LauncherSettingActivity;end");
        insert(-100, 5, "#Intent;component=com.steroid.launcher/com.android.launcher3.Launcher;end");

        // With true, hotseat ranks 2 and 3 move up one to 3 and 4, leaving rank 2 free: [0,1,2,3]
        // becomes [0,1,3,4]. The home-screen cells 3, 4 and 5 stay.
        provider.updateDbForHotSeatAllAppsRank(true, RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(0, 1, 3, 4, 3, 4, 5), cellXs());
        provider.updateDbForHotSeatAllAppsRank(false, RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(0, 1, 2, 3, 3, 4, 5), cellXs());
        // A second false call changes nothing, so the reverse step does not shift ranks below
        // where they started.
        provider.updateDbForHotSeatAllAppsRank(false, RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(0, 1, 2, 3, 3, 4, 5), cellXs());

        insert(-100, 6, "#Intent;component=com.example.mailer/.Main;end");
        // Matching is by exact package and class, so com.example.mailer survives the removal of
        // com.example.mail. Of eight rows two go, leaving six with the four hotseat items first,
        // so the Launcher item sits at index 4 and the mailer at 5.
        provider.deleteItemFromHideApps(new ArrayList<>(Arrays.asList(
                new ComponentName("com.example.mail", "com.example.mail.Main"),
                new ComponentName("com.steroid.launcher", "com.rallenex.customization.LauncherSettingActivity"))));
        List<ComponentName> left = provider.getHomeScreenComponentList();
        assertEquals(6, left.size());
        assertEquals(new ComponentName("com.steroid.launcher", "com.android.launcher3.Launcher"), left.get(4));
        assertEquals(new ComponentName("com.example.mailer", "com.example.mailer.Main"), left.get(5));

        for (String table : new String[]{"appliedThemeInfo", "downloadedWallPaperInfo"}) {
            Cursor cursor = mResolver.query(Uri.parse("content://" + AUTHORITY + "/" + table), null, null, null, null);
            assertNotNull(cursor);
            cursor.close();
        }
    }

    /**
     * Each row's screen copies its cell, and the intent is in Intent URI form with a component,
     * which is what comes back as a ComponentName.
     */
    private void insert(int container, int cell, String intent) {
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("cellX", cell);
        values.put("screen", cell);
        values.put("intent", intent);
        mResolver.insert(Uri.parse("content://" + AUTHORITY + "/favorites"), values);
    }

    /**
     * Rows sorted by _id come back in insertion order, so list positions match the order of the
     * insert calls.
     */
    private List<Integer> cellXs() {
        List<Integer> cells = new ArrayList<>();
        Cursor cursor = mResolver.query(Uri.parse("content://" + AUTHORITY + "/favorites"),
                new String[]{"cellX"}, null, null, "_id");
        while (cursor.moveToNext()) {
            cells.add(cursor.getInt(0));
        }
        cursor.close();
        return cells;
    }
}
