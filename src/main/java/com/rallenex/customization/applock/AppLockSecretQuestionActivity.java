/*
 * Screen where the user picks a security question from a popup list and types an answer, both
 * saved through AppLockPreferences. The answer field stays disabled until a question arrives
 * through onItemSelected, and the save button stays disabled until the trimmed answer is longer
 * than three characters. Intent extras decide what saving does next. An updated user with no saved
 * question either restarts AppLockService with the foreground package and switch state or opens
 * AppListActivity. Every other caller also stores a passed pattern before opening AppListActivity.
 */
package com.rallenex.customization.applock;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.steroid.launcher.R;

public class AppLockSecretQuestionActivity extends AppCompatActivity implements SpinnerCallback {
    public static final String FORGOT_PATTERN = "forgotpattern";
    private AppLockPreferences mAppLockPreferences;
    private String mBlockCharacterSet = ":=";
    /**
     * This flag and the fields below that come from intent extras are set in onCreate and keep
     * these defaults when an extra is absent.
     */
    private boolean mFromService = false;
    private ImageView mImgBackArrow;
    private String mLastForegroundPackage;
    private PopupWindow mPopUpListView;
    private Button mSaveButton;
    private EditText mSecurityAnsEdittext;
    private TextView mSecurityQuesSpinner;
    private boolean mSwitchOn;
    private boolean mUpdatedUser = false;
    // Drops typed input that is contained in the blocked character set
    private InputFilter mFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // contains tests the whole inserted chunk, so typing ":" alone returns "" and is
            // dropped, while pasting "a:" is not a substring of ":=" and passes; returning null
            // keeps the input as typed.
            if (source != null && mBlockCharacterSet.contains(source)) {
                return "";
            }
            return null;
        }
    };

    /**
     * Clearing the text also disables the save button through the text watcher; the field stays
     * greyed until a question is picked.
     */
    private void disableAnsEditext() {
        mSecurityAnsEdittext.setEnabled(false);
        mSecurityAnsEdittext.setFocusable(false);
        mSecurityAnsEdittext.setFocusableInTouchMode(true);
        mSecurityAnsEdittext.getText().clear();
        mSecurityAnsEdittext.setBackgroundColor(getResources().getColor(R.color.app_lock_regular_dots));
    }

    private void disableSaveButton() {
        mSaveButton.setEnabled(false);
        mSaveButton.setClickable(false);
    }

    private void enableAnsEditext() {
        mSecurityAnsEdittext.setEnabled(true);
        mSecurityAnsEdittext.setFocusable(true);
        mSecurityAnsEdittext.setFocusableInTouchMode(true);
        mSecurityAnsEdittext.setBackgroundColor(getResources().getColor(R.color.white));
        mSecurityAnsEdittext.getText().clear();
    }

    private void enableSaveButton() {
        mSaveButton.setEnabled(true);
        mSaveButton.setClickable(true);
    }

    /**
     * On API 21 and later the task is also removed from the recent-apps list; older versions only
     * finish the activity.
     */
    private void finishAndClearTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else
            finish();
    }

    /**
     * Builds the question dropdown from a string-array resource. The adapter gets this activity as
     * its SpinnerCallback, so a tapped row reaches onItemSelected. The transparent background
     * together with outside-touchable lets a tap outside close the popup.
     */
    private PopupWindow popUpListView() {

        final PopupWindow popupWindow = new PopupWindow(this);
        String[] listItem = getResources().getStringArray(R.array.app_lock_security_question_list);
        RecyclerView myRecyclerView = new RecyclerView(this);
        SpinnerAdapter mySpinnerAdapter = new SpinnerAdapter(this, listItem, this);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        myRecyclerView.setAdapter(mySpinnerAdapter);
        popupWindow.setContentView(myRecyclerView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_secret_question);
        mImgBackArrow = (ImageView) findViewById(R.id.img_back_arrow);
        mSecurityQuesSpinner = (TextView) findViewById(R.id.app_lock_ques_spinner);
        mSecurityAnsEdittext = (EditText) findViewById(R.id.app_lock_answer);
        mSecurityAnsEdittext.setFilters(new InputFilter[]{mFilter});
        mSaveButton = (Button) findViewById(R.id.app_lock_save_button);
        mAppLockPreferences = new AppLockPreferences(this);
        // Built once and reused every time the question view is tapped.
        mPopUpListView = popUpListView();
        if (getIntent().hasExtra("SwitchState")) {
            mSwitchOn = getIntent().getExtras().getBoolean("SwitchState");
        }
        if (getIntent().hasExtra("LastForegroundPackage")) {
            mLastForegroundPackage = getIntent().getExtras().getString("LastForegroundPackage");
        }
        if (getIntent().hasExtra("AppLockService")) {
            mFromService = getIntent().getExtras().getBoolean("AppLockService");
        }
        if (getIntent().hasExtra("ApplockUpdatedUser")) {
            mUpdatedUser = getIntent().getExtras().getBoolean("ApplockUpdatedUser");
        }
        mImgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        // Starts with no question chosen, so both typing an answer and saving are blocked.
        disableAnsEditext();
        disableSaveButton();
        mSecurityQuesSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative y offset of the view's measured height places the list over the
                // question view instead of below it.
                mPopUpListView.showAsDropDown(mSecurityQuesSpinner, 0, -mSecurityQuesSpinner.getMeasuredHeight());
            }
        });
        mSecurityAnsEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mSecurityAnsEdittextString = mSecurityAnsEdittext.getText().toString();
                // Trims a leading space, e.g. " ab" becomes "ab"; setText fires this watcher
                // again, which then finds no leading space.
                if (mSecurityAnsEdittextString.startsWith(" ")) {
                    mSecurityAnsEdittext.setText(mSecurityAnsEdittextString.trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // e.g. "abc" or "abc " trims to length 3 and keeps save disabled, while "abcd"
                // enables it.
                if (s.toString().trim().length() > 3) {
                    enableSaveButton();
                } else {
                    disableSaveButton();
                }
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String question = mSecurityQuesSpinner.getText().toString();
                String answer = mSecurityAnsEdittext.getText().toString();
                // All whitespace is removed before saving, so "my dog" is stored as "mydog".
                answer = answer.replaceAll("\\s", "");
                // Once setApplockQAStatus has stored true, later saves by updated users fall
                // through to the else branch.
                if (mUpdatedUser && !mAppLockPreferences.getApplockQAStatus()) {
                    mAppLockPreferences.saveAppLockSecretQuestion(question);
                    mAppLockPreferences.saveAppLockSecretAnswer(answer);
                    mAppLockPreferences.setApplockQAStatus();
                    // From the service, AppLockService is restarted with the original foreground
                    // package and switch state; otherwise AppListActivity opens with the
                    // activities above it cleared. Either way the task is then finished.
                    if (mFromService) {
                        Intent applockserviceIntent = new Intent(AppLockSecretQuestionActivity.this, AppLockService.class);
                        applockserviceIntent.putExtra("LastForegroundPackage", mLastForegroundPackage);
                        applockserviceIntent.putExtra("SwitchState", mSwitchOn);
                        startService(applockserviceIntent);
                    } else {
                        Intent intent = new Intent(AppLockSecretQuestionActivity.this, AppListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    finishAndClearTask();
                } else {
                    // A pattern passed in the extras is saved together with the question and
                    // answer, so the whole setup is stored in one step.
                    if (getIntent().hasExtra("PatternSHA")) {
                        mAppLockPreferences.savePatternLock(getIntent().getExtras().getString("PatternSHA"));
                    }
                    mAppLockPreferences.saveAppLockSecretQuestion(question);
                    mAppLockPreferences.saveAppLockSecretAnswer(answer);
                    mAppLockPreferences.setApplockQAStatus();
                    Intent intent = new Intent(AppLockSecretQuestionActivity.this, AppListActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });


    }

    @Override
    public void onItemSelected(final String spinnerText) {
        // Callbacks that arrive while the popup is closed are ignored. enableAnsEditext clears any
        // earlier answer, so changing the question also disables save until a new answer is typed.
        if (mPopUpListView.isShowing()) {
            enableAnsEditext();
            mSecurityQuesSpinner.setText(spinnerText);
            mPopUpListView.dismiss();
        }
    }

}
