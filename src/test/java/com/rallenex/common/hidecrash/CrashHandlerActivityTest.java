/*
 * Exercises the crash handler that CustomActivityOnCrash runs. After a crash, the app's error
 * activity reopens the page that crashed. A second crash on that same page within a time window
 * turns the handler off. Opening another page, or opening a page after the window has passed,
 * turns it back on and resets the same-page crash count kept in AppModulePreferences.
 */
package com.rallenex.common.hidecrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallenex.aroundweb.AroundWebActivity;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.contentserver.ContentServerRule;
import com.rallenex.customization.LauncherSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerActivityTest {

    /** The portal page fetches its home URL from here. */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /** After a crash the library opens the error activity the app gave it; returns what that reopened. */
    private static Intent crash() {
        // Starting the configured error activity stands in for the library's reaction to a crash.
        // Whatever that activity starts is then read from the application's queue of started
        // activities.
        Robolectric.buildActivity(CustomActivityOnCrash.getConfig().getErrorActivityClass()).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean handlerOn() {
        return CustomActivityOnCrash.getConfig().isEnabled();
    }

    @Test
    public void aCrashReopensThePageAndASecondCrashThereTurnsTheHandlerOff() {
        // The page open at crash time is the one the error activity reopens, as the next assertion
        // shows.
        Robolectric.buildActivity(AroundWebActivity.class).setup();
        Intent reopened = crash();
        assertEquals(AroundWebActivity.class.getName(), reopened.getComponent().getClassName());

        Robolectric.buildActivity(AroundWebActivity.class, reopened).setup();
        assertTrue(handlerOn());
        // Opening the page from the second crash's intent counts as a second crash on the same
        // page, and that turns the handler off.
        Robolectric.buildActivity(AroundWebActivity.class, crash()).setup();
        assertFalse(handlerOn());
    }

    @Test
    public void anotherPageOrACrashOutsideTheWindowTurnsTheHandlerBackOn() {
        Robolectric.buildActivity(AroundWebActivity.class).setup();
        crash();
        Robolectric.buildActivity(AroundWebActivity.class, crash()).setup();
        // Opening a different page switches the handler back on and zeroes the same-page count.
        Robolectric.buildActivity(LauncherSettingActivity.class).setup();
        assertTrue(handlerOn());
        assertEquals(0, AppModulePreferences.getInstance().getSamePageCrashCount());

        crash();
        // A second crash on the settings page turns the handler off here as well.
        Robolectric.buildActivity(LauncherSettingActivity.class, crash()).setup();
        assertFalse(handlerOn());
        // Moving the crash time four minutes back is enough for a later open of the same page to
        // turn the handler on again. The window is therefore shorter than four minutes.
        AppModulePreferences.getInstance().setCrashTime(System.currentTimeMillis() - 4 * 60 * 1000L);
        Robolectric.buildActivity(LauncherSettingActivity.class).setup();
        assertTrue(handlerOn());
    }
}
