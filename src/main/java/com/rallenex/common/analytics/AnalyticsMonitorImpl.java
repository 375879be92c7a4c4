/*
 * Fans each tracking call out to every AnalyticsType in the list given at construction, so one
 * call reaches all configured backends in list order. A null or empty list makes every method do
 * nothing. Most event overloads also write a debug log entry once per backend, so with two
 * backends the same line appears twice; the three-argument trackEvent and trackScreenView log
 * nothing.
 */
package com.rallenex.common.analytics;

import android.content.Context;

import com.rallenex.common.CustomLog;
import com.rallenex.common.model.analytics.AnalyticsEvent;

import java.util.List;

public class AnalyticsMonitorImpl implements AnalyticsMonitor {

    private final Context mContext;
    /**
     * Assigned without copying, so later changes the caller makes to this list change which
     * backends receive calls.
     */
    private final List<AnalyticsType> mAnalyticsList;

    public AnalyticsMonitorImpl(Context context, List<AnalyticsType> analyticsTypes) {
        mContext = context;
        mAnalyticsList = analyticsTypes;
    }

    /**
     * The log line is built after each backend call and reads the event name, category, action and
     * label from the event.
     */
    @Override
    public void trackEvent(AnalyticsEvent event) {
        if (mAnalyticsList != null) {
            for (AnalyticsType analyticsType : mAnalyticsList) {
                analyticsType.trackEvent(event);
                CustomLog.d("analytics_event",
                        "eventName : " + event.getEventName() + "\n category : " + event.getCategory() +
                                "\n action : " + event.getAction() + "\n label : " + event.getLabel());
            }
        }
    }

    /**
     * Forwards to each backend without any log line.
     */
    @Override
    public void trackEvent(String category, String action, String label) {
        if (mAnalyticsList != null) {
            for (AnalyticsType analyticsType : mAnalyticsList) {
                analyticsType.trackEvent(category, action, label);
            }
        }
    }

    /**
     * Here elapsedTime appears in the log as "value".
     */
    @Override
    public void trackEvent(String category, String action, String label, long elapsedTime) {
        if (mAnalyticsList != null) {
            for (AnalyticsType analyticsType : mAnalyticsList) {
                analyticsType.trackEvent(category, action, label, elapsedTime);
                CustomLog.d("analytics_event",
                        "category : " + category + "\n action : " + action + "\n label : " + label + "\n value : " + elapsedTime);
            }
        }
    }

    @Override
    public void trackEvent(String screenName, String category, String action, String label, long elapsedTime) {
        if (mAnalyticsList != null) {
            for (AnalyticsType analyticsType : mAnalyticsList) {
                analyticsType.trackEvent(screenName, category, action, label, elapsedTime);
                CustomLog.d("analytics_event",
                        "screenName : " + screenName + "\n category : " + category + "\n action : " + action + "\n label : " + label + "\n value : " + elapsedTime);
            }
        }
    }

    /**
     * This overload's log line is the only one that includes the error text.
     */
    @Override
    public void trackEvent(String screenName, String category, String action, String label, long elapsedTime, String error) {
        if (mAnalyticsList != null) {
            for (AnalyticsType analyticsType : mAnalyticsList) {
                analyticsType.trackEvent(screenName, category, action, label, elapsedTime, error);
                CustomLog.d("analytics_event",
                        "screenName : " + screenName + "\n category : " + category + "\n action : " +
                                action + "\n label : " + label + "\n error : " + error + "\n value : " + elapsedTime);
            }
        }
    }

    /**
     * The log line leaves out error and packageName, though both still go to each backend.
     */
    @Override
    public void trackEvent(String screenName, String category, String action, String label, long elapsedTime, String error, String packageName) {
        if (mAnalyticsList != null) {
            for (AnalyticsType analyticsType : mAnalyticsList) {
                analyticsType.trackEvent(screenName, category, action, label, elapsedTime, error, packageName);
                CustomLog.d("analytics_event",
                        "screenName : " + screenName + "\n category : " + category + "\n action : " + action + "\n label : " + label + "\n value : " + elapsedTime);
            }
        }
    }

    /**
     * Screen views are forwarded to each backend without logging.
     */
    @Override
    public void trackScreenView(String screenName) {
        if (mAnalyticsList != null) {
            for (AnalyticsType analyticsType : mAnalyticsList) {
                analyticsType.trackScreenView(screenName);
            }
        }
    }
}
