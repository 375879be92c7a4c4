/*
 * Pattern setup screen built on the pattern lock library's SetPatternActivity. The only state it
 * keeps is SwitchState from its starting intent. That value and the pattern's SHA-1 string are
 * passed on to AppLockSecretQuestionActivity; nothing is saved in this class.
 */
package com.rallenex.customization.applock;

import android.content.Intent;
import android.os.Bundle;

import com.rallenex.common.hidecrash.HideCrashUtils;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

/**
 * The new pattern is drawn twice by the library screen. Once confirmed, its SHA-1 string goes to
 * the secret question screen, which saves it together with the question and answer.
 */
public class SampleSetPatternActivity extends SetPatternActivity {

    private boolean mSwitchState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideCrashUtils.setClassAndConfig(getClass().getName());
        mSwitchState = getIntent().getBooleanExtra("SwitchState", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(getClass().getName());
    }

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        // Only the SHA-1 string leaves this screen, the same form SampleConfirmPatternActivity
        // compares against.
        String patternSha1 = PatternUtils.patternToSha1String(pattern);
        Intent intent = new Intent(this, AppLockSecretQuestionActivity.class);
        intent.putExtra("PatternSHA", patternSha1);
        intent.putExtra("SwitchState", mSwitchState);
        startActivity(intent);
    }
}
