package com.rallenex.common.model.config;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Named URL lists for each module, keyed by JSON name; a list is null when its key is missing, so
 * callers must check before iterating.
 */
public class Urls {

    @c_2(a = "steroid")
    private List<LayoutUrl> mSteroidLayoutUrls;

    @c_2(a = "around")
    private List<LayoutUrl> mAroundLayoutUrls;

    @c_2(a = "analytics")
    private List<LayoutUrl> mAnalyticsUrls;

    @c_2(a = "themeStore")
    private List<LayoutUrl> mThemeStoreLayoutUrls;

    @c_2(a = "ads")
    private List<LayoutUrl> mAdsUrls;

    @c_2(a = "around_web_notif")
    private List<LayoutUrl> mAroundWebNotifUrls;

    @c_2(a = "around_web")
    private List<LayoutUrl> mAroundWebUrls;

    public List<LayoutUrl> getAdsUrls() {
        return mAdsUrls;
    }

    public List<LayoutUrl> getAnalyticsUrls() {
        return mAnalyticsUrls;
    }

    public List<LayoutUrl> getAroundLayoutUrls() {
        return mAroundLayoutUrls;
    }

    public List<LayoutUrl> getAroundWebNotifUrls() {
        return mAroundWebNotifUrls;
    }

    public List<LayoutUrl> getAroundWebUrls() {
        return mAroundWebUrls;
    }

    public List<LayoutUrl> getSteroidLayoutUrls() {
        return mSteroidLayoutUrls;
    }

    public List<LayoutUrl> getThemeStoreLayoutUrls() {
        return mThemeStoreLayoutUrls;
    }
}
