/*
 * Applies one wallpaper on a worker thread when started with the "wallpaper_apply" action, passing
 * the WallPaperInfo extra to WallPaperEngine.changeWallPaper, then stops itself.
 */
package com.rallenex.themestore.core.wallpaper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.wallpaper.WallPaperInfo;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailsContent;

public class WallPaperApplyService extends Service {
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
                // Other actions, a missing intent, or a missing info or details object change
                // nothing; every path ends in stopSelf().
                if (intent != null && "wallpaper_apply".equals(intent.getAction())) {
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

                    mWallPaperEngine.changeWallPaper(wallPaperInfo);
                }
                stopSelf();
            }
        };
        Thread t = new Thread(runnable);
        t.start();
        // START_REDELIVER_INTENT makes the system restart the service with the same intent if it
        // is killed before stopSelf() runs.
        return Service.START_REDELIVER_INTENT;
    }
}
