package com.rallenex.themestore.ui.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallenex.customization.LauncherSettingActivity;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.steroid.launcher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Opens the wallpaper store the way a user does, finds what it shows, runs the services it starts. */
public final class WallpaperStoreSupport {

    private WallpaperStoreSupport() {
    }

    /** Taps the settings hub's wallpapers row and opens the activity that row starts. */
    public static ThemeStoreActivity openFromSettings() {
        LauncherSettingActivity hub = Robolectric.buildActivity(LauncherSettingActivity.class).setup().get();
        hub.findViewById(R.id.wallpaper_textview).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    /** The fragment in the wallpaper tab's frame. */
    public static Fragment shown(ThemeStoreActivity store) {
        WallpaperFragment tab = (WallpaperFragment) store.getSupportFragmentManager().getFragments().get(0);
        return tab.getChildFragmentManager().findFragmentById(tab.getFrameLayoutId());
    }

    /** The view with this id in the shown fragment, or null. */
    public static View view(ThemeStoreActivity store, int id) {
        Fragment fragment = shown(store);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    /** The grid's laid-out child views that carry cardId (those a tap reaches), in order. */
    public static List<View> cards(ThemeStoreActivity store, int gridId, int cardId) {
        return cards((RecyclerView) view(store, gridId), cardId);
    }

    /** The same for a grid found otherwise. */
    public static List<View> cards(RecyclerView grid, int cardId) {
        List<View> cards = new ArrayList<>();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i).findViewById(cardId);
            if (card != null && grid.getChildAdapterPosition(grid.getChildAt(i)) != RecyclerView.NO_POSITION) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Waits, running the main looper and its frames, until the grid shows count cards whose
     * TextView textId has text (their content is bound); returns those cards.
     */
    public static List<View> awaitCards(ThemeStoreActivity store, int gridId, int cardId, int textId, int count)
            throws InterruptedException {
        return awaitCards(() -> (RecyclerView) view(store, gridId), cardId, textId, count);
    }

    /** The same for a grid found otherwise (looked up again on every pass). */
    public static List<View> awaitCards(Supplier<RecyclerView> grid, int cardId, int textId,
                                                  int count) throws InterruptedException {
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < 1000 && shown.size() < count; i++) {
            idleFor(10);
            shown.clear();
            for (View card : cards(grid.get(), cardId)) {
                if (((TextView) card.findViewById(textId)).length() > 0) {
                    shown.add(card);
                }
            }
            Thread.sleep(shown.size() < count ? 10 : 0);
        }
        if (shown.size() < count) {
            throw new AssertionError("grid shows " + shown.size() + " of " + count + " cards");
        }
        return shown;
    }

    /** Runs the main looper's posted work one task at a time until done holds (10 s at most). */
    public static void stepUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                i++;
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the main looper's work due within the next millis (delayed posts too). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Puts copies of a served image into the app's wallpaper folder under these names. */
    public static File[] putWallpapers(String... names) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), ".MMX Wallpapers");
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            files[i].getParentFile().mkdirs();
            Files.copy(new File(System.getProperty("basedir", "."),
                    "stubs/contentserver/data/img/w5001_full.png").toPath(), files[i].toPath());
        }
        return files;
    }

    /** Runs the service of this type that the app started, as the system would. */
    public static <T extends Service> Intent runStartedService(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        if (intent == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        return intent;
    }
}
