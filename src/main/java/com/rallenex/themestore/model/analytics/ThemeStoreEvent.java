package com.rallenex.themestore.model.analytics;

import com.google.a.a.c_2;
import com.google.a.f;

import java.util.List;

/**
 * Wraps a list of AppAnalytics entries; toString formats the whole list through f.
 */
public class ThemeStoreEvent {

    @c_2(a = "appanalytics")
    private List<AppAnalytics> mAppAnalytics;

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setAppAnalytics(List<AppAnalytics> appAnalytics) {
        mAppAnalytics = appAnalytics;
    }

    @Override
    public String toString() {
        f gson = new f();
        return gson.a(this);
    }

}
