/*
 * Keeps a SQLite record of downloaded wallpapers. WallPaperDB owns the table schema, the
 * SQLiteOpenHelper, and the create, rebuild and drop routines. WallPaperCache uses it to insert
 * entries, delete rows by id and rewrite an id. Data comes in as WallPaperCacheEntry objects. Each
 * write opens the writable database itself and catches any exception, logging it, so callers never
 * see a failure.
 */
package com.rallenex.themestore.core.wallpaper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.model.wallpaper.WallPaperInfo;

import java.util.List;

/**
 * Used To manage wall paper DB. used to maintain a list of downloaded wall papers
 * For an example WallpaperIds.Wallpaper Counts, Wallpaper category Ids, wallpaper Urls, etc .
 * Class to cache {@link WallPaperInfo}
 */
public final class WallPaperCache {

    /**
     * Plain holder for one wallpaper row. Only id, downloads, views, catid, size, image and
     * download URL are stored; price and category name have no column.
     */
    static final class WallPaperCacheEntry {

        private long mId;
        private int mDownloads;
        private String mPrice;
        private String mViews;
        private String mSize;
        private int mCatid;
        private String mCategoryName;
        private String mImage;
        private String mWallpaperDownloadUrl;

        WallPaperCacheEntry() {
        }

        public String getCategoryName() {
            return mCategoryName;
        }

        public int getCatid() {
            return mCatid;
        }

        public int getDownloads() {
            return mDownloads;
        }

        public long getId() {
            return mId;
        }

        public String getImage() {
            return mImage;
        }

        public String getPrice() {
            return mPrice;
        }

        public String getSize() {
            return mSize;
        }

        public String getViews() {
            return mViews;
        }

        public String getWallpaperDownloadUrl() {
            return mWallpaperDownloadUrl;
        }

        public void setCategoryName(String categoryName) {
            this.mCategoryName = categoryName;
        }

        public void setCatid(int catid) {
            this.mCatid = catid;
        }

        public void setDownloads(int downloads) {
            this.mDownloads = downloads;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public void setImage(String image) {
            this.mImage = image;
        }

        public void setPrice(String price) {
            this.mPrice = price;
        }

        public void setSize(String size) {
            this.mSize = size;
        }

        public void setViews(String views) {
            this.mViews = views;
        }

        public void setWallpaperDownloadUrl(String wallpaperDownloadUrl) {
            this.mWallpaperDownloadUrl = wallpaperDownloadUrl;
        }

    }

    /**
     * Table name, column names, schema SQL and the SQLiteOpenHelper that WallPaperCache uses to
     * reach the database.
     */
    public static final class WallPaperDB {

        private static final String TABLE_NAME = "downloadedWallPaperInfo";
        private static final String COLUMN_WALLPAPER_ID = "wallpaperId";
        private static final String COLUMN_WALLPAPER_DOWNLOADS = "wallpaperDownloads";
        private static final String COLUMN_WALLPAPER_VIEWS = "wallpaperViews";
        private static final String COLUMN_WALLPAPER_SIZE = "wallpaperSize";
        private static final String COLUMN_WALLPAPER_CAT_ID = "wallpaperCatId";
        private static final String COLUMN_WALLPAPER_IMAGE = "wallpaperImage";
        private static final String COLUMN_WALLPAPER_DOWNLOAD_URL = "wallpaperDownloadUrl";
        /**
         * The order here matches the column order in the CREATE statements. The positional INSERT
         * ... SELECT copies in alterTable depend on that match.
         */
        private static final String TABLE_COLUMNS = COLUMN_WALLPAPER_ID + ", " +
                COLUMN_WALLPAPER_DOWNLOADS + ", " + COLUMN_WALLPAPER_VIEWS
                + ", " + COLUMN_WALLPAPER_CAT_ID + ", " + COLUMN_WALLPAPER_SIZE
                + ", " + COLUMN_WALLPAPER_IMAGE + ", " + COLUMN_WALLPAPER_DOWNLOAD_URL;

        private final SQLiteOpenHelper mSQLiteOpenHelper;

        public WallPaperDB(SQLiteOpenHelper sqLiteOpenHelper) {
            this.mSQLiteOpenHelper = sqLiteOpenHelper;
        }

