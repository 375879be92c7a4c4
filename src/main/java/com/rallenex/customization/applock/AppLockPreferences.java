/*
 * Persists app-lock settings in the app's default SharedPreferences. These are the list of locked
 * apps and a separate incognito list, both stored as Gson JSON arrays of AppLockModel, plus the
 * pattern string, the secret question and answer, an enabled flag, two fingerprint flags and a
 * verification-trial counter. Every call fetches the preferences from the stored Context, so
 * instances cache nothing and any number of them see the same values. List updates are
 * read-modify-write: the whole list is loaded, changed in memory, then reserialized under one key.
 */
package com.rallenex.customization.applock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppLockPreferences {
    /**
     * The fingerprint keys are static constants and the other keys are per-instance finals with
     * the same role; changing any key string leaves data saved under the old name unread.
     */
    private static final String FINGERPRINT_DISABLED_MANUALLY = "FingerPrint_disabled_manually";
    private static final String FINGERPRINT_ENABLE_STATUS = "FingerPrint_enable_status";
    private final String TAG_APP_LOCK_LIST = "AppLockUtil_AppLock_List";
    private final String TAG_INCOGNITO = "AppLockUtil_Incognito";
    private final String TAG_PATTERN = "AppLockUtil_Pattern";
    private final String TAG_APP_LOCK_STATE = "AppLockUtil_App_lock_state";
    private final String TAG_APP_LOCK_QUES = "AppLock_secret_question";
    private final String TAG_APP_LOCK_ANS = "AppLock_secret_answer";
    private final String TAG_APP_LOCK_QUES_ANS_STATUS = "AppLock_ques_answer_status";
    /**
     * Key for the counter read by getVerifytrialsCount, which AppLockScheduler resets to 0.
     */
    private final String TAG_APP_LOCK_TRIAL_COUNTS = "Applock_trial_counts";
    private Context mContext;

    public AppLockPreferences(Context context) {
        this.mContext = context;

    }

    /**
     * Upserts a model into the locked-app list. Matching uses AppLockModel.equals: on a match only
     * the selected flag and session state are copied onto the stored entry, keeping its other
     * fields; otherwise the model is appended. The updated list is then written back as JSON.
     */
    void addAppLockModelToList(AppLockModel appLockModel) {
        if (appLockModel != null) {
            List<AppLockModel> alreadyLockedAppsList = getLockedAppList();
            for (AppLockModel app : alreadyLockedAppsList) {
                if (app.equals(appLockModel)) {
                    app.setSelected(appLockModel.isSelected());
                    app.setSessionState(appLockModel.getSessionState());
                    break;
                }
            }
            // contains also relies on equals, so a model merged by the loop above is not added a
            // second time.
            if (!alreadyLockedAppsList.contains(appLockModel)) {
                alreadyLockedAppsList.add(appLockModel);
            }
            if (alreadyLockedAppsList.size() > 0) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                Editor editor = pref.edit();
                Gson gson = new Gson();
                String json = gson.toJson(alreadyLockedAppsList);
                editor.putString(TAG_APP_LOCK_LIST, json);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read straight after already sees the new list.
                editor.apply();
            }
        }
    }

    /**
     * A null value makes SharedPreferences remove the key, so getPatternLock returns null
     * afterwards.
     */
    void clearPatternLock() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Editor editor = pref.edit();
        editor.putString(TAG_PATTERN, null);
        editor.apply();
    }

    public String getAppLockSecretAnswer() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getString(TAG_APP_LOCK_ANS, null);
    }

    public String getAppLockSecretQuestion() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getString(TAG_APP_LOCK_QUES, null);
    }

    public boolean getApplockQAStatus() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(TAG_APP_LOCK_QUES_ANS_STATUS,false);
    }

    public boolean getFingerPrintEnableStatus() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(FINGERPRINT_ENABLE_STATUS, false);
    }

    /**
     * When the key is absent, the null JSON decodes to null, so callers get a new empty list
     * rather than null; changes to the returned list are not stored until storeIncognitoAppList is
     * called.
     */
    public List<AppLockModel> getIncognitoAppList() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String json = pref.getString(TAG_INCOGNITO, null);
        // The TypeToken carries the generic element type Gson needs to build AppLockModel objects
        // instead of untyped maps.
        Type type = new TypeToken<ArrayList<AppLockModel>>() {
        }.getType();
        ArrayList<AppLockModel> incognitoAppsList = gson.fromJson(json, type);
        if (incognitoAppsList == null) {
            incognitoAppsList = new ArrayList<>();
        }
        return incognitoAppsList;
    }

    /**
     * Returns the first stored entry whose package name matches ignoring case, e.g.
     * "com.Example.App" matches "com.example.app"; returns null when nothing matches.
     */
    AppLockModel getLockedAppFromPackage(String appPackageName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String json = pref.getString(TAG_APP_LOCK_LIST, null);
        Type type = new TypeToken<ArrayList<AppLockModel>>() {
        }.getType();
        ArrayList<AppLockModel> lockedAppsList = gson.fromJson(json, type);
        assert lockedAppsList != null;
        for (AppLockModel model : lockedAppsList) {
            if (model.getAppPackageName().equalsIgnoreCase(appPackageName))
                return model;
        }
        return null;
    }

    /**
     * Same decoding as getIncognitoAppList but for the locked list, and likewise never returns
     * null.
     */
    List<AppLockModel> getLockedAppList() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String json = pref.getString(TAG_APP_LOCK_LIST, null);
        Type type = new TypeToken<ArrayList<AppLockModel>>() {
        }.getType();
        ArrayList<AppLockModel> lockedAppsList = gson.fromJson(json, type);
        if (lockedAppsList == null) {
            lockedAppsList = new ArrayList<>();
        }
        return lockedAppsList;
    }

    public String getPatternLock() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getString(TAG_PATTERN, null);
    }

    /**
     * Defaults to 0 when never set.
     */
    public int getVerifytrialsCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getInt(TAG_APP_LOCK_TRIAL_COUNTS, 0);
    }

    public boolean isAppLockEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(TAG_APP_LOCK_STATE, false);
    }

    public boolean isFingerPrintDisabledManually() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(FINGERPRINT_DISABLED_MANUALLY, false);
    }

    /**
     * Removes a model from the locked list by equals. When the argument has no app name, the full
     * stored entry is first looked up by package name and that instance is removed instead; if
     * nothing matches, the lookup yields null, nothing is removed and the unchanged list is
     * written back.
     */
    public void removeAppLockModelFromList(AppLockModel appLockModel) {
        if (appLockModel != null) {
            if (appLockModel.getAppName() == null) {
                appLockModel = getLockedAppFromPackage(appLockModel.getAppPackageName());
            }
            List<AppLockModel> preferenceAppsList = getLockedAppList();
            preferenceAppsList.remove(appLockModel);
            if (preferenceAppsList.size() >= 0) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                Editor editor = pref.edit();
                Gson gson = new Gson();
                String json = gson.toJson(preferenceAppsList);
                editor.putString(TAG_APP_LOCK_LIST, json);
                editor.apply();
            }
        }
    }

    /**
     * A null answer is ignored, leaving any earlier answer in place; saveAppLockSecretQuestion
     * below behaves the same for the question.
     */
    void saveAppLockSecretAnswer(String appLockSecretAnswer) {
        if (appLockSecretAnswer != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Editor editor = pref.edit();
            editor.putString(TAG_APP_LOCK_ANS, appLockSecretAnswer);
            editor.apply();
        }
    }

    void saveAppLockSecretQuestion(String appLockSecretQuestion) {
        if (appLockSecretQuestion != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Editor editor = pref.edit();
            editor.putString(TAG_APP_LOCK_QUES, appLockSecretQuestion);
            editor.apply();
        }
    }

    public void saveAppLockState(boolean state) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Editor editor = pref.edit();
        editor.putBoolean(TAG_APP_LOCK_STATE, state);
        editor.apply();
    }

    /**
     * commit writes synchronously on the calling thread, unlike the apply used by most setters
     * here, so the fingerprint flags are on disk when these methods return.
     */
    public void saveFingerPrintDisabledManually(boolean state) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Editor editor = pref.edit();
        editor.putBoolean(FINGERPRINT_DISABLED_MANUALLY, state);
        editor.commit();
    }

    public void saveFingerPrintEnableStatus(boolean isEnabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Editor editor = pref.edit();
        editor.putBoolean(FINGERPRINT_ENABLE_STATUS, isEnabled);
        editor.commit();
    }

    /**
     * A null pattern is ignored; clearPatternLock is the way to remove it.
     */
    void savePatternLock(String pattern) {
        if (pattern != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Editor editor = pref.edit();
            editor.putString(TAG_PATTERN, pattern);
            editor.apply();
        }
    }

    /**
     * Only ever sets the flag to true; nothing in this class sets it back to false.
     */
    void setApplockQAStatus() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Editor editor = pref.edit();
        editor.putBoolean(TAG_APP_LOCK_QUES_ANS_STATUS, true);
        editor.apply();
    }

    /**
     * Stores the value as given, with no range check.
     */
    void setVerifytrialsCount(int counts) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Editor editor = pref.edit();
        editor.putInt(TAG_APP_LOCK_TRIAL_COUNTS, counts);
        editor.apply();
    }

    /**
     * Replaces the whole incognito list; null is ignored, while an empty list is stored as an
     * empty JSON array.
     */
    public void storeIncognitoAppList(List<AppLockModel> appLockelList) {
        if (appLockelList != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Editor editor = pref.edit();
            Gson gson = new Gson();
            String json = gson.toJson(appLockelList);
            editor.putString(TAG_INCOGNITO, json);
            editor.apply();
        }
    }
}
