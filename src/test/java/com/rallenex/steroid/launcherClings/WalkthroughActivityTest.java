/*
 * Walks the first-run walkthrough screen by screen: welcome, icon shape list, app shortcuts and
 * notification dots. It checks that the dots page opens the notification settings, that the last
 * step finishes the activity and that the picked shape is saved. It also checks the two ways out
 * of the welcome page: the home key and back.
 */
package com.rallenex.steroid.launcherClings;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    @Test
    public void welcomeShapeShortcutsAndDotsThenTheChosenShapeIsSaved() {
        ActivityController<WalkthroughActivity> controller = Robolectric.buildActivity(WalkthroughActivity.class).setup();
        WalkthroughActivity walkthrough = controller.get();
        tap(walkthrough.findViewById(R.id.welcome_next));
        // The item at position 1 of the shape list is picked, and shape 1 is what the settings
        // hold at the end.
        shadowOf((ListView) walkthrough.findViewById(R.id.listview)).performItemClick(1);
        tap(walkthrough.findViewById(R.id.chose_iconpack_next));
        // The shortcuts page's button carries the plain next-button label.
        assertEquals(walkthrough.getString(R.string.walk_through_next_button),
                ((Button) walkthrough.findViewById(R.id.app_shortcut_next)).getText().toString());
        tap(walkthrough.findViewById(R.id.app_shortcut_next));
        // tap returns the intent the tap started, here the system notification settings.
        assertEquals("android.settings.NOTIFICATION_SETTINGS",
                tap(walkthrough.findViewById(R.id.notification_dots_allow)).getAction());
        tap(walkthrough.findViewById(R.id.notification_dots_next));
        assertTrue(walkthrough.isFinishing());

        // The saved shape is read only after the activity's lifecycle has run through to destroy.
        controller.pause().stop().destroy();
        assertEquals(1, SteroidSettingPreferences.getInstance(walkthrough).getIconShape());
    }

    @Test
    public void homePressOrBackFromTheWelcomePageLeavesIt() {
        WalkthroughActivity byHome = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        // The broadcast the system sends when the home key is pressed; idle lets the activity's
        // receiver handle it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(byHome.isFinishing());

        WalkthroughActivity byBack = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        // The welcome page has no back stack entry, so back has nothing to pop and finishes the
        // activity.
        assertFalse(byBack.getFragmentManager().popBackStackImmediate());
        byBack.onBackPressed();
        assertTrue(byBack.isFinishing());
    }
}