        /**
         * Rebuilds the table without losing rows. It copies them into a temporary backup, drops
         * the table, recreates it with onCreate, copies the rows back and drops the backup. All
         * steps run in one transaction, so a failure at any step rolls everything back.
         */
        public void alterTable(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.beginTransaction();
            try {
                sqLiteDatabase.execSQL("CREATE TEMPORARY TABLE " + TABLE_NAME + "_backup(" + COLUMN_WALLPAPER_ID +
                        " INTEGER NOT NULL DEFAULT 0, " +
                        COLUMN_WALLPAPER_DOWNLOADS + " INTEGER NOT NULL DEFAULT 0, " +
                        COLUMN_WALLPAPER_VIEWS + " TEXT NOT NULL, " +
                        COLUMN_WALLPAPER_CAT_ID + " INTEGER NOT NULL DEFAULT 0, " +
                        COLUMN_WALLPAPER_SIZE + " TEXT NOT NULL, " +
                        COLUMN_WALLPAPER_IMAGE + " TEXT NOT NULL, " +
                        COLUMN_WALLPAPER_DOWNLOAD_URL + " TEXT NOT NULL," +
                        " PRIMARY KEY (" + COLUMN_WALLPAPER_ID + ") );");

                sqLiteDatabase.execSQL("INSERT INTO " + TABLE_NAME + "_backup SELECT " + TABLE_COLUMNS + " FROM "
                        + TABLE_NAME);
                sqLiteDatabase.execSQL("DROP TABLE " + TABLE_NAME);
                onCreate(sqLiteDatabase);
                sqLiteDatabase.execSQL("INSERT INTO " + TABLE_NAME + " SELECT " + TABLE_COLUMNS + " FROM " + TABLE_NAME +
                        "_backup");
                sqLiteDatabase.execSQL("DROP TABLE " + TABLE_NAME + "_backup");
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }

        /**
         * Drops the table with its data; onCreate must run before the table is used again.
         */
        public void clearTable(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }

        public SQLiteOpenHelper getSQLiteOpenHelper() {
            return mSQLiteOpenHelper;
        }

        /**
         * wallpaperId is the primary key, so at most one row exists per id. Views, size, image and
         * URL must be non-null.
         */
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_WALLPAPER_ID +
                    " INTEGER NOT NULL DEFAULT 0, " + COLUMN_WALLPAPER_DOWNLOADS + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_WALLPAPER_VIEWS + " TEXT NOT NULL, " + COLUMN_WALLPAPER_CAT_ID +
                    " INTEGER NOT NULL DEFAULT 0, " + COLUMN_WALLPAPER_SIZE + " TEXT NOT NULL, " +
                    COLUMN_WALLPAPER_IMAGE + " TEXT NOT NULL, " + COLUMN_WALLPAPER_DOWNLOAD_URL + " TEXT NOT NULL," +
                    " PRIMARY KEY (" + COLUMN_WALLPAPER_ID + ") );");
        }

    }

    private static final String TAG = "WallPaperCache";

    private WallPaperDB mWallPaperDB;

    public WallPaperCache(WallPaperDB wallPaperDB) {
        this.mWallPaperDB = wallPaperDB;
    }

    /**
     * The argument is placed directly inside IN (...), so it must be a comma-separated list of
     * ids. Errors are only logged.
     */
    void deleteWallPaperEntry(String wallpaperId) {
        try {
            final SQLiteDatabase sqLiteDatabase = mWallPaperDB.getSQLiteOpenHelper().getWritableDatabase();

            sqLiteDatabase.execSQL(String.format("DELETE FROM downloadedWallPaperInfo WHERE wallpaperId IN (%s);", wallpaperId));

        } catch (Exception e) {
            CustomLog.i(TAG, "deleteWallPaperEntry exception e=" + e);
        }
    }

    /**
     * Builds the id list by adding every id but the last followed by a comma, then the last one.
     * For ids 3, 7 and 9 this gives "3,7,9". The list must not be empty, because the final get
     * uses index size() - 1.
     */
    public void deleteWallPapers(List<WallPaperInfo> wallPaperInfoList) {
        StringBuilder selectedIds = new StringBuilder();
        for (int i = 0; i < wallPaperInfoList.size() - 1; i++) {
            selectedIds.append(wallPaperInfoList.get(i).getId()).append(",");
        }
        selectedIds.append(wallPaperInfoList.get(wallPaperInfoList.size() - 1).getId());
        CustomLog.d(TAG, "deleteWallPapers:  selected ids " + selectedIds);
        deleteWallPaperEntry(selectedIds.toString());

    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails. A duplicate id
     * or a null views, size, image or URL therefore adds no row and raises no error.
     */
    void insertWallPaper(WallPaperCacheEntry wallPaperInfoCacheEntry) {
        ContentValues values = new ContentValues();
        values.put(WallPaperDB.COLUMN_WALLPAPER_ID, wallPaperInfoCacheEntry.getId());
        values.put(WallPaperDB.COLUMN_WALLPAPER_DOWNLOADS, wallPaperInfoCacheEntry.getDownloads());
        values.put(WallPaperDB.COLUMN_WALLPAPER_VIEWS, wallPaperInfoCacheEntry.getViews());
        values.put(WallPaperDB.COLUMN_WALLPAPER_CAT_ID, wallPaperInfoCacheEntry.getCatid());
        values.put(WallPaperDB.COLUMN_WALLPAPER_SIZE, wallPaperInfoCacheEntry.getSize());
        values.put(WallPaperDB.COLUMN_WALLPAPER_IMAGE, wallPaperInfoCacheEntry.getImage());
        values.put(WallPaperDB.COLUMN_WALLPAPER_DOWNLOAD_URL, wallPaperInfoCacheEntry.getWallpaperDownloadUrl());
        try {
            final SQLiteDatabase sqLiteDatabase = mWallPaperDB.getSQLiteOpenHelper().getWritableDatabase();

            sqLiteDatabase.insert(WallPaperDB.TABLE_NAME, null, values);

        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    /**
     * Changes the primary key of the row whose id equals the first argument. For example, (5,
     * 1200L) turns row 5 into row 1200. If 1200 already exists, the key clash makes the update
     * fail, and the exception is logged.
     */
    public void updateWallpaperIds(int wallpaperId, long wallpaper_id) {
        ContentValues values = new ContentValues();
        values.put(WallPaperDB.COLUMN_WALLPAPER_ID, wallpaper_id);
        try {
            final SQLiteDatabase sqLiteDatabase = mWallPaperDB.getSQLiteOpenHelper().getWritableDatabase();
            sqLiteDatabase.update(WallPaperDB.TABLE_NAME, values, "wallpaperId=?", new String[]{wallpaperId + ""});

        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }
}
