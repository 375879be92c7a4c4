/*
 * Lists the analytics backends that AnalyticsMonitorImpl fans calls out to. Each constant
 * overrides the tracking methods it supports, and the enum's empty default bodies make any method
 * a constant leaves out a silent no-op. The one constant, FCM, forwards every call unchanged to
 * the Firebase analytics helper of the AppModule singleton, which it looks up again on each call.
 */
package com.rallenex.common.analytics;

import com.rallenex.common.AppModule;
import com.rallenex.common.model.analytics.AnalyticsEvent;

// TODO : Add the candidate analytics type here
public enum AnalyticsType {
    /**
     * Events go to the trackFcmEvent overload taking the same arguments; screen views go to
     * trackFcmScreenView.
     */
    FCM {
        @Override
        void trackEvent(AnalyticsEvent event) {
            AppModule.getInstance().getFirebaseAnalyticsHelper().trackFcmEvent(event);
        }

        @Override
        public void trackEvent(final String category, final String action, final String label) {
            AppModule.getInstance().getFirebaseAnalyticsHelper().trackFcmEvent(category, action, label);
        }

        @Override
        public void trackEvent(final String category, final String action, final String label, final long elapsedTime) {
            AppModule.getInstance().getFirebaseAnalyticsHelper().trackFcmEvent(category, action, label, elapsedTime);
        }

        @Override
        public void trackEvent(final String screenName, final String category, final String action, final String label, final long elapsedTime) {
            AppModule.getInstance().getFirebaseAnalyticsHelper().trackFcmEvent(screenName, category, action, label, elapsedTime);
        }

        @Override
        public void trackEvent(final String screenName, final String category, final String action, final String label, final long elapsedTime, final String error) {
            AppModule.getInstance().getFirebaseAnalyticsHelper().trackFcmEvent(screenName, category, action, label, elapsedTime, error);
        }

        @Override
        public void trackEvent(String screenName, String category, String action, String label, long elapsedTime, String error, String packageName) {
            AppModule.getInstance().getFirebaseAnalyticsHelper().trackFcmEvent(screenName, category, action, label, elapsedTime, error, packageName);
        }

        @Override
        public void trackScreenView(final String screenName) {
            AppModule.getInstance().getFirebaseAnalyticsHelper().trackFcmScreenView(screenName);
        }
    };

    /**
     * Unlike the other methods this overload has package access, so only code in this package,
     * such as AnalyticsMonitorImpl, can call it.
     */
    void trackEvent(AnalyticsEvent event) { }

    public void trackEvent(final String category, final String action, final String label) { }

    public void trackEvent(final String category, final String action, final String label, final long elapsedTime) { }

    public void trackEvent(final String screenName, final String category, final String action, final String label, final long elapsedTime) { }

    public void trackEvent(final String screenName, final String category, final String action, final String label, final long elapsedTime, final String error) { }

    public void trackEvent(String screenName, String category, String action, String label, long elapsedTime, String error, String packageName) { }

    /**
     * Like the other defaults here, this does nothing unless a constant overrides it.
     */
    public void trackScreenView(final String screenName) { }
}
