/*
 * Gson-mapped settings of an ad unit: an id, its type strings, and per-display and per-day limits.
 */
package com.rallenex.common.model.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Property {

    @SerializedName("id")
    private String mId;

    @SerializedName("types")
    private List<String> mTypes;

    /**
     * Both limits arrive as JSON strings, so callers must parse them before any numeric
     * comparison.
     */
    @SerializedName("max_views_ad_display")
    private String mMaxViewsPerAdDisplay;

    @SerializedName("max_limit_day")
    private String mMaxLimitPerDay;

    public String getId() {
        return mId;
    }

    public String getMaxLimitPerDay() {
        return mMaxLimitPerDay;
    }

    public String getMaxViewsPerAdDisplay() {
        return mMaxViewsPerAdDisplay;
    }

    public List<String> getTypes() {
        return mTypes;
    }
}
