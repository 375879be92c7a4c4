/*
 * Drives the launcher's doodle feature end to end through push messages. Each test may open the
 * home screen, then pushes a campaign whose images point at a local PNG. It then checks the
 * downloaded files under the app's Doodle folder, the doodle views' visibility, the pending jobs
 * and the saved flags. Downloads finish inside each push because setUp makes async tasks run
 * inline and pushDoodle idles the main looper afterwards. Scheduler services are run by hand with
 * onStartJob(null) to play the moment the system would fire a job.
 */
package com.rallenex.doodle;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.rallenex.common.notification.PushTestSupport.feedbackCodes;
import static com.rallenex.common.notification.PushTestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherUtils;
import com.rallenex.common.notification.PushTestSupport;
import com.steroid.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DoodleControllerTest {

    /**
     * A file URI, so every image download reads a local PNG and needs no network.
     */
    private static final String PNG_URL = PushTestSupport.PNG.toURI().toString();
    private static final long HOUR = 60 * 60 * 1000L;

    private Application app;
    private JobScheduler jobs;
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Async tasks run on the calling thread, so a push's image download has finished by the
        // time pushDoodle returns; without this the files and views checked right after a push
        // would not be there yet.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void openHome() {
        controller = startLauncher();
        launcher = controller.get();
    }

    /**
     * Formats now plus fromNow milliseconds as a UTC timestamp with a literal Z. A negative offset
     * gives a past time: -HOUR gives the instant one hour ago, which makes a campaign already due.
     */
    private static String date(long fromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + fromNow));
    }

    /** A doodle campaign push as the server sends it: the fields ride in the "47" payload. */
    private void pushDoodle(String campaign, long startFromNow, String leftUrl) {
        // The expiry defaults to 24 hours ahead, so a campaign from this overload is never expired
        // when pushed.
        pushDoodle(campaign, startFromNow, 24 * HOUR, leftUrl);
    }

    private void pushDoodle(String campaign, long startFromNow, long expiryFromNow, String leftUrl) {
        // Only the left image varies; the right and both hanging images always use PNG_URL. The
        // start and expiry dates come from date(), and the hanging interval of 45 is what the
        // first test later finds as a 45-minute job latency.
        String payload = "2\u00fdldoodleurl\u00fd" + leftUrl + "\u00fc2\u00fdrdoodleurl\u00fd" + PNG_URL
                + "\u00fc2\u00fdhangingurl1\u00fd" + PNG_URL + "\u00fc2\u00fdhangingurl2\u00fd" + PNG_URL
                + "\u00fc2\u00fdstartdate\u00fd" + date(startFromNow) + "\u00fc2\u00fdexpirydate\u00fd" + date(expiryFromNow)
                + "\u00fc2\u00fdhanginglink\u00fdhttp://127.0.0.1/hang"
                + "\u00fc2\u00fddescription\u00fdMore at http://127.0.0.1/info today"
                + "\u00fc1\u00fdhangingtimeout\u00fd2\u00fc1\u00fdhanginginterval\u00fd45";
        push("26", campaign, "32", "5", "45", "com.steroid.launcher/com.android.launcher3.Launcher", "44", "d",
                "47", payload);
        // Runs what the push posted to the main looper, so the checks that follow see its outcome.
        idle();
    }

    /**
     * Throws a NullPointerException when the view is not in the launcher's tree, so absent views
     * are checked with findViewById directly.
     */
    private int visibility(int id) {
        return launcher.findViewById(id).getVisibility();
    }

    private File doodleFile(String name) {
        return new File(app.getFilesDir(), "Doodle/" + name);
    }

    /**
     * Ids 16, 18 and 19 are the jobs these tests see pending at one time or another; all three
     * absent means no job is left to bring a doodle back.
     */
    private void assertNoDoodleJob() {
        assertNull(jobs.getPendingJob(16));
        assertNull(jobs.getPendingJob(18));
        assertNull(jobs.getPendingJob(19));
    }

    @Test
    public void aDueDoodleShowsOnTheHomeScreenAndItsFlipperDropsAndReArms() throws Exception {
        openHome();
        pushDoodle("1", -HOUR, PNG_URL);

        assertTrue(doodleFile("ldoodleimage.png").exists());
        assertTrue(doodleFile("hangingdoodleimage2.png").exists());
        assertEquals(View.VISIBLE, visibility(R.id.doodle_layout_parent));
        assertNotNull(((ImageView) launcher.findViewById(R.id.doodle_left_vr)).getDrawable());
        assertEquals(View.VISIBLE, visibility(R.id.hanging_doodle_container));
        assertNotNull(jobs.getPendingJob(16));
        // 45 minutes from the pushed interval 45: 45 * 60 * 1000 = 2 700 000 ms.
        assertEquals(45 * 60 * 1000L, jobs.getPendingJob(19).getMinLatencyMillis());
        assertTrue(feedbackCodes(app).contains("20"));

        // After five seconds of main looper time the hanging images have dropped out of view.
        idleFor(5000);
        assertEquals(View.GONE, visibility(R.id.hanging_doodle_container));

        // Plays the fire of the hanging job; after the pause and resume that follow, the container
        // shows again.
        Robolectric.buildService(HangingDelayScheduler.class).create().get().onStartJob(null);
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(R.id.hanging_doodle_container));
    }

    @Test
    public void aFutureDoodleWaitsForItsStartJobAndAFailedDownloadOnlyToasts() {
        openHome();
        // The start lies one hour ahead, so nothing shows and the job with id 18 waits.
        pushDoodle("1", HOUR, PNG_URL);
        assertEquals(View.GONE, visibility(R.id.doodle_layout_parent));
        assertNotNull(jobs.getPendingJob(18));

        Robolectric.buildService(DoodleStartScheduler.class).create().get().onStartJob(null);
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.doodle_layout_parent));

        // Campaign "2" is newer, so its download is tried; the file is missing, so only a toast
        // results and the doodle from campaign "1" stays shown.
        pushDoodle("2", -HOUR, "file:///no/such/doodle.png");
        assertEquals(app.getString(R.string.doodle_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.doodle_layout_parent));
    }

    @Test
    public void theSettingsDialogShowsTheInfoOpensItsLinkAndHidesTheDoodle() {
        openHome();
        pushDoodle("1", -HOUR, PNG_URL);
        // Drains the intents started so far, so the next one read is the link the span opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the home screen started on its first run
        }

        launcher.findViewById(R.id.doodle_settings).performClick();
        launcher.findViewById(R.id.doodle_setting_info).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.doodle_info_view));
        TextView description = (TextView) launcher.findViewById(R.id.doodle_info_desc);
        Spanned text = (Spanned) description.getText();
        // The first clickable span of the description covers the URL inside its text; clicking it
        // starts a VIEW intent for that address.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/info", link.getDataString());

        // Hiding removes the info view from the tree, deletes the images and leaves no doodle job
        // pending.
        launcher.findViewById(R.id.doodle_setting_hide).performClick();
        tap(launcher.findViewById(R.id.doodle_hide_button));
        assertEquals(View.GONE, visibility(R.id.doodle_layout_parent));
        assertNull(launcher.findViewById(R.id.doodle_info_view));
        assertFalse(doodleFile("ldoodleimage.png").exists());
        assertNoDoodleJob();
    }

    @Test
    public void expiryClearsTheDoodleAndLeavesNoJobToBringItBack() {
        openHome();
        pushDoodle("1", -HOUR, PNG_URL);
        // Campaign "2" starts in an hour, so its start job waits while campaign "1" is still
        // shown.
        pushDoodle("2", HOUR, PNG_URL);
        assertNotNull(jobs.getPendingJob(18));

        // The expiry fire clears everything, including the pending start of campaign "2", and
        // writes is_doodle_start false; the default of true in the read shows the false was
        // written.
        Robolectric.buildService(DoodleExpiryScheduler.class).create().get().onStartJob(null);
        idle();
        assertEquals(View.GONE, visibility(R.id.doodle_layout_parent));
        assertFalse(doodleFile("rdoodleimage.png").exists());
        assertNoDoodleJob();
        assertFalse(LauncherUtils.getPrefs(app).getBoolean("is_doodle_start", true));
    }

    @Test
    public void onlyANewerCampaignThatHasNotExpiredIsDownloaded() {
        // No launcher is open here, so the push alone downloads. After campaign 5 its file is
        // deleted, so any later download would make it reappear. Pushing 5 again (not newer), 4
        // (older) and 6 (expired an hour ago) leaves no file; 7 is newer and live, so the file
        // comes back.
        pushDoodle("5", -HOUR, PNG_URL);
        assertTrue(doodleFile("ldoodleimage.png").delete());
        pushDoodle("5", -HOUR, PNG_URL);
        pushDoodle("4", -HOUR, PNG_URL);
        pushDoodle("6", -2 * HOUR, -HOUR, PNG_URL);
        assertFalse(doodleFile("ldoodleimage.png").exists());

        pushDoodle("7", -HOUR, PNG_URL);
        assertTrue(doodleFile("ldoodleimage.png").exists());
    }

    @Test
    public void anExpiryFoundAtStartUpClearsWithoutACrash() throws Exception {
        // Files and flags are laid down before the launcher starts, as if a shown doodle had
        // expired while the process was gone.
        File dir = new File(app.getFilesDir(), "Doodle");
        dir.mkdirs();
        Files.copy(PushTestSupport.PNG.toPath(), doodleFile("ldoodleimage.png").toPath());
        LauncherUtils.getPrefs(app).edit().putBoolean("is_doodle_start", true)
                .putBoolean("is_doodle_expiry", true).commit();

        // Starting the home screen finds the pending expiry, deletes the image, hides the doodle
        // and writes is_doodle_expiry false, which the default of true in the read proves.
        openHome();
        assertFalse(doodleFile("ldoodleimage.png").exists());
        assertEquals(View.GONE, visibility(R.id.doodle_layout_parent));
        assertFalse(LauncherUtils.getPrefs(app).getBoolean("is_doodle_expiry", true));
    }
}
