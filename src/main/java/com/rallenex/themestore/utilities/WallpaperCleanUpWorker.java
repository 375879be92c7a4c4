package com.rallenex.themestore.utilities;

import android.content.Intent;
import android.support.v4.a.x;

/**
 * Class for clean wallpapers and update as RSS web service
 */
@SuppressWarnings("ALL")
public class WallpaperCleanUpWorker extends x {

    @Override
    protected void onHandleWork(Intent intent) {
        WallPaperFileUtils.getInstance().cleanUp(getApplicationContext());
    }
}
