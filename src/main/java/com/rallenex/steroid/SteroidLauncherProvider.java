/*
 * Reads and rewrites the launcher's favorites table through the writable database from
 * mOpenHelper. The hotseat methods work on rows whose container is -101: isUpdateForDbRequired
 * checks whether such a row sits at cellX 2, getPrevMaxCellXHotSeat finds their highest cellX, and
 * updateDbForHotSeatAllAppsRank uses both to shift rows around rank 2 up or down by one.
 * getHomeScreenComponentList parses each row's intent text into a component list, and
 * deleteItemFromHideApps removes rows whose intent text matches hidden apps. The methods that open
 * a transaction log SQL errors rather than rethrow them.
 */
package com.rallenex.steroid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher3.ap;
import com.rallenex.common.CustomLog;

import java.util.ArrayList;

public class SteroidLauncherProvider extends ap {

    private static final String TAG = "SteroidLauncherProvider";
    /**
     * Hotseat cellX and screen value that the shifts pivot on.
     */
    private static final int HOTSEAT_DEFAULT_RANK = 2;

    /**
     * Returns MAX(cellX) over container -101 rows, or 0 if the query returns no cursor or anything
     * throws, which is logged.
     */
    private int getPrevMaxCellXHotSeat(SQLiteDatabase db) {
        Cursor currentHotseatIcon = null;
        String args[] = {Integer.toString(-101)};
        int totalHost = 0;
        try {
            currentHotseatIcon = db.query("favorites",
                    new String[]{"MAX(cellX)"}, "container" + "=?", args, null, null, null);
            if (currentHotseatIcon == null) return 0;
            currentHotseatIcon.moveToFirst();
            totalHost = currentHotseatIcon.getInt(0);
        } catch (Exception exception) {
            CustomLog.exceptionLog("SteroidException: " + exception.getClass().getName(), exception);
        } finally {
            if (currentHotseatIcon != null)
                currentHotseatIcon.close();
        }
        return totalHost;
    }

