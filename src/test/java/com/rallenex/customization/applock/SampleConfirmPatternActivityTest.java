/*
 * Covers SampleConfirmPatternActivity as the gate in front of the app lock settings. The hub's
 * lock switch is expected to turn off only after the stored pattern is drawn. Forgetting the
 * pattern is handled by a dialog asking the saved secret question: a right answer clears the
 * pattern and leads through setting a new pattern and question. The fingerprint path falls back to
 * the pattern and clears the saved flag when no finger is enrolled, and it unlocks straight to
 * AppListActivity when one is.
 */
package com.rallenex.customization.applock;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.rallenex.customization.CustomizationTestSupport.answerSecretQuestion;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.draw;
import static com.rallenex.customization.CustomizationTestSupport.open;
import static com.rallenex.customization.CustomizationTestSupport.openAppList;
import static com.rallenex.customization.CustomizationTestSupport.openHub;
import static com.rallenex.customization.CustomizationTestSupport.pattern;
import static com.rallenex.customization.CustomizationTestSupport.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rallenex.customization.LauncherSettingActivity;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SampleConfirmPatternActivityTest {

    @Test
    public void theHubAsksForThePatternBeforeTurningAppLockOffOrReopeningTheAppList() {
        AppLockPreferences prefs = lockedWithPattern();
        LauncherSettingActivity hub = openHub();
        CheckBox lockSwitch = (CheckBox) hub.findViewById(R.id.app_lock_switch);
        assertTrue(lockSwitch.isChecked());
        // Tapping the switch row only opens the confirm screen, and the switch stays checked until
        // the right pattern is drawn.
        SampleConfirmPatternActivity confirm = tapAndOpen(hub.findViewById(R.id.app_lock_switch_text_view), SampleConfirmPatternActivity.class);
        assertTrue(lockSwitch.isChecked());
        draw(confirm, 2, 4, 6, 7);
        assertFalse(lockSwitch.isChecked());
        assertFalse(prefs.isAppLockEnabled());
        assertEquals(AppLockService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // With app lock now off, the list still opens behind the same pattern, which stays stored.
        assertNotNull(openAppList(2, 4, 6, 7).get());
    }

    @Test
    public void theRightSecretAnswerClearsTheForgottenPatternForANewOneAndAWrongOrEmptyOneIsRefused() {
        AppLockPreferences prefs = lockedWithPattern();
        SampleConfirmPatternActivity confirm = tapAndOpen(openHub().findViewById(R.id.app_lock_text_view), SampleConfirmPatternActivity.class);
        // The answers "" and "soup" are expected to be refused, and " piz za " to be accepted
        // against the stored "pizza", so spaces are not counted in the comparison.
        for (String answer : new String[]{"", "soup", " piz za "}) {
            // The right button opens the forgotten-pattern dialog, titled with the stored question
            // and holding an EditText.
            confirm.findViewById(R.id.pl_right_button).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Favourite food?", shadowOf(dialog).getTitle().toString());
            ((EditText) shadowOf(dialog).getView()).setText(answer);
            Intent started = tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            if (!answer.contains("za")) {
                // A refused answer starts nothing, shows the wrong-answer toast and leaves the old
                // pattern in place.
                assertNull(started);
                assertEquals(app().getString(R.string.app_lock_wrong_answer), ShadowToast.getTextOfLatestToast());
                assertEquals(pattern(2, 4, 6, 7), prefs.getPatternLock());
            } else {
                // The accepted answer clears the stored pattern and closes the confirm screen
                // before the set-pattern screen is used.
                assertNull(prefs.getPatternLock());
                assertTrue(confirm.isFinishing());
                SampleSetPatternActivity set = open(started, SampleSetPatternActivity.class);
                // A new pattern is drawn twice with the right button between the draws, and the
                // last right button opens the question screen before the pattern is checked.
                draw(set, 0, 3, 6, 7);
                set.findViewById(R.id.pl_right_button).performClick();
                draw(set, 0, 3, 6, 7);
                answerSecretQuestion(tapAndOpen(set.findViewById(R.id.pl_right_button), AppLockSecretQuestionActivity.class), 0, "pizza");
                assertEquals(pattern(0, 3, 6, 7), prefs.getPatternLock());
            }
        }
    }

    @Test
    public void withoutAnEnrolledFingerTheLockScreenFallsBackToThePatternWhileAnEnrolledOneUnlocks() {
        AppLockPreferences prefs = lockedWithPattern();
        // Fingerprint is marked on, with permission, a secure keyguard and hardware, but no finger
        // enrolled.
        prefs.saveFingerPrintEnableStatus(true);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        SampleConfirmPatternActivity confirm = tapAndOpen(openHub().findViewById(R.id.app_lock_text_view), SampleConfirmPatternActivity.class);
        // Opening the confirm screen is expected to clear the fingerprint flag and show the enroll
        // dialog.
        assertFalse(prefs.getFingerPrintEnableStatus());
        assertEquals(app().getString(R.string.enroll_fp_alert_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The test expects no fingerprint authentication to be under way, so the shadow throws on
        // success.
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
        // The pattern still works, and it leads to AppListActivity.
        draw(confirm, 2, 4, 6, 7);
        assertEquals(AppListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        prefs.saveFingerPrintEnableStatus(true);
        // With a finger enrolled, a fingerprint success alone closes the screen and opens the
        // list. idle runs the callbacks posted by the success.
        fingerprints.setHasEnrolledFingerprints(true);
        confirm = tapAndOpen(openHub().findViewById(R.id.app_lock_text_view), SampleConfirmPatternActivity.class);
        fingerprints.authenticationSucceeds();
        idle();
        assertTrue(confirm.isFinishing());
        assertEquals(AppListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** App lock is on for one app, behind a pattern and a secret question. */
    private static AppLockPreferences lockedWithPattern() {
        AppLockPreferences prefs = new AppLockPreferences(app());
        prefs.savePatternLock(pattern(2, 4, 6, 7));
        // The question and answer are the ones the forgotten-pattern dialog shows and checks.
        prefs.saveAppLockSecretQuestion("Favourite food?");
        prefs.saveAppLockSecretAnswer("pizza");
        prefs.setApplockQAStatus();
        prefs.addAppLockModelToList(new AppLockModel("app0", "App 0", true, "app0.Main"));
        prefs.saveAppLockState(true);
        return prefs;
    }
}
