package com.rallenex.themestore.model.analytics;

import com.google.a.a.c_2;

public class WallpaperEvent {

    @c_2(a = "app_name")
    private String mAppName;

    @c_2(a = "event_name")
    private String mEventName;

    @c_2(a = "gaid")
    private String mGaid;

    @c_2(a = "timestamp")
    private long mTimestamp;

    @c_2(a = "wallpaper_id")
    private long mWallpaperId;

    /**
     * Sets a default app name, but Builder.build() overwrites it.
     */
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
         * Copies mAppName from the builder, so the "wallpapers_store" default becomes null unless
         * withAppName is called.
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

        /**
         * The wallpaper id is a long, unlike the int theme id in ThemeEvent.
         */
        public Builder withWallpaperId(long wallpaperId) {
            mWallpaperId = wallpaperId;
            return this;
        }
    }

}
