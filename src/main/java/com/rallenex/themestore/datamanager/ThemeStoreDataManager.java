/*
 * Sits between the screens and the API manager as a single shared instance, caching layout and
 * content data and reporting results to listeners. Request methods pass straight to the API
 * manager and return nothing. Their results arrive later as events on the Rx relay, and
 * processCallBack routes each event to a layout or content item manager taken from one of two
 * factories. Listeners are stored in maps keyed by integer ids, and managers report to them
 * through DMCallback. A timer task armed when visibility state 0 is reported clears every cached
 * content and ad list when it fires.
 */
package com.rallenex.themestore.datamanager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.view.View;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.datamanager.content.AdsContentItemManager;
import com.rallenex.themestore.datamanager.content.ContentItemManager;
import com.rallenex.themestore.datamanager.content.PopularThemesContentItemManager;
import com.rallenex.themestore.datamanager.layout.LayoutItemManager;
import com.rallenex.themestore.datamanager.timer.GlobalDMTimer;
import com.rallenex.themestore.datamanager.timer.TimeoutExecutor;
import com.rallenex.themestore.datamanager.utils.DMCallback;
import com.rallenex.themestore.events.ThemeStoreBaseEvent;
import com.rallenex.themestore.events.ThemeStoreRxBusRelay;
import com.rallenex.themestore.model.RefreshedContentData;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryItems;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;
import com.rallenex.themestore.model.wallpaper.WallpaperItems;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.LayoutType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data manager that forwards requests to the api manager and caches the received content data.
 */

@SuppressWarnings({"unchecked", "unused"})
public class ThemeStoreDataManager {
    private static final String TAG = "ThemeStoreDataManager";
    // Shared instance created by getInstance; volatile so the double-checked null test in
    // getInstance sees a fully built object.
    private static volatile ThemeStoreDataManager aroundDataManager;
    // Timer task armed by toggleTimer; when it fires it wipes every cache, so content is loaded
    // again on the next request.
    private final TimeoutExecutor mGlobalTimeoutExecutor;
    private final ThemeStoreRxBusRelay rxBusRelay;
    private final ThemeStoreApiManager mApiManager;
    private final CompositeDisposable disposables;
    private final DataItemFactory mContentFactory;
    private final DataItemFactory mLayoutFactory;
    private final ThemeStorePreferences mAppPreferences;
    private final Context mContext;
    // Screen listeners keyed by layout or category id; adding a second listener under the same key
    // replaces the first.
    private final Map<Integer, DataListener> mDataListeners;
    private final Map<Integer, SubCategoryDataListener> mSubCategoryDataListeners;
    // Refresh listeners keyed by layout category id; every entry is told when a pull-down refresh
    // ends or the timeout reset runs.
    private final Map<Integer, OnContentRefreshedListener> mSubPostContentRefreshedListeners;
    // Read again from GlobalDMTimer.getInstance() on each toggleTimer call, and set to null after
    // the timer is reset.
    private GlobalDMTimer mTimer;
    // Passed to ad and content managers when data is read, and cleared on each path that ends a
    // refresh: the refreshed-items event, a refresh error, or a relay error.
    private boolean mIsRefreshing;

    // Private, so getInstance is the only way to build the manager.
    private ThemeStoreDataManager(Context context, ThemeStoreRxBusRelay rxBusRelay,
                                  ThemeStoreApiManager apiManager,
                                  ThemeStorePreferences appPreferences) {

        disposables = new CompositeDisposable();
        mDataListeners = new HashMap<>();
        mSubCategoryDataListeners = new HashMap<>();
        mSubPostContentRefreshedListeners = new HashMap<>();
        mIsRefreshing = false;
        // Runs when the timer task fires. It clears all content categories and the ads of every
        // layout type, resets the shared timer, and saves the reset flag. It then notifies the
        // refresh listeners with display type 1 so screens can reload.
        mGlobalTimeoutExecutor = new TimeoutExecutor() {
            @Override
            public void onTimeout(Context context) {
                // Any exception is caught and logged, so a failure in one reset step does not
                // leave this callback with an exception.
                try {
                    resetData(false, null);
                    resetAdData(false, LayoutType.values());
                    GlobalDMTimer.reset();
                    mTimer = null;
                    mAppPreferences.saveDataReset(true);
                    DMCallback.notifyOnContentRefreshed(mSubPostContentRefreshedListeners, 1);
                } catch (Exception e) {
                    CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                }
            }
        };

        mContext = context;
        this.rxBusRelay = rxBusRelay;
        mApiManager = apiManager;
        mAppPreferences = appPreferences;

        // Two factories are made from distinct ids; getAdContentItemManager later casts the second
        // one to ContentItemFactory, so it must be that type.
        mLayoutFactory = DataItemProducer.getFactory(1);
        mContentFactory = DataItemProducer.getFactory(2);


        // Subscribing comes last, after every field is set, because the subscriber reaches the
        // factories, API manager and listener maps.
        registerEvent();

    }

