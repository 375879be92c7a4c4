/*
 * Fetches theme-store content (layouts, theme and wallpaper lists, categories and single-item
 * details) through ThemeStoreService, and posts each result or failure as a ThemeStoreBaseEvent on
 * the injected ThemeStoreRxBusRelay, so callers receive results from the bus rather than from
 * return values. Each content and layout chain does its network work on the io scheduler and
 * handles the outcome on the Android main thread, where the success and error handlers clear the
 * in-flight flags kept in mLayoutRequestList and mInitialCategoryRequestList. A refresh loads a
 * layout, saves the content URLs it lists into ThemeStorePreferences, and starts the page-1 load
 * for each category it names, flagging each type so that a duplicate page-1 request is skipped
 * until the first one returns. Content subscriptions are stored in a caller-supplied map keyed by
 * category id. cleanUp separately batches wallpaper detail lookups and hands the combined result
 * to a listener.
 */
package com.rallenex.themestore.serviceinterfaces;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import android.content.Context;

import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.apiservice.RequestRetryWithDelay;
import com.rallenex.themestore.events.ThemeStoreBaseEvent;
import com.rallenex.themestore.events.ThemeStoreRxBusRelay;
import com.rallenex.themestore.model.ThemeStoreContentResponse;
import com.rallenex.themestore.model.layout.Layout;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.layout.ThemeProperties;
import com.rallenex.themestore.model.layout.WallpaperProperties;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryItems;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;
import com.rallenex.themestore.model.wallpaper.WallpaperItems;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreService;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.LayoutType;
import com.rallenex.themestore.utilities.WallpaperCleanUpListener;
import com.rallenex.themestore.utilities.WallpapersCollection;

import retrofit2.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps its own in-flight flag lists, so two managers never see each other's pending
 * requests.
 */
public class ThemeStoreApiManagerImpl implements ThemeStoreApiManager {
    private static final String TAG = ThemeStoreApiManagerImpl.class.getSimpleName();
    private static final String AD_LOG = "AD_IMPRESSION";

    private ThemeStorePreferences mThemeStorePreferences;
    private ThemeStoreService mThemeStoreService;
    private ThemeStoreRxBusRelay mThemeStoreRxBusRelay;
    /**
     * Supplied by the caller and written here, so both sides share one map. It holds one
     * Disposable per category id, and a later request for the same id replaces the stored entry
     * through a plain put.
     */
    private Map<Integer, Disposable> compositeDisposableMap;
    /**
     * Created here and keyed by ads type; only addAdDisposable and clearAdDisposable write to it.
     */
    private Map<Integer, Disposable> mAdCompositeDisposableMap;
    /**
     * Layout types whose layout request is pending. Each guarded layout method adds its type
     * before subscribing, and the handlers or the filter remove it.
     */
    private List<LayoutType> mLayoutRequestList;
    /**
     * Category types whose page-1 load was started by fetchAllCategoryData or
     * fetchAllWallpaperCategoryData and has not returned yet. existsInInitialCallFlags reads this
     * list to skip a duplicate page-1 request.
     */
    private List<CategoryType> mInitialCategoryRequestList;
    /**
     * Sent with the themes list requests made by getThemesData and getCategoryBasedThemesData.
     */
    private String mAppVersion;
    private long mApiCallTimeTaken_themes = 0;
    private long mApiCallTimeTaken_wallpaper = 0;
    private long mApiCallTimeTaken_ads = 0;

    /**
     * Keeps the given disposable map by reference, so entries added here are visible to the
     * caller. The ad map and both flag lists start empty and are owned by this instance.
     */
    public ThemeStoreApiManagerImpl(ThemeStoreService themeStoreService, ThemeStoreRxBusRelay relay,
                                    ThemeStorePreferences preferences,
                                    Map<Integer, Disposable> compositeDisposableMap, String appVersion) {
        mThemeStorePreferences = preferences;
        mThemeStoreRxBusRelay = relay;
        mThemeStoreService = themeStoreService;
        this.compositeDisposableMap = compositeDisposableMap;
        mAdCompositeDisposableMap = new HashMap<>();
        mAppVersion = appVersion;
        mLayoutRequestList = new ArrayList<>();
        mInitialCategoryRequestList = new ArrayList<>();
    }

    /**
     * Keyed by category id, not by request. For example, pages 2 and 3 of THEMES in flight at the
     * same time share one key, so the map ends up holding only the later subscription.
     */
    @Override
    public void addDisposables(Disposable d, int categoryId) {
        compositeDisposableMap.put(categoryId, d);
    }

    /**
     * One entry per ads type; a later put for the same type replaces the earlier entry.
     */
    private void addAdDisposable(Disposable d, int adsType) {
        mAdCompositeDisposableMap.put(adsType, d);
    }

    /**
     * Removes only the map entry; disposing the subscription is left to whoever holds the
     * Disposable.
     */
    private void clearAdDisposable(int adsType) {
        if (mAdCompositeDisposableMap.containsKey(adsType)) {
            mAdCompositeDisposableMap.remove(adsType);
        }
    }

