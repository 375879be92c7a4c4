/*
 * Checks what PerformNotificationActions does when a pushed notification is tapped or dismissed.
 * pushAndTap follows the system's path: the push is posted, the notification's content or delete
 * PendingIntent yields the broadcast, the receiver gets that broadcast, and whatever it starts is
 * captured. A tap opens a component, a browser URL, the around-web page (or the browser when that
 * page is missing), or the home chooser. A dismiss only records feedback. Both clear the
 * notification. The notification shade is read with get(0), so each call expects the earlier
 * notification to be cleared already.
 */
package com.rallenex.common.notification;

import static com.android.launcher3.LauncherTestSupport.installActivity;
import static com.rallenex.common.notification.NotificationUtilTest.SETTINGS;
import static com.rallenex.common.notification.PushTestSupport.feedbackCodes;
import static com.rallenex.common.notification.PushTestSupport.lastStarted;
import static com.rallenex.common.notification.PushTestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.rallenex.aroundweb.AroundWebActivity;
import com.rallenex.common.AppModulePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerformNotificationActionsTest {

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The around-web pushes below name "news", and the test expects them to open this URL.
        AppModulePreferences.getInstance().commitString("news_home", "http://127.0.0.1/news");
    }

    /**
     * Pushes the message, then hands its tap (or dismiss) broadcast to the receiver it names, as
     * the system does; returns the last activity it started.
     */
    private Intent pushAndTap(boolean tap, String... keyValues) throws Exception {
        push(keyValues);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent returns the intent wrapped in the PendingIntent: the content intent for a
        // tap, the delete intent for a dismiss.
        Intent action = shadowOf(tap ? n.contentIntent : n.deleteIntent).getSavedIntent();
        assertEquals(PerformNotificationActions.class.getName(), action.getComponent().getClassName());
        // The receiver is called directly with a wrapping context, because Robolectric keeps no
        // task stack from which to read what it opened.
        Intent started = lastStarted(context -> new PerformNotificationActions().onReceive(context, action));
        // Both tapping and dismissing leave no notification behind, which also keeps the get(0)
        // above correct on the next call.
        assertEquals(0, shadowOf(nm).size());
        return started;
    }

    @Test
    public void aTapOpensTheTargetOfTheHandlerThatPostedIt() throws Exception {
        Intent app5 = pushAndTap(true, "26", "1", "32", "5", "45", SETTINGS, "41", "T", "42", "M");
        assertEquals(ComponentName.unflattenFromString(SETTINGS), app5.getComponent());
        // The opened activity carries the push's "26" value as an extra.
        assertEquals("1", app5.getStringExtra("26"));

        Intent browser = pushAndTap(true, "26", "2", "32", "3", "45", "http://127.0.0.1/offer", "41", "T", "42", "M");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/offer", browser.getDataString());

        Intent around = pushAndTap(true, "26", "3", "32", "4", "53", "news", "41", "T", "42", "M");
        assertEquals(AroundWebActivity.class.getName(), around.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", around.getStringExtra("45"));

        // With AroundWebActivity unregistered, the same push opens the news URL with ACTION_VIEW
        // instead.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, AroundWebActivity.class));
        Intent noAround = pushAndTap(true, "26", "4", "32", "4", "53", "news", "41", "T", "42", "M");
        assertEquals(Intent.ACTION_VIEW, noAround.getAction());
        assertEquals("http://127.0.0.1/news", noAround.getDataString());

        // Each of the four pushes records "11" when shown and "7" when tapped.
        assertEquals("[11, 7, 11, 7, 11, 7, 11, 7]", feedbackCodes(app).toString());
    }

    @Test
    public void aSetAsDefaultPushOpensTheHomeChooserWhileAnotherHomeIsDefault() throws Exception {
        // Installing another home activity means this app is not the only home, so the push must
        // open the home chooser.
        installActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.example.home", "com.example.home.Home");

        Intent chooser = pushAndTap(true, "26", "6", "32", "9", "41", "T", "42", "M");
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aDismissOnlyReports() throws Exception {
        // A dismiss starts nothing, so lastStarted returns null, and it records "6".
        assertNull(pushAndTap(false, "26", "5", "32", "5", "45", SETTINGS, "41", "T", "42", "M"));
        assertTrue(feedbackCodes(app).contains("6"));
    }
}