    // May return null for a category that has no content manager, which is why most callers check
    // the result before using it.
    private ContentItemManager getContentItemManager(CategoryType categoryType) {
        return mContentFactory.getContentItemManager(categoryType, mApiManager, mAppPreferences);
    }


    // Lazy, thread-safe creation with double-checked locking. Only the first call's arguments are
    // used; later calls return the same instance and ignore what they pass.
    public static ThemeStoreDataManager getInstance(Context context, ThemeStoreRxBusRelay thBusRelay,
                                                    ThemeStoreApiManager thApiManager, ThemeStorePreferences appPrefs) {
        if (aroundDataManager == null) {
            synchronized (ThemeStoreDataManager.class) {
                if (aroundDataManager == null) {
                    aroundDataManager = new ThemeStoreDataManager(context, thBusRelay, thApiManager,
                            appPrefs);
                }
            }
        }
        return aroundDataManager;
    }

    private LayoutItemManager getLayoutItemManager(LayoutType layoutType) {
        return mLayoutFactory.getLayoutItemManager(layoutType, mApiManager, mAppPreferences);
    }

    // Does nothing until getInstance has run, so visibility changes that come before creation do
    // not arm or cancel the timer.
    public static void notifyAppVisibility(int state, Context context) {
        if (aroundDataManager != null) {
            aroundDataManager.toggleTimer(state, context);
        }
    }

