/*
 * Checks that the shortcut activity, as soon as it is set up, starts a HOME intent that the
 * package manager resolves to the Launcher activity, and then finishes itself.
 */
package com.rallenex.steroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.launcher3.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutActivityTest {

    @Test
    public void goHomeOpensTheHomeActivityAndFinishes() {
        LauncherShortcutActivity shortcut = Robolectric.buildActivity(LauncherShortcutActivity.class).setup().get();
        Intent home = shadowOf(shortcut).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Resolved through the package manager, so the check holds whether or not the intent names
        // its component.
        assertEquals(Launcher.class.getName(),
                shortcut.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        assertTrue(shortcut.isFinishing());
    }
}
