/*
 * Analytics event with an event name, label, category and action. Its constructor is private, so
 * events come only from the nested Builder, and no setters exist, so fields cannot change after
 * build.
 */
package com.rallenex.common.model.analytics;

public class AnalyticsEvent {
    private String mEventName;
    private String mLabel;
    private String mCategory;
    private String mAction;

    /**
     * Use the builder to get an object of AnalyticsEvent instead of using the constructor directly
     */
    private AnalyticsEvent() {
    }

    public String getAction() {
        return mAction;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getLabel() {
        return mLabel;
    }
    /**
     * Each with-method stores one value and returns the same builder, so calls chain; any field
     * left unset stays null in the built event.
     */
    public static class Builder {
        private String mEventName;
        private String mLabel;
        private String mCategory;
        private String mAction;

        public Builder() {
        }

        /**
         * Copies the builder's current values into a new event, so later with-calls leave events
         * already built unchanged and one builder can produce several events.
         */
        public AnalyticsEvent build() {
            final AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.mEventName = mEventName;
            analyticsEvent.mLabel = mLabel;
            analyticsEvent.mCategory = mCategory;
            analyticsEvent.mAction = mAction;
            return analyticsEvent;
        }

        public Builder withAction(final String action) {
            mAction = action;
            return this;
        }

        public Builder withCategory(final String category) {
            mCategory = category;
            return this;
        }

        public Builder withEventName(final String eventName) {
            mEventName = eventName;
            return this;
        }

        public Builder withLabel(final String label) {
            mLabel = label;
            return this;
        }
    }
}
