package com.rallenex.themestore.model.analytics;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

import java.util.List;

/**
 * Wraps a list of AppAnalytics entries; toString formats the whole list through Gson.
 */
public class ThemeStoreEvent {

    @SerializedName("appanalytics")
    private List<AppAnalytics> mAppAnalytics;

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setAppAnalytics(List<AppAnalytics> appAnalytics) {
        mAppAnalytics = appAnalytics;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
