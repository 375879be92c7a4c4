/*
 * Declares the Retrofit GET calls that fetch store layout, category lists, item pages and
 * wallpaper or theme details, each as an RxJava Observable of its parsed model. Every call takes
 * its full URL through @Url and appends query parameters, with gaid on each of them. All but
 * getWallpaperObservable also send a Force-Network header from a boolean argument, which
 * OfflineInterceptor reads to force a network fetch and then strips before the request leaves.
 */
package com.rallenex.themestore.serviceinterfaces.core;

import io.reactivex.Observable;

import com.rallenex.themestore.model.layout.Layout;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryItems;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;
import com.rallenex.themestore.model.wallpaper.WallpaperItems;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit model interface for ThemeStore calls
 */
public interface ThemeStoreService {

    /**
     * Retrofit turns the boolean into the text true or false, the form OfflineInterceptor's
     * Boolean.parseBoolean expects; getLayout is the only call here without a fixed Authorization
     * header.
     */
    @GET
    Observable<Layout> getLayout(@Header("Force-Network") boolean forceNetwork,
                             @Url String baseUrl,
                             @Query("gaid") String gaid);

    @GET
    @Headers({"Authorization:THEME_STORE_API_KEY"})
    Observable<WallpaperCategoryItems> getWallpaperCategoriesObservable(@Header("Force-Network") boolean forceNetwork,
                             @Url String baseUrl,
                             @Query("state") String state,
                             @Query("resolution") String resolution,
                             @Query("gaid") String gaid);

    /**
     * Same query set as the wallpaper category call, but parsed into ThemeCategoryItems.
     */
    @GET
    @Headers({"Authorization:THEME_STORE_API_KEY"})
    Observable<ThemeCategoryItems> getThemeStoreCategoriesObservable(@Header("Force-Network") boolean forceNetwork,
                                                                     @Url String baseUrl,
                                                                     @Query("state") String state,
                                                                     @Query("resolution") String resolution,
                                                                     @Query("gaid") String gaid);

    @GET
    @Headers({"Authorization:THEME_STORE_API_KEY"})
    Observable<WallpaperItems> getCategoryBasedWallpaperObservable(@Header("Force-Network") boolean forceNetwork,
                                                                   @Url String baseUrl,
                                                                   @Query("page") int pageNumber,
                                                                   @Query("catid") int catId,
                                                                   @Query("gaid") String gaid);

    /**
     * This overload and the next share a name; Retrofit treats them as separate calls, and the
     * second adds a catid parameter between resolution and launcher_version in the argument list.
     */
    @GET
    @Headers({"Authorization:THEME_STORE_API_KEY"})
    Observable<ThemeItems> getThemeStoreObservable(@Header("Force-Network") boolean forceNetwork,
                                                   @Url String baseUrl,
                                                   @Query("state") String state,
                                                   @Query("sortby") String sortBy,
                                                   @Query("resolution") String resolution,
                                                   @Query("launcher_version") String launcherVersion,
                                                   @Query("gaid") String gaid);

    /**
     * Because catid is an int it is always sent and cannot be omitted through this overload, so
     * use the previous one to fetch without a category.
     */
    @GET
    @Headers({"Authorization:THEME_STORE_API_KEY"})
    Observable<ThemeItems> getThemeStoreObservable(@Header("Force-Network") boolean forceNetwork,
                                                   @Url String baseUrl,
                                                   @Query("state") String state,
                                                   @Query("sortby") String sortBy,
                                                   @Query("resolution") String resolution,
                                                   @Query("catid") int catId,
                                                   @Query("launcher_version") String launcherVersion,
                                                   @Query("gaid") String gaid);


    /**
     * Retrofit call for getting all categories' data
     *
     * @param baseUrl    base url
     * @param pageNumber page number
     */
    @GET
    @Headers({"Authorization:THEME_STORE_API_KEY"})
    Observable<WallpaperItems> getWallpaperObservable(@Url String baseUrl,
                                                      @Query("page") int pageNumber,
                                                      @Query("gaid") String gaid);

    /**
     * The parameter named expires is really the Force-Network flag, set true to force the FORCE_NETWORK
     * cache control.
     */
    @GET
    @Headers({"Authorization:THEME_STORE_API_KEY"})
    Observable<WallpaperDetailItem> getWallpaperDetailObservable(@Header("Force-Network") boolean expires,
                                                                 @Url String baseUrl,
                                                                 @Query("id") long id,
                                                                 @Query("resolution") String resolution,
                                                                 @Query("gaid") String gaid);

    /**
     * getWallpaperObservable above sends no Force-Network header, so online it always follows
     * OkHttp's normal cache rules and offline it reads the cache; this call can instead force the
     * network with expires true, and it sends theme_id as an int where the wallpaper detail call
     * uses a long id.
     */
    @GET
    @Headers({"Authorization:THEME_STORE_API_KEY"})
    Observable<ThemeDetailItem> getThemeDetailObservable(@Header("Force-Network") boolean expires,
                                                         @Url String baseUrl,
                                                         @Query("theme_id") int id,
                                                         @Query("resolution") String resolution,
                                                         @Query("gaid") String gaid);
}
