/*
 * Gson-mapped URL lists, one per area: steroid, around, analytics, theme store, ads, around web
 * notifications and around web. Each is a list of LayoutUrl name-URL pairs.
 */
package com.rallenex.common.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Urls {

    @SerializedName("steroid")
    private List<LayoutUrl> mSteroidLayoutUrls;

    @SerializedName("around")
    private List<LayoutUrl> mAroundLayoutUrls;

    @SerializedName("analytics")
    private List<LayoutUrl> mAnalyticsUrls;

    /**
     * The JSON key is camelCase while the around web keys use snake_case, so each SerializedName
     * must match the payload exactly or the list stays null.
     */
    @SerializedName("themeStore")
    private List<LayoutUrl> mThemeStoreLayoutUrls;

    @SerializedName("ads")
    private List<LayoutUrl> mAdsUrls;

    @SerializedName("around_web_notif")
    private List<LayoutUrl> mAroundWebNotifUrls;

    @SerializedName("around_web")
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
