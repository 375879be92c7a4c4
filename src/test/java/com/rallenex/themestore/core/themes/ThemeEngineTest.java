/*
 * Applies the Ocean theme end to end under Robolectric against a local content server, once
 * through the store's UI and once through the helper service's binder interface. setUp installs
 * Ocean, opens the launcher and keeps a handle on the store's preferences file, which is where the
 * asserts read theme_id and theme_package. Both tests end an apply with runThemeApplyService,
 * because a click or a helper call only queues the apply. The first test also restarts the theme
 * module to check the choice survives, then uninstalls Ocean to check the engine falls back to the
 * default theme.
 */
package com.rallenex.themestore.core.themes;

import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.row;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.themestore.ThemeStoreTestSupport.OCEAN;
import static com.rallenex.themestore.ThemeStoreTestSupport.installOcean;
import static com.rallenex.themestore.ThemeStoreTestSupport.uninstallOcean;
import static com.rallenex.themestore.ThemeStoreTestSupport.list;
import static com.rallenex.themestore.ThemeStoreTestSupport.openStoreFromHub;
import static com.rallenex.themestore.ThemeStoreTestSupport.runStartedService;
import static com.rallenex.themestore.ThemeStoreTestSupport.screen;
import static com.rallenex.themestore.ThemeStoreTestSupport.startThemeModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;

import com.android.launcher3.LauncherTestSupport;
import com.rallenex.common.AppModule;
import com.rallenex.common.utilities.Utils;
import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.service.helper.IThemeApplyHelper;
import com.rallenex.themestore.service.helper.IThemeCallback;
import com.rallenex.themestore.service.helper.ThemeApplyHelper;
import com.rallenex.themestore.service.model.ThemeInfo;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.steroid.launcher.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeEngineTest {

    /**
     * An app whose icon lookup is checked after each apply; the asserts only need getAppIcon to
     * return something non-null for it.
     */
    private static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        // the config first, so the analytics that an apply sends go to the local server
        AppModule.getInstance().fetchLauncherConfig();
        // Blocks until the fetched config has set a non-empty analytics URL, so the config fetch
        // above has landed before any apply runs.
        waitFor(() -> !Utils.getAnalyticsV2Url().isEmpty());
        installOcean();
        LauncherTestSupport.openLauncher();
        // Mode 0 is MODE_PRIVATE, and the file name is the one the store writes theme_id and
        // theme_package to.
        mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.rallenex.themestore.prefs", 0);
    }

    @Test
    public void anInstalledThemeAppliedFromMyThemesIsStoredAndRestoredAtTheNextStart() {
        ThemeStoreActivity store = openStoreFromHub(R.id.themestore_textview).get();
        store.findViewById(R.id.action_item_my_themes).performClick();
        // Gives the My Themes list time to fill before row looks up the entry whose name text is
        // "Ocean".
        idleFor(100);
        tap(row(list(store, R.id.themestore_mythemes_recyclerview), R.id.mytheme_theme_name, "Ocean")
                .findViewById(R.id.mytheme_theme_layout));
        // screen returns the store's current fragment, which after the tap is the theme's details
        // screen with the apply button.
        screen(store).getView().findViewById(R.id.ts_details_apply_bt).performClick();
        runThemeApplyService(OCEAN);

        // A successful apply from the details screen finishes the store activity.
        assertTrue(store.isFinishing());
        ThemeEngine engine = ThemeStoreModule.getInstance().getThemeEngine();
        assertNotNull(engine.getAppliedOn(OCEAN));
        assertNotNull(engine.getAppIcon(SETTINGS));
        // 101 is the id Ocean carries, the same id the second test sets on its hand-built
        // ThemeInfo.
        assertEquals(101, mPrefs.getInt("theme_id", 0));

        // The engine is fetched again after the restart instead of reusing the earlier reference,
        // so these asserts see what the restarted module restored.
        startThemeModule();
        engine = ThemeStoreModule.getInstance().getThemeEngine();
        assertEquals(OCEAN, engine.getTheme().getThemeInfo().getPackage());
        assertNotNull(engine.getAppIcon(SETTINGS));
        assertEquals(OCEAN, engine.getCurrentTheme().getPackage());

        // the applied theme is uninstalled: the Launcher hands it to the engine, which goes back
        uninstallOcean();
        // The removal is delivered as ACTION_PACKAGE_REMOVED with a "package:" data URI;
        // idleFor(0) then drains pending work so the engine's switch back is done before the
        // assert.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + OCEAN)));
        idleFor(0);
        assertEquals(engine.getDefaultThemeInfo().getPackage(), engine.getCurrentTheme().getPackage());
    }

    @Test
    public void aBindingAppAppliesAThemeAndTheDefaultThemeThroughTheHelper() throws Exception {
        // setupService creates the helper service and onBind returns its binder, which asInterface
        // wraps so calls go through the same interface a binding app uses.
        IThemeApplyHelper helper = IThemeApplyHelper.Stub.asInterface(
                Robolectric.setupService(ThemeApplyHelper.class).onBind(new Intent()));
        // Records callbacks in the order they arrive; a failure is stored with a "failed " prefix,
        // so the join checked later would show it.
        final List<String> applied = new ArrayList<>();
        IThemeCallback callback = new IThemeCallback.Stub() {
            @Override
            public void onThemeApplied(String packageName) {
                applied.add(packageName);
            }

            @Override
            public void onThemeApplyFailed(String packageName) {
                applied.add("failed " + packageName);
            }
        };
        // Only package and id are set, which is enough for the helper to start an apply.
        ThemeInfo ocean = new ThemeInfo();
        ocean.setPackage(OCEAN);
        ocean.setId(101);
        // The helper reports status 1 for Ocean before the apply and 3 once the service has run;
        // the test checks only these two values.
        assertEquals(1, helper.getStatus(OCEAN));
        helper.apply(ocean, callback);
        runThemeApplyService(OCEAN);
        assertEquals(3, helper.getStatus(OCEAN));

        ThemeEngine engine = ThemeStoreModule.getInstance().getThemeEngine();
        // The default theme belongs to the launcher's own package, which is why the service run
        // below waits for "com.steroid.launcher".
        helper.apply(engine.getDefaultThemeInfo(), callback);
        runThemeApplyService("com.steroid.launcher");
        // Both applies reported success, in order, with no "failed " entry.
        assertEquals(OCEAN + ",com.steroid.launcher", String.join(",", applied));
        assertNotNull(engine.getAppIcon(SETTINGS));
        assertNotNull(engine.getFolderIcon());
        // Switching to the default theme leaves Ocean's applied-on record in place.
        assertNotNull(engine.getAppliedOn(OCEAN)); // Ocean keeps its row: "last applied on"
    }

    /** Runs the apply service as the system does; the launcher then finishes the apply. */
    private void runThemeApplyService(String packageName) {
        // The wait needs both conditions, since the package is saved before the engine may have
        // finished the rest of the apply.
        runStartedService(ThemeApplyService.class);
        waitFor(() -> packageName.equals(mPrefs.getString("theme_package", null))
                && !ThemeStoreModule.getInstance().getThemeEngine().isThemeApplyingInProgress());
    }
}
