/*
 * Covers notification access for the launcher's notification dots. Without listener access, the
 * hub's dots row shows a dialog that leads to the system listener access screen. A badging setting
 * that turns on later is also expected to open that screen. Once the launcher's listener is listed
 * in the secure setting, NotificationDotsUtil reports access and SteroidSettingPreferences reports
 * dots enabled.
 */
package com.rallenex.customization.notificationdots;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.provider.Settings;

import com.rallenex.customization.LauncherSettingActivity;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationDotsUtilTest {

    @Test
    public void withoutAccessTheDialogLeadsToTheAccessScreenAndOnceOnTheSettingReadsEnabled() {
        ContentResolver resolver = app().getContentResolver();
        LauncherSettingActivity hub = openHub();
        SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(app());
        // Nothing grants listener access at the start, so dots read as disabled.
        assertFalse(prefs.isNotificationDotsEnabled());

        hub.findViewById(R.id.notification_dots_textview).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE)).getAction());

        // enabled_notification_listeners holds colon-separated component names. The launcher's
        // listener is put second, so a check that only looked at the first entry would fail.
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
                "com.other/.Listener:" + app().getPackageName() + "/com.android.launcher3.NotificationListener");
        // Running the looper lets the change to the setting be acted on before the checks.
        idle();
        assertTrue(NotificationDotsUtil.isNotificationAccessEnabled(app(), resolver));
        assertTrue(prefs.isNotificationDotsEnabled());
    }

    @Test
    public void turningDotsOnWithoutAccessLeadsToTheAccessScreen() {
        ContentResolver resolver = app().getContentResolver();
        // Badging is 0 when the hub opens and flips to 1 afterwards, so only the later change
        // triggers the access screen.
        Settings.Secure.putInt(resolver, "notification_badging", 0);
        openHub();
        Settings.Secure.putInt(resolver, "notification_badging", 1);
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        // Without listener access, dots stay disabled even though badging is now on.
        assertFalse(SteroidSettingPreferences.getInstance(app()).isNotificationDotsEnabled());
    }
}
