package com.rallenex.themestore.serviceinterfaces.core;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import android.content.Context;

import com.rallenex.themestore.model.ThemeStoreContentResponse;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;
import com.rallenex.themestore.utilities.CategoryType;

import java.util.List;

/**
 * Interface used for api manager
 */
public interface ThemeStoreApiManager {

    /**
     * Retrofit call for getting WallpaperCategories layout data
     */
    void getWallpaperCategoriesLayout();

    /**
     * Retrofit call for getting ThemeCategories layout data
     */
    void getThemeCategoriesLayout();

    /**
     * Retrofit call for getting WallpaperCategoryDetail layout data
     */
    void getWallpaperCategoryDetailLayout();

    /**
     * Retrofit call for getting ThemeCategoryDetail layout data
     */
    void getThemeCategoryDetailLayout();

    /**
     * Retrofit call for getting themestore categories data
     *
     * @param url      base url
     * @param language language id
     */
    void getWallpapersCategories(String url, int language);

    /**
     * Retrofit call for getting themestore categories data
     *
     * @param url      base url
     * @param language language id
     */
    void getThemesCategories(String url, int language);

    /**
     * Retrofit call for getting all categories' data
     *
     * @param url      base url
     * @param language language id
     */
    void getThemesData(String url, int language);

    /**
     * Retrofit call for getting all categories' data
     *
     * @param url      base url
     * @param language language id
     */
    void getWallpapersData(String url, int language);

    /**
     * Retrofit call for getting new category-based data
     *
     * @param url        base url
     * @param pageNumber page number
     * @param catId      category id
     */
    void getCategoryBasedThemesData(String url, int pageNumber, int catId);

    /**
     * Retrofit call for getting new category-based data
     *
     * @param url        base url
     * @param pageNumber page number
     * @param catId      category id
     */
    void getCategoryBasedWallpapersData(String url, int pageNumber, int catId);


    /**
     * Wallpaper detail takes a resolution and a long id, whereas theme detail takes a URL and an
     * int id.
     */
    void getWallpaperDetails(String resolution, long id);

    void getThemeDetails(String url, int id);

    void refreshWallpapersLayoutAndAllContentData();

    void refreshThemesLayoutAndAllContentData();

    /**
     * Titles and observables are presumably paired by position, so both lists should be in the
     * same order.
     */
    void contentRefreshCall(List<CategoryType> titles, List<Observable<ThemeStoreContentResponse>> observableList, Context context);

    /**
     * Count is how many calls were added to the composite, likely to be matched against
     * onResultEnd.
     */
    void addDisposables(Disposable compositeDisposable, int count);

    /**
     * Callbacks through which loaded layout, items and load status are delivered to the caller.
     */
    interface ApiManagerListener {

        void onLayoutDataReceived(LayoutItem layoutItem);

        void onWallpaperDetailsItemReceived(WallpaperDetailItem wallpaperDetailItem);

        void onThemeDetailsItemReceived(ThemeDetailItem themeDetailItem);

        /**
         * Receives the count of finished result calls.
         */
        void onResultEnd(int count);

        void onThemesCategoryItemReceived(ThemeCategoryItems themeCategoryItems);

        void onThemesItemReceived(ThemeItems themeItems);

        /**
         * Reports the category name that finished loading.
         */
        void onDataLoadComplete(String category);

        /**
         * Reports the category name whose load failed.
         */
        void onDataLoadedFailed(String category);
    }
}
