/*
 * Downloads doodle images in the background, decodes each one into a bitmap and saves it under a
 * file name picked by its position, then commits the set and reports the outcome as a local
 * broadcast. doInBackground returns a code: 0 for a download or commit failure, 1 for a save
 * failure and 2 for success. onPostExecute hands that code to handleResult, which maps it to one
 * of three broadcast actions. Only the first two images are required. Failures on later images are
 * logged or passed over, and the loop goes on.
 */
package com.rallenex.doodle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.rallenex.common.CustomLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DoodleImageDownloadTask extends AsyncTask<String, Integer, Integer> {

    private Context context;
    private Intent intent;
    private boolean saveResult = false;
    /**
     * The name at index i is used for urls[i], so the order of the URLs passed to execute decides
     * which file each image is saved to.
     */
    private String[] imageNames = {"ldoodleimage.png", "rdoodleimage.png",
            "hangingdoodleimage1.png", "hangingdoodleimage2.png",
            "bldoodleimage.png", "brdoodleimage.png"};

    public DoodleImageDownloadTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    private void broadcastIntent(Intent broadcastIntent) {
        LocalBroadcastManager.getInstance
                (context).sendBroadcast(broadcastIntent);
    }

    @Override
    protected Integer doInBackground(String... urls) {
        InputStream inputStream;
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        for (int i = 0; i < urls.length; i++) {
            Bitmap result = null;
            try {
                URL url = new URL(urls[i]);
                inputStream = url.openStream();
                result = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                saveResult = DoodleUtils.saveBitmap(context, result, imageNames[i]);
                // Example: a failed save at i = 0 or i = 1 returns 1 at once. A failed save at i =
                // 2 is passed over, and the loop goes on to the next URL.
                if (!saveResult && i <= 1) {
                    return 1;
                }
            } catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                if (i <= 1) {
                    return 0;
                }
            }
            bitmapList.add(result);
        }

        // The commit is reached only when no early return fired, so the two required images were
        // both downloaded and saved.
        boolean commitStatus = DoodleUtils.commitTempDoodle(context);
        return commitStatus ? 2 : 0;
    }

    /**
     * A code other than 0, 1 or 2 sends nothing. The success path reuses the constructor's intent,
     * so any extras the caller put on it travel with the broadcast.
     */
    protected void handleResult(Integer resultCode) {
        if (resultCode == 0) {
            broadcastIntent(new Intent("DOODLEDOWNLOADFAIL"));
        } else if (resultCode == 1) {
            broadcastIntent(new Intent("DOODLESAVEDFAIL"));
        } else if (resultCode == 2) {
            intent.setAction("DOODLESUCCESS");
            broadcastIntent(intent);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }
}
