package com.rallenex.common.analytics;

import android.content.Context;

import com.rallenex.common.model.analytics.AnalyticsEvent;

import java.util.List;

public interface AnalyticsMonitor {

    /**
     * Factory that hides the implementation class; callers get an AnalyticsMonitor backed by the
     * given analytics types.
     */
    final class Initializer {

        private Initializer() {
        }

        /**
         * The list is kept as passed; a null list makes every tracking call a no-op.
         */
        public static AnalyticsMonitor init(Context context, List<AnalyticsType> analyticsTypes) {
            return new AnalyticsMonitorImpl(context, analyticsTypes);
        }
    }

    /**
     * Tracking an event in analytics.
     */
    void trackEvent(AnalyticsEvent event);

    /**
     * Tracking an event in analytics.
     */
    void trackEvent(String category, String action, String label);

    /**
     * Tracking an event in analytics.
     */
    void trackEvent(String category, String action, String label, long elapsedTime);

    /**
     * Tracking an event in analytics.
     */
    void trackEvent(String screenName, String category, String action, String label, long elapsedTime);

    /**
     * Tracking an event in analytics.
     */
    void trackEvent(String screenName, String category, String action, String label, long elapsedTime, String error);

    /**
     * Tracking an event in analytics.
     */
    void trackEvent(String screenName, String category, String action, String label, long elapsedTime, String error, String packageName);

    /**
     * Tracking a screen view in analytics.
     */
    void trackScreenView(String screenName);
}
