/*
 * Holds one theme-related analytics event, whose fields Gson writes under the snake_case keys in
 * each @SerializedName. The public constructor presets the app name to "theme_store". The nested
 * Builder collects values in its own fields, and build() copies all five onto a new instance.
 */
package com.rallenex.themestore.model.analytics;

import com.google.gson.annotations.SerializedName;

public class ThemeEvent {
    @SerializedName("app_name")
    private String mAppName;

    @SerializedName("event_name")
    private String mEventName;

    @SerializedName("gaid")
    private String mGaid;

    @SerializedName("theme_id")
    private int mThemeId;

    @SerializedName("timestamp")
    private long mTimestamp;

    public ThemeEvent() {
        mAppName = "theme_store";
    }

    public static class Builder {
        private String mAppName;
        private String mEventName;
        private String mGaid;
        private int mThemeId;
        private long mTimestamp;

        public Builder() {
        }

        /**
         * build() assigns every field, the app name included, so the constructor's preset is
         * replaced by the builder's value. That value is null unless withAppName was called. An
         * unset theme id or timestamp stays 0.
         */
        public ThemeEvent build() {
            ThemeEvent themeEvent = new ThemeEvent();
            themeEvent.mAppName = mAppName;
            themeEvent.mEventName = mEventName;
            themeEvent.mGaid = mGaid;
            themeEvent.mThemeId = mThemeId;
            themeEvent.mTimestamp = mTimestamp;
            return themeEvent;
        }

        public Builder withAppName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder withEventName(String eventName) {
            mEventName = eventName;
            return this;
        }

        public Builder withGaid(String gaid) {
            mGaid = gaid;
            return this;
        }

        public Builder withThemeId(int themeId) {
            mThemeId = themeId;
            return this;
        }

        public Builder withTimestamp(long timestamp) {
            mTimestamp = timestamp;
            return this;
        }
    }


}
