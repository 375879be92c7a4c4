/*
 * Holds one wallpaper-related analytics event, whose fields Gson writes under the snake_case keys
 * in each @SerializedName. The public constructor presets the app name to "wallpapers_store". The
 * nested Builder gathers values and build() copies all five onto a new instance.
 */
package com.rallenex.themestore.model.analytics;

import com.google.gson.annotations.SerializedName;

public class WallpaperEvent {

    @SerializedName("app_name")
    private String mAppName;

    @SerializedName("event_name")
    private String mEventName;

    @SerializedName("gaid")
    private String mGaid;

    @SerializedName("timestamp")
    private long mTimestamp;

    @SerializedName("wallpaper_id")
    private long mWallpaperId;

    public WallpaperEvent() {
        mAppName = "wallpapers_store";
    }

    public static class Builder {

        private String mAppName;
        private String mEventName;
        private String mGaid;
        private long mTimestamp;
        private long mWallpaperId;

        public Builder() {
        }

        /**
         * Every field is assigned here, the app name included, so the constructor's preset gives
         * way to the builder's value, which is null unless withAppName was called. An unset
         * timestamp or wallpaper id stays 0. Each call returns a separate object.
         */
        public WallpaperEvent build() {
            WallpaperEvent wallpaperEvent = new WallpaperEvent();
            wallpaperEvent.mAppName = mAppName;
            wallpaperEvent.mEventName = mEventName;
            wallpaperEvent.mGaid = mGaid;
            wallpaperEvent.mWallpaperId = mWallpaperId;
            wallpaperEvent.mTimestamp = mTimestamp;
            return wallpaperEvent;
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

        public Builder withTimestamp(long timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        public Builder withWallpaperId(long wallpaperId) {
            mWallpaperId = wallpaperId;
            return this;
        }
    }

}
