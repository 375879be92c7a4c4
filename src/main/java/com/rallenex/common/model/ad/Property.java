package com.rallenex.common.model.ad;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Ad limits kept as strings as parsed, so callers must convert them before numeric use and handle
 * null or non-numeric values.
 */
public class Property {

    @c_2(a = "id")
    private String mId;

    @c_2(a = "types")
    private List<String> mTypes;

    @c_2(a = "max_views_ad_display")
    private String mMaxViewsPerAdDisplay;

    @c_2(a = "max_limit_day")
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
