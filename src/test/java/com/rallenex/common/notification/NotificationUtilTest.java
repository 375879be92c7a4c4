/*
 * Pushes messages through FcmMessagingService with PushTestSupport and inspects what
 * NotificationManager then holds. A channel named in the push is looked up in the channel list
 * stored under "FcmChannels". A push whose channel is unknown or absent is shown on the "steroid"
 * channel. Each handled push appends event codes to the feedback records, which the tests read in
 * order. A push with notifications disabled, or with a target that cannot be opened, records extra
 * codes; in the disabled case of switchedOffOrUnhandledPushesSendTheirFeedbackCodes nothing is
 * shown.
 */
package com.rallenex.common.notification;

import static com.rallenex.common.notification.PushTestSupport.feedbackCodes;
import static com.rallenex.common.notification.PushTestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rallenex.common.AppModulePreferences;
import com.rallenex.contentserver.ContentServerRule;
import com.steroid.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    /**
     * A flattened component name for the settings activity, used as a push target here and in
     * PerformNotificationActionsTest.
     */
    static final String SETTINGS = "com.steroid.launcher/com.rallenex.customization.LauncherSettingActivity";

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Fails unless exactly one notification is posted, then returns it.
     */
    private Notification onlyNotification() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void aPushIsShownOnItsConfigChannelWithPicturesAndLabels() throws Exception {
        // Stores the channel list as a JSON array with one channel whose id is "Offers".
        AppModulePreferences.getInstance().commitString("FcmChannels", "[{\"id\":\"Offers\",\"name\":\"Offers\"}]");

        // The content server serves the images, so the picture and large icon below are really
        // downloaded.
        String images = server.get().baseUrl() + "/img/";
        push("26", "101", "32", "5", "45", SETTINGS, "41", "Title", "42", "Text", "48", "Offers",
                "43", images + "t101.png", "46", images + "tc1.png", "39", "Open,Later");

        Notification n = onlyNotification();
        // The stored id "Offers" becomes the lowercase channel id "offers", and that channel is
        // created.
        assertEquals("offers", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("offers"));
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(n.getLargeIcon());
        assertEquals(R.drawable.notificationicon, n.getSmallIcon().getResId());
        assertEquals("Open", n.actions[0].title.toString());
        assertEquals("Later", n.actions[1].title.toString());
        // A push that is shown records exactly one code, "11".
        assertEquals(Arrays.asList("11"), feedbackCodes(app));
    }

    @Test
    public void aPushWhoseChannelIsMissingStillShowsWithItsBigText() {
        push("26", "102", "32", "5", "45", SETTINGS, "41", "Title", "42", "Long text", "48", "Unknown");
        push("26", "103", "32", "5", "45", SETTINGS, "41", "Title", "42", "No channel");

        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // An unknown channel name and a missing one both fall back to the "steroid" channel.
            assertEquals("steroid", n.getChannelId());
            assertNotNull(nm.getNotificationChannel("steroid"));
        }
        assertEquals(2, shadowOf(nm).size());
        // The order of the posted notifications is not fixed, so either push's text is accepted as
        // the big text.
        assertTrue(Arrays.asList("Long text", "No channel").contains(
                shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()));
    }

    @Test
    public void switchedOffOrUnhandledPushesSendTheirFeedbackCodes() throws Exception {
        shadowOf(nm).setNotificationsEnabled(false);
        push("26", "104", "32", "5", "45", SETTINGS, "41", "Title", "42", "Text");
        // With notifications disabled, the push records "11" followed by "98".
        assertEquals(Arrays.asList("11", "98"), feedbackCodes(app));

        shadowOf(nm).setNotificationsEnabled(true);
        // Clears the earlier notifications so that the size of 0 below covers only the next two
        // pushes.
        nm.cancelAll();
        // This target names an activity that does not exist.
        push("26", "105", "32", "5", "45", "com.steroid.launcher/com.example.Missing", "41", "Title", "42", "Text");
        // This push has no target at all. Like the missing activity, it is not shown and records
        // "11" then "99".
        push("26", "106", "41", "Title", "42", "Text");
        assertEquals(0, shadowOf(nm).size());
        assertEquals(Arrays.asList("11", "98", "11", "99", "11", "99"), feedbackCodes(app));
    }
}
