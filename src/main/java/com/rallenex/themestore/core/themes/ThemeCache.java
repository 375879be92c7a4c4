/*
 * Keeps the in-memory state of the applied theme and persists one record per theme in the SQLite
 * table appliedThemeInfo through the nested ThemeDB. Readers turn a table row into a
 * ThemeCacheEntry, decoding the stored PNG blobs back into drawables. insertOrUpdateCurrentTheme
 * writes an entry by trying an update first and inserting only when that changed no row.
 * invalidateCurrentTheme rewrites every row still flagged as applied. Database errors are logged
 * and swallowed, so callers see null, 0 or an unchanged table rather than an exception.
 */
package com.rallenex.themestore.core.themes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.model.theme.core.ThemeConfig;
import com.rallenex.themestore.model.theme.core.ThemeFolder;
import com.rallenex.themestore.model.theme.core.ThemeIconPack;
import com.rallenex.themestore.service.model.ThemeInfo;

import java.io.ByteArrayOutputStream;

public final class ThemeCache
{
  private static final String TAG = "ThemeCache";
  /**
   * Last result of getCurrentTheme: it is set to null at the start of every call and stays null
   * when no row is flagged as applied.
   */
  private ThemeCache.ThemeCacheEntry mCacheEntry;
  /**
   * Plain int held only in memory; clearInMemoryCache resets it to 0 and no database method reads
   * or writes it.
   */
  private int mThemeAppliedFeatures;
  /**
   * Final and set once, so clearInMemoryCache keeps it and every query below goes through the same
   * helper.
   */
  private final ThemeCache.ThemeDB mThemeDB;
  private ThemeFolder mThemeFolder;
  private ThemeIconPack mThemeIconPack;
  private ThemeInfo mThemeInfo;

  public ThemeCache(ThemeDB themeDB)
  {
    this.mThemeDB = themeDB;
  }

  /**
   * A null blob, which is what a SQL NULL column yields, maps to a null drawable, so images that
   * were never stored come back as null.
   */
  private Drawable byteArrayToDrawable(Context context, byte[] bytes)
  {
    if (bytes == null)
      return null;
    return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
  }

  // Encodes the drawable's bitmap as PNG; the drawable must be a BitmapDrawable.
  private byte[] drawableToByteArray(Drawable drawable)
  {
    if (drawable == null)
      return null;
    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument of 100 has no effect and the image is stored pixel
    // for pixel.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    return stream.toByteArray();
  }

  /**
   * Forgets only the in-memory fields; rows in appliedThemeInfo and the ThemeDB reference are
   * kept, so getCurrentTheme can rebuild the entry afterwards.
   */
  void clearInMemoryCache()
  {
    this.mThemeInfo = null;
    this.mThemeAppliedFeatures = 0;
    this.mThemeIconPack = null;
    this.mThemeFolder = null;
    this.mCacheEntry = null;
  }