    // Dispatches one relay event by its category. Layout events hand the layout item, the listener
    // for that layout's id, and the layout's ad manager to the layout manager. Content events hand
    // the payload and the whole listener map to the content manager, then clear that category's
    // ongoing-page entry so the next page can be requested.
    private <T> void processCallBack(ThemeStoreBaseEvent<T> baseEvent) {
        switch (baseEvent.getEventCategory()) {
            case THEME_LAYOUT:
                getLayoutItemManager(LayoutType.THEMES).processData(
                        baseEvent.getLayoutItem(),
                        mDataListeners.get(LayoutType.THEMES.getCategoryId()),
                        getAdContentItemManager(LayoutType.THEMES));

                break;

            case THEME_CATEGORY_LAYOUT:
                getLayoutItemManager(LayoutType.THEME_CATEGORIES).processData(
                        baseEvent.getLayoutItem(),
                        mDataListeners.get(LayoutType.THEME_CATEGORIES.getCategoryId()),
                        getAdContentItemManager(LayoutType.THEME_CATEGORIES));
                break;

            case CATEGORY_BASED_THEME_LAYOUT:
                getLayoutItemManager(LayoutType.CATEGORY_BASED_THEMES).processData(
                        baseEvent.getLayoutItem(),
                        mDataListeners.get(LayoutType.CATEGORY_BASED_THEMES.getCategoryId()),
                        getAdContentItemManager(LayoutType.CATEGORY_BASED_THEMES));
                break;

            // The payload cast must match the event category; a mismatched object would throw
            // ClassCastException inside the subscriber and reach its error handler.
            case THEME_ITEM:
                ThemeItems themeItems = (ThemeItems) baseEvent.getContentObject();
                ((ContentItemManager<?, ThemeItems>) getContentItemManager(CategoryType.THEMES)).processData(
                        themeItems, mDataListeners);
                removeOngoingRequestPage(CategoryType.THEMES.getCategoryId());
                break;

            case CATEGORY_BASED_THEME_ITEM:
                ThemeItems categoryBasedThemeItems = (ThemeItems) baseEvent.getContentObject();
                ((ContentItemManager<?, ThemeItems>) getContentItemManager(CategoryType.CATEGORY_BASED_THEMES)).processData(
                        categoryBasedThemeItems, mDataListeners);
                removeOngoingRequestPage(CategoryType.CATEGORY_BASED_THEMES.getCategoryId());
                break;

            case THEME_CATEGORY_ITEM:
                ThemeCategoryItems themeCategoryItems = (ThemeCategoryItems) baseEvent.getContentObject();
                ((ContentItemManager<?, ThemeCategoryItems>) getContentItemManager(CategoryType.THEMES_CATEGORIES)).processData(
                        themeCategoryItems, mDataListeners);
                removeOngoingRequestPage(CategoryType.THEMES_CATEGORIES.getCategoryId());
                break;

            // Detail responses only release the pending request here; their data is not processed
            // in this switch.
            case THEME_DETAIL_ITEM:
                removeOngoingRequestPage(CategoryType.THEME_DETAIL.getCategoryId());
                break;

            // The cache is updated first, then the refresh flag is cleared, and only then are
            // listeners told with display type 2. Screens reading mIsRefreshing in their callback
            // therefore see false.
            case REFRESHED_ITEMS:
                CustomLog.v(TAG, "scrolltotop: In processCallBack() : baseEvent.getEventCategory() " + baseEvent.getEventCategory());
                processRefreshedItems((RefreshedContentData) baseEvent.getContentObject());
                mIsRefreshing = false;
                DMCallback.notifyOnContentRefreshed(mSubPostContentRefreshedListeners, 2);
                break;

            case WALLPAPER_LAYOUT:
                getLayoutItemManager(LayoutType.WALLPAPERS).processData(
                        baseEvent.getLayoutItem(), mDataListeners.get(LayoutType.WALLPAPERS.getCategoryId()), getAdContentItemManager(LayoutType.WALLPAPERS));
                break;

            case WALLPAPER_CATEGORY_LAYOUT:
                getLayoutItemManager(LayoutType.WALLPAPER_CATEGORIES).processData(
                        baseEvent.getLayoutItem(),
                        mDataListeners.get(LayoutType.WALLPAPER_CATEGORIES.getCategoryId()),
                        getAdContentItemManager(LayoutType.WALLPAPER_CATEGORIES));
                break;

            case CATEGORY_BASED_WALLPAPER_LAYOUT:
                getLayoutItemManager(LayoutType.CATEGORY_BASED_WALLPAPERS).processData(
                        baseEvent.getLayoutItem(),
                        mDataListeners.get(LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId()),
                        getAdContentItemManager(LayoutType.CATEGORY_BASED_WALLPAPERS));
                break;

            case WALLPAPER_ITEM:
                WallpaperItems wallpaperItems = (WallpaperItems) baseEvent.getContentObject();
                ((ContentItemManager<?, WallpaperItems>) getContentItemManager(CategoryType.WALLPAPERS)).processData(
                        wallpaperItems, mDataListeners);
                removeOngoingRequestPage(CategoryType.WALLPAPERS.getCategoryId());
                break;

            case CATEGORY_BASED_WALLPAPER_ITEM:
                WallpaperItems categoryBasedWallpaperItems = (WallpaperItems) baseEvent.getContentObject();
                ((ContentItemManager<?, WallpaperItems>) getContentItemManager(CategoryType.CATEGORY_BASED_WALLPAPERS)).processData(
                        categoryBasedWallpaperItems, mDataListeners);
                removeOngoingRequestPage(CategoryType.CATEGORY_BASED_WALLPAPERS.getCategoryId());
                break;

            case WALLPAPER_CATEGORY_ITEM:
                WallpaperCategoryItems wallpaperCategoryItems = (WallpaperCategoryItems) baseEvent.getContentObject();
                ((ContentItemManager<?, WallpaperCategoryItems>) getContentItemManager(CategoryType.WALLPAPER_CATEGORIES)).processData(
                        wallpaperCategoryItems, mDataListeners);
                removeOngoingRequestPage(CategoryType.WALLPAPER_CATEGORIES.getCategoryId());
                break;

            case WALLPAPER_DETAIL_ITEM:
                removeOngoingRequestPage(CategoryType.WALLPAPER_DETAIL.getCategoryId());
                break;

            // The pending request for the failed category is always released first, so a retry is
            // possible whatever the error.
            case ERROR:
                CustomLog.v(TAG, "scrolltotop: In processCallBack() : baseEvent.getEventCategory() " + baseEvent.getEventCategory());
                removeOngoingRequestPage(baseEvent.getCategoryId());
                // A failed pull-down refresh still ends the refresh, and its listeners get the
                // same display type 2 as a successful one.
                if (CategoryType.REFRESHED_CONTENTS.getCategoryId() == baseEvent.getCategoryId()) {
                    CustomLog.network(TAG, "Notifying UI for pull down refresh.");
                    mIsRefreshing = false;
                    CustomLog.v(TAG, "scrolltotop: In processCallBack() : ERROR: calling notifyOnContentRefreshed : ");
                    DMCallback.notifyOnContentRefreshed(mSubPostContentRefreshedListeners, 2);
                }
                // A 404 marks the category's last page as reached, so further pages are not
                // requested. Layouts, details and ads have no content manager to mark.
                CategoryType notFoundType = CategoryType.getFromId(baseEvent.getCategoryId());
                if (baseEvent.getErrorCode() == 404 && notFoundType != null && getContentItemManager(notFoundType) != null) {
                    getContentItemManager(notFoundType).setLastPage(true);
                }
                // Ad failures go to onAdsError with the ad's index and layout id. Every other
                // category goes to the general error callback, which receives the whole event.
                if (CategoryType.ADS.getCategoryId() == baseEvent.getCategoryId()) {
                    DMCallback.notifyOnAdsError(
                            mDataListeners,
                            baseEvent.getRelativeIndex(),
                            baseEvent.getLayoutCategoryId(),
                            baseEvent.getErrorCode());
                } else {
                    CustomLog.network(TAG, "Notifying UI for error. Code: " + baseEvent.getErrorCode() +
                            ", Category: " + baseEvent.getCategoryId());
                    DMCallback.notifyOnError(
                            mDataListeners,
                            baseEvent);
                }
                break;

            default:
                break;
        }
    }

