/*
 * Exercises the Launcher activity under Robolectric, using LauncherTestSupport to install apps,
 * open the HOME activity, send local broadcasts and run the main looper between steps. Each test
 * opens a fresh Launcher and checks three things: what the start wires together, how settings
 * broadcasts change the app map, device profile, pages and theme state, and which activity a long
 * press or a search-bar tap starts. The press helper builds raw down and up touch events and
 * advances the looper for the hold. lastStarted reads the intent that the shadow application
 * recorded.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.installApps;
import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.sendLocal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.rallenex.customization.CustomizationConstants;
import com.rallenex.customization.LauncherSettingActivity;
import com.rallenex.steroid.LauncherApplicationExt;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.rallenex.steroid.WorkspaceExt;
import com.rallenex.steroid.launcherClings.WalkthroughActivity;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.core.themes.ThemeEngine;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startJoinsThePartsAndShowsTheWalkthroughOnTheFirstStartOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the Application the manifest names, so this checks that it is
        // LauncherApplicationExt before any activity opens.
        assertTrue(app instanceof LauncherApplicationExt);
        Launcher launcher = openLauncher();

        WorkspaceExt workspace = launcher.getWorkspace();
        // A fresh start must yield exactly one workspace page, and that page's first child must
        // hold the google_search view.
        assertEquals(1, workspace.getChildCount());
        assertNotNull(workspace.getScreenWithId(0).getShortcutsAndWidgets().getChildAt(0).findViewById(R.id.google_search));
        boolean selfListed = false;
        // selfListed ORs over every entry, so a single matching component anywhere in the app map
        // is enough; the Launcher's own component must be among the listed apps.
        for (ad item : SteroidAppState.getInstance().getAllAppMap().values()) {
            selfListed |= item.intent.getComponent().equals(launcher.getComponentName());
        }
        assertTrue(selfListed);

        ViewGroup root = (ViewGroup) launcher.findViewById(R.id.launcher);
        // The quick drawer panel must be the last child of the launcher root, which draws it above
        // all its siblings.
        assertSame(launcher.getQuickDrawer().getQuickDrawerPanel(), root.getChildAt(root.getChildCount() - 1));
        assertTrue(launcher.getQuickDrawer().getTopPanelAdapter().getItemCount() > 0);
        assertTrue(SteroidAppState.getInstance().getQuickDrawerRecyclerViewWidth() > 0);
        // The start must register at least one content observer on the screen brightness setting.
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)).isEmpty());
        View doodle = launcher.findViewById(R.id.doodle_layout_parent);
        // The doodle layer must share the workspace's parent, so both sit in the same container.
        assertSame(workspace.getParent(), doodle.getParent());

        // getNextStartedActivity removes the intent it returns, so after the walkthrough is read
        // here, a second openLauncher that records nothing shows the walkthrough starts only once.
        assertEquals(WalkthroughActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        openLauncher();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void modelBroadcastsReachTheLaunchersParts() {
        // app0 and app1 are added before the start, and the map read once below is expected to
        // hold 4 entries with them.
        installApps(2);
        Launcher launcher = openLauncher();
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(launcher);
        HashMap<Long, ad> apps = SteroidAppState.getInstance().getAllAppMap();
        assertEquals(4, apps.size());

        // Hiding app0 and sending UPDATE_ALLAPPS must drop the count from 4 to 3; the same map
        // reference is asserted again, so the update has to happen in that map object.
        prefs.saveHiddenAppList(new ArrayList<>(Collections.singletonList(new ComponentName("app0", "app0.Main"))));
        prefs.commitChanges();
        sendLocal(CustomizationConstants.UPDATE_ALLAPPS);
        assertEquals(3, apps.size());
        // Clearing the hidden list and sending ACTION_BLUR_STYLE_CHANGED must bring app0 back, so
        // that broadcast also has to rebuild the app map.
        prefs.saveHiddenAppList(new ArrayList<ComponentName>());
        prefs.commitChanges();
        sendLocal(CustomizationConstants.ACTION_BLUR_STYLE_CHANGED);
        assertEquals(4, apps.size());

        // The values are committed before the broadcast is sent, so they are in the preferences
        // when the receiver runs inside sendLocal's idle.
        prefs.saveNoOfColumns(6);
        prefs.saveIconSizeSameAsHomescreenStatus(true);
        prefs.commitChanges();
        sendLocal(CustomizationConstants.UPDATE_HOTSEAT);
        // After UPDATE_HOTSEAT, the profile's inv.o must read the 6 just saved.
        assertEquals(6, launcher.getDeviceProfile().inv.o);

        // assertNotSame compares references, so the icon shape change must replace page 0 with a
        // new view rather than redraw the old one.
        View page = launcher.getWorkspace().getPageAt(0);
        sendLocal("action_change_icon_shape");
        assertNotSame(page, launcher.getWorkspace().getPageAt(0));

        ThemeEngine engine = ThemeStoreModule.getInstance().getThemeEngine();
        // Applying the default theme leaves the engine in progress until the SKIN_CHANGED
        // broadcast clears the flag.
        engine.applySelected(launcher, engine.getDefaultThemeInfo(), null);
        assertTrue(engine.isThemeApplyingInProgress());
        sendLocal("action.steroid.SKIN_CHANGED");
        assertFalse(engine.isThemeApplyingInProgress());
    }

    @Test
    public void aLongPressOnTheHomeScreenOpensTheSettingsHub() {
        View home = openLauncher().getWindow().getDecorView();
        // The press lands at the horizontal centre and three quarters down the window. It is held
        // 100 ms past the long-press timeout, so the long press fires before the lift.
        press(home, home.getWidth() / 2f, home.getHeight() * 3 / 4f, ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals(LauncherSettingActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheSearchBarOfAFreshInstallStartsTheSearch() {
        Launcher launcher = openLauncher();
        // The tap goes through the decor view at the centre of google_search_blank in window
        // coordinates, with no hold, so it reaches the view by normal touch dispatch rather than
        // performClick.
        View text = launcher.findViewById(R.id.google_search_blank);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        press(launcher.getWindow().getDecorView(), at[0] + text.getWidth() / 2f, at[1] + text.getHeight() / 2f, 0);
        assertEquals("android.search.action.GLOBAL_SEARCH", lastStarted().getAction());
    }

    /** A finger down at (x, y) in the window, held for holdMillis, then lifted. */
    private static void press(View window, float x, float y, long holdMillis) {
        // Both events carry down as their down time, tying the ACTION_UP to the same gesture. The
        // up event's time is read after the looper has advanced, so it is about down plus
        // holdMillis.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor advances the looper clock, which lets a pending long-press callback run while
        // the finger is still down.
        idleFor(holdMillis);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The activity that the app started last. */
    private static Intent lastStarted() {
        // The shadow removes the intent it returns, so each call yields the next started intent,
        // or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aWallpaperChangeReachesTheAppState() {
        openLauncher();
        // WALLPAPER_CHANGED must set the flag that checkIsWallpaperChangedSinceLastCheck reports.
        sendLocal(CustomizationConstants.WALLPAPER_CHANGED);
        assertTrue(SteroidAppState.getInstance().checkIsWallpaperChangedSinceLastCheck());
    }
}
