/*
 * Builds analytics events from category, action, label, value and screen strings and passes each
 * one, as an event name plus a Bundle of parameters, to the `a` call on the object returned by
 * AppModule's getFirebaseAnalytics. One instance is created by initialize and then fetched with
 * getInstance; calling getInstance first, or initializing twice, throws IllegalStateException. The
 * string-based trackFcmEvent overloads share one recipe: spaces become underscores, Category and
 * Action are always put, Label and Value only when present, and the event name is category_action,
 * or just the action when the category is empty. The overloads taking a screen name also add a
 * ScreenName parameter, and they log any exception instead of letting it reach the caller.
 */
package com.rallenex.common.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.model.analytics.AnalyticsEvent;

/**
 * This class will be used to track all the events through FirebaseAnalytics
 */
public class FirebaseAnalyticsHelper {

    private final static String TAG = FirebaseAnalyticsHelper.class.getSimpleName();
    private static FirebaseAnalyticsHelper sInstance;
    /**
     * Bundle keys under which the overloads store their parameters; SCREEN_NAME is also the only
     * key trackFcmScreenView sets.
     */
    private static final String CATEGORY = "Category";
    private static final String ACTION = "Action";
    private static final String LABEL = "Label";
    private static final String VALUE = "Value";
    private static final String SCREEN_NAME = "ScreenName";

    /**
     * Private constructor; use {@link #initialize(Context)} and {@link #getInstance()}
     */
    private FirebaseAnalyticsHelper(Context context) {
    }

    /**
     * Create the singleton instance
     */
    public static synchronized void initialize(Context context) {
        // A second call is rejected rather than replacing the instance, so code holding the first
        // instance never sees it swapped out.
        if (sInstance != null)
            throw new IllegalStateException("Extra call to initialize FirebaseAnalyticsHelper");
        // The context is passed to the constructor but not kept, so the instance holds no
        // reference to it.
        sInstance = new FirebaseAnalyticsHelper(context);
    }