    // Each category listed in the refreshed data is fed to its content manager with null in place
    // of the listener map. Listeners learn of the refresh only through the single
    // notifyOnContentRefreshed call that processCallBack makes afterwards. Categories not named in
    // the switch are skipped.
    private void processRefreshedItems(RefreshedContentData refreshedContentData) {
        for (CategoryType categoryType : refreshedContentData.getCategoryTypeList()) {
            switch (categoryType) {
                case THEMES:
                    ((ContentItemManager<?, ThemeItems>) getContentItemManager(categoryType))
                            .processData((ThemeItems) refreshedContentData.getData(categoryType), null);
                    break;

                case THEMES_CATEGORIES:
                    ((ContentItemManager<?, ThemeCategoryItems>) getContentItemManager(categoryType))
                            .processData((ThemeCategoryItems) refreshedContentData.getData(categoryType), null);
                    break;

                case THEME_DETAIL:
                    ((ContentItemManager<?, ThemeDetailItem>) getContentItemManager(categoryType))
                            .processData((ThemeDetailItem) refreshedContentData.getData(categoryType), null);
                    break;

                case CATEGORY_BASED_THEMES:
                    ((ContentItemManager<?, ThemeItems>) getContentItemManager(categoryType))
                            .processData((ThemeItems) refreshedContentData.getData(categoryType), null);
                    break;

                case WALLPAPERS:
                    ((ContentItemManager<?, WallpaperItems>) getContentItemManager(categoryType))
                            .processData((WallpaperItems) refreshedContentData.getData(categoryType), null);
                    break;

                case WALLPAPER_CATEGORIES:
                    ((ContentItemManager<?, WallpaperCategoryItems>) getContentItemManager(categoryType))
                            .processData((WallpaperCategoryItems) refreshedContentData.getData(categoryType), null);
                    break;

                case WALLPAPER_DETAIL:
                    ((ContentItemManager<?, WallpaperDetailItem>) getContentItemManager(categoryType))
                            .processData((WallpaperDetailItem) refreshedContentData.getData(categoryType), null);
                    break;

                case CATEGORY_BASED_WALLPAPERS:
                    ((ContentItemManager<?, WallpaperItems>) getContentItemManager(categoryType))
                            .processData((WallpaperItems) refreshedContentData.getData(categoryType), null);
                    break;

                default:
                    break;
            }
        }
    }

