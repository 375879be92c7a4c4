/*
 * Manages wallpaper image files kept in a hidden ".MMX Wallpapers" folder on external storage: it
 * saves downloads, checks for and deletes them, decodes them to bitmaps and lists them as
 * WallpaperContent objects. Saved files in the root folder are named by content id plus the
 * extension taken from the download URL, while files named "<id>_<category>_<rest>" sit in
 * per-category subfolders. startScheduler queues a persisted job whose worker calls cleanUp.
 * cleanUp asks the API manager for new ids, copies each three-part file to the root under its new
 * id and updates the wallpaper engine. It then records in preferences whether every file was
 * handled, and a true value stops later scheduling.
 */
package com.rallenex.themestore.utilities;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.URLUtil;

import com.android.launcher3.bn;
import com.rallenex.common.CustomLog;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.wallpaper.WallPaperInfo;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailsContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.ThemeStoreApiManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class WallPaperFileUtils {
    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static WallPaperFileUtils mWallPaperFileUtils = null;

    public static WallPaperFileUtils getInstance() {
        if (mWallPaperFileUtils == null)
            mWallPaperFileUtils = new WallPaperFileUtils();
        return mWallPaperFileUtils;
    }

    /**
     * For each item, deletes the root file named by getSavedWallPaperName; if that file is absent,
     * treats the download URL as a local path, which is what getAllDownloadedWallPapers stores for
     * files found on disk. Exceptions are caught per item so one bad entry does not stop the rest.
     */
    public void deleteWallPaperFromDir(List<WallPaperInfo> wallpaperInfoArrayList) {
        for (WallPaperInfo wallPaperInfo : wallpaperInfoArrayList) {
            try {
                File wallPaperFile = new File(getWallPaperDir(), getSavedWallPaperName(wallPaperInfo.getWallpaperDetailsContent()));
                if (wallPaperFile != null && wallPaperFile.exists()) {
                    wallPaperFile.delete();
                } else {
                    wallPaperFile = new File(wallPaperInfo.getWallpaperDetailsContent().getmWallpaperDownloadUrl());
                    if (wallPaperFile != null && wallPaperFile.exists()) {
                        wallPaperFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds "<id><extension>", with the extension taken from the file name URLUtil guesses from
     * the download URL; e.g. id 42 and a URL ending in "sunset.png" gives "42.png". Null content
     * gives an empty string.
     */
    public String getSavedWallPaperName(WallpaperDetailsContent wallpaperDetailsContent) {
        String wallPaperName = "";
        if (wallpaperDetailsContent == null)
            return wallPaperName;

        String wallPaperFileName = URLUtil.guessFileName(wallpaperDetailsContent.getmWallpaperDownloadUrl(), null,
                null);
        wallPaperName = wallpaperDetailsContent.getId() + getFileExtension(wallPaperFileName);
        return wallPaperName;
    }

    /**
     * Looks only in the root folder, so three-part files still inside category subfolders are not
     * found here.
     */
    public boolean isWallPaperExistsInDir(WallpaperDetailsContent wallPaperContent) {
        if (wallPaperContent == null) {
            return false;
        }
        File file = new File(getWallPaperDir(), getSavedWallPaperName(wallPaperContent));
        return file.exists();
    }

    /**
     * Reads until read returns -1; the caller's stream is closed here. An IOException midway
     * closes both streams and removes the partial file.
     */
    public void saveWallPaperToDir(InputStream is, String wallpaperName) throws IOException {
        File file = new File(getWallPaperDir(), wallpaperName);
        OutputStream outputStream = null;
        // Set only after the full copy and flush, so the nested finally can tell a finished write
        // from a partial one.
        boolean saved = false;
        try {
            outputStream = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf, 0, buf.length)) >= 0) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
            saved = true;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } finally {
                // Runs even if closing the output throws; the file is removed only when it was
                // opened and the copy did not finish.
                is.close();
                if (!saved && outputStream != null) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Root wallpaper folder, created on first use if missing.
     */
    private File getWallPaperDir() {
        File wallPapersDir = new File(Environment.getExternalStorageDirectory(), ".MMX Wallpapers");
        if (!wallPapersDir.exists()) {
            wallPapersDir.mkdirs();
        }
        return wallPapersDir;
    }

    /**
     * Category subfolder, e.g. dir "nature" gives ".MMX Wallpapers/nature", created if missing.
     */
    private File getWallPaperDir(String dir) {
        File wallPapersDir = new File(Environment.getExternalStorageDirectory(), ".MMX Wallpapers" + File.separator + dir);
        if (!wallPapersDir.exists()) {
            wallPapersDir.mkdirs();
        }
        return wallPapersDir;
    }

    /**
     * Decodes the root-folder file for this content; BitmapFactory returns null when the file is
     * missing or cannot be decoded, and exceptions are logged, so callers must handle a null
     * result.
     */
    public Bitmap getWallPaperBitmap(WallpaperDetailsContent wallPaperContent) {
        Bitmap b = null;
        File file;
        try {
            file = getDownloadedWallPaperFile(wallPaperContent);
            BitmapFactory.Options options = new BitmapFactory.Options();
            b = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
        return b;
    }

    private File getDownloadedWallPaperFile(WallpaperDetailsContent wallPaperContent) {
        return new File(getWallPaperDir(),
                getSavedWallPaperName(wallPaperContent));
    }

    /**
     * Schedules the clean-up job unless preferences say the migration already completed, or, when
     * bn.e is set, write storage permission has not been granted.
     */
    public void startScheduler(Context context) {

        if (ThemeStorePreferences.getInstance(context).isWallpaperUpdatedLocally()) {
            return;
        }
        if (bn.e && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ComponentName serviceName = new ComponentName(context, WallpaperCleanUpService.class);
        // Job id 5000, persisted across reboots and run only when some network is available, since
        // cleanUp fetches from a content URL.
        JobInfo.Builder builder = new JobInfo.Builder(5000, serviceName);
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(builder.build());
        }
    }

    // Renames wallpapers stored as <id>_<category>_... to their RSS anum id in the root dir
    public void cleanUp(final Context context) {

        // Filled recursively with every file name of exactly three underscore-separated parts;
        // index i in this list is paired with item i of the returned collection.
        final List<String> wallpapers = new ArrayList<>();
        getDownloadedWallpaperNames(getWallPaperDir(), wallpapers);

        ((ThemeStoreApiManagerImpl) ThemeStoreModule.getInstance().getThemeStoreApiManager())
                .cleanUp(wallpapers, ThemeStorePreferences.getInstance(context).getContentUrl(CategoryType.WALLPAPER_DETAIL.getName())
                        , new WallpaperCleanUpListener() {
                            // Runs when the API manager delivers the lookup; position i of
                            // wallpapersCollection must match wallpapers.get(i).
                            @Override
                            public void onDataFetched(WallpapersCollection wallpapersCollection) {

                                // Sub dirs collected first so the ones left empty can be removed afterwards
                                List<File> subDirs = getSubDirectories(getWallPaperDir());

                                // Stays true only if each file got a non-zero id and was moved
                                // without an exception.
                                boolean completeAllCleanUps = true;

                                for (int i = 0; i < wallpapers.size(); i++) {

                                    try {
                                        if (wallpapersCollection.getRssAnum(i) != 0) {
                                            String wallpaperName = wallpapers.get(i);
                                            String extn = getFileExtension(wallpaperName);

                                            // Example: "17_nature_abc.jpg" with id 9001 is copied
                                            // from the nature subfolder to "9001.jpg" in the root,
                                            // the original is deleted, and the engine's id 17
                                            // becomes 9001.
                                            copyWallPaperToRootDir(wallpaperName, wallpapersCollection.getRssAnum(i) + extn);
                                            deleteWallpaper(wallpaperName);
                                            ThemeStoreModule.getInstance().getWallPaperEngine().updateWallpaperId(Integer.parseInt(wallpaperName.split("_")[0]), wallpapersCollection.getRssAnum(i));
                                        } else {
                                            completeAllCleanUps = false;
                                        }

                                    } catch (Exception exception1) {
                                        completeAllCleanUps = false;
                                        CustomLog.exceptionLog("SteroidException: " + exception1.getClass().getName(), exception1);
                                    }
                                }
                                // Saving true makes startScheduler return early from now on; false
                                // lets the job be scheduled again.
                                ThemeStorePreferences.getInstance(context).saveWallpaperUpdatedLocally(completeAllCleanUps);
                                deleteEmptySubDirectories(subDirs);
                            }
                        });
    }

    /**
     * The source is the category subfolder named by the second underscore part; FileOutputStream
     * creates or truncates the destination in the root.
     */
    private void copyWallPaperToRootDir(String wallpaperName, String newWallpaperName) throws IOException {

        File destDir = new File(getWallPaperDir(), newWallpaperName);

        OutputStream outputStream = new FileOutputStream(destDir);

        byte[] buf = new byte[1024];
        FileInputStream in = new FileInputStream(
                new File(getWallPaperDir(wallpaperName.split("_")[1]), wallpaperName));

        int len;
        while ((len = in.read(buf, 0, buf.length)) >= 0) {
            outputStream.write(buf, 0, len);
        }
        outputStream.flush();
        outputStream.close();
        in.close();
    }

    /**
     * Returns from the last dot to the end, dot included: "abc.jpg" gives ".jpg". The name must
     * contain a dot.
     */
    private String getFileExtension(String wallpaperName) {
        return wallpaperName.substring(wallpaperName.lastIndexOf("."), wallpaperName.length());
    }

    /**
     * Deletes from the category subfolder given by the second underscore part, e.g.
     * "17_nature_abc.jpg" inside "nature".
     */
    private void deleteWallpaper(String wallpaperName) {
        File f = new File(getWallPaperDir(wallpaperName.split("_")[1]), wallpaperName);
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    /**
     * Walks the tree depth first, keeping names with exactly three underscore-separated parts;
     * renamed files such as "9001.jpg" split into one part and are skipped.
     */
    private void getDownloadedWallpaperNames(File dir, List<String> wallpapers) {
        File[] childArray = dir.listFiles();
        if (childArray != null && childArray.length > 0) {
            for (int i = 0; i < childArray.length; i++) {
                File child = childArray[i];
                if (child.isDirectory()) {
                    getDownloadedWallpaperNames(child, wallpapers);
                } else {
                    try {
                        int hypenLength = child.getName().split("_").length;
                        if (hypenLength == 3) {
                            wallpapers.add(child.getName());
                        }
                    } catch (Exception e) {
                        CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                    }
                }
            }
        }
    }

    private void deleteEmptySubDirectories(List<File> subDirs) {
        // Delete the sub dirs that are empty
        for (File subDir : subDirs) {
            File[] subFilesArray = subDir.listFiles();
            // A null listing, as returned for a path that is no longer a directory or cannot be
            // read, is treated as empty.
            if (subFilesArray == null || subFilesArray.length == 0) {
                subDir.delete();
            }
        }
    }

    /**
     * Lists only the direct child folders of dir, not deeper ones.
     */
    private List<File> getSubDirectories(File dir) {
        File[] childArray = dir.listFiles();
        List<File> subDirs = new ArrayList<>();
        if (childArray != null && childArray.length > 0) {
            for (int i = 0; i < childArray.length; i++) {
                File child = childArray[i];
                if (child.isDirectory()) {
                    subDirs.add(child);
                }
            }
        }
        return subDirs;
    }

    /**
     * Starts from the root folder; the helper walks every subfolder.
     */
    public List<WallpaperContent> getAllDownloadedWallPapers() {
        List<WallpaperContent> wallpapers = new ArrayList<>();
        return getAllDownloadedWallPapers(getWallPaperDir(), wallpapers);
    }

    private List<WallpaperContent> getAllDownloadedWallPapers(File dir, List<WallpaperContent> wallpapers) {
        File[] childArray = dir.listFiles();
        if (childArray != null && childArray.length > 0) {
            for (int i = 0; i < childArray.length; i++) {
                File child = childArray[i];
                if (child.isDirectory()) {
                    getAllDownloadedWallPapers(child, wallpapers);
                } else {
                    try {
                        // Three parts give id and category from the name, e.g. "17_nature_abc.jpg"
                        // gives id 17 and category nature; any other name must be a number before
                        // its last dot, such as "9001.jpg", or parsing throws and the file is
                        // logged and skipped.
                        String[] data = child.getName().split("_");
                        int splitLength = data.length;
                        if (splitLength == 3) {
                            //new create wallpaperContent object, set id, CategoryName
                            WallpaperContent wallpaperContent = new WallpaperContent();
                            wallpaperContent.setId(Integer.parseInt(data[0]));
                            wallpaperContent.setCategoryName(data[1]);
                            wallpaperContent.setCoverImage("file://" + child.getAbsolutePath());
                            wallpaperContent.setDownloaded(true);
                            WallpaperDetailsContent wallPaperContent = new WallpaperDetailsContent();
                            wallPaperContent.setId(wallpaperContent.getId());
                            wallPaperContent.setImage("file://" + child.getAbsolutePath());
                            wallPaperContent.setCategoryName(data[1]);
                            wallPaperContent.setWallpaperDownloadUrl(child.getAbsolutePath());
                            // set WallpaperDetailsContent to wallpaperContent object
                            wallpaperContent.setWallpaperDetailsContent(wallPaperContent);
                            wallpapers.add(wallpaperContent);
                        } else {
                            WallpaperContent wallpaperContent = new WallpaperContent();
                            wallpaperContent.setId(Long.parseLong(child.getName().substring(0,
                                    child.getName().lastIndexOf("."))));
                            wallpaperContent.setCoverImage("file://" + child.getAbsolutePath());
                            wallpaperContent.setDownloaded(true);
                            WallpaperDetailsContent wallPaperContent = new WallpaperDetailsContent();
                            wallPaperContent.setId(wallpaperContent.getId());
                            wallPaperContent.setImage("file://" + child.getAbsolutePath());
                            wallPaperContent.setWallpaperDownloadUrl(child.getAbsolutePath());
                            wallpaperContent.setWallpaperDetailsContent(wallPaperContent);
                            wallpapers.add(wallpaperContent);
                        }
                    } catch (Exception e) {
                        CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                    }
                }
            }
        }
        return wallpapers;
    }

}