    /**
     * get singleton instance
     */
    public static synchronized FirebaseAnalyticsHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return sInstance;
    }

    /**
     * Exception tracking is currently disabled.
     *
     * @param e
     */
    void trackException(final Exception e) {
    }

    /**
     * Track event based on Firebase
     *
     * @param analyticsEvent
     */
    void trackFcmEvent(AnalyticsEvent analyticsEvent) {
        // Unlike the string overloads, this one uses the event's own name unchanged and does not
        // replace spaces. It skips any of Label, Category or Action that is null or empty, so an
        // event with only an action yields a bundle holding just Action. Nothing is caught, so a
        // failure reaches the caller.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(analyticsEvent.getLabel())) {
            bundle.putString(FirebaseAnalyticsHelper.LABEL, analyticsEvent.getLabel());
        }
        if (!TextUtils.isEmpty(analyticsEvent.getCategory())) {
            bundle.putString(FirebaseAnalyticsHelper.CATEGORY, analyticsEvent.getCategory());
        }
        if (!TextUtils.isEmpty(analyticsEvent.getAction())) {
            bundle.putString(FirebaseAnalyticsHelper.ACTION, analyticsEvent.getAction());
        }


        AppModule.getInstance().getFirebaseAnalytics().a(analyticsEvent.getEventName(), bundle);
    }


    /**
     * Track event based on Firebase
     *
     * @param category
     * @param action
     * @param label
     */
    void trackFcmEvent(final String category, final String action, final String label) {
        // The debug line records the raw inputs before any normalisation.
        CustomLog.analyticsDebug(TAG, "trackFcmEvent category=" + category + " action=" + action + " label=" + label);
        // Null becomes empty and each single space becomes an underscore, since replaceAll treats
        // the pattern as a regex matching one space; tabs and other whitespace are left alone. For
        // example "Home Screen" becomes "Home_Screen".
        String analyseCategory = category == null ? "" : category.replaceAll(" ", "_");
        String analyseAction = action == null ? "" : action.replaceAll(" ", "_");
        String analyseEventName;

        /**
         * This bundle will contain all the firebase event parameters
         */
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalyticsHelper.CATEGORY, analyseCategory);
        bundle.putString(FirebaseAnalyticsHelper.ACTION, analyseAction);
        // Label is only added when non-empty, so a null or empty label leaves the key absent,
        // whereas Category and Action are stored even as empty strings.
        if (label != null && !label.isEmpty())
            bundle.putString(FirebaseAnalyticsHelper.LABEL, label.replaceAll(" ", "_"));

        // Worked example: category "Home Screen" and action "Tap Icon" give the event name
        // "Home_Screen_Tap_Icon"; a null or empty category gives just "Tap_Icon", and if both are
        // empty the name is the empty string.
        if (analyseCategory == null || analyseCategory.isEmpty()) {
            analyseEventName = analyseAction;
        } else {
            analyseEventName = analyseCategory + "_" + analyseAction;
        }

        /**
         * log event on firebase parameters
         */
        AppModule.getInstance().getFirebaseAnalytics().a(analyseEventName, bundle);
    }

    /**
     * Track Event based on Firebase
     *
     * @param category
     * @param action
     * @param label
     * @param value
     */
    void trackFcmEvent(String category, String action, String label, long value) {
        // Same steps as the three-argument overload, plus the numeric value; nothing here is
        // caught, so a failure in the analytics call reaches the caller.
        CustomLog.analyticsDebug(TAG, "trackFcmEvent category=" + category + " action=" + action + " label=" + label + " value= " + value);
        String analyseCategory = category == null ? "" : category.replaceAll(" ", "_");
        String analyseAction = action == null ? "" : action.replaceAll(" ", "_");
        String analyseEventName;

        /**
         * This bundle will contain all the firebase event parameters
         */
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalyticsHelper.CATEGORY, analyseCategory);
        bundle.putString(FirebaseAnalyticsHelper.ACTION, analyseAction);
        if (label != null && !label.isEmpty())
            bundle.putString(FirebaseAnalyticsHelper.LABEL, label.replaceAll(" ", "_"));
        // Zero and negative values are dropped, so a value of 0 cannot be recorded, while 5 is
        // stored as a long under Value.
        if (value > 0)
            bundle.putLong(FirebaseAnalyticsHelper.VALUE, value);

        if (analyseCategory == null || analyseCategory.isEmpty()) {
            analyseEventName = analyseAction;
        } else {
            analyseEventName = analyseCategory + "_" + analyseAction;
        }

        /**
         * log event on firebase parameters
         */
        AppModule.getInstance().getFirebaseAnalytics().a(analyseEventName, bundle);
    }

    /**
     * Track Event based on Firebase
     *
     * @param screenName
     * @param category
     * @param action
     * @param label
     * @param value
     */
    void trackFcmEvent(String screenName, String category, String action, String label, long value) {
        // The whole body is wrapped so that any exception is logged through CustomLog.exceptionLog
        // and the call returns normally.
        try {
            CustomLog.analyticsDebug(TAG, "trackFcmEvent screen=" + screenName + ", category=" + category + " action=" + action + " label=" + label + " value=" + value);
            String analyseCategory = category == null ? "" : category.replaceAll(" ", "_");
            String analyseAction = action == null ? "" : action.replaceAll(" ", "_");
            String analyseEventName;

            /**
             * This bundle will contain all the firebase event parameters
             */
            final Bundle bundle = new Bundle();


            // The screen name is normalised like the other strings and is only added when it is
            // still non-empty after that step.
            screenName = screenName == null ? "" : screenName.replaceAll(" ", "_");
            if (!screenName.isEmpty()) {
                bundle.putString(FirebaseAnalyticsHelper.SCREEN_NAME, screenName);
            }

            bundle.putString(FirebaseAnalyticsHelper.CATEGORY, analyseCategory);
            bundle.putString(FirebaseAnalyticsHelper.ACTION, analyseAction);
            if (label != null && !label.isEmpty())
                bundle.putString(FirebaseAnalyticsHelper.LABEL, label.replaceAll(" ", "_"));
            if (value > 0)
                bundle.putLong(FirebaseAnalyticsHelper.VALUE, value);

            if (analyseCategory == null || analyseCategory.isEmpty()) {
                analyseEventName = analyseAction;
            } else {
                analyseEventName = analyseCategory + "_" + analyseAction;
            }

            /**
             * log event on firebase parameters
             */
            AppModule.getInstance().getFirebaseAnalytics().a(analyseEventName, bundle);
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    /**
     * Track Event based on Firebase
     *
     * @param screenName
     * @param category
     * @param action
     * @param label
     * @param value
     */
    void trackFcmEvent(String screenName, String category, String action, String label, long value, String exceptionErrorCode) {
        try {
            CustomLog.analyticsDebug(TAG, "trackFcmEvent screenName=" + screenName + ", category=" + category + " action=" + action + " label=" + label + " value= " + value);
            String analyseCategory = category == null ? "" : category.replaceAll(" ", "_");
            String analyseAction = action == null ? "" : action.replaceAll(" ", "_");
            String analyseEventName;

            /**
             * This bundle will contain all the firebase event parameters
             */
            final Bundle bundle = new Bundle();

            screenName = screenName == null ? "" : screenName.replaceAll(" ", "_");
            if (!screenName.isEmpty()) {
                bundle.putString(FirebaseAnalyticsHelper.SCREEN_NAME, screenName);
            }

            bundle.putString(FirebaseAnalyticsHelper.CATEGORY, analyseCategory);
            bundle.putString(FirebaseAnalyticsHelper.ACTION, analyseAction);
            if (label != null && !label.isEmpty())
                bundle.putString(FirebaseAnalyticsHelper.LABEL, label.replaceAll(" ", "_"));
            if (value > 0)
                bundle.putLong(FirebaseAnalyticsHelper.VALUE, value);

            if (analyseCategory == null || analyseCategory.isEmpty()) {
                analyseEventName = analyseAction;
            } else {
                analyseEventName = analyseCategory + "_" + analyseAction;
            }
            // The error code goes under the literal key "Error" rather than one of the shared
            // constants. Spaces become underscores, it is only put when non-empty, and it does not
            // change the event name.
            if (exceptionErrorCode != null && !exceptionErrorCode.isEmpty()) {
                bundle.putString("Error", exceptionErrorCode.replaceAll(" ", "_"));
            }
            /**
             * log event on firebase parameters
             */
            AppModule.getInstance().getFirebaseAnalytics().a(analyseEventName, bundle);
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    /**
     * Track Event based on Firebase
     *
     * @param screenName
     * @param category
     * @param action
     * @param label
     * @param value
     * @param dimenValue
     * @param dimenKey
     */
    void trackFcmEvent(String screenName, String category, String action, String label, long value, String dimenValue, String dimenKey) {
        try {
            CustomLog.analyticsDebug(TAG, "trackFcmEvent screenName=" + screenName + ", category=" + category + " action=" + action + " label=" + label + " value= " + value + " dimensionValue: " + dimenValue + ", dimensionKey: " + dimenKey);
            String analyticsEventName;
            String analyticsCategory = category == null ? "" : category.replaceAll(" ", "_");
            String analyticsAction = action == null ? "" : action.replaceAll(" ", "_");

            /**
             * This bundle will contain all the firebase event parameters
             */
            final Bundle bundle = new Bundle();

            screenName = screenName == null ? "" : screenName.replaceAll(" ", "_");
            if (!screenName.isEmpty()) {
                bundle.putString(FirebaseAnalyticsHelper.SCREEN_NAME, screenName);
            }

            bundle.putString(FirebaseAnalyticsHelper.CATEGORY, analyticsCategory);
            bundle.putString(FirebaseAnalyticsHelper.ACTION, analyticsAction);
            // Label and dimenValue are merged into one Label value. Examples: label "a b" with
            // dimenValue "x" gives "a_b_x"; an empty label with dimenValue "x" gives "x"; label "a
            // b" alone gives "a_b"; if both are empty no Label is put.
            if ((label != null && !label.isEmpty()) || (dimenValue != null && !dimenValue.isEmpty())) {
                String analyticsLabel = label == null ? "" : label.replaceAll(" ", "_");
                // The local named dimensionKey holds the normalised dimenValue, not dimenKey.
                String dimensionKey = dimenValue == null ? "" : dimenValue.replaceAll(" ", "_");
                if (!analyticsLabel.isEmpty() && !dimensionKey.isEmpty()) {
                    analyticsLabel = analyticsLabel + "_" + dimensionKey;
                } else if (analyticsLabel.isEmpty()) {
                    analyticsLabel = dimensionKey;
                }
                bundle.putString(FirebaseAnalyticsHelper.LABEL, analyticsLabel);
            }
            if (value > 0)
                bundle.putLong(FirebaseAnalyticsHelper.VALUE, value);

            if (analyticsCategory == null || analyticsCategory.isEmpty()) {
                analyticsEventName = analyticsAction;
            } else {
                analyticsEventName = analyticsCategory + "_" + analyticsAction;
            }

            /**
             * log event on firebase parameters
             */
            AppModule.getInstance().getFirebaseAnalytics().a(analyticsEventName, bundle);
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    /**
     * Track Screen view based on Firebase
     *
     * @param screenName
     */
    void trackFcmScreenView(final String screenName) {
        CustomLog.analyticsDebug(TAG, "trackFcmScreenView=" + screenName);
        // Null becomes empty before the replace, so replaceAll is never called on null.
        String data = screenName == null ? "" : screenName;
        data = data.replaceAll(" ", "_");
        String analyseEventName;
        /**
         * This bundle will contain all the firebase event parameters
         */
        Bundle bundle = new Bundle();
        // ScreenName is put even when empty, unlike in the event overloads.
        bundle.putString(FirebaseAnalyticsHelper.SCREEN_NAME, data);
        // Example: "Settings Page" gives the event name "Settings_Page_Screen"; null or empty
        // gives just "Screen".
        if (data == null || data.isEmpty()) {
            analyseEventName = "Screen";
        } else {
            analyseEventName = data + "_" + "Screen";
        }
        /**
         * log event on firebase parameters
         */
        AppModule.getInstance().getFirebaseAnalytics().a(analyseEventName, bundle);
    }
}
