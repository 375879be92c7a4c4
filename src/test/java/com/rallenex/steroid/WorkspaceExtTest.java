/*
 * Checks two parts of the extended workspace. The first is the page transition that scrolling
 * applies by the saved effect number. The second is the search bar on the first page, which
 * follows the saved layout, starts search, and offers a popup to edit it or remove it for good.
 * Settings reach the workspace through saved preferences followed by a scroll or a local
 * broadcast.
 */
package com.rallenex.steroid;

import static com.android.launcher3.LauncherTestSupport.installApps;
import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static com.android.launcher3.LauncherTestSupport.sendLocal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.d.b_2;
import com.rallenex.customization.QSBSettingActivity;
import com.rallenex.customization.QSBSettingPreferences;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceExtTest {

    @Test
    public void scrollingPagesTransformsThemByTheChosenEffectAndNoneResetsThem() {
        // Twenty installed apps give the workspace the two pages the test scrolls between.
        installApps(20);
        Launcher launcher = openLauncher();
        WorkspaceExt workspace = launcher.getWorkspace();
        assertEquals(2, workspace.getChildCount());
        CellLayout first = (CellLayout) workspace.getPageAt(0);
        CellLayout second = (CellLayout) workspace.getPageAt(1);
        // Half the viewport width puts the scroll midway between page 0 and page 1.
        int half = workspace.getViewportWidth() / 2;

        scrollWithEffect(workspace, 1, half);
        // Effect 1 at the midpoint turns the two pages opposite ways: -45 degrees for the page
        // leaving, +45 for the one coming in, within half a degree.
        assertEquals(-45f, first.getRotationY(), 0.5f);
        assertEquals(45f, second.getRotationY(), 0.5f);

        // The extra pixel makes the scroll position differ from the last call, so the new effect
        // is worked out at a fresh position.
        scrollWithEffect(workspace, 2, half + 1);
        // Effect 2 undoes the rotation left by effect 1 and instead shrinks the incoming page and
        // fades its icons.
        assertEquals(0f, first.getRotationY(), 0f);
        assertTrue(second.getScaleX() < 1f);
        assertTrue(second.getShortcutsAndWidgets().getAlpha() < 1f);

        // Effect 0 puts scale, translation and alpha back to their plain values, so choosing no
        // effect also clears what effect 2 set.
        scrollWithEffect(workspace, 0, half);
        assertEquals(1f, second.getScaleX(), 0f);
        assertEquals(0f, second.getTranslationX(), 0f);
        assertEquals(1f, second.getShortcutsAndWidgets().getAlpha(), 0f);
    }

    @Test
    public void searchBarShowsAsSavedOpensSearchAndItsPopupEditsOrRemovesIt() {
        Launcher launcher = openLauncher();
        // Drops the activities the launcher's own start began, so nextStarted returns only those
        // the bar starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        new QSBSettingPreferences(launcher).saveQSBPosition(QSBSettingPreferences.PIXEL_QSB);
        // The local broadcast makes the workspace rebuild the bar from the saved position, so
        // bar() is read again after each one.
        sendLocal("app.launcher.update.qsb");
        View bar = bar(launcher);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.pixel_mmx_qsb).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.mmx_old_qsb).getVisibility());
        assertFalse(((TextView) bar.findViewById(R.id.day_of_week)).getText().toString().isEmpty());

        // A tap on the search field starts the global search action.
        bar.findViewById(R.id.pixel_google_search).performClick();
        assertEquals("android.search.action.GLOBAL_SEARCH", nextStarted().getAction());

        // A long press opens the popup; its edit entry opens QSBSettingActivity.
        bar.findViewById(R.id.pixel_google_search).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.edit_qsb).performClick();
        assertEquals(QSBSettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        new QSBSettingPreferences(launcher).saveQSBPosition(QSBSettingPreferences.CUSTOM_QSB);
        sendLocal("app.launcher.update.qsb");
        bar = bar(launcher);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.mmx_old_qsb).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.pixel_mmx_qsb).getVisibility());
        // Removing from the popup takes the bar off the first page and saves the switch as off.
        bar.findViewById(R.id.voice_search).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.remove_qsb).performClick();
        assertNull(bar(launcher));
        assertFalse(b_2.f);
        assertFalse(new QSBSettingPreferences(launcher).isQSBSwitchEnabled());
    }

    /**
     * The effect is saved and committed before the scroll, so the scroll is the first step to use
     * it.
     */
    private static void scrollWithEffect(WorkspaceExt workspace, int effect, int scrollX) {
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(workspace.getContext());
        prefs.saveHomeScreenTransitionEffect(effect);
        prefs.commitChanges();
        workspace.scrollTo(scrollX, 0);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first page's first item: the search bar while it is shown. */
    private static View bar(Launcher launcher) {
        // getChildAt gives null when the page has no children, which is how a removed bar reads.
        return launcher.getWorkspace().getScreenWithId(0).getShortcutsAndWidgets().getChildAt(0);
    }
}
