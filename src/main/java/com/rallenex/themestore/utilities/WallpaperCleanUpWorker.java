package com.rallenex.themestore.utilities;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Class for clean wallpapers and update as RSS web service
 */
@SuppressWarnings("ALL")
public class WallpaperCleanUpWorker extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        WallPaperFileUtils.getInstance().cleanUp(getApplicationContext());
    }
}
