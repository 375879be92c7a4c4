/*
 * Drives the wallpaper download, apply, delete and status queries for the theme store. Download
 * and apply work is handed to services through intents. The completion steps,
 * wallPaperDownloadComplete and changeWallPaper, update the cache DB or the applied-info
 * preference, notify the registered callback and send local broadcasts. Progress UI is driven by
 * WALLPAPER_APPLY broadcasts that carry a show or hide flag. init must run before
 * registerCallback, unregisterCallback, or any path that posts to the main thread, because
 * mHandler is only created there.
 */
package com.rallenex.themestore.core.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.steroid.SteroidUtilities;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.analytics.WallpaperEvent;
import com.rallenex.themestore.model.wallpaper.WallPaperInfo;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailsContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.utilities.WallPaperConstants;
import com.rallenex.themestore.utilities.WallPaperFileUtils;

import java.util.List;

public final class WallPaperEngine {
    private static final String TAG = WallPaperEngine.class.getSimpleName();
    /**
     * Bound to the main looper, so posted work such as callback registration and the
     * wallpaper-changed broadcast runs on the UI thread in posting order.
     */
    private Handler mHandler;
    private final Context mContext;
    /**
     * Written only from runnables posted to the main thread, so a registration takes effect once
     * that runnable runs, not when registerCallback returns. Every reader checks it for null.
     */
    private WallPaperCallback mWallPaperCallback;
    private boolean mCurrentlyBeingApplied = false;
    /**
     * Wraps the DB passed to the constructor; it receives inserts after downloads, plus deletes
     * and id updates.
     */
    private WallPaperCache mWallPaperCache;

    /**
     * The listener is told after the engine's own state has changed: downloaded after the cache
     * insert, deleted after the files and cache rows are gone, and applied after the applied info
     * is stored.
     */
    public interface WallPaperCallback {
        void onWallPaperDownloaded();

        void onWallPaperDownloadFailed();

        void onWallPaperDeleted(List<WallPaperInfo> list);

        void onWallPaperApplied();
    }

    public WallPaperEngine(Context context, WallPaperCache.WallPaperDB wallPaperDB) {
        mContext = context;
        mWallPaperCache = new WallPaperCache(wallPaperDB);
    }

    public WallPaperCallback getWallPaperCallback() {
        return mWallPaperCallback;
    }

