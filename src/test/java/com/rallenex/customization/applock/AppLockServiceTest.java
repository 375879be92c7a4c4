/*
 * Drives AppLockService through fake usage events. A locked app moving to the foreground is
 * expected to start SampleConfirmPatternActivity with the "AppLockService" extra. The right
 * pattern lets that app through until another app comes to the front, while each wrong one raises
 * the trial count. After NO_OF_TRIALS wrong tries even the right pattern is refused, and an
 * AppLockScheduler job is pending that resets the count. Each unlock starts the service again, and
 * the test passes that intent to the same controller with a new start id, so the service knows the
 * app was let through.
 */
package com.rallenex.customization.applock;

import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.rallenex.customization.CustomizationTestSupport.answerSecretQuestion;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.draw;
import static com.rallenex.customization.CustomizationTestSupport.open;
import static com.rallenex.customization.CustomizationTestSupport.openHub;
import static com.rallenex.customization.CustomizationTestSupport.pattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rallenex.customization.CustomizationConstants;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

    @Test
    public void aLockedAppInFrontIsCoveredUntilTheRightPatternAndTooManyWrongOnesBlockForAWhile() throws Exception {
        AppLockPreferences prefs = app0Locked(true);
        // The service is started from the intent the hub produced, not directly, so the hub's
        // start-up path is covered too.
        ServiceController<AppLockService> service = startedByTheHub();

        comesToFront("app0");
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertTrue(lock.getBooleanExtra("AppLockService", false));
        SampleConfirmPatternActivity confirm = open(lock, SampleConfirmPatternActivity.class);
        draw(confirm, 0, 1, 2, 4);
        // Pattern 0-1-2-4 is wrong against the stored 0-1-2-5: the count goes to 1 and the lock
        // screen stays.
        assertEquals(1, prefs.getVerifytrialsCount());
        assertFalse(confirm.isFinishing());
        draw(confirm, 0, 1, 2, 5);
        assertTrue(confirm.isFinishing());
        // The right pattern finishes the lock screen and resets the trial count to 0.
        assertEquals(0, prefs.getVerifytrialsCount());
        // The unlock starts the service with a new intent. Delivering it as start id 2 makes app0
        // pass without a new lock screen.
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        comesToFront("app0");
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Switching to app1 and back re-arms the lock for app0, so a new lock screen is expected.
        comesToFront("app1");
        comesToFront("app0");
        confirm = open(shadowOf(app()).getNextStartedActivity(), SampleConfirmPatternActivity.class);
        // NO_OF_TRIALS wrong draws reach the limit, so the following right pattern is refused and
        // the screen stays with the too-many-attempts message.
        for (int i = 0; i < CustomizationConstants.NO_OF_TRIALS; i++) {
            draw(confirm, 0, 1, 2, 4);
        }
        draw(confirm, 0, 1, 2, 5);
        assertFalse(confirm.isFinishing());
        assertEquals(app().getString(R.string.app_lock_too_many_attempts),
                ((TextView) confirm.findViewById(R.id.pl_message_text)).getText().toString());
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(AppLockScheduler.class.getName(),
                jobs.getPendingJob(CustomizationConstants.APP_LOCK_SCHEDULER_ID).getService().getClassName());
        // The test runs the pending job itself with null parameters, and the job is expected to
        // reset the trial count to 0.
        Robolectric.buildService(AppLockScheduler.class).create().get().onStartJob(null);
        assertEquals(0, prefs.getVerifytrialsCount());
    }

    @Test
    public void anEarlierUserWithoutASecretQuestionPicksOneAfterUnlockingAndTheAppIsLetThrough() throws Exception {
        AppLockPreferences prefs = app0Locked(false);
        ServiceController<AppLockService> service = startedByTheHub();
        comesToFront("app0");
        SampleConfirmPatternActivity confirm = open(shadowOf(app()).getNextStartedActivity(), SampleConfirmPatternActivity.class);
        draw(confirm, 0, 1, 2, 5);
        AppLockSecretQuestionActivity question = open(shadowOf(app()).getNextStartedActivity(), AppLockSecretQuestionActivity.class);
        // After unlocking without a chosen question, the question screen opens. Answering it
        // starts no activity (null), saves the answer and marks the question as set.
        assertNull(answerSecretQuestion(question, 0, "Paris"));
        assertTrue(prefs.getApplockQAStatus());
        assertEquals("Paris", prefs.getAppLockSecretAnswer());
        assertTrue(question.isFinishing());
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        comesToFront("app0");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aLockedAppReopenedFromRecentsBeforeTheRightPatternIsCoveredAgain() throws Exception {
        app0Locked(true);
        startedByTheHub();
        comesToFront("app0");
        assertTrue(shadowOf(app()).getNextStartedActivity().getBooleanExtra("AppLockService", false));
        // The confirm screen itself (the launcher's own package) comes to the front before any
        // right pattern. app0 returning next must still be covered.
        comesToFront(app().getPackageName(), SampleConfirmPatternActivity.class.getName());

        comesToFront("app0");
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(SampleConfirmPatternActivity.class.getName(), lock.getComponent().getClassName());
    }

    /** App lock on, pattern 0-1-2-5, app0 locked; questionPicked when a secret question was chosen. */
    private static AppLockPreferences app0Locked(boolean questionPicked) {
        AppLockPreferences prefs = new AppLockPreferences(app());
        prefs.savePatternLock(pattern(0, 1, 2, 5));
        if (questionPicked) {
            // Without this call no secret question counts as chosen, which sends the unlock
            // through AppLockSecretQuestionActivity.
            prefs.setApplockQAStatus();
        }
        prefs.addAppLockModelToList(new AppLockModel("app0", "App 0", true, "app0.Main"));
        prefs.saveAppLockState(true);
        return prefs;
    }

    /** The hub, opened while app lock is on, starts the service. */
    private static ServiceController<AppLockService> startedByTheHub() {
        openHub();
        // Relies on the hub's start of AppLockService being the next started service, and delivers
        // it as start id 1.
        return Robolectric.buildService(AppLockService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
    }

    /** The app's activity comes to the front, and the service's next look (a moment later) sees it. */
    private static void comesToFront(String packageName) throws InterruptedException {
        // The ".Main" class matches the activity name stored in the AppLockModel built by
        // app0Locked.
        comesToFront(packageName, packageName + ".Main");
    }

    private static void comesToFront(String packageName, String className) throws InterruptedException {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(className).setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // The short sleep puts the event's timestamp strictly before the service's next look.
        // idleFor then runs the main looper 500 ms so that look happens.
        Thread.sleep(2);
        idleFor(500);
    }
}
