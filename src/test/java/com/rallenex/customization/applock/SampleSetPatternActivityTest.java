/*
 * Follows the first turn-on of app lock from the hub, with nothing stored yet. The switch row
 * opens SampleSetPatternActivity, where the pattern is drawn twice with the right button between
 * draws. The next right button opens the secret question screen, whose answer leads on to
 * AppListActivity. Locking an app there turns app lock on, and the still-open hub's switch is
 * expected to show it.
 */
package com.rallenex.customization.applock;

import static com.android.launcher3.LauncherTestSupport.installApps;
import static com.android.launcher3.LauncherTestSupport.row;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.customization.CustomizationTestSupport.answerSecretQuestion;
import static com.rallenex.customization.CustomizationTestSupport.app;
import static com.rallenex.customization.CustomizationTestSupport.draw;
import static com.rallenex.customization.CustomizationTestSupport.open;
import static com.rallenex.customization.CustomizationTestSupport.openHub;
import static com.rallenex.customization.CustomizationTestSupport.pattern;
import static com.rallenex.customization.CustomizationTestSupport.setUsageAccess;
import static com.rallenex.customization.CustomizationTestSupport.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.rallenex.customization.LauncherSettingActivity;
import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleSetPatternActivityTest {

    @Test
    public void theFirstTurnOnSetsAPatternThenASecretQuestionThenLocksAnAppFromTheList() {
        installApps(1);
        // Usage access is granted first, so a check in the list locks the app instead of showing
        // the usage access hint.
        setUsageAccess(true);
        LauncherSettingActivity hub = openHub();
        // With no pattern saved, the switch row opens the set-pattern screen rather than the
        // confirm screen.
        SampleSetPatternActivity set = tapAndOpen(hub.findViewById(R.id.app_lock_switch_text_view), SampleSetPatternActivity.class);
        draw(set, 0, 1, 2, 5);
        set.findViewById(R.id.pl_right_button).performClick();
        draw(set, 0, 1, 2, 5);
        AppLockSecretQuestionActivity question = tapAndOpen(set.findViewById(R.id.pl_right_button), AppLockSecretQuestionActivity.class);

        // During first setup, answering the question (choice 1, "pizza") is expected to start
        // AppListActivity, unlike the later-user case where no activity follows.
        AppListActivity list = open(answerSecretQuestion(question, 1, "pizza"), AppListActivity.class);
        AppLockPreferences prefs = new AppLockPreferences(app());
        assertEquals(pattern(0, 1, 2, 5), prefs.getPatternLock());
        // The stored question is the text of item 1 of the question array, not its index.
        assertEquals(app().getResources().getStringArray(R.array.app_lock_security_question_list)[1], prefs.getAppLockSecretQuestion());
        assertEquals("pizza", prefs.getAppLockSecretAnswer());

        final RecyclerView apps = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        waitFor(() -> apps.getChildCount() > 0);
        tap(row(apps, R.id.tvName, "App 0"));
        assertTrue(prefs.isAppLockEnabled());
        // The hub opened at the start is expected to show the switch checked without being
        // reopened.
        assertTrue(((CheckBox) hub.findViewById(R.id.app_lock_switch)).isChecked());
    }
}
