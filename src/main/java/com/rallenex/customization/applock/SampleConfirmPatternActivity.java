/*
 * Pattern confirmation screen built on the pattern lock library's ConfirmPatternActivity. onCreate
 * reads from the intent who asked for the check and what to pass on. onResume either blocks input
 * when the stored failure count has reached NO_OF_TRIALS, or starts listening for a fingerprint. A
 * drawn pattern is checked as its SHA-1 string. A wrong pattern raises the stored count, and
 * reaching the limit schedules a reset job and blocks input. A correct pattern and a recognised
 * fingerprint both lead to onConfirmed, which clears the count and acts on the caller.
 */
package com.rallenex.customization.applock;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.android.launcher3.bn;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.customization.CustomizationConstants;
import com.rallenex.customization.applock.fingerprint.FingerPrintDetector;
import com.rallenex.customization.applock.fingerprint.FingerprintCallback;
import com.steroid.launcher.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import me.zhanghai.android.patternlock.ConfirmPatternActivity;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * Asks for the saved pattern (or a fingerprint) and then does what the caller asked for: turn the
 * app lock switch off ("appLockSwitch"), open the locked-app list ("appLockTextView"), or let a
 * locked app through (started by AppLockService). After NO_OF_TRIALS wrong patterns the pattern
 * input is blocked until AppLockScheduler resets the count.
 */
public class SampleConfirmPatternActivity extends ConfirmPatternActivity implements FingerprintCallback {

    /**
     * Pattern input stays blocked this long after NO_OF_TRIALS wrong patterns.
     */
    private static final long VERIFY_TRIALS_RESET_DELAY = 30000;

    private AppLockPreferences mAppLockPreferences;
    private FingerPrintDetector mFingerPrintDetector;
    /**
     * Value of the "LauncherSettingActivity" extra, compared with "appLockSwitch" and
     * "appLockTextView"; the intent from AppLockService does not set it.
     */
    private String mCaller;
    private boolean mSwitchState;
    /**
     * True when AppLockService started this screen; mLastForegroundPackage is then the locked app
     * to hand back.
     */
    private boolean mFromService;
    private String mLastForegroundPackage;
    /**
     * Records that input was blocked, so onResume turns input back on only when it had been turned
     * off.
     */
    private boolean mIsBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideCrashUtils.setClassAndConfig(getClass().getName());
        mAppLockPreferences = new AppLockPreferences(this);
        Intent intent = getIntent();
        mCaller = intent.getStringExtra("LauncherSettingActivity");
        mSwitchState = intent.getBooleanExtra("SwitchState", false);
        mFromService = intent.getBooleanExtra("AppLockService", false);
        mLastForegroundPackage = intent.getStringExtra("LastForegroundPackage");
        mFingerPrintDetector = new FingerPrintDetector(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is kept in preferences, not in the activity, so closing and reopening the
        // screen does not give fresh attempts.
        if (mAppLockPreferences.getVerifytrialsCount() >= CustomizationConstants.NO_OF_TRIALS) {
            blockPatternInput();
        } else {
            if (mIsBlocked) {
                // AppLockScheduler has reset the count while this screen was away.
                mIsBlocked = false;
                mPatternView.setInputEnabled(true);
                mMessageText.setText(R.string.pl_draw_pattern_to_unlock);
            }
            // Fingerprint is offered only when it was switched on in the app list and a finger is
            // still enrolled; otherwise the pattern alone unlocks.
            if (bn.e && mAppLockPreferences.getFingerPrintEnableStatus()
                    && mFingerPrintDetector.isHardwareDetected()
                    && mFingerPrintDetector.isFingerPrintEnrolled()) {
                mFingerPrintDetector.processFingerprint();
            }
        }
    }

