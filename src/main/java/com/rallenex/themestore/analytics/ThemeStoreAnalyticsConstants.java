/*
 * Declares the fixed strings and one long value that label analytics events for themes and
 * wallpapers, grouped into nested holder classes by role: action, screen name, value, category and
 * event. The code only declares these constants and computes nothing.
 */
package com.rallenex.themestore.analytics;

public final class ThemeStoreAnalyticsConstants {

    public static final String APP_NAME = "ThemeStore";
    public static final String APP_NAME_WALLPAPER = "wallpapers_store";
    public static final String APP_NAME_THEME_STORE = "theme_store";

    /**
     * Theme and wallpaper actions share the same strings (for example, "Applied" for both), so an
     * action value alone cannot tell a theme event from a wallpaper event.
     */
    public static class ACTION {
        public static final String APPLIED_THEME = "Applied";
        public static final String DOWNLOADED_THEME = "Downloaded";
        public static final String VIEWED_THEME = "Viewed";
        public static final String APPLIED_WALLPAPER = "Applied";
        public static final String DOWNLOADED_WALLPAPER = "Downloaded";
        public static final String VIEWED_WALLPAPER = "Viewed";
        public static final String DELETED_WALLPAPER = "Deleted";
        public static final String UNINSTALLED_THEME = "Uninstalled";
        public static final String LANDED_WALLPAPER_FROM_THIRD_PARTY = "Landed_Wallpaper_From_Third_Party";
        public static final String LANDED_FROM_WALLPAPER = "Landed_From_Wallpaper";
        public static final String LANDED_THEMES_FROM_CUST = "Landed_Themes_From_Cust";
        public static final String LANDED_WALLPAPER_FROM_CUST = "Landed_Wallpaper_From_Cust";

        /**
         * Being protected, this constructor still lets a subclass be created, while Event's
         * private constructor does not.
         */
        protected ACTION() {
            // Exists only to prevent instantiation.
        }
    }

    public static class SCREENNAME {
        public static final String THEME = "Themes";
        public static final String WALLPAPERS = "Wallpapers";

        protected SCREENNAME() {
            // Exists only to prevent instantiation.
        }
    }

    public static class VALUE {
        public static final long EMPTY = 0L;

        protected VALUE() {
            // Exists only to prevent instantiation.
        }
    }

    /**
     * These values match SCREENNAME's strings exactly.
     */
    public static class Category {
        public static final String THEMES = "Themes";
        public static final String WALLPAPERS = "Wallpapers";

        protected Category() {
            // Exists only to prevent instantiation.
        }
    }

    /**
     * These values are upper case, unlike ACTION's mixed-case strings, so the two sets are not
     * interchangeable; WALLPAPERS_DELETED is the one mixed-case value here.
     */
    public static class Event {
        public static final String DOWNLOADED = "DOWNLOADED";
        public static final String APPLIED = "APPLIED";
        public static final String VIEWED = "VIEWED";
        public static final String DELETED = "DELETED";
        public static final String WALLPAPERS_DELETED = "Wallpapers_Deleted";
        public static final String UNINSTALLED = "UNINSTALLED";

        private Event() {
            // Exists only to prevent instantiation.
        }
    }
}