  /**
   * Returns appliedOn of the first row for the package, or null when no row matches or the query
   * fails; themePackage is not unique in the schema, so with several matching rows the first one
   * returned wins.
   */
  String getAppliedOn(String themePackage)
  {
    String appliedOn = null;
    Cursor cursor = null;
    try
    {
      SQLiteDatabase database = this.mThemeDB.getSQLiteOpenHelper().getReadableDatabase();
      String query = "select appliedOn from appliedThemeInfo where themePackage = ?";
      String[] selectionArgs = new String[1];
      selectionArgs[0] = themePackage;
      cursor = database.rawQuery(query, selectionArgs);
      // moveToFirst already fails on an empty cursor, so the count check only adds an early exit;
      // either way appliedOn stays null.
      if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))
        appliedOn = cursor.getString(cursor.getColumnIndex("appliedOn"));
    }
    catch (Exception e)
    {
      CustomLog.i("ThemeCache", "getCurrentTheme Exception=" + e);
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return appliedOn;
  }

  public ThemeCache.ThemeCacheEntry getCacheEntry()
  {
    return this.mCacheEntry;
  }

  /**
   * Clears mCacheEntry before querying so a missing row or a failed query leaves null rather than
   * a stale entry, and getCacheEntry then returns the same object this returns.
   */
  ThemeCache.ThemeCacheEntry getCurrentTheme(Context context)
  {
    this.mCacheEntry = null;
    Cursor cursor = null;
    try
    {
      SQLiteDatabase database = this.mThemeDB.getSQLiteOpenHelper().getReadableDatabase();
      String query = "select * from appliedThemeInfo where currentlyApplied = ?";
      String[] selectionArgs = new String[1];
      // Selection arguments are strings; SQLite applies the INTEGER affinity of currentlyApplied
      // to '1', so it matches rows storing the number 1.
      selectionArgs[0] = "1";
      cursor = database.rawQuery(query, selectionArgs);
      if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))
      {
        this.mCacheEntry = new ThemeCache.ThemeCacheEntry();
        this.mCacheEntry.setId(cursor.getInt(cursor.getColumnIndex("themeId")));
        this.mCacheEntry.setPackage(cursor.getString(cursor.getColumnIndex("themePackage")));
        this.mCacheEntry.setVersion(cursor.getInt(cursor.getColumnIndex("themeVersionCode")));
        ThemeConfig config = new ThemeConfig();
        // The scaling factors default to 0 in the schema, so a row inserted without them yields a
        // ThemeConfig of zeros.
        config.setIconScaling(cursor.getFloat(cursor.getColumnIndex("iconSf")));
        config.setIconContainerScaling(cursor.getFloat(cursor.getColumnIndex("iconContainerSf")));
        config.setFolderScaling(cursor.getFloat(cursor.getColumnIndex("folderSf")));
        this.mCacheEntry.setScaling(config);
        byte[] appIconContainer = cursor.getBlob(cursor.getColumnIndex("appIconContainer"));
        byte[] folderContainer = cursor.getBlob(cursor.getColumnIndex("folderContainer"));
        byte[] folderOpenContainer = cursor.getBlob(cursor.getColumnIndex("folderOpenContainer"));
        this.mCacheEntry.setAppIconContainer(byteArrayToDrawable(context, appIconContainer));
        this.mCacheEntry.setFolderContainer(byteArrayToDrawable(context, folderContainer));
        this.mCacheEntry.setFolderOpenContainer(byteArrayToDrawable(context, folderOpenContainer));
        this.mCacheEntry.setAppliedFeatures(cursor.getInt(cursor.getColumnIndex("appliedFeatures")));
        this.mCacheEntry.setAppliedOn(cursor.getString(cursor.getColumnIndex("appliedOn")));
        this.mCacheEntry.setAppliedTill(cursor.getString(cursor.getColumnIndex("appliedTill")));
        // Set to true without reading the column, because the query only returns rows where
        // currentlyApplied is 1.
        this.mCacheEntry.setCurrentlyApplied(true);
      }
    }
    catch (Exception e)
    {
      CustomLog.i("ThemeCache", "getCurrentTheme Exception=" + e);
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return this.mCacheEntry;
  }

  public int getThemeAppliedFeatures()
  {
    return this.mThemeAppliedFeatures;
  }

  /**
   * Same row-to-entry mapping as getCurrentTheme, but the result is local, so mCacheEntry is not
   * changed; returns null when no row matches or the query fails.
   */
  ThemeCache.ThemeCacheEntry getThemeByPackage(String themePackage, Context context)
  {
    ThemeCache.ThemeCacheEntry entry = null;
    Cursor cursor = null;
    try
    {
      SQLiteDatabase database = this.mThemeDB.getSQLiteOpenHelper().getReadableDatabase();
      String query = "select * from appliedThemeInfo where themePackage = ?";
      String[] selectionArgs = new String[1];
      selectionArgs[0] = themePackage;
      cursor = database.rawQuery(query, selectionArgs);
      if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))
      {
        entry = new ThemeCache.ThemeCacheEntry();
        entry.setId(cursor.getInt(cursor.getColumnIndex("themeId")));
        entry.setPackage(cursor.getString(cursor.getColumnIndex("themePackage")));
        entry.setVersion(cursor.getInt(cursor.getColumnIndex("themeVersionCode")));
        ThemeConfig config = new ThemeConfig();
        config.setIconScaling(cursor.getFloat(cursor.getColumnIndex("iconSf")));
        config.setIconContainerScaling(cursor.getFloat(cursor.getColumnIndex("iconContainerSf")));
        config.setFolderScaling(cursor.getFloat(cursor.getColumnIndex("folderSf")));
        entry.setScaling(config);
        byte[] appIconContainer = cursor.getBlob(cursor.getColumnIndex("appIconContainer"));
        byte[] folderContainer = cursor.getBlob(cursor.getColumnIndex("folderContainer"));
        byte[] folderOpenContainer = cursor.getBlob(cursor.getColumnIndex("folderOpenContainer"));
        entry.setAppIconContainer(byteArrayToDrawable(context, appIconContainer));
        entry.setFolderContainer(byteArrayToDrawable(context, folderContainer));
        entry.setFolderOpenContainer(byteArrayToDrawable(context, folderOpenContainer));
        entry.setAppliedFeatures(cursor.getInt(cursor.getColumnIndex("appliedFeatures")));
        entry.setAppliedOn(cursor.getString(cursor.getColumnIndex("appliedOn")));
        entry.setAppliedTill(cursor.getString(cursor.getColumnIndex("appliedTill")));
        // Only a stored value of exactly 1 counts as applied; 0, NULL or any other number gives
        // false.
        entry.setCurrentlyApplied(cursor.getInt(cursor.getColumnIndex("currentlyApplied")) == 1);
      }
    }
    catch (Exception e)
    {
      CustomLog.i("ThemeCache", "getThemeByPackage Exception=" + e);
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return entry;
  }

  public ThemeCache.ThemeDB getThemeDB()
  {
    return this.mThemeDB;
  }

  public ThemeFolder getThemeFolder()
  {
    return this.mThemeFolder;
  }

  public ThemeIconPack getThemeIconPack()
  {
    return this.mThemeIconPack;
  }

  public ThemeInfo getThemeInfo()
  {
    return this.mThemeInfo;
  }

  // Inserts a new row only when no existing row for the package was updated.
  void insertOrUpdateCurrentTheme(ThemeCache.ThemeCacheEntry entry)
  {
    // updateCurrentTheme returns 0 both when no row has this package and when its update threw, so
    // an insert is attempted in either case. themeId is the primary key, so a row whose id already
    // exists under another package is not added.
    if (updateCurrentTheme(entry) == 0)
    {
      ContentValues values = new ContentValues();
      int currentlyApplied = entry.isCurrentlyApplied() ? 1 : 0;
      values.put("currentlyApplied", Integer.valueOf(currentlyApplied));
      values.put("appliedOn", entry.getAppliedOn());
      // A newly inserted theme has not been replaced yet, so it starts with no end time.
      values.putNull("appliedTill");
      values.put("themeId", Integer.valueOf(entry.getId()));
      values.put("themePackage", entry.getPackage());
      values.put("themeVersionCode", Integer.valueOf(entry.getVersion()));
      // These getScaling calls sit outside the try, so the entry must carry a non-null ThemeConfig
      // or the method throws before anything is written.
      values.put("iconSf", Float.valueOf(entry.getScaling().getIconScaling()));
      values.put("iconContainerSf", Float.valueOf(entry.getScaling().getIconContainerScaling()));
      values.put("folderSf", Float.valueOf(entry.getScaling().getFolderScaling()));
      // A null drawable gives a null array, which ContentValues stores as SQL NULL and
      // byteArrayToDrawable later reads back as null.
      values.put("appIconContainer", drawableToByteArray(entry.getAppIconContainer()));
      values.put("folderContainer", drawableToByteArray(entry.getFolderContainer()));
      values.put("folderOpenContainer", drawableToByteArray(entry.getFolderOpenContainer()));
      values.put("appliedFeatures", Integer.valueOf(entry.getAppliedFeatures()));
      try
      {
        this.mThemeDB.getSQLiteOpenHelper().getWritableDatabase().insert("appliedThemeInfo", null, values);
      }
      catch (Exception e)
      {
        CustomLog.i("ThemeCache", "insertTheme exception e=" + e);
      }
    }
  }

  /**
   * Matches on the applied flag rather than on the entry's package, so every row currently flagged
   * is rewritten. For example, an entry with currentlyApplied false and appliedTill T clears the
   * flag on all such rows and stamps each with T; the entry's other fields are not used.
   */
  void invalidateCurrentTheme(ThemeCache.ThemeCacheEntry entry)
  {
    ContentValues values = new ContentValues();
    int currentlyApplied = entry.isCurrentlyApplied() ? 1 : 0;
    values.put("currentlyApplied", Integer.valueOf(currentlyApplied));
    values.put("appliedTill", entry.getAppliedTill());
    try
    {
      this.mThemeDB.getSQLiteOpenHelper().getWritableDatabase().update("appliedThemeInfo", values, "currentlyApplied = ?", new String[] { "1" });
    }
    catch (Exception e)
    {
      CustomLog.i("ThemeCache", "invalidateCurrentTheme exception e=" + e);
    }
  }

  /**
   * Removes every row for the package, whatever its applied flag; the in-memory fields, including
   * mCacheEntry, are left as they are.
   */
  void removeThemeCacheEntry(String themePackage)
  {
    try
    {
      this.mThemeDB.getSQLiteOpenHelper().getWritableDatabase().delete("appliedThemeInfo", "themePackage = ?", new String[] { themePackage });
    }
    catch (Exception e)
    {
      CustomLog.i("ThemeCache", "removeThemeCacheEntry exception e=" + e);
    }
  }

  public void setThemeAppliedFeatures(int themeAppliedFeatures)
  {
    this.mThemeAppliedFeatures = themeAppliedFeatures;
  }

  public void setThemeFolder(ThemeFolder themeFolder)
  {
    this.mThemeFolder = themeFolder;
  }

  public void setThemeIconPack(ThemeIconPack themeIconPack)
  {
    this.mThemeIconPack = themeIconPack;
  }

  public void setThemeInfo(ThemeInfo themeInfo)
  {
    this.mThemeInfo = themeInfo;
  }

  // Returns the number of updated rows, or 0 on failure.
  int updateCurrentTheme(ThemeCache.ThemeCacheEntry entry)
  {
    int updatedRows = 0;
    ContentValues values = new ContentValues();
    // Only features, the applied flag and appliedOn change; themeId, version, scaling factors and
    // container images keep their stored values even if the entry holds new ones.
    values.put("appliedFeatures", Integer.valueOf(entry.getAppliedFeatures()));
    int currentlyApplied = entry.isCurrentlyApplied() ? 1 : 0;
    values.put("currentlyApplied", Integer.valueOf(currentlyApplied));
    values.put("appliedOn", entry.getAppliedOn());
    // Re-applying a theme clears any end time a previous invalidateCurrentTheme stamped on its
    // row.
    values.putNull("appliedTill");
    try
    {
      updatedRows = this.mThemeDB.getSQLiteOpenHelper().getWritableDatabase().update("appliedThemeInfo", values, "themePackage = ?", new String[] { entry.getPackage() });
    }
    catch (Exception e)
    {
      CustomLog.i("ThemeCache", "UpdateCurrentTheme exception e=" + e);
    }
    return updatedRows;
  }

  /**
   * Mutable holder mirroring one appliedThemeInfo row; the setters do no checking, so ranges and
   * nulls are whatever the caller or the database supplies.
   */
  static final class ThemeCacheEntry
  {
    private Drawable mAppIconContainer;
    private int mAppliedFeatures;
    /**
     * Both times are kept as text exactly as stored; appliedOn is NOT NULL in the schema, so an
     * entry without it cannot be inserted.
     */
    private String mAppliedOn;
    private String mAppliedTill;
    private boolean mCurrentlyApplied;
    private Drawable mFolderContainer;
    private Drawable mFolderOpenContainer;
    private int mId;
    private String mPackage;
    private ThemeConfig mScaling;
    private int mVersion;

    public Drawable getAppIconContainer()
    {
      return this.mAppIconContainer;
    }

    public int getAppliedFeatures()
    {
      return this.mAppliedFeatures;
    }

    public String getAppliedOn()
    {
      return this.mAppliedOn;
    }

    public String getAppliedTill()
    {
      return this.mAppliedTill;
    }

    public Drawable getFolderContainer()
    {
      return this.mFolderContainer;
    }

    public Drawable getFolderOpenContainer()
    {
      return this.mFolderOpenContainer;
    }

    public int getId()
    {
      return this.mId;
    }

    public String getPackage()
    {
      return this.mPackage;
    }

    public ThemeConfig getScaling()
    {
      return this.mScaling;
    }

    public int getVersion()
    {
      return this.mVersion;
    }

    public boolean isCurrentlyApplied()
    {
      return this.mCurrentlyApplied;
    }

    public void setAppIconContainer(Drawable appIconContainer)
    {
      this.mAppIconContainer = appIconContainer;
    }

    public void setAppliedFeatures(int appliedFeatures)
    {
      this.mAppliedFeatures = appliedFeatures;
    }

    public void setAppliedOn(String appliedOn)
    {
      this.mAppliedOn = appliedOn;
    }

    public void setAppliedTill(String appliedTill)
    {
      this.mAppliedTill = appliedTill;
    }

    public void setCurrentlyApplied(boolean currentlyApplied)
    {
      this.mCurrentlyApplied = currentlyApplied;
    }

    public void setFolderContainer(Drawable folderContainer)
    {
      this.mFolderContainer = folderContainer;
    }

    public void setFolderOpenContainer(Drawable folderOpenContainer)
    {
      this.mFolderOpenContainer = folderOpenContainer;
    }

    public void setId(int id)
    {
      this.mId = id;
    }

    public void setPackage(String themePackage)
    {
      this.mPackage = themePackage;
    }

    public void setScaling(ThemeConfig scaling)
    {
      this.mScaling = scaling;
    }

    public void setVersion(int version)
    {
      this.mVersion = version;
    }
  }

  /**
   * Holds the table and column names and the SQLiteOpenHelper that ThemeCache queries through;
   * clearThemeTable, getThemePackage and onCreate act on a database passed in by the caller rather
   * than opening one from the helper.
   */
  public static final class ThemeDB
  {
    private static final String COLUMN_APPLIED_FEATURES = "appliedFeatures";
    private static final String COLUMN_APPLIED_ON = "appliedOn";
    private static final String COLUMN_APPLIED_TILL = "appliedTill";
    private static final String COLUMN_APP_ICON_CONTAINER = "appIconContainer";
    private static final String COLUMN_CURRENTLY_APPLIED = "currentlyApplied";
    private static final String COLUMN_FOLDER_CONTAINER = "folderContainer";
    private static final String COLUMN_FOLDER_OPEN_CONTAINER = "folderOpenContainer";
    private static final String COLUMN_FOLDER_SF = "folderSf";
    private static final String COLUMN_ICON_CONTAINER_SF = "iconContainerSf";
    private static final String COLUMN_ICON_SF = "iconSf";
    private static final String COLUMN_THEME_ID = "themeId";
    private static final String COLUMN_THEME_PACKAGE = "themePackage";
    private static final String COLUMN_THEME_VERSION_CODE = "themeVersionCode";
    private static final String TABLE_NAME = "appliedThemeInfo";
    private final SQLiteOpenHelper mSQLiteOpenHelper;

    public ThemeDB(SQLiteOpenHelper sqLiteOpenHelper)
    {
      this.mSQLiteOpenHelper = sqLiteOpenHelper;
    }

    public void clearThemeTable(SQLiteDatabase database)
    {
      // Drops the table without recreating it; onCreate must run again before any query above can
      // find appliedThemeInfo.
      database.execSQL("DROP TABLE IF EXISTS appliedThemeInfo");
    }

    public SQLiteOpenHelper getSQLiteOpenHelper()
    {
      return this.mSQLiteOpenHelper;
    }

    // Returns the package of the theme with the highest id, or null if there is none.
    public String getThemePackage(SQLiteDatabase database)
    {
      String themePackage = null;
      Cursor cursor = null;
      try
      {
        // The subquery picks the largest themeId; on an empty table MAX gives NULL, no row
        // matches, moveToFirst is false and null is returned.
        String query = "SELECT themePackage FROM appliedThemeInfo WHERE themeId = (SELECT MAX(themeId) FROM appliedThemeInfo)";
        cursor = database.rawQuery(query, null);
        if (cursor != null)
        {
          boolean hasRow = cursor.moveToFirst();
          if (hasRow)
          {
            themePackage = cursor.getString(0);
            // An empty package string is treated like a missing one and returns null.
            if ((themePackage == null) || (themePackage.isEmpty()))
              return null;
          }
        }
      }
      catch (Exception e)
      {
        // On failure themePackage keeps whatever was read before the exception, which is null if
        // nothing was read.
        CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
      return themePackage;
    }

    public void onCreate(SQLiteDatabase database)
    {
      // IF NOT EXISTS makes repeated calls harmless. themeId is the primary key, while
      // themePackage is not unique, so several rows may share a package, and queries that read
      // only the first match depend on row order.
      database.execSQL("CREATE TABLE IF NOT EXISTS appliedThemeInfo (themeId INTEGER NOT NULL DEFAULT 0, themePackage TEXT NOT NULL, themeVersionCode INTEGER NOT NULL DEFAULT 0, iconSf REAL DEFAULT 0, iconContainerSf REAL DEFAULT 0, folderSf REAL DEFAULT 0, appIconContainer BLOB, folderContainer BLOB, folderOpenContainer BLOB, appliedFeatures INTEGER DEFAULT 0, currentlyApplied INTEGER DEFAULT 0, appliedOn TEXT NOT NULL, appliedTill TEXT, PRIMARY KEY (themeId) );");
    }
  }
}