    @Override
    protected void onPause() {
        mFingerPrintDetector.cancelAuthentication();
        super.onPause();
    }

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        // The pattern is compared as its SHA-1 string, the same form SampleSetPatternActivity
        // passes on for saving.
        return TextUtils.equals(PatternUtils.patternToSha1String(pattern), mAppLockPreferences.getPatternLock());
    }

    @Override
    protected void onWrongPattern() {
        super.onWrongPattern();
        // With NO_OF_TRIALS - 1 failures already stored, this wrong pattern reaches the limit: the
        // reset job is scheduled and input is blocked, and later resumes stay blocked until the
        // job clears the count.
        int trials = mAppLockPreferences.getVerifytrialsCount() + 1;
        mAppLockPreferences.setVerifytrialsCount(trials);
        if (trials >= CustomizationConstants.NO_OF_TRIALS) {
            scheduleVerifyTrialsReset();
            blockPatternInput();
        }
    }

    @Override
    protected void onConfirmed() {
        // Cleared first, so every branch below, including the secret question one, starts from
        // zero failures.
        mAppLockPreferences.setVerifytrialsCount(0);
        // This test comes before the others, so a user without a secret question goes there from
        // any caller except the lock switch. The extras pass on the same state this screen
        // received.
        if (!mAppLockPreferences.getApplockQAStatus() && (mFromService || !"appLockSwitch".equals(mCaller))) {
            // A user who set the pattern before secret questions existed picks one now.
            Intent intent = new Intent(this, AppLockSecretQuestionActivity.class);
            intent.putExtra("ApplockUpdatedUser", true);
            intent.putExtra("AppLockService", mFromService);
            intent.putExtra("LastForegroundPackage", mLastForegroundPackage);
            intent.putExtra("SwitchState", mSwitchState);
            startActivity(intent);
        } else if (mFromService) {
            // Tells the service that this app was unlocked, so it stays open until the user leaves
            // it.
            Intent service = new Intent(this, AppLockService.class);
            service.putExtra("LastForegroundPackage", mLastForegroundPackage);
            startService(service);
        } else if ("appLockSwitch".equals(mCaller)) {
            EventBus.getDefault().post(new AppLockState(null, mSwitchState));
        } else if ("appLockTextView".equals(mCaller)) {
            startActivity(new Intent(this, AppListActivity.class));
        }
        super.onConfirmed();
    }

    @Override
    protected void onCancel() {
        // Both cancel and back go through leaveLockedApp before the library handles them.
        leaveLockedApp();
        super.onCancel();
    }

    @Override
    public void onBackPressed() {
        leaveLockedApp();
        super.onBackPressed();
    }

    @Override
    protected void onForgotPassword() {
        String question = mAppLockPreferences.getAppLockSecretQuestion();
        // With no saved question there is nothing to check the answer against, so the reset is
        // refused.
        if (question == null) {
            Toast.makeText(this, R.string.app_lock_no_secret_question, Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText answerEditText = new EditText(this);
        answerEditText.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle(question)
                .setView(answerEditText)
                .setPositiveButton(R.string.app_lock_forgot_pattern_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer was saved without whitespace, so it is compared the same way.
                        String answer = answerEditText.getText().toString().replaceAll("\\s", "");
                        if (answer.length() > 0 && answer.equalsIgnoreCase(mAppLockPreferences.getAppLockSecretAnswer())) {
                            // A right answer clears the old pattern and the failure count, and the
                            // user draws a new pattern; SwitchState is passed on to that flow.
                            mAppLockPreferences.clearPatternLock();
                            mAppLockPreferences.setVerifytrialsCount(0);
                            Intent intent = new Intent(SampleConfirmPatternActivity.this, SampleSetPatternActivity.class);
                            intent.putExtra("SwitchState", mSwitchState);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(SampleConfirmPatternActivity.this, R.string.app_lock_wrong_answer,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.app_lock_forgot_pattern_cancel, null)
                .show();
    }

    @Override
    public void onAuthenticationSuccessCallback() {
        // A fingerprint counts the same as a correct pattern, so it also clears the failure count.
        onConfirmed();
    }

    @Override
    public void onAuthenticationFailureCallback() {
        mMessageText.setText(R.string.app_lock_fingerprint_not_recognized);
    }

    @Override
    public void onAuthenticationErrorCallback() {
        mMessageText.setText(R.string.app_lock_fingerprint_use_pattern);
    }

    /**
     * Schedules AppLockScheduler to reset the failed pattern count, unless a reset is already
     * pending.
     */
    private void scheduleVerifyTrialsReset() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // APP_LOCK_SCHEDULER_ID marks the reset job; when one is already pending, its earlier time
        // is kept rather than pushed back.
        for (JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
            if (pendingJob.getId() == CustomizationConstants.APP_LOCK_SCHEDULER_ID) {
                return;
            }
        }
        JobInfo jobInfo = new JobInfo.Builder(CustomizationConstants.APP_LOCK_SCHEDULER_ID,
                new ComponentName(this, AppLockScheduler.class))
                .setMinimumLatency(VERIFY_TRIALS_RESET_DELAY)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    private void blockPatternInput() {
        mIsBlocked = true;
        // The fingerprint listener is cancelled as well, so it cannot unlock while the pattern is
        // blocked.
        mFingerPrintDetector.cancelAuthentication();
        mPatternView.clearPattern();
        mPatternView.setInputEnabled(false);
        mMessageText.setText(R.string.app_lock_too_many_attempts);
    }

    /**
     * Leaving the lock screen of a locked app goes to the home screen, not back into that app.
     */
    private void leaveLockedApp() {
        // Settings callers only close the screen; only a lock started by the service sends the
        // user home.
        if (mFromService) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
    }
}