    private void registerEvent() {
        CustomLog.d(TAG, "registerEvent() called");

        // Every ThemeStoreBaseEvent on the relay goes to processCallBack on the thread the relay
        // emits on.
        Disposable subscription = rxBusRelay.observeEvent(ThemeStoreBaseEvent.class)
                .subscribe(new Consumer<ThemeStoreBaseEvent>() {
                    @Override
                    public void accept(ThemeStoreBaseEvent baseEvent) {
                        processCallBack(baseEvent);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        CustomLog.exceptionLog("SteroidException: " + throwable.getClass().getName(), throwable);
                        CustomLog.d(TAG, "accept() called with: throwable = [" + throwable + "]");
                        // Subscribe again so that later events are still received
                        registerEvent();
                        // An error ends an Rx subscription, so a refresh in progress would
                        // otherwise never report completion. The flag is cleared and the refresh
                        // listeners are told, as on the normal path.
                        if (mIsRefreshing) {
                            mIsRefreshing = false;
                            DMCallback.notifyOnContentRefreshed(mSubPostContentRefreshedListeners, 2);
                        }
                    }
                });

        // clear() disposes the previous subscription before the new one is added, so repeated
        // calls through the error handler keep exactly one active subscriber.
        disposables.clear();
        disposables.add(subscription);

    }

    // Ids that CategoryType does not know, or categories without a content manager, are ignored
    // rather than failing.
    private void removeOngoingRequestPage(int categoryId) {
        CategoryType categoryType = CategoryType.getFromId(categoryId);
        if (categoryType == null) {
            return;
        }
        ContentItemManager contentItemManager = getContentItemManager(categoryType);
        if (contentItemManager != null) {
            contentItemManager.removePageFromOngoingRequestList();
        }
    }

    // State 1 cancels any pending reset task, resets the shared timer, and clears a saved
    // data-reset flag. State 0 schedules the reset task with the value 600000. Any other state
    // only re-reads the timer instance.
    private void toggleTimer(int state, Context context) {
        mTimer = GlobalDMTimer.getInstance();
        if (state == 1) {
            if (mTimer != null) {
                mTimer.removeTask(context);
            }
            GlobalDMTimer.reset();
            mTimer = null;
            // The flag is written only when it is set, which avoids a needless preferences write
            // on every state 1 call.
            if (mAppPreferences.isDataReset()) {
                mAppPreferences.saveDataReset(false);
            }
        } else if (state == 0) {
            if (mTimer != null) {
                mTimer.addTask(context,
                        600000, mGlobalTimeoutExecutor);
            }
        }
    }

    // put replaces any listener already stored under this key; the two maps are plain HashMaps
    // with no locking.
    public void addDataListener(int dataListenerKey, DataListener dataListener) {
        mDataListeners.put(dataListenerKey, dataListener);
    }

    // The cast requires the content factory to be a ContentItemFactory; any other factory type
    // would throw here.
    public AdsContentItemManager getAdContentItemManager(LayoutType type) {
        return ((ContentItemFactory) mContentFactory).
                getAdContentItemManager(mContext, type);
    }

    // Returns null when the layout type has no ad manager. Otherwise the ad view for this start
    // position is built with the current refresh flag.
    public View getAdsContentData(LayoutType type, final int startAdPosition) {
        AdsContentItemManager adManager = getAdContentItemManager(type);
        return adManager == null ? null :
                adManager.getAdsView(startAdPosition, mIsRefreshing, type);
    }

    // Calls the content manager without a null check, so the category passed must be one that has
    // a content manager.
    public <T> List<T> getAvailableContentList(CategoryType categoryType) {
        return getContentItemManager(categoryType).getContentList();
    }

