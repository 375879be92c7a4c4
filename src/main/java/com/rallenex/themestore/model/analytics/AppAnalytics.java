package com.rallenex.themestore.model.analytics;

import com.google.a.a.c_2;
import com.google.a.f;

/**
 * Built only through Builder, because the constructor is private.
 */
public class AppAnalytics {
    @c_2(a = "appName")
    private String mAppName;

    @c_2(a = "appVersion")
    private String mAppVersion;

    @c_2(a = "eventName")
    private String mEventName;

    @c_2(a = "eventTime")
    private String mEventTime;

    @c_2(a = "gaId")
    private String mGaId;

    private AppAnalytics() {
    }

    /**
     * Builds a new f on every call and returns whatever its a(this) produces.
     */
    @Override
    public String toString() {
        f gson = new f();
        return gson.a(this);
    }

    public static class Builder {

        private String mAppName;

        private String mAppVersion;

        private String mEventName;

        private String mEventTime;

        private String mGaId;

        public Builder() {
        }

        /**
         * Copies every field as it stands, so any setter not called leaves that field null.
         */
        public AppAnalytics build() {
            AppAnalytics appAnalytics = new AppAnalytics();
            appAnalytics.mAppName = mAppName;
            appAnalytics.mAppVersion = mAppVersion;
            appAnalytics.mEventName = mEventName;
            appAnalytics.mEventTime = mEventTime;
            appAnalytics.mGaId = mGaId;
            return appAnalytics;
        }

        public Builder withAppName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder withAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public Builder withEventName(String eventName) {
            mEventName = eventName;
            return this;
        }

        /**
         * Stores the time as a decimal string, e.g. 1500L becomes "1500".
         */
        public Builder withEventTime(long eventTime) {
            mEventTime = String.valueOf(eventTime);
            return this;
        }

        public Builder withGaId(String gaId) {
            mGaId = gaId;
            return this;
        }
    }
}
