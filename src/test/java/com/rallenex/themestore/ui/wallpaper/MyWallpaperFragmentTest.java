/*
 * A Robolectric test for selecting and deleting downloaded wallpapers in My Wallpapers. Three
 * files are placed on storage and the engine's list of them is read before the store opens. A long
 * press starts a selection, taps add or remove cards, back clears it, and the delete counter's
 * click removes the chosen files. The checks compare the remaining file against the engine's list.
 * They rely on that list being in the same order as the cards.
 */
package com.rallenex.themestore.ui.wallpaper;

import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.cards;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.putWallpapers;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperFragmentTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * The card views currently bound in the My Wallpapers list, in adapter order.
     */
    private List<View> mine(ThemeStoreActivity store) {
        return cards(list(store, R.id.themestore_mywallpapers_recyclerview), R.id.mywallpaper_wallpaper_layout);
    }

    /**
     * Taps a card and waits 100 ms so the change to the selection reaches the counter.
     */
    private void tap(ThemeStoreActivity store, int card) {
        mine(store).get(card).performClick();
        idleFor(100);
    }

    @Test
    public void longPressSelectsTapsAddAndRemoveAndDeleteRemovesTheChosenFiles() throws Exception {
        // Storage access is granted, so the wallpaper folder can be listed and deleted from
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        putWallpapers("5001.png", "5002.png", "5003.png");
        // Captured before the store opens so the surviving file can be named by its id later.
        List<WallpaperContent> onDisk = ThemeStoreModule.getInstance().getWallPaperEngine().getDownloadedWallPapers();
        ThemeStoreActivity store = openStoreFromHub(R.id.wallpaper_textview).get();
        store.findViewById(R.id.action_item_my_themes).performClick();
        idleFor(1000);
        assertTrue(screen(store) instanceof MyWallpaperFragment);
        assertEquals(3, mine(store).size());
        TextView deleteCount = (TextView) store.findViewById(R.id.txtDeleteCount);

        // Consumed, so the finger's lift after it is no click that would undo the selection.
        assertTrue(mine(store).get(0).performLongClick());
        idleFor(100);
        // The counter appears once there is a selection and shows how many cards are chosen. Here
        // it goes 1 after the long press, 2 after tapping card 1, and 1 after tapping it again.
        assertEquals(View.VISIBLE, deleteCount.getVisibility());
        assertEquals("1", deleteCount.getText().toString());
        tap(store, 1);
        assertEquals("2", deleteCount.getText().toString());
        tap(store, 1);
        assertEquals("1", deleteCount.getText().toString());

        // Back ends selection mode, and the counter hides.
        store.onBackPressed();
        idleFor(100);
        assertEquals(View.GONE, deleteCount.getVisibility());
        // A new long press, on card 2, starts a fresh selection. Card 0 is left unchosen, with its
        // checkbox INVISIBLE rather than GONE.
        assertTrue(mine(store).get(2).performLongClick());
        idleFor(100);
        assertEquals(View.INVISIBLE, mine(store).get(0).findViewById(R.id.mywallpaper_checkbox).getVisibility());
        // Cards 2 and 0 are now chosen, so after the delete only the file of engine entry 1 stays
        // on disk.
        tap(store, 0);
        assertEquals("2", deleteCount.getText().toString());

        // The counter doubles as the delete button. Afterwards one card remains and selection mode
        // ends.
        deleteCount.performClick();
        idleFor(100);
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), ".MMX Wallpapers");
        assertEquals(onDisk.get(1).getId() + ".png", String.join(",", dir.list()));
        assertEquals(1, mine(store).size());
        assertEquals(View.GONE, deleteCount.getVisibility());
    }
}
