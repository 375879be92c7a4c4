/*
 * Stand-in for the launcher base's LauncherProvider (obfuscated as com.android.launcher3.ap):
 * the launcher's database with its favorites table. It also holds the theme and wallpaper tables
 * of the theme store and hands them to ThemeStoreModule, and registers itself with
 * SteroidAppState. Rows are reached as content://<authority>/<table>.
 */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.rallenex.steroid.SteroidAppState;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.core.themes.ThemeCache;
import com.rallenex.themestore.core.wallpaper.WallPaperCache;

public class ap extends ContentProvider {

    protected DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        SteroidAppState.setLauncherProvider(this);
        ThemeStoreModule.getInstance().setThemeDB(new ThemeCache.ThemeDB(mOpenHelper));
        ThemeStoreModule.getInstance().setWallPaperDB(new WallPaperCache.WallPaperDB(mOpenHelper));
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is given the directory type here, even one that ends in a row id, unlike
        // Launcher3's LauncherProvider, which gives a single-item type for such a URI.
        return "vnd.android.cursor.dir/" + uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Only the first path segment is read, so a row id appended to the URI is ignored and the
        // selection alone picks the rows; Launcher3's LauncherProvider turns such an id into an
        // _id condition.
        Cursor cursor = db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(uri.getPathSegments().get(0), null, values);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** The launcher database: favorites, plus the theme store's theme and wallpaper tables. */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "launcher.db";
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS favorites ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER"
                    + ");");
            new ThemeCache.ThemeDB(this).onCreate(db);
            new WallPaperCache.WallPaperDB(this).onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