    // Categories without a content manager count as 0 instead of failing.
    public int getAvailableContentSize(CategoryType type) {
        ContentItemManager contentItemManager = getContentItemManager(type);
        return contentItemManager == null ? 0 : contentItemManager.getAvailableContentSize();
    }

    // Adds up the cached sizes of every category the loaded layout lists. For example, if a layout
    // lists THEMES holding 20 items and THEMES_CATEGORIES holding 8, the result is 28. Before the
    // layout item has loaded, the result is 0.
    public int getAvailableContentSize(LayoutType type) {
        int availableSize = 0;
        LayoutItemManager layoutManager = getLayoutItemManager(type);
        if (layoutManager.getLayoutItem() != null) {
            for (CategoryType categoryType : layoutManager.getCategoryTypeList()) {
                availableSize += getContentItemManager(categoryType).getAvailableContentSize();
            }
        }
        return availableSize;
    }

    // Counts the cached items up to the given page, as the content manager reports it; the
    // category needs a content manager.
    public int getAvailableContentSizeTillPage(CategoryType categoryType, int pageNo) {
        return getContentItemManager(categoryType).getAvailableContentSizeTillPage(pageNo);
    }

    // Only starts the request; the data arrives later as a CATEGORY_BASED_THEME_ITEM or ERROR
    // event.
    public void getCategoryBasedThemesData(String subCategoryId, int UUPageNo, int pageSize) {
        mApiManager.getCategoryBasedThemesData(subCategoryId, UUPageNo, pageSize);
    }

    public void getCategoryBasedWallpaperData(String subCategoryId, int UUPageNo, int pageSize) {
        mApiManager.getCategoryBasedWallpapersData(subCategoryId, UUPageNo, pageSize);
    }

    // Page-based read: the manager may use the listener map to report data that is not yet cached.
    // Returns null when the category has no manager.
    public <T> T getContentData(CategoryType categoryType, final int relativeIndex,
                                int COPageNo) {
        ContentItemManager contentItemManager = getContentItemManager(categoryType);
        return contentItemManager == null ? null :
                (T) contentItemManager.getData(relativeIndex, mDataListeners, COPageNo);
    }

    // Layout-based read from a start index; it also passes the refresh flag and layout type,
    // unlike the page-based overload.
    public <T> T getContentData(LayoutType type, CategoryType categoryType, final int startFrom) {
        ContentItemManager contentItemManager = getContentItemManager(categoryType);
        return contentItemManager == null ? null :
                (T) contentItemManager.getData(
                        startFrom, mDataListeners, mIsRefreshing, type);
    }

    // Returns whatever layout the manager holds, which may be null until a layout event has been
    // processed.
    public LayoutItem getLayout(LayoutType layoutType) {
        return getLayoutItemManager(layoutType).getLayoutItem();
    }


    public void getThemeCategoryDetailLayout() {
        mApiManager.getThemeCategoryDetailLayout();
    }

    public void getThemeDetails(String themeId, int themePageNo) {
        mApiManager.getThemeDetails(themeId, themePageNo);
    }

    public void getWallpaperCategoryDetailLayout() {
        mApiManager.getWallpaperCategoryDetailLayout();
    }

    // Result comes back as a WALLPAPER_DETAIL_ITEM or ERROR event, which processCallBack handles
    // by releasing the pending request.
    public void getWallpaperDetails(String wallpaperId, long wallpaperItemId) {
        mApiManager.getWallpaperDetails(wallpaperId, wallpaperItemId);
    }

    // The layout type must have an ad manager, since the result is used without a null check.
    public void loadInitialAds(LayoutType type) {
        AdsContentItemManager adsContentItemManager = getAdContentItemManager(type);
        adsContentItemManager.loadInitialAds(true);
    }

    public void loadInitialThemeCategoryContent() {
        mApiManager.getThemeCategoriesLayout();
    }

    // Requests the themes layout together with all of its content; each part arrives as its own
    // relay event.
    public void loadInitialThemeContent() {
        mApiManager.refreshThemesLayoutAndAllContentData();
    }

    public void loadInitialWallpaperCategoryContent() {
        mApiManager.getWallpaperCategoriesLayout();
    }

    public void loadInitialWallpaperContent() {
        mApiManager.refreshWallpapersLayoutAndAllContentData();
    }

