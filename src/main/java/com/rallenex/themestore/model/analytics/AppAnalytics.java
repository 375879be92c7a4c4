/*
 * Describes one analytics event as five string fields that Gson writes under the keys given in
 * each @SerializedName. The constructor is private, so the nested Builder is the only way to make
 * one: its with-methods fill the builder's own fields and build() copies them onto a fresh object.
 * toString then turns that object into JSON.
 */
package com.rallenex.themestore.model.analytics;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

public class AppAnalytics {
    @SerializedName("appName")
    private String mAppName;

    @SerializedName("appVersion")
    private String mAppVersion;

    @SerializedName("eventName")
    private String mEventName;

    @SerializedName("eventTime")
    private String mEventTime;

    @SerializedName("gaId")
    private String mGaId;

    private AppAnalytics() {
    }

    /**
     * Builds a new Gson on every call and returns whatever its toJson(this) produces.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Each with-method returns this so calls can chain. build() may be called more than once, and
     * each call yields a new AppAnalytics holding the builder's values at that moment.
     */
    public static class Builder {

        private String mAppName;

        private String mAppVersion;

        private String mEventName;

        private String mEventTime;

        private String mGaId;

        public Builder() {
        }

        /**
         * A field whose with-method was never called is copied as null, and a default Gson leaves
         * null fields out of the JSON it writes.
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
         * Stores the long as its decimal text, so 1500 becomes "1500"; the event time is therefore
         * a JSON string, not a number.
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
