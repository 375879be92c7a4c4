package com.rallenex.themestore.serviceinterfaces.core;

import a.b.g_2;

import com.rallenex.themestore.model.layout.Layout;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryItems;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;
import com.rallenex.themestore.model.wallpaper.WallpaperItems;

import d.c.f;
import d.c.i;
import d.c.k;
import d.c.t;
import d.c.x;

/**
 * Retrofit model interface for ThemeStore calls
 */
public interface ThemeStoreService {

    /**
     * The boolean goes out as the Force-Network header, which OfflineInterceptor reads and then
     * strips before the request is sent.
     */
    @f
    g_2<Layout> getLayout(@i(a = "Force-Network") boolean forceNetwork,
                             @x String baseUrl,
                             @t(a = "gaid") String gaid);

    @f
    @k(a = {"Authorization:THEME_STORE_API_KEY"})
    g_2<WallpaperCategoryItems> getWallpaperCategoriesObservable(@i(a = "Force-Network") boolean forceNetwork,
                             @x String baseUrl,
                             @t(a = "state") String state,
                             @t(a = "resolution") String resolution,
                             @t(a = "gaid") String gaid);

    @f
    @k(a = {"Authorization:THEME_STORE_API_KEY"})
    g_2<ThemeCategoryItems> getThemeStoreCategoriesObservable(@i(a = "Force-Network") boolean forceNetwork,
                                                                     @x String baseUrl,
                                                                     @t(a = "state") String state,
                                                                     @t(a = "resolution") String resolution,
                                                                     @t(a = "gaid") String gaid);

    /**
     * Category wallpaper paging sends page and catid but no resolution or state.
     */
    @f
    @k(a = {"Authorization:THEME_STORE_API_KEY"})
    g_2<WallpaperItems> getCategoryBasedWallpaperObservable(@i(a = "Force-Network") boolean forceNetwork,
                                                                   @x String baseUrl,
                                                                   @t(a = "page") int pageNumber,
                                                                   @t(a = "catid") int catId,
                                                                   @t(a = "gaid") String gaid);

    /**
     * Overload without catid for the all-themes list.
     */
    @f
    @k(a = {"Authorization:THEME_STORE_API_KEY"})
    g_2<ThemeItems> getThemeStoreObservable(@i(a = "Force-Network") boolean forceNetwork,
                                                   @x String baseUrl,
                                                   @t(a = "state") String state,
                                                   @t(a = "sortby") String sortBy,
                                                   @t(a = "resolution") String resolution,
                                                   @t(a = "launcher_version") String launcherVersion,
                                                   @t(a = "gaid") String gaid);

    /**
     * Same as above plus an int catid query parameter; being a primitive, it is always sent.
     */
    @f
    @k(a = {"Authorization:THEME_STORE_API_KEY"})
    g_2<ThemeItems> getThemeStoreObservable(@i(a = "Force-Network") boolean forceNetwork,
                                                   @x String baseUrl,
                                                   @t(a = "state") String state,
                                                   @t(a = "sortby") String sortBy,
                                                   @t(a = "resolution") String resolution,
                                                   @t(a = "catid") int catId,
                                                   @t(a = "launcher_version") String launcherVersion,
                                                   @t(a = "gaid") String gaid);


    /**
     * Retrofit call for getting all categories' data
     *
     * @param baseUrl    base url
     * @param pageNumber page number
     */
    @f
    @k(a = {"Authorization:THEME_STORE_API_KEY"})
    g_2<WallpaperItems> getWallpaperObservable(@x String baseUrl,
                                                      @t(a = "page") int pageNumber,
                                                      @t(a = "gaid") String gaid);

    /**
     * The parameter named expires is really the Force-Network flag, set true to force the d_2.a
     * cache control.
     */
    @f
    @k(a = {"Authorization:THEME_STORE_API_KEY"})
    g_2<WallpaperDetailItem> getWallpaperDetailObservable(@i(a = "Force-Network") boolean expires,
                                                                 @x String baseUrl,
                                                                 @t(a = "id") long id,
                                                                 @t(a = "resolution") String resolution,
                                                                 @t(a = "gaid") String gaid);

    /**
     * The id goes out as the theme_id query parameter, not id as for wallpapers.
     */
    @f
    @k(a = {"Authorization:THEME_STORE_API_KEY"})
    g_2<ThemeDetailItem> getThemeDetailObservable(@i(a = "Force-Network") boolean expires,
                                                         @x String baseUrl,
                                                         @t(a = "theme_id") int id,
                                                         @t(a = "resolution") String resolution,
                                                         @t(a = "gaid") String gaid);
}