    /**
     * Must run before any call that posts to the main thread. Calling it again replaces the
     * handler.
     */
    public void init(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void runOnMainThread(Runnable r) {
        mHandler.post(r);
    }

    public void registerCallback(final WallPaperCallback wallPaperCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mWallPaperCallback = wallPaperCallback;
            }
        });
    }

    public void unregisterCallback() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mWallPaperCallback = null;
            }
        });
    }

    public void getCurrentWallPaper() {

    }

    public List<WallpaperContent> getDownloadedWallPapers() {
        return WallPaperFileUtils.getInstance().getAllDownloadedWallPapers();
    }

    /**
     * Hands the apply work to WallPaperApplyService. The info travels as the wallpaper_info extra
     * under the wallpaper_apply action.
     */
    private void apply(Context context, WallPaperInfo wallPaperInfo) {
        Intent applyIntent = new Intent(context, WallPaperApplyService.class);
        applyIntent.setAction("wallpaper_apply");
        applyIntent.putExtra("wallpaper_info", wallPaperInfo);
        context.startService(applyIntent);
    }

    /**
     * Stores the applied wallpaper first, so a callback or broadcast receiver that queries
     * getAppliedWallPaperInfo already sees the new value.
     */
    private void wallPaperApplied(WallPaperInfo wallPaperInfo) {
        commitAppliedWallPaperInfo(wallPaperInfo);
        if (mWallPaperCallback != null) {
            mWallPaperCallback.onWallPaperApplied();
        }
        Intent intent = new Intent(WallPaperConstants.WALLPAPER_APPLY);
        // HIDE_PROGRESS_BAR is the finishing counterpart of the SHOW_PROGRESS_BAR sent by
        // applySelected.
        intent.putExtra(WallPaperConstants.shouldShowProgressBar, WallPaperConstants.HIDE_PROGRESS_BAR);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Analytics run only for a non-null info; the preference write and broadcasts above happen
        // either way.
        if (wallPaperInfo != null) {
            trackWallpaperEvent(wallPaperInfo.getId(), "APPLIED");
            AppModule.getInstance().getAnalyticsMonitor().trackEvent("Wallpapers", "Wallpapers", "Applied", String.valueOf(wallPaperInfo.getId()), 0L);
            FcmNotificationUtil.sendRealTimeEvent(mContext, wallPaperInfo.getId() + "", "I",
                    "STR");
        }
    }

    /**
     * Stores the details in the cache DB before notifying the callback, then resetFlags clears
     * both the apply guard and the download-in-progress marker. A null wallPaperInfo throws
     * NullPointerException at the first line.
     */
    public void wallPaperDownloadComplete(WallPaperInfo wallPaperInfo) {
        commitWallPaperToDB(wallPaperInfo.getWallpaperDetailsContent());
        if (mWallPaperCallback != null) {
            mWallPaperCallback.onWallPaperDownloaded();
        }
        resetFlags();
    }

    /**
     * Sets the home wallpaper, and from API 24 also the lock screen. If the resized bitmap is null
     * nothing is set, yet the wallpaper is still recorded as applied and the change is broadcast.
     * Any exception skips both steps; it is logged, the apply guard is cleared and the finishing
     * progress broadcast is sent.
     */
    public void changeWallPaper(WallPaperInfo wallPaperInfo) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
        try {
            // Loads the stored file and resizes it for the device; only the resized bitmap is ever
            // set.
            Bitmap wallpaperImage = WallPaperFileUtils.getInstance().getWallPaperBitmap(wallPaperInfo.getWallpaperDetailsContent());
            Bitmap previewImage = SteroidUtilities.getWallpaperResizedBitmap(mContext, wallpaperImage);
            if (previewImage != null) {
                wallpaperManager.setBitmap(previewImage);
                if (Build.VERSION.SDK_INT >= 24) {
                    // A null visible-crop hint uses the whole image, true allows backup, and
                    // FLAG_LOCK targets the lock screen. This overload exists only from API 24,
                    // hence the version check.
                    wallpaperManager.setBitmap(previewImage, null, true, WallpaperManager.FLAG_LOCK);
                }
            }
            // Runs on the caller's thread; of these two steps, only the wallpaper-changed
            // broadcast is posted to the main thread.
            wallPaperApplied(wallPaperInfo);
            notifyWallPaperChanged();
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            // Posted to the main thread, so the guard reset and the hide broadcast happen after
            // this method has returned.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentlyBeingApplied = false;
                    Intent intent = new Intent(WallPaperConstants.WALLPAPER_APPLY);
                    intent.putExtra(WallPaperConstants.shouldShowProgressBar, WallPaperConstants.HIDE_PROGRESS_BAR);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Sends the launcher.wallpaper_changed local broadcast from the main thread, after the applied
     * info has been stored.
     */
    private void notifyWallPaperChanged() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("launcher.wallpaper_changed"));
            }
        });
    }

    /**
     * mCurrentlyBeingApplied guards against starting a second apply while one is pending. Calls
     * made while it is set are dropped silently. Only resetFlags or a failed changeWallPaper
     * clears it, and nothing in this class calls resetFlags on the apply path.
     */
    public void applySelected(Context context, WallPaperInfo wallPaperInfo) {
        if (!mCurrentlyBeingApplied) {
            mCurrentlyBeingApplied = true;
            // This show flag pairs with the hide flag sent by wallPaperApplied or by the failure
            // path of changeWallPaper.
            Intent intent = new Intent(WallPaperConstants.WALLPAPER_APPLY);
            intent.putExtra(WallPaperConstants.shouldShowProgressBar, WallPaperConstants.SHOW_PROGRESS_BAR);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            apply(context, wallPaperInfo);
            // Sends the user to the home screen right after starting the service, without waiting
            // for the apply to finish.
            SteroidUtilities.goToHomeScreen(context);
        }
    }

    /**
     * Download counterpart of apply. It starts WallPaperDownloadService with the
     * wallpaper_download action and the info as the wallpaper_info extra.
     */
    public void downloadWallPaper(Context context, WallPaperInfo wallPaperInfo) {
        Intent downloadIntent = new Intent(context, WallPaperDownloadService.class);
        downloadIntent.setAction("wallpaper_download");
        downloadIntent.putExtra("wallpaper_info", wallPaperInfo);
        context.startService(downloadIntent);
    }

    /**
     * Reads back the JSON that commitAppliedWallPaperInfo writes under the same key, so both keys
     * must stay in sync.
     */
    public WallPaperInfo getAppliedWallPaperInfo() {
        return ThemeStorePreferences.getInstance(mContext).getObject("wallpaper_applied_info"
                , WallPaperInfo.class);
    }

    public void commitAppliedWallPaperInfo(WallPaperInfo wallPaperInfo) {
        String wallpaperJson = new Gson().toJson(wallPaperInfo);
        ThemeStorePreferences.getInstance(mContext).commitString("wallpaper_applied_info", wallpaperJson);
    }

    /**
     * Copies nine fields of the details into a new cache entry and inserts it. A null details
     * object throws NullPointerException at the first getter.
     */
    public void commitWallPaperToDB(WallpaperDetailsContent wallpaperDetailsContent) {
        WallPaperCache.WallPaperCacheEntry wallPaperCacheEntry = new WallPaperCache.WallPaperCacheEntry();
        wallPaperCacheEntry.setId(wallpaperDetailsContent.getId());
        wallPaperCacheEntry.setDownloads(wallpaperDetailsContent.getDownloads());
        wallPaperCacheEntry.setViews(wallpaperDetailsContent.getViews());
        wallPaperCacheEntry.setPrice(wallpaperDetailsContent.getPrice());
        wallPaperCacheEntry.setCatid(wallpaperDetailsContent.getCatid());
        wallPaperCacheEntry.setCategoryName(wallpaperDetailsContent.getCategoryName());
        wallPaperCacheEntry.setSize(wallpaperDetailsContent.getSize());
        wallPaperCacheEntry.setImage(wallpaperDetailsContent.getImage());
        wallPaperCacheEntry.setWallpaperDownloadUrl(wallpaperDetailsContent.getmWallpaperDownloadUrl());
        mWallPaperCache.insertWallPaper(wallPaperCacheEntry);
    }

    /**
     * Files are deleted first, then cache rows. The applied info is cleared only when the list
     * holds an element equal to the stored one by WallPaperInfo.equals, and the callback receives
     * the same list.
     */
    public void deleteWallPapers(List<WallPaperInfo> wallPapersInfoList) {
        WallPaperFileUtils.getInstance().deleteWallPaperFromDir(wallPapersInfoList);
        mWallPaperCache.deleteWallPapers(wallPapersInfoList);
        if (wallPapersInfoList.contains(getAppliedWallPaperInfo())) {
            ThemeStorePreferences.getInstance(mContext).removeAppliedWallPaperInfo();
        }
        if (mWallPaperCallback != null) {
            mWallPaperCallback.onWallPaperDeleted(wallPapersInfoList);
        }
    }

    public boolean isAppliedWallPaper(WallPaperInfo wallPaperInfo) {
        WallPaperInfo appliedWallPaperInfo = getAppliedWallPaperInfo();
        // Returns false when nothing is stored; otherwise it uses WallPaperInfo.equals, the same
        // test deleteWallPapers relies on through contains.
        return appliedWallPaperInfo != null && appliedWallPaperInfo.equals(wallPaperInfo);
    }

    public boolean isWallPaperDownloaded(WallPaperInfo wallPaperInfo) {
        return WallPaperFileUtils.getInstance().isWallPaperExistsInDir(wallPaperInfo.getWallpaperDetailsContent());
    }

    /**
     * The no-argument form asks whether any download is marked in preferences; the overload below
     * asks about one wallpaper.
     */
    public boolean isDownloadInProgress() {
        return ThemeStorePreferences.getInstance(mContext).isWallPaperDownloadInProgress();
    }

    public boolean isDownloadInProgress(WallPaperInfo wallPaperInfo) {
        return ThemeStorePreferences.getInstance(mContext).isWallPaperDownloadInProgress(wallPaperInfo);
    }

    /**
     * Clears the in-memory apply guard and the preference download marker together;
     * wallPaperDownloadComplete calls it.
     */
    public void resetFlags() {
        mCurrentlyBeingApplied = false;
        ThemeStorePreferences.getInstance(mContext).removeWallPaperFromDownload();
    }

    /**
     * Sends one analytics event stamped with the current time in milliseconds and the device's ad
     * id; wallPaperApplied uses the name APPLIED.
     */
    public void trackWallpaperEvent(long wallpaperId, String eventName) {
        ThemeStoreModule.getInstance().getThemeStoreAnalyticsApiManager()
                .trackWallpaperEvent(new WallpaperEvent.Builder()
                        .withAppName("wallpapers_store")
                        .withWallpaperId(wallpaperId)
                        .withGaid(AppModule.getInstance().getGoogleAdId())
                        .withEventName(eventName)
                        .withTimestamp(System.currentTimeMillis())
                        .build());
    }

    /**
     * Delegates the id remap to the cache; the old id is an int while the new one is a long.
     */
    public void updateWallpaperId(int oldId, long newId) {
        mWallPaperCache.updateWallpaperIds(oldId, newId);
    }
}
