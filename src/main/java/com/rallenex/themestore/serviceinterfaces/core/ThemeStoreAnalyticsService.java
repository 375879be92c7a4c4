package com.rallenex.themestore.serviceinterfaces.core;

import a.b.g_2;

import b.ac;

import com.rallenex.themestore.model.analytics.ThemeEvent;
import com.rallenex.themestore.model.analytics.ThemeStoreEvent;
import com.rallenex.themestore.model.analytics.WallpaperEvent;

import d.c.a_2;
import d.c.k;
import d.c.o;
import d.c.x;

/**
 * Retrofit model interface for Theme Analytics calls
 */

public interface ThemeStoreAnalyticsService {

    /**
     * The Authorization header is a fixed literal in the annotation, not supplied per call.
     */
    @o
    @k(a = {"Authorization:ANALYTICS_API_KEY"})
    g_2<ac> trackEvent(@x String baseUrl, @a_2 ThemeStoreEvent event);

    /**
     * Overloaded by body type; the request body is encoded from the event passed in.
     */
    @o
    @k(a = {"Authorization:ANALYTICS_API_KEY"})
    g_2<ac> trackEvent(@x String baseUrl, @a_2 ThemeEvent event);

    @o
    @k(a = {"Authorization:ANALYTICS_API_KEY"})
    g_2<ac> trackWallpaperEvent(@x String baseUrl, @a_2 WallpaperEvent event);
}