    /**
     * Requests the detail of one theme by appending its id to apiUrl, so a URL ending in a slash
     * with themeId 42 ends in /42. The item is posted as THEME_DETAIL_ITEM, and a failure is
     * posted as an ERROR event.
     */
    @Override
    public void getThemeDetails(String apiUrl, final int themeId) {
        // themeId fills the page-number slot of the check, so the request is skipped only when
        // THEME_DETAIL is flagged and themeId is 1. Any other id always goes out.
        if (!existsInInitialCallFlags(CategoryType.THEME_DETAIL, themeId)) {
            // Stored under THEME_DETAIL's category id, which every detail request shares.
            addDisposables(mThemeStoreService
                    .getThemeDetailObservable(false, apiUrl + themeId, themeId, mThemeStorePreferences.getString("device_density"), AppModule.getInstance().getGoogleAdId())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<ThemeDetailItem, ThemeDetailItem>() {
                        @Override
                        public ThemeDetailItem apply(ThemeDetailItem themeDetailItem) throws Exception {
                            return themeDetailItem;
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<ThemeDetailItem>() {
                        @Override
                        public void accept(ThemeDetailItem themeDetailItem) {
                            // Cleared before posting, so the flag is already gone when subscribers
                            // receive the item.
                            removeInitialCallFlags(CategoryType.THEME_DETAIL);
                            postEvent(themeDetailItem, ThemeStoreBaseEvent.EventCategory.THEME_DETAIL_ITEM);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Reached only once the RequestRetryWithDelay wrapper lets the error
                            // through. The flag is cleared and an ERROR event with THEME_DETAIL's
                            // id is posted, so listeners learn that the detail failed.
                            CustomLog.network(TAG, "Error for THEMES. Theme ID: " + themeId + ", Message: " + throwable.getMessage());
                            removeInitialCallFlags(CategoryType.THEME_DETAIL);
                            postErrorEvent(throwable, CategoryType.THEME_DETAIL.getCategoryId());
                        }
                    }),
                    CategoryType.THEME_DETAIL.getCategoryId());
        }
    }

    /**
     * Unlike the other content calls, this one has no flag check, so every call sends a request.
     * apiUrl is used as given, and wallpaperId travels as its own argument. The result still
     * clears the WALLPAPER_DETAIL flag and is posted as WALLPAPER_DETAIL_ITEM.
     */
    @Override
    public void getWallpaperDetails(String apiUrl, final long wallpaperId) {
        // Logs the request URL at error level on every call.
        CustomLog.e(TAG, "getWallpaperDetails: url = " + apiUrl);
        // Stored under WALLPAPER_DETAIL's id, so a newer detail request replaces the older entry
        // in the map.
        addDisposables(mThemeStoreService
                .getWallpaperDetailObservable(false, apiUrl, wallpaperId, mThemeStorePreferences.getString("device_density"), AppModule.getInstance().getGoogleAdId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<WallpaperDetailItem, WallpaperDetailItem>() {
                    @Override
                    public WallpaperDetailItem apply(WallpaperDetailItem wallpaperDetailItem) throws Exception {
                        return wallpaperDetailItem;
                    }
                })
                .retryWhen(new RequestRetryWithDelay(1000))
                .subscribe(new Consumer<WallpaperDetailItem>() {
                    @Override
                    public void accept(WallpaperDetailItem wallpaperDetailItem) {
                        removeInitialCallFlags(CategoryType.WALLPAPER_DETAIL);
                        postEvent(wallpaperDetailItem, ThemeStoreBaseEvent.EventCategory.WALLPAPER_DETAIL_ITEM);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Same failure path as the theme detail: log, clear the flag, then post
                        // ERROR with WALLPAPER_DETAIL's id.
                        CustomLog.network(TAG, "Error for Wallpapers. Wallpaper ID: " + wallpaperId + ", Message: " + throwable.getMessage());
                        removeInitialCallFlags(CategoryType.WALLPAPER_DETAIL);
                        postErrorEvent(throwable, CategoryType.WALLPAPER_DETAIL.getCategoryId());
                    }
                }),
                CategoryType.WALLPAPER_DETAIL.getCategoryId());
    }

    /**
     * Loads published themes with the fixed PUBLISHED and POPULAR filters, asking for pageSize
     * entries. pageNumber is not sent to the service. It only drives the page-1 duplicate check
     * and is stamped on the result, so subscribers can tell the pages apart.
     */
    @Override
    public void getCategoryBasedThemesData(String apiUrl, final int pageNumber, int pageSize) {
        // Skipped only for page 1 while CATEGORY_BASED_THEMES is flagged; requests for any later
        // page always go out.
        if (!existsInInitialCallFlags(CategoryType.CATEGORY_BASED_THEMES, pageNumber)) {
            addDisposables(mThemeStoreService
                            .getThemeStoreObservable(false, apiUrl, "PUBLISHED", "POPULAR", mThemeStorePreferences.getString("device_density"),
                                    pageSize, mAppVersion, AppModule.getInstance().getGoogleAdId())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .map(new Function<ThemeItems, ThemeItems>() {
                                @Override
                                public ThemeItems apply(ThemeItems themeItems) throws Exception {
                                    // Stamped inside the chain, so the posted ThemeItems carries
                                    // the page it was requested for, for example 3 for the third
                                    // page.
                                    themeItems.setPageNumber(pageNumber);
                                    return themeItems;
                                }
                            })
                            .retryWhen(new RequestRetryWithDelay(1000))
                            .subscribe(new Consumer<ThemeItems>() {
                                @Override
                                public void accept(ThemeItems themeItems) {
                                    // Cleared for every page, not only page 1, because the list
                                    // records types rather than pages.
                                    removeInitialCallFlags(CategoryType.CATEGORY_BASED_THEMES);
                                    postEvent(themeItems, ThemeStoreBaseEvent.EventCategory.CATEGORY_BASED_THEME_ITEM);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // After retries give up, the failure is logged with its page,
                                    // the flag is cleared, and ERROR is posted with
                                    // CATEGORY_BASED_THEMES' id.
                                    CustomLog.network(TAG, "Error for THEMES. Page: " + pageNumber + ", Message: " + throwable.getMessage());
                                    removeInitialCallFlags(CategoryType.CATEGORY_BASED_THEMES);
                                    postErrorEvent(throwable, CategoryType.CATEGORY_BASED_THEMES.getCategoryId());
                                }
                            }),
                    CategoryType.CATEGORY_BASED_THEMES.getCategoryId());
        }
    }

    /**
     * Wallpaper counterpart of getCategoryBasedThemesData, except that both pageNumber and
     * pageSize are sent to the service. The result is stamped with pageNumber and posted as
     * CATEGORY_BASED_WALLPAPER_ITEM.
     */
    @Override
    public void getCategoryBasedWallpapersData(String apiUrl, final int pageNumber, int pageSize) {
        // A page-1 request is skipped while CATEGORY_BASED_WALLPAPERS is flagged, for example
        // while fetchAllWallpaperCategoryData's own page-1 load is pending.
        if (!existsInInitialCallFlags(CategoryType.CATEGORY_BASED_WALLPAPERS, pageNumber)) {
            addDisposables(mThemeStoreService
                            .getCategoryBasedWallpaperObservable(false, apiUrl, pageNumber, pageSize, AppModule.getInstance().getGoogleAdId())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .map(new Function<WallpaperItems, WallpaperItems>() {
                                @Override
                                public WallpaperItems apply(WallpaperItems wallpaperItems) throws Exception {

                                    // Stamped before the main-thread handler sees it, so the event
                                    // carries the requested page.
                                    wallpaperItems.setPageNumber(pageNumber);

                                    return wallpaperItems;
                                }
                            })
                            .retryWhen(new RequestRetryWithDelay(1000))
                            .subscribe(new Consumer<WallpaperItems>() {
                                @Override
                                public void accept(WallpaperItems wallpaperItems) {
                                    // Clears the type flag whatever page arrived, letting a later
                                    // page-1 request through.
                                    removeInitialCallFlags(CategoryType.CATEGORY_BASED_WALLPAPERS);
                                    postEvent(wallpaperItems, ThemeStoreBaseEvent.EventCategory.CATEGORY_BASED_WALLPAPER_ITEM);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // On final failure, ERROR is posted with
                                    // CATEGORY_BASED_WALLPAPERS' id so that screen can show its
                                    // error state.
                                    CustomLog.network(TAG, "Error for WALLPAPERS. Page: " + pageNumber + ", Message: " + throwable.getMessage());
                                    removeInitialCallFlags(CategoryType.CATEGORY_BASED_WALLPAPERS);
                                    postErrorEvent(throwable, CategoryType.CATEGORY_BASED_WALLPAPERS.getCategoryId());
                                }
                            }),
                    CategoryType.CATEGORY_BASED_WALLPAPERS.getCategoryId());
        }
    }

    @Override
    public void contentRefreshCall(List<CategoryType> categoryTypes, List<Observable<ThemeStoreContentResponse>> apiCallList, Context context) {
    }

    /**
     * Follows the same flow as getCategoryBasedThemesData but without a page size: the service
     * gets the fixed filters, density, app version and ad id. pageNumber again only drives the
     * duplicate check and the stamp on the result, which is posted as THEME_ITEM.
     */
    @Override
    public void getThemesData(String apiUrl, final int pageNumber) {
        // Page 1 is skipped while fetchAllCategoryData's THEMES load is pending; later pages are
        // never blocked.
        if (!existsInInitialCallFlags(CategoryType.THEMES, pageNumber)) {
            addDisposables(mThemeStoreService
                    .getThemeStoreObservable(false, apiUrl, "PUBLISHED", "POPULAR", mThemeStorePreferences.getString("device_density"),
                            mAppVersion, AppModule.getInstance().getGoogleAdId())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<ThemeItems, ThemeItems>() {
                        @Override
                        public ThemeItems apply(ThemeItems themeItems) throws Exception {
                            // Lets a subscriber holding several pages put this batch in the right
                            // place.
                            themeItems.setPageNumber(pageNumber);
                            return themeItems;
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<ThemeItems>() {
                        @Override
                        public void accept(ThemeItems themeItems) {
                            // The flag is cleared before the event is posted, in the same order as
                            // the other content calls.
                            removeInitialCallFlags(CategoryType.THEMES);
                            postEvent(themeItems, ThemeStoreBaseEvent.EventCategory.THEME_ITEM);


                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Failures end with the flag cleared and an ERROR event carrying
                            // THEMES' id.
                            CustomLog.network(TAG, "Error for THEMES. Page: " + pageNumber + ", Message: " + throwable.getMessage());
                            removeInitialCallFlags(CategoryType.THEMES);
                            postErrorEvent(throwable, CategoryType.THEMES.getCategoryId());
                        }
                    }),
                    CategoryType.THEMES.getCategoryId());
        }
    }

    /**
     * Sends apiUrl, pageNumber and the ad id. Results are stamped with the page and posted as
     * WALLPAPER_ITEM; failures are posted as ERROR with WALLPAPERS' id.
     */
    @Override
    public void getWallpapersData(String apiUrl, final int pageNumber) {
        // Same rule as the other list calls: only page 1 can be skipped, and only while WALLPAPERS
        // is flagged.
        if (!existsInInitialCallFlags(CategoryType.WALLPAPERS, pageNumber)) {
            addDisposables(mThemeStoreService
                    .getWallpaperObservable(apiUrl, pageNumber, AppModule.getInstance().getGoogleAdId())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<WallpaperItems, WallpaperItems>() {
                        @Override
                        public WallpaperItems apply(WallpaperItems wallpaperItems) throws Exception {
                            // The page number set here is the only place the posted WallpaperItems
                            // learns which page it holds.
                            wallpaperItems.setPageNumber(pageNumber);
                            return wallpaperItems;
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<WallpaperItems>() {
                        @Override
                        public void accept(WallpaperItems wallpaperItems) {
                            // Each result, whatever its page, removes one WALLPAPERS entry from
                            // the flag list.
                            removeInitialCallFlags(CategoryType.WALLPAPERS);
                            postEvent(wallpaperItems, ThemeStoreBaseEvent.EventCategory.WALLPAPER_ITEM);


                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            CustomLog.network(TAG, "Error for THEMES. Page: " + pageNumber + ", Message: " + throwable.getMessage());
                            removeInitialCallFlags(CategoryType.WALLPAPERS);
                            postErrorEvent(throwable, CategoryType.WALLPAPERS.getCategoryId());
                        }
                    }),
                    CategoryType.WALLPAPERS.getCategoryId());
        }
    }

    /**
     * Loads the theme-categories layout, posts it, saves any theme content URLs it holds, then
     * requests page 1 of the theme categories from the saved URL. Only one such load runs at a
     * time, because the THEME_CATEGORIES layout flag blocks a second call. No Disposable is kept
     * for this chain.
     */
    @Override
    public void getThemeCategoriesLayout() {
        if (!existsInInitialCallFlags(LayoutType.THEME_CATEGORIES)) {
            // Added on the calling thread before the request starts, so a second call made while
            // this one is pending sees the flag and returns at once.
            mLayoutRequestList.add(LayoutType.THEME_CATEGORIES);
            // The flag is added before subscribing and is cleared in the success or error
            // handlers, or in the filter when it drops the layout.
            getLayoutObservable(LayoutType.THEME_CATEGORIES)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .filter(new Predicate<Layout>() {
                        @Override
                        public boolean test(Layout layout) throws Exception {
                            CustomLog.network(TAG, "Filter themes categories layout." + layout);
                            {
                                boolean isLayoutAvailable = filterLayout(layout);
                                // When the filter drops the layout, the stream simply completes,
                                // and the two-consumer subscribe does not observe completion.
                                // Without this removal, the flag would stay set and block every
                                // later call.
                                if (!isLayoutAvailable) {
                                    removeInitialCallFlags(LayoutType.THEME_CATEGORIES);
                                }
                                return isLayoutAvailable;
                            }
                        }
                    })
                    .map(new Function<Layout, Layout>() {
                        @Override
                        public Layout apply(Layout layout) throws Exception {
                            // The filter has already ensured the layout item is not null, so this
                            // tag can be set safely. It tells subscribers which screen the item
                            // belongs to.
                            layout.getLayoutItem().setCategoryType(ThemeStoreBaseEvent.EventCategory.THEME_CATEGORY_LAYOUT);
                            return layout;
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<Layout>() {
                        @Override
                        public void accept(Layout layout) {
                            CustomLog.network(TAG, "themes categories layout success. " + layout);
                            // Resolves to the Layout overload of postEvent, which is more specific
                            // than the generic one. The event therefore carries the LayoutItem
                            // with its layout id and hide-download setting filled in.
                            postEvent(layout, ThemeStoreBaseEvent.EventCategory.THEME_CATEGORY_LAYOUT);
                            // Without theme properties the stored URLs stay as they were, and the
                            // next step reads whatever was saved earlier.
                            if (layout.getThemeProperties() != null) {
                                mThemeStorePreferences.saveContentUrls(layout.getThemeProperties());
                            }

                            // Reads back the URL stored under the THEMES_CATEGORIES name. Because
                            // this is page 1, the request is skipped while a THEMES_CATEGORIES
                            // load started by fetchAllCategoryData is still pending.
                            getThemesCategories(mThemeStorePreferences.getContentUrl(CategoryType.THEMES_CATEGORIES.getName()), 1);
                            // Cleared last, after the follow-up category request has started.
                            removeInitialCallFlags(LayoutType.THEME_CATEGORIES);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Failures post ERROR with the THEME_CATEGORIES layout's id and
                            // release the flag so the layout can be requested again.
                            CustomLog.network(TAG, "Error for themes categories layout. Message: " + throwable.getMessage());
                            postErrorEvent(throwable, LayoutType.THEME_CATEGORIES.getCategoryId());
                            removeInitialCallFlags(LayoutType.THEME_CATEGORIES);
                        }
                    });
        }
    }

    /**
     * Loads the category-based themes layout and posts it as CATEGORY_BASED_THEME_LAYOUT. There is
     * no flag, so every call sends a request, and a layout without an item is dropped with no
     * event posted.
     */
    @Override
    public void getThemeCategoryDetailLayout() {

        getLayoutObservable(LayoutType.CATEGORY_BASED_THEMES)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(new Predicate<Layout>() {
                    @Override
                    public boolean test(Layout layout) throws Exception {
                        CustomLog.network(TAG, "Filter Themes layout." + layout);
                        // A false result ends the stream quietly, so no success or error event is
                        // posted for an empty layout.
                        return filterLayout(layout);
                    }
                })
                .map(new Function<Layout, Layout>() {
                    @Override
                    public Layout apply(Layout layout) throws Exception {
                        // Marks the item for the category-based themes screen before posting.
                        layout.getLayoutItem().setCategoryType(ThemeStoreBaseEvent.EventCategory.CATEGORY_BASED_THEME_LAYOUT);
                        return layout;
                    }
                })
                .retryWhen(new RequestRetryWithDelay(1000))
                .subscribe(new Consumer<Layout>() {
                    @Override
                    public void accept(Layout layout) {
                        CustomLog.network(TAG, "Themes layout success. " + layout);
                        postEvent(layout, ThemeStoreBaseEvent.EventCategory.CATEGORY_BASED_THEME_LAYOUT);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        CustomLog.network(TAG, "Error for Themes layout. Message: " + throwable.getMessage());
                        // The error carries the CATEGORY_BASED_THEMES layout's id, so listeners
                        // can tell it apart from a content failure.
                        postErrorEvent(throwable, LayoutType.CATEGORY_BASED_THEMES.getCategoryId());
                    }
                });
    }

    /**
     * Wallpaper counterpart of getThemeCategoriesLayout. It is guarded by the WALLPAPER_CATEGORIES
     * layout flag, saves the wallpaper content URLs from the layout, and then asks for page 1 of
     * the wallpaper categories.
     */
    @Override
    public void getWallpaperCategoriesLayout() {
        if (!existsInInitialCallFlags(LayoutType.WALLPAPER_CATEGORIES)) {
            // Set before subscribing, so a repeat call made while this load is pending is ignored.
            mLayoutRequestList.add(LayoutType.WALLPAPER_CATEGORIES);
            getLayoutObservable(LayoutType.WALLPAPER_CATEGORIES)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .filter(new Predicate<Layout>() {
                        @Override
                        public boolean test(Layout layout) throws Exception {
                            CustomLog.network(TAG, "Filter themes categories layout." + layout);
                            boolean isLayoutAvailable = filterLayout(layout);
                            if (!isLayoutAvailable) {
                                // As with the theme layout, a dropped layout only completes the
                                // stream, so the flag is released here.
                                removeInitialCallFlags(LayoutType.WALLPAPER_CATEGORIES);
                            }
                            return isLayoutAvailable;
                        }
                    })
                    .map(new Function<Layout, Layout>() {
                        @Override
                        public Layout apply(Layout layout) throws Exception {
                            // Safe to set because filterLayout passed, so getLayoutItem is not
                            // null.
                            layout.getLayoutItem().setCategoryType(ThemeStoreBaseEvent.EventCategory.WALLPAPER_CATEGORY_LAYOUT);
                            return layout;
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<Layout>() {
                        @Override
                        public void accept(Layout layout) {
                            CustomLog.network(TAG, "wallpapers categories layout success. " + layout);
                            postEvent(layout, ThemeStoreBaseEvent.EventCategory.WALLPAPER_CATEGORY_LAYOUT);
                            // Only a layout that lists wallpaper properties updates the stored
                            // wallpaper URLs.
                            if (layout.getWallpaperProperties() != null) {
                                mThemeStorePreferences.saveWallpaperContentUrls(layout.getWallpaperProperties());
                            }

                            // Uses the URL stored under the WALLPAPER_CATEGORIES name; being page
                            // 1, this is skipped while fetchAllWallpaperCategoryData's load of
                            // that type is pending.
                            getWallpapersCategories(mThemeStorePreferences.getContentUrl(CategoryType.WALLPAPER_CATEGORIES.getName()), 1);
                            // Released only after the follow-up request has been started.
                            removeInitialCallFlags(LayoutType.WALLPAPER_CATEGORIES);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            CustomLog.network(TAG, "Error for wallpapers categories layout. Message: " + throwable.getMessage());
                            // Posts the failure under the WALLPAPER_CATEGORIES layout's id, then
                            // clears the flag.
                            postErrorEvent(throwable, LayoutType.WALLPAPER_CATEGORIES.getCategoryId());
                            removeInitialCallFlags(LayoutType.WALLPAPER_CATEGORIES);
                        }
                    });
        }
    }

    /**
     * Loads the category-based wallpapers layout and posts it as CATEGORY_BASED_WALLPAPER_LAYOUT.
     * Like the themes version, it has no guard and keeps no Disposable.
     */
    @Override
    public void getWallpaperCategoryDetailLayout() {

        getLayoutObservable(LayoutType.CATEGORY_BASED_WALLPAPERS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(new Predicate<Layout>() {
                    @Override
                    public boolean test(Layout layout) throws Exception {
                        CustomLog.network(TAG, "Filter Wallpaper layout." + layout);
                        // A layout that fails this check produces no event at all.
                        return filterLayout(layout);
                    }
                })
                .map(new Function<Layout, Layout>() {
                    @Override
                    public Layout apply(Layout layout) throws Exception {
                        // Tags the item for the category-based wallpapers screen.
                        layout.getLayoutItem().setCategoryType(ThemeStoreBaseEvent.EventCategory.CATEGORY_BASED_WALLPAPER_LAYOUT);
                        return layout;
                    }
                })
                .retryWhen(new RequestRetryWithDelay(1000))
                .subscribe(new Consumer<Layout>() {
                    @Override
                    public void accept(Layout layout) {
                        CustomLog.network(TAG, "Wallpaper layout success. " + layout);
                        postEvent(layout, ThemeStoreBaseEvent.EventCategory.CATEGORY_BASED_WALLPAPER_LAYOUT);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                        CustomLog.network(TAG, "Error for Wallpaper layout. Message: " + throwable.getMessage());
                        // Reported under the CATEGORY_BASED_WALLPAPERS layout's id.
                        postErrorEvent(throwable, LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId());
                    }
                });
    }

    /**
     * Fetches published theme categories for the device density. The request does not depend on
     * pageNumber; the page is only checked and stamped on the result, which is posted as
     * THEME_CATEGORY_ITEM.
     */
    @Override
    public void getThemesCategories(String apiUrl, final int pageNumber) {
        // Blocks page 1 while THEMES_CATEGORIES is flagged, which also stops the follow-up call in
        // getThemeCategoriesLayout from duplicating a pending load.
        if (!existsInInitialCallFlags(CategoryType.THEMES_CATEGORIES, pageNumber)) {
            addDisposables(mThemeStoreService
                    .getThemeStoreCategoriesObservable(false, apiUrl, "PUBLISHED", mThemeStorePreferences.getString("device_density"), AppModule.getInstance().getGoogleAdId())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<ThemeCategoryItems, ThemeCategoryItems>() {
                        @Override
                        public ThemeCategoryItems apply(ThemeCategoryItems themeCategoryItems) throws Exception {
                            // Copies the requested page onto the result so that listeners can
                            // order the pages.
                            themeCategoryItems.setPageNumber(pageNumber);
                            return themeCategoryItems;
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<ThemeCategoryItems>() {
                        @Override
                        public void accept(ThemeCategoryItems themeCategoryItems) {
                            // Removes one THEMES_CATEGORIES flag entry before posting.
                            removeInitialCallFlags(CategoryType.THEMES_CATEGORIES);
                            postEvent(themeCategoryItems, ThemeStoreBaseEvent.EventCategory.THEME_CATEGORY_ITEM);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            CustomLog.network(TAG, "Error for THEMES. Page: " + pageNumber + ", Message: " + throwable.getMessage());
                            removeInitialCallFlags(CategoryType.THEMES_CATEGORIES);
                            postErrorEvent(throwable, CategoryType.THEMES_CATEGORIES.getCategoryId());
                        }
                    }),
                    CategoryType.THEMES_CATEGORIES.getCategoryId());
        }
    }

    /**
     * Wallpaper categories counterpart of getThemesCategories: same fixed PUBLISHED filter,
     * density and ad id, with pageNumber used only for the check and the stamp.
     */
    @Override
    public void getWallpapersCategories(String apiUrl, final int pageNumber) {
        if (!existsInInitialCallFlags(CategoryType.WALLPAPER_CATEGORIES, pageNumber)) {
            addDisposables(mThemeStoreService
                    .getWallpaperCategoriesObservable(false, apiUrl, "PUBLISHED", mThemeStorePreferences.getString("device_density"), AppModule.getInstance().getGoogleAdId())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<WallpaperCategoryItems, WallpaperCategoryItems>() {
                        @Override
                        public WallpaperCategoryItems apply(WallpaperCategoryItems wallpaperCategoryItems) throws Exception {
                            // The stamped page travels with the posted WallpaperCategoryItems.
                            wallpaperCategoryItems.setPageNumber(pageNumber);
                            return wallpaperCategoryItems;
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<WallpaperCategoryItems>() {
                        @Override
                        public void accept(WallpaperCategoryItems wallpaperCategoryItems) {
                            // Flag cleared before the event goes out.
                            removeInitialCallFlags(CategoryType.WALLPAPER_CATEGORIES);
                            postEvent(wallpaperCategoryItems, ThemeStoreBaseEvent.EventCategory.WALLPAPER_CATEGORY_ITEM);


                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            CustomLog.network(TAG, "Error for THEMES. Page: " + pageNumber + ", Message: " + throwable.getMessage());
                            removeInitialCallFlags(CategoryType.WALLPAPER_CATEGORIES);
                            postErrorEvent(throwable, CategoryType.WALLPAPER_CATEGORIES.getCategoryId());
                        }
                    }),
                    CategoryType.WALLPAPER_CATEGORIES.getCategoryId());
        }
    }


    /**
     * Copies the layout id and the hide-download-count setting from the layout's metadata onto its
     * LayoutItem, then posts the item rather than the whole Layout. It requires a non-null layout
     * item and non-null metadata.
     */
    private void postEvent(Layout layout, ThemeStoreBaseEvent.EventCategory eventCategory) {
        LayoutItem layoutItem = layout.getLayoutItem();
        layoutItem.setLayoutId(layout.getMetaData().getLayoutId());
        layoutItem.setHideDownloadCount(layout.getMetaData().getHideDownloadCount());
        ThemeStoreBaseEvent event = new ThemeStoreBaseEvent.Builder().setLayoutItem(layoutItem)
                .setEventCategory(eventCategory)
                .build();
        mThemeStoreRxBusRelay.post(event);
    }


    /**
     * Used for content results; the object is set as the event's content object without any
     * change.
     */
    private <T> void postEvent(T object, ThemeStoreBaseEvent.EventCategory eventCategory) {
        ThemeStoreBaseEvent event = new ThemeStoreBaseEvent.Builder().setContentObject(object)
                .setEventCategory(eventCategory)
                .build();
        mThemeStoreRxBusRelay.post(event);
    }

    /**
     * An HttpException carries its own code; every other failure is reported with code 600.
     */
    private void postErrorEvent(Throwable throwable, int categoryId) {
        // For example, an HttpException with status 404 posts error code 404, while any other
        // throwable, such as an I/O failure, posts 600.
        int errorCode;
        ThemeStoreBaseEvent.Builder builder = new ThemeStoreBaseEvent.Builder();
        if (throwable instanceof HttpException) {
            errorCode = ((HttpException) throwable).code();
            builder.setErrorCode(errorCode);
        } else builder.setErrorCode(600);
        // All failures share the ERROR event category; the category id is what tells subscribers
        // which request failed.
        ThemeStoreBaseEvent event = builder.setEventCategory(ThemeStoreBaseEvent.EventCategory.ERROR)
                .setCategoryId(categoryId)
                .build();
        mThemeStoreRxBusRelay.post(event);
    }

    /**
     * Uses the same error-code rule as the two-argument form and adds a sub-category id to the
     * event.
     */
    private void postErrorEvent(Throwable throwable, int categoryId, int subCategoryId) {
        int errorCode;
        ThemeStoreBaseEvent.Builder builder = new ThemeStoreBaseEvent.Builder();
        if (throwable instanceof HttpException) {
            errorCode = ((HttpException) throwable).code();
            builder.setErrorCode(errorCode);
        } else builder.setErrorCode(600);
        ThemeStoreBaseEvent event = builder.setEventCategory(ThemeStoreBaseEvent.EventCategory.ERROR)
                .setCategoryId(categoryId)
                .setSubCategoryId(subCategoryId)
                .build();
        mThemeStoreRxBusRelay.post(event);
    }

    /**
     * Uses the same error-code rule again. Here the category id slot carries the ads type, the
     * layout id goes into the layout category id, and the position goes into the relative index.
     */
    private void postAdsErrorEvent(Throwable throwable, int adsType, int layoutId, int positionId) {
        int errorCode;
        ThemeStoreBaseEvent.Builder builder = new ThemeStoreBaseEvent.Builder();
        if (throwable instanceof HttpException) {
            errorCode = ((HttpException) throwable).code();
            builder.setErrorCode(errorCode);
        } else builder.setErrorCode(600);
        ThemeStoreBaseEvent event = builder.setEventCategory(ThemeStoreBaseEvent.EventCategory.ERROR)
                .setCategoryId(adsType)
                .setLayoutCategoryId(layoutId)
                .setRelativeIndex(positionId)
                .build();
        mThemeStoreRxBusRelay.post(event);
    }

    /**
     * Chains two requests: AppModule's api manager first supplies the layout URL for the type's
     * name, then flatMap turns that URL into the layout request. A failure in either step reaches
     * the subscriber's error handler, and nothing runs until the result is subscribed to.
     */
    private Observable<Layout> getLayoutObservable(final LayoutType layoutType) {
        return AppModule.getInstance().getApiManager().getLayoutUrl(layoutType.getName())
                .flatMap(new Function<String, Observable<Layout>>() {
                    @Override
                    public Observable<Layout> apply(String url) {
                        return mThemeStoreService.getLayout(false, url, AppModule.getInstance().getGoogleAdId());
                    }
                });
    }

    /**
     * Returns true only for page 1 of a flagged type. For example, with THEMES flagged, page 2
     * returns false, so later pages are never blocked.
     */
    private boolean existsInInitialCallFlags(CategoryType categoryType, int pageNumber) {
        if (mInitialCategoryRequestList != null && mInitialCategoryRequestList.contains(categoryType) && pageNumber == 1) {
            return true;
        }
        return false;
    }

    /**
     * Does not depend on a page: any flagged layout type blocks its guarded method.
     */
    private boolean existsInInitialCallFlags(LayoutType layoutType) {
        if (mLayoutRequestList != null && mLayoutRequestList.contains(layoutType)) {
            return true;
        }
        return false;
    }

    /**
     * Rejects a null layout or one without a layout item; no other field is checked.
     */
    private boolean filterLayout(Layout layout) {
        boolean isLayoutAvailable = true;
        if ((layout == null || layout.getLayoutItem() == null)) {
            isLayoutAvailable = false;
        }

        return isLayoutAvailable;
    }

    /**
     * List.remove(Object) drops only the first match, so a type added twice needs two removals
     * before it stops blocking page-1 requests. Removing a type that is absent does nothing.
     */
    private void removeInitialCallFlags(CategoryType categoryType) {
        if (mInitialCategoryRequestList != null) {
            mInitialCategoryRequestList.remove(categoryType);
        }
    }

    /**
     * The guarded layout methods add a type only after finding it absent, so one removal here
     * clears it.
     */
    private void removeInitialCallFlags(LayoutType layoutType) {
        if (mLayoutRequestList != null) {
            mLayoutRequestList.remove(layoutType);
        }
    }

    /**
     * Reloads the themes layout. When it lists theme properties, it saves their content URLs,
     * posts the layout, records the first data load, and starts page 1 of each listed category. It
     * is guarded by the THEMES layout flag, which the success and error handlers clear.
     */
    @Override
    public void refreshThemesLayoutAndAllContentData() {
        if (!existsInInitialCallFlags(LayoutType.THEMES)) {
            // Set on the calling thread, so a second refresh started before this one finishes is
            // skipped.
            mLayoutRequestList.add(LayoutType.THEMES);

            // Builds the same URL-then-layout chain that getLayoutObservable returns, written out
            // inline.
            AppModule.getInstance().getApiManager().getLayoutUrl(LayoutType.THEMES.getName())
                    .flatMap(new Function<String, Observable<Layout>>() {
                        @Override
                        public Observable<Layout> apply(String url) {
                            return mThemeStoreService.getLayout(false, url, AppModule.getInstance().getGoogleAdId());
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<Layout, Layout>() {
                        @Override
                        public Layout apply(Layout layout) throws Exception {
                            // Sets both the event category and the THEMES category id on the item,
                            // so listeners can match it to the themes tab.
                            layout.getLayoutItem().setCategoryType(ThemeStoreBaseEvent.EventCategory.THEME_LAYOUT);
                            layout.getLayoutItem().setCategoryId(LayoutType.THEMES.getCategoryId());
                            return layout;
                        }
                    })
                    .filter(new Predicate<Layout>() {
                        @Override
                        public boolean test(Layout layout) throws Exception {
                            CustomLog.network(TAG, "Filter refresh Theme layout." + layout);
                            return filterLayout(layout);
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<Layout>() {
                        @Override
                        public void accept(Layout layout) {
                            CustomLog.network(TAG, "Refresh Theme layout success. " + layout + ", fetch all category data ");
                            // All four steps depend on theme properties. Without them nothing is
                            // posted and no category load starts, but the flag is still cleared
                            // below.
                            if (layout.getThemeProperties() != null) {
                                mThemeStorePreferences.saveContentUrls(layout.getThemeProperties());
                                postEvent(layout, ThemeStoreBaseEvent.EventCategory.THEME_LAYOUT);
                                // Passes true to the onFirstDataLoad call on ThemeStorePreferences
                                // once content URLs have been saved.
                                mThemeStorePreferences.onFirstDataLoad(true);
                                // Runs on the main thread inside this handler. The flags it adds
                                // are therefore in place before any of the requests it starts can
                                // deliver a result, since those results are also handled on the
                                // main thread.
                                fetchAllCategoryData(layout);
                            }
                            // Cleared whether or not properties were present, so the next refresh
                            // is allowed.
                            removeInitialCallFlags(LayoutType.THEMES);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            CustomLog.i(TAG, "accept: " + throwable);
                            CustomLog.network(TAG, "Error for refresh Theme layout. Message: " + throwable.getMessage());
                            // The failure is reported under the THEMES layout's id, and the flag
                            // is released so a retry refresh can run.
                            postErrorEvent(throwable, LayoutType.THEMES.getCategoryId());
                            removeInitialCallFlags(LayoutType.THEMES);
                        }
                    });
        }
    }

    /**
     * Walks the layout's theme properties and maps each name to a CategoryType. Entries that map
     * to null, and types outside the three handled cases, are ignored. For each handled type the
     * page-1 request starts first and the flag is added second: the request's own check runs
     * before the flag exists, so it goes out, and the flag then blocks duplicate page-1 requests
     * until its result arrives.
     */
    private void fetchAllCategoryData(Layout layout) {
        if (layout.getThemeProperties() != null) {
            for (ThemeProperties themeProperties : layout.getThemeProperties()) {
                // A null result skips the entry without starting any request.
                CategoryType categoryType = CategoryType.getFromName(themeProperties.getName());
                if (categoryType != null) {
                    switch (categoryType) {
                        case THEMES:
                            // For example, a property whose name maps to THEMES, with URL u, calls
                            // getThemesData(u, 1) and then flags THEMES.
                            getThemesData(themeProperties.getApiUrl(), 1);
                            mInitialCategoryRequestList.add(CategoryType.THEMES);
                            break;
                        case THEMES_CATEGORIES:
                            // The URL comes from the property itself, not from preferences,
                            // although the same URLs were saved just before this call.
                            getThemesCategories(themeProperties.getApiUrl(), 1);
                            mInitialCategoryRequestList.add(CategoryType.THEMES_CATEGORIES);
                            break;
                        case CATEGORY_BASED_THEMES:
                            // Category-based themes (of all categories) go through their own call,
                            // whose result clears the CATEGORY_BASED_THEMES flag added next.
                            getCategoryBasedThemesData(themeProperties.getApiUrl(), 1, com.rallenex.themestore.utilities.Constants.SUB_CATEGORY_ALL);
                            mInitialCategoryRequestList.add(CategoryType.CATEGORY_BASED_THEMES);
                            break;
                    }
                }
            }
        }
    }


    /**
     * Wallpaper counterpart of refreshThemesLayoutAndAllContentData. It is guarded by the
     * WALLPAPERS layout flag, saves the wallpaper content URLs, posts the layout, records the
     * first data load, and starts page 1 of each wallpaper category named in the layout.
     */
    @Override
    public void refreshWallpapersLayoutAndAllContentData() {
        if (!existsInInitialCallFlags(LayoutType.WALLPAPERS)) {
            // Added before the request is built, so overlapping refresh calls collapse into one.
            mLayoutRequestList.add(LayoutType.WALLPAPERS);
            AppModule.getInstance().getApiManager().getLayoutUrl(LayoutType.WALLPAPERS.getName())
                    .flatMap(new Function<String, Observable<Layout>>() {
                        @Override
                        public Observable<Layout> apply(String url) {
                            return mThemeStoreService.getLayout(false, url, AppModule.getInstance().getGoogleAdId());
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<Layout, Layout>() {
                        @Override
                        public Layout apply(Layout layout) throws Exception {
                            // Tags the item with WALLPAPER_LAYOUT and the WALLPAPERS category id
                            // before it is filtered and posted.
                            layout.getLayoutItem().setCategoryType(ThemeStoreBaseEvent.EventCategory.WALLPAPER_LAYOUT);
                            layout.getLayoutItem().setCategoryId(LayoutType.WALLPAPERS.getCategoryId());
                            return layout;
                        }
                    })
                    .filter(new Predicate<Layout>() {
                        @Override
                        public boolean test(Layout layout) throws Exception {
                            CustomLog.network(TAG, "Filter refresh Wallpaper layout." + layout);
                            return filterLayout(layout);
                        }
                    })
                    .retryWhen(new RequestRetryWithDelay(1000))
                    .subscribe(new Consumer<Layout>() {
                        @Override
                        public void accept(Layout layout) {
                            CustomLog.network(TAG, "Refresh Wallpaper layout success. " + layout + ", fetch all category data ");
                            // Only a layout that lists wallpaper properties updates preferences,
                            // posts an event and triggers the category loads.
                            if (layout.getWallpaperProperties() != null) {
                                mThemeStorePreferences.saveWallpaperContentUrls(layout.getWallpaperProperties());
                                postEvent(layout, ThemeStoreBaseEvent.EventCategory.WALLPAPER_LAYOUT);
                                mThemeStorePreferences.onFirstDataLoad(true);
                                // Called on the main thread, so its flags are added before any
                                // started request can report back.
                                fetchAllWallpaperCategoryData(layout);
                            }
                            // Released in every success case, with or without properties.
                            removeInitialCallFlags(LayoutType.WALLPAPERS);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            CustomLog.i(TAG, "accept: " + throwable);
                            CustomLog.network(TAG, "Error for refresh Theme layout. Message: " + throwable.getMessage());
                            // Reported under the WALLPAPERS layout's id so the wallpapers screen
                            // can show its error.
                            postErrorEvent(throwable, LayoutType.WALLPAPERS.getCategoryId());
                            removeInitialCallFlags(LayoutType.WALLPAPERS);
                        }
                    });
        }
    }

    /**
     * Same request-then-flag order as fetchAllCategoryData, applied to wallpaper properties. Each
     * recognised name starts its page-1 load and then flags the type, and unrecognised names are
     * skipped.
     */
    private void fetchAllWallpaperCategoryData(Layout layout) {
        if (layout.getWallpaperProperties() != null) {
            for (WallpaperProperties wallpaperProperties : layout.getWallpaperProperties()) {
                // A null CategoryType means the name is not handled here, so the entry is skipped.
                CategoryType categoryType = CategoryType.getFromName(wallpaperProperties.getName());
                if (categoryType != null) {
                    switch (categoryType) {
                        case WALLPAPERS:
                            // Starts the load before flagging WALLPAPERS, so this request's own
                            // check does not block it.
                            getWallpapersData(wallpaperProperties.getApiUrl(), 1);
                            mInitialCategoryRequestList.add(CategoryType.WALLPAPERS);
                            break;
                        case WALLPAPER_CATEGORIES:
                            // Flagging afterwards also blocks the follow-up call in
                            // getWallpaperCategoriesLayout while this load is pending.
                            getWallpapersCategories(wallpaperProperties.getApiUrl(), 1);
                            mInitialCategoryRequestList.add(CategoryType.WALLPAPER_CATEGORIES);
                            break;
                        case CATEGORY_BASED_WALLPAPERS:
                            // Category-based wallpapers go through their own call, whose result
                            // clears the CATEGORY_BASED_WALLPAPERS flag added next.
                            getCategoryBasedWallpapersData(wallpaperProperties.getApiUrl(), 1, com.rallenex.themestore.utilities.Constants.SUB_CATEGORY_ALL);
                            mInitialCategoryRequestList.add(CategoryType.CATEGORY_BASED_WALLPAPERS);
                            break;
                    }
                }
            }
        }
    }


    /**
     * Builds the query map for an ad request: fixed values for os, app name and a row count of
     * one, plus the given placement id and the ad id from AppModule. creativeDimension is added
     * only when deviceDim is not null, so a null dimension leaves the key out instead of sending a
     * null value.
     */
    private Map<String, String> getAdParams(String deviceDim, String placementId) {
        Map<String, String> map = new HashMap<>();
        map.put("os", "android");
        map.put("appName", "around");
        map.put("rowCount", "1");
        map.put("placementId", placementId);
        map.put("gaid", AppModule.getInstance().getGoogleAdId());
        if (deviceDim != null) {
            map.put("creativeDimension", deviceDim);
        }
        return map;
    }

    /**
     * Looks up the detail of each stored wallpaper id and hands all the results to the callback in
     * one WallpapersCollection. Each id is parsed from its part before the first underscore, so
     * 1234_hd gives 1234. An id whose prefix is not a number is skipped, so the collection can
     * hold fewer entries than wallpaperIdList. The callback runs on an io thread, not the main
     * thread.
     */
    public void cleanUp(List<String> wallpaperIdList, String wallpaperCleanUpUrl, final WallpaperCleanUpListener callback) {
        final List<Observable<WallpaperDetailItem>> apiCallList = new ArrayList<>();
        for (String id : wallpaperIdList) {
            try {
                // Integer.parseInt also throws on an empty prefix such as _hd, which lands in the
                // catch below and skips the id.
                int wallpaperId = Integer.parseInt(id.split("_")[0]);
                // Each lookup is built here but not started; the zip below subscribes to all of
                // them together.
                Observable<WallpaperDetailItem> responseObservable = mThemeStoreService
                        .getWallpaperDetailObservable(false, wallpaperCleanUpUrl, wallpaperId, mThemeStorePreferences.getString("device_density"), AppModule.getInstance().getGoogleAdId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        // a failed lookup yields an empty item so the combined call still completes
                        .onErrorReturn(new Function<Throwable, WallpaperDetailItem>() {
                            @Override
                            public WallpaperDetailItem apply(Throwable throwable) throws Exception {
                                return new WallpaperDetailItem();
                            }
                        });
                apiCallList.add(responseObservable);

            } catch (NumberFormatException ignored) {
            }
        }

        // The combined call emits one WallpapersCollection built from every lookup's result in
        // list order; because each lookup maps its own failure to an empty item, one failed id
        // does not fail the whole batch. Any other failure yields an empty item for every lookup.
        if (apiCallList.isEmpty()) {
            // Zip over an empty source list completes without emitting anything, so without this
            // branch the callback would never be called; an empty collection is delivered instead.
            callback.onDataFetched(new WallpapersCollection(new Object[0]));
            return;
        }
        // Zip waits until every lookup has emitted once, then passes their results as an Object
        // array in list order.
        Observable.zip(apiCallList, new Function<Object[], WallpapersCollection>() {
            @Override
            public WallpapersCollection apply(Object[] objects) throws Exception {
                return new WallpapersCollection(objects);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<WallpapersCollection>() {
            @Override
            public void accept(WallpapersCollection wallpapersCollection) {
                // Delivered on an io thread, because no observeOn moves this chain to the main
                // thread.
                callback.onDataFetched(wallpapersCollection);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Sized to the number of parsed ids rather than to wallpaperIdList, so it matches
                // what a successful zip would have delivered.
                Object[] emptyItems = new Object[apiCallList.size()];
                for (int i = 0; i < emptyItems.length; i++) {
                    emptyItems[i] = new WallpaperDetailItem();
                }
                callback.onDataFetched(new WallpapersCollection(emptyItems));
            }
        });
    }
}