    // Hands the listener stored under this layout's category id to the layout manager; that
    // listener may be null if none was registered.
    public void loadLayout(LayoutType layoutType) {
        getLayoutItemManager(layoutType).loadLayout(
                mDataListeners.get(layoutType.getCategoryId()));
    }

    public void removeDataListener(int dataListenerKey) {
        mDataListeners.remove(dataListenerKey);
    }

    public void removeOnContentRefreshedListener(int layoutCategoryId) {
        mSubPostContentRefreshedListeners.remove(layoutCategoryId);
    }

    // Varargs, so passing LayoutType.values() resets the ads of every layout, as the timeout task
    // does. Layouts without an ad manager are skipped.
    public void resetAdData(boolean isRefresh, LayoutType... layoutTypes) {
        for (LayoutType layoutType : layoutTypes) {
            AdsContentItemManager adsContentItemManager = getAdContentItemManager(layoutType);
            if (adsContentItemManager != null)
                adsContentItemManager.resetData(isRefresh);
        }
    }

    // A null category resets every CategoryType and releases its pending request. THEMES gets the
    // language-change reset, and isRefresh is not used for it. The two category-based types get a
    // normal reset. Any other single category is left unchanged.
    public void resetData(boolean isRefresh, CategoryType categoryType) {
        if (categoryType == null) {
            for (CategoryType type : CategoryType.values()) {
                ContentItemManager contentItemManager = getContentItemManager(type);
                removeOngoingRequestPage(type.getCategoryId());
                if (contentItemManager != null)
                    contentItemManager.resetData(isRefresh);
            }
        } else if (categoryType == CategoryType.THEMES) {
            // The cast assumes the THEMES manager is a PopularThemesContentItemManager; a null
            // result is allowed by the cast and then skipped.
            PopularThemesContentItemManager contentItemManager =
                    (PopularThemesContentItemManager) getContentItemManager(categoryType);
            removeOngoingRequestPage(categoryType.getCategoryId());
            if (contentItemManager != null)
                contentItemManager.resetDataWhenLanguageChange();
        } else if (categoryType == CategoryType.CATEGORY_BASED_THEMES || categoryType == CategoryType.CATEGORY_BASED_WALLPAPERS) {
            ContentItemManager contentItemManager =
                    getContentItemManager(categoryType);
            removeOngoingRequestPage(categoryType.getCategoryId());
            if (contentItemManager != null)
                contentItemManager.resetData(isRefresh);
        }
    }

    // Replaces any listener already stored for this layout category id.
    public void setOnContentRefreshedListener(int layoutCategoryId,
                                              final OnContentRefreshedListener listener) {
        mSubPostContentRefreshedListeners.put(layoutCategoryId, listener);
    }

    // Receives layout, content, ad and error results for one screen; calls come through DMCallback
    // with the map this class passes in.
    public interface DataListener {
        void onAdsError(int relativeIndex, int layoutCategoryId, int
                errorCode);

        void onAdsReceived(int relativeIndex, int layoutCategoryId, String
                adsJson);

        void onContentDataReceived(int relativeIndex, int layoutCategoryId, int
                position);

        /**
         * Batch form of the callback, with several relative indexes reported in one call for the
         * same layout.
         */
        void onContentDataReceived(List<Integer> relativeIndex, int layoutCategoryId);

        void onError(int layoutCategoryId, int categoryId, int errorCode);

        void onLayoutDataReceived(LayoutItem layoutItem, int layoutCategoryId);

        void onResultEnd(int categoryId);
    }

    // Callback contract for sub-category screens, with the layout and category ids both given on
    // each call.
    public interface SubCategoryDataListener {
        void onAdsReceived(int layoutCategoryId, int relativeIndex, int categoryId, String
                adsJson);

        void onContentDataReceived(int layoutCategoryId, int relativeIndex, int categoryId, int position);

        void onResultEnd(int layoutCategoryId, int categoryId);

        void onSubCategoryError(int layoutCategoryId, int categoryId, int errorCode);
    }

    // The display type is 1 after the timeout reset and 2 when a pull-down refresh ends, whether
    // it succeeded or failed.
    public interface OnContentRefreshedListener {
        void onContentRefreshed(int displayType);
    }
}
