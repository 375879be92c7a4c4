/*
 * Downloads one wallpaper named in the start intent on a worker thread. It saves the image through
 * WallPaperFileUtils, then reports to WallPaperEngine. The wallpaper is recorded in
 * ThemeStorePreferences before the request. Any failure removes that record and, if a callback is
 * set, reports onWallPaperDownloadFailed. Every path ends with stopSelf().
 */
package com.rallenex.themestore.core.wallpaper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.wallpaper.WallPaperInfo;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailsContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.utilities.WallPaperFileUtils;

import java.io.IOException;

public class WallPaperDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only the "wallpaper_download" action does work; other intents go straight to
                // stopSelf().
                if (intent != null && intent.getAction().equals("wallpaper_download")) {
                    WallPaperInfo wallPaperInfo = intent.getParcelableExtra("wallpaper_info");
                    WallPaperEngine mWallPaperEngine = ThemeStoreModule.getInstance().getWallPaperEngine();

                    if (wallPaperInfo == null) {
                        stopSelf();
                        return;
                    }
                    WallpaperDetailsContent wallpaperDetailsContent = wallPaperInfo.getWallpaperDetailsContent();
                    if (wallpaperDetailsContent == null) {
                        stopSelf();
                        return;
                    }
                    // An empty or null download URL skips the download with no callback at all.
                    if (!TextUtils.isEmpty(wallpaperDetailsContent.getmWallpaperDownloadUrl())) {
                        try {
                            // The wallpaper is recorded in preferences before the download; a
                            // failed download removes the entry again.
                            ThemeStorePreferences.getInstance(WallPaperDownloadService.this).addWallpaperToDownload(wallPaperInfo);
                            downloadWallPaper(wallpaperDetailsContent);
                            mWallPaperEngine.wallPaperDownloadComplete(wallPaperInfo);
                        } catch (Exception e) {
                            ThemeStorePreferences.getInstance(WallPaperDownloadService.this).removeWallPaperFromDownload();
                            if (mWallPaperEngine.getWallPaperCallback() != null) {
                                mWallPaperEngine.getWallPaperCallback().onWallPaperDownloadFailed();
                            }
                            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                        }
                    }
                }
                stopSelf();
            }
        };
        Thread t = new Thread(runnable);
        t.start();
        // With START_REDELIVER_INTENT, the system redelivers this intent if the process dies
        // before stopSelf().
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Makes a blocking OkHttp call, which is why it runs on the worker thread. isSuccessful covers
     * status codes 200 to 299. Any other status throws, which sends control to the caller's
     * failure handling.
     */
    private void downloadWallPaper(WallpaperDetailsContent wallpaperDetailsContent) throws IOException {

        Request request = new Request.Builder().url(wallpaperDetailsContent.getmWallpaperDownloadUrl()).build();

        Response postResponse = new OkHttpClient().newCall(request).execute();
        if (postResponse.isSuccessful()) {
            // save the response body's bytes to the wallpaper directory
            WallPaperFileUtils.getInstance().saveWallPaperToDir(postResponse.body().byteStream(), WallPaperFileUtils.getInstance().getSavedWallPaperName(
                    wallpaperDetailsContent));
        } else {

            throw new IOException("Failed to download file: " + postResponse);
        }
    }
}
