/*
 * Tests the store's data manager in two ways: a ten-minute timer that drops cached store data
 * after the store is left, and delivery of a failed layout fetch to a listener registered by
 * category id. The first test moves the store activity through its lifecycle with the
 * ActivityController, reads Robolectric's shadow alarm manager to see the timer, and counts themes
 * requests on the server to see what gets fetched again. The second builds the data manager with
 * the module's relay provider, API manager and preferences and asks for the category layout
 * directly.
 */
package com.rallenex.themestore.datamanager;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.texts;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.themesRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreDataManagerTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void tenMinutesInTheBackgroundDropTheStoresDataAndTheNextVisitReloads() {
        ActivityController<ThemeStoreActivity> store = openStoreFromHub(R.id.themestore_textview);
        // Six popular theme names means the first load has finished before the timer is checked.
        waitFor(() -> popular(store) == 6);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) store.get().getSystemService(Context.ALARM_SERVICE));
        ThemeStorePreferences prefs = ThemeStorePreferences.getInstance(store.get());

        // back within ten minutes: the alarm is cancelled and nothing is fetched again
        long leftAt = SystemClock.elapsedRealtime();
        store.pause().stop();
        // Taking ten minutes off the trigger time gives the moment the alarm was set; for example,
        // leaving at 1000 ms and a trigger at 601000 ms gives 1000 ms. That value must fall
        // between leaving and now, so the alarm was set on stop.
        long startedAt = alarms.peekNextScheduledAlarm().getTriggerAtMs() - 10 * 60 * 1000;
        assertTrue(startedAt >= leftAt && startedAt <= SystemClock.elapsedRealtime());
        store.restart().start().resume();
        idle();
        // Coming back in time cancels the alarm, and the request count stays at 1, so the cached
        // data was reused.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(1, themesRequests(server.get()));

        store.pause().stop();
        // Firing the alarm while the store is stopped marks the data as reset without reloading it
        // yet.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertTrue(prefs.isDataReset());
        store.restart().start().resume();
        // The next visit makes a second themes request, fills the list again, and the reset flag
        // is then cleared.
        waitFor(() -> themesRequests(server.get()) == 2 && popular(store) == 6);
        assertFalse(prefs.isDataReset());
    }

    @Test
    public void aLayoutNotFoundReachesTheScreensListening() {
        // Makes the server answer the category layout path with 404.
        server.get().fail("/layout/category_based_themes.json", 404);
        ThemeStoreModule module = ThemeStoreModule.getInstance();
        ThemeStoreDataManager data = ThemeStoreDataManager.getInstance(RuntimeEnvironment.getApplication(),
                module.getThemeStoreRelayProvider(), module.getThemeStoreApiManager(),
                ThemeStorePreferences.getInstance(RuntimeEnvironment.getApplication()));
        final List<Integer> errors = new ArrayList<>();
        // A dynamic proxy implements DataListener without writing out its other callbacks; only
        // onError is recorded and every call returns null.
        data.addDataListener(LayoutType.CATEGORY_BASED_THEMES.getCategoryId(), (ThemeStoreDataManager.DataListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ThemeStoreDataManager.DataListener.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("onError")) {
                                // onError's second and third arguments are the category id and the
                                // HTTP status, as the asserts below check.
                                errors.add((Integer) args[1]);
                                errors.add((Integer) args[2]);
                            }
                            return null;
                        }));
        data.getThemeCategoryDetailLayout();
        waitFor(() -> !errors.isEmpty());
        assertEquals(LayoutType.CATEGORY_BASED_THEMES.getCategoryId(), (int) errors.get(0));
        assertEquals(404, (int) errors.get(1));
    }

    private static int popular(ActivityController<ThemeStoreActivity> store) {
        // Counts popular theme name rows, used as the sign that store data has loaded.
        return texts(list(store.get(), R.id.themestore_base_recyclerview), R.id.popular_theme_name).size();
    }
}
