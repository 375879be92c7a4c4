/*
 * Base fragment for theme store screens. onCreate fetches the shared event bus, API manager and
 * preferences, and onCreateView subscribes to the bus and routes each event by category to an
 * overridable callback, all of which do nothing here. Subclasses implement setDataListener and
 * removeDataListener, which run on start and stop. The bus subscription lives only as long as the
 * fragment's view, and onCreateView depends on the bus fetched in onCreate.
 */
package com.rallenex.themestore.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.events.ThemeStoreBaseEvent;
import com.rallenex.themestore.events.ThemeStoreRxBusRelay;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;
import com.rallenex.themestore.model.wallpaper.WallpaperItems;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;

import java.util.List;

public abstract class ThemeStoreBaseFragment extends Fragment implements ThemeStoreApiManager.ApiManagerListener {
    private static final String TAG = ThemeStoreBaseFragment.class.getSimpleName();
    protected ThemeStoreRxBusRelay mRxBusRelay;

    protected ThemeStoreApiManager mApiManager;
    protected ThemeStorePreferences mAppPreferences;

    /**
     * Holds the bus subscriptions made in onCreateView; clear() disposes them but keeps the
     * container usable for the next view creation.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Whether a layout holds a card of the category; a repeated layout without one could never
     * fill a range of that category.
     */
    protected static boolean hasCardOfCategory(List<ThemeStoreBaseCard> layout, int categoryId) {
        // Stops at the first card whose item type equals the id. For example, item types [2, 5]
        // and id 5 give true on the second card; an empty layout gives false.
        for (ThemeStoreBaseCard card : layout) {
            if (card.getItemType() == categoryId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Layout categories pass the layout item, while the other categories cast the event's content
     * object to the type that category carries.
     */
    private void processCallBack(ThemeStoreBaseEvent eventObject) {
        switch (eventObject.getEventCategory()) {
            case THEME_LAYOUT: {
                onLayoutDataReceived(eventObject.getLayoutItem());
                CustomLog.v(TAG, "processCallBack() called with: THEME HOME_LAYOUT = [" + eventObject.getLayoutItem() + "]");
                break;
            }
            case THEME_ITEM:
            case CATEGORY_BASED_THEME_ITEM: {
                // Plain theme items and category-filtered theme items share one path and reach the
                // same callback.
                ThemeItems themeItems = (ThemeItems) eventObject.getContentObject();
                CustomLog.v(TAG, "processCallBack: themeItems " + themeItems);
                onThemesItemReceived(themeItems);
                break;
            }
            case THEME_CATEGORY_ITEM: {
                ThemeCategoryItems themesCategoryItem = (ThemeCategoryItems) eventObject.getContentObject();
                CustomLog.v(TAG, "processCallBack: themesCategoryItem " + themesCategoryItem);
                onThemesCategoryItemReceived(themesCategoryItem);
                break;
            }
            case THEME_DETAIL_ITEM: {
                ThemeDetailItem themeDetailItem = (ThemeDetailItem) eventObject.getContentObject();
                CustomLog.v(TAG, "processCallBack: themeDetailItem " + themeDetailItem);
                onThemeDetailsItemReceived(themeDetailItem);
                break;
            }
            case WALLPAPER_LAYOUT: {
                onLayoutDataReceived(eventObject.getLayoutItem());
                CustomLog.v(TAG, "processCallBack() called with: WALLPAPER HOME_LAYOUT = [" + eventObject.getLayoutItem() + "]");
                break;
            }
            case WALLPAPER_ITEM:
            // Wallpaper list events are logged here but reach no callback, so subclasses get
            // nothing for these two categories.
            case CATEGORY_BASED_WALLPAPER_ITEM: {
                WallpaperItems wallpaperItems = (WallpaperItems) eventObject.getContentObject();
                CustomLog.v(TAG, "processCallBack: wallpaperItems " + wallpaperItems);
                break;
            }
            case WALLPAPER_DETAIL_ITEM: {
                WallpaperDetailItem wallpaperDetailItem = (WallpaperDetailItem) eventObject.getContentObject();
                CustomLog.v(TAG, "processCallBack: wallpaperDetailItem " + wallpaperDetailItem);
                onWallpaperDetailsItemReceived(wallpaperDetailItem);
                break;
            }
        }

    }

    public boolean isStoragePermissionEnabled() {
        // Returns true below Android M, where storage permission is granted at install, and also
        // when the fragment has no activity; otherwise it reflects the runtime grant of external
        // storage writes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity() == null || android.support.v4.app.ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These must be set before onCreateView runs, because the subscription there reads
        // mRxBusRelay.
        mRxBusRelay = ThemeStoreModule.getInstance().getThemeStoreRelayProvider();
        mApiManager = ThemeStoreModule.getInstance().getThemeStoreApiManager();
        mAppPreferences = ThemeStorePreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new subscription is made each time the view is created; the error consumer passes the
        // throwable's message, which may be null, to onDataLoadedFailed.
        io.reactivex.disposables.Disposable subscribe = mRxBusRelay
                .observeEvent(ThemeStoreBaseEvent.class)
                .subscribe(new io.reactivex.functions.Consumer<ThemeStoreBaseEvent>() {
                    @Override
                    public void accept(ThemeStoreBaseEvent eventObject) {
                        processCallBack(eventObject);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onDataLoadedFailed(throwable.getMessage());
                        CustomLog.d(TAG, "accept() called with: throwable = [" + throwable + "]");
                    }
                });
        // Registering it here is what lets onDestroyView dispose it, so events stop once the view
        // is gone.
        disposables.add(subscribe);

        // The stock Fragment implementation returns no view, so a subclass calls this to get the
        // subscription and returns its own inflated view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeDataListener in onStop, so the data listener is only registered while
        // the fragment is started.
        setDataListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeDataListener();
    }

    protected abstract void setDataListener();

    protected abstract void removeDataListener();

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Uses clear rather than dispose so the same container can take the subscription made when
        // the view is recreated.
        disposables.clear();
    }

    /**
     * Empty default callbacks let each subclass override only the results it shows.
     */
    @Override
    public void onThemesItemReceived(ThemeItems themeItems) {

    }

    @Override
    public void onThemeDetailsItemReceived(ThemeDetailItem themeDetailItem) {

    }

    @Override
    public void onThemesCategoryItemReceived(ThemeCategoryItems themesCategoryItem) {

    }

    @Override
    public void onLayoutDataReceived(LayoutItem layoutItem) {

    }

    @Override
    public void onWallpaperDetailsItemReceived(WallpaperDetailItem wallpaperDetailItem) {

    }

    @Override
    public void onDataLoadComplete(String response) {

    }

    @Override
    public void onDataLoadedFailed(String error) {

    }

}