    /**
     * toHome picks the shift direction. If a container -101 row sits at cellX 2, only toHome with
     * a max cellX of at least 2 shifts rows whose cellX and screen are both at least 2 up by one,
     * e.g. cells 2,3,4 become 3,4,5. Otherwise rows strictly above 2 move down by one when toHome
     * is false and up by one when true.
     */
    public void updateDbForHotSeatAllAppsRank(boolean toHome, Context context) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (isUpdateForDbRequired(db)) {
                int totalHotseat = getPrevMaxCellXHotSeat(db);
                if (toHome && totalHotseat >= HOTSEAT_DEFAULT_RANK) {
                    // cellX and screen move together, and a row matches only when both are at
                    // least 2.
                    db.execSQL("update favorites set cellX = cellX+1, screen = screen+1 where container = -101 and cellX >= "+HOTSEAT_DEFAULT_RANK+" and screen >= "+HOTSEAT_DEFAULT_RANK+"; ");
                    db.setTransactionSuccessful();
                }
            } else {
                if (!toHome) {
                    db.execSQL("update favorites set cellX = cellX-1, screen = screen-1 where container = -101 and cellX > "+HOTSEAT_DEFAULT_RANK+" and screen > "+HOTSEAT_DEFAULT_RANK+"; ");
                    db.setTransactionSuccessful();
                } else {
                    db.execSQL("update favorites set cellX = cellX+1, screen = screen+1 where container = -101 and cellX > "+HOTSEAT_DEFAULT_RANK+" and screen > "+HOTSEAT_DEFAULT_RANK+"; ");
                    db.setTransactionSuccessful();
                }
            }
        } catch (SQLException ex) {
            CustomLog.e(TAG, "Exception while updating hotseat icons:: " + ex.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, otherwise rolls
            // back, so a failed execSQL leaves the table unchanged.
            db.endTransaction();
        }
    }

    /**
     * True when at least one container -101 row has cellX equal to HOTSEAT_DEFAULT_RANK; false
     * when none match or when the query throws, which is logged.
     */
    public boolean isUpdateForDbRequired(SQLiteDatabase db) {
        Cursor steroidHotSeat = null;
        String args[] = {Integer.toString(-101),Integer.toString(HOTSEAT_DEFAULT_RANK)};
        boolean result = false;
        try {
            steroidHotSeat = db.query("favorites", new String[]{"cellX"},
                    "container" + "=? and " + "cellX" + " =?", args, null, null, null);
            if (steroidHotSeat != null) {
                steroidHotSeat.moveToFirst();
                result = steroidHotSeat.getCount() > 0;
            }
        } catch (Exception exception) {
            CustomLog.exceptionLog("SteroidException: " + exception.getClass().getName(), exception);
        } finally {
            if (steroidHotSeat != null)
                steroidHotSeat.close();
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return super.onCreate();
    }

    /**
     * Reads every favorites row, not just hotseat ones, and parses its intent column with
     * Intent.parseUri. A row whose parse throws is logged and skipped so the scan continues; an
     * intent without a component adds null. Returns an empty list if the query fails.
     */
    public ArrayList<ComponentName> getHomeScreenComponentList() {
        Cursor cursor = null;
        ArrayList<ComponentName> componentNameList = new ArrayList<ComponentName>();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The read runs inside a transaction that is marked successful only after the whole scan.
        db.beginTransaction();
        try {
            cursor = db.rawQuery("Select * from " + "favorites", null);
            // getColumnIndexOrThrow throws IllegalArgumentException if the table has no intent
            // column, which the SQLException handler below does not catch.
            final int intentIndex = cursor.getColumnIndexOrThrow
                    ("intent");
            while (cursor.moveToNext()) {
                final String intentDescription = cursor.getString(intentIndex);
                try {
                    final Intent parseIntent = Intent.parseUri(intentDescription, 0);
                    componentNameList.add(parseIntent.getComponent());
                } catch (Exception im) {
                    CustomLog.exceptionLog("SteroidException: " + im.getClass().getName(), im);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            CustomLog.e(TAG, "SQLException in getHomeScreenComponentList : " + ex.getMessage());
        } finally {
            // The transaction ends before the cursor is closed; both run even after an exception.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return componentNameList;
    }

    /**
     * Removes favorites whose intent text names each hidden app's package as its component or
     * package value, or contains its class name for com.steroid.launcher components.
     */
    public void deleteItemFromHideApps(ArrayList<ComponentName> hiddenApps) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ComponentName component :
                    hiddenApps) {
                // Each app's delete has its own catch, so a failing app is logged and the loop
                // moves on; all deletes commit together at the end.
                try {
                    String name = component.getPackageName();
                    // For package com.example.app the patterns are %=com.example.app/% and
                    // %=com.example.app;%, matching text such as component=com.example.app/.Main
                    // or package=com.example.app; but not a package like com.example.apple.
                    String[] patterns = {"%=" + name + "/%", "%=" + name + ";%"};
                    if (component.getPackageName().equalsIgnoreCase("com.steroid.launcher")) {
                        name = component.getClassName();
                        // Components of com.steroid.launcher, compared ignoring case, match on the
                        // class name anywhere in the intent text; both placeholders get the same
                        // pattern because the statement binds two.
                        patterns = new String[]{"%" + name + "%", "%" + name + "%"};
                    }
                    String deleteApp = "delete from " + "favorites" +
                            " WHERE intent LIKE ? OR intent LIKE ?";
                    // Binding through execSQL's argument array passes the names as values, not as
                    // SQL text.
                    db.execSQL(deleteApp, patterns);
                } catch (Exception linkException) {
                    CustomLog.exceptionLog("SteroidException: " + linkException.getClass().getName(), linkException);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            CustomLog.e(TAG, "SQLException in deleteItemFromHideApps : " + ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

}
