/*
 * Opens settings screens the way a user reaches them and feeds them touches under Robolectric.
 * openFromHub and tapAndOpen tap a row, and open checks that the intent returned by the tap names
 * the expected activity before building that activity from the intent. openAppList chains the same
 * steps through the pattern confirm screen, drawing the pattern and then reading the next started
 * activity from the application shadow. drag and draw turn seek bar progress and cell numbers 0 to
 * 8 into touch coordinates, and pattern turns the same cell numbers into the saved string.
 */
package com.rallenex.customization;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.rallenex.customization.applock.AppListActivity;
import com.rallenex.customization.applock.SampleConfirmPatternActivity;
import com.steroid.launcher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/** Shared steps of the settings tests: open the hub, tap a row, open the screen it starts. */
public final class CustomizationTestSupport {

    private CustomizationTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static LauncherSettingActivity openHub() {
        // setup takes the activity through its lifecycle up to resumed before idle is called, so
        // the hub's rows exist and can be found once this returns.
        LauncherSettingActivity hub = Robolectric.buildActivity(LauncherSettingActivity.class).setup().get();
        idle();
        return hub;
    }

    /** Opens the hub, taps the row and opens the screen that the tap started. */
    public static <T extends Activity> T openFromHub(int rowId, Class<T> screen) {
        LauncherSettingActivity hub = openHub();
        return tapAndOpen(hub.findViewById(rowId), screen);
    }

    /** Taps the view, checks that it started the screen, and opens that screen from the intent. */
    public static <T extends Activity> T tapAndOpen(View view, Class<T> screen) {
        return open(tap(view), screen);
    }

    public static <T extends Activity> T open(Intent started, Class<T> screen) {
        // Comparing class names makes a tap that starts a different screen fail here instead of
        // when the screen is built; an intent with no component would throw on getComponent.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent hands the screen the same extras the tap put in it.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    /**
     * Taps the hub's app lock row, draws the pattern on the confirm screen that asks first, and
     * opens the app list that it lets through to.
     */
    public static ActivityController<AppListActivity> openAppList(int... pattern) {
        // The app lock row leads first to SampleConfirmPatternActivity, and only after the pattern
        // is drawn there does the next started activity name AppListActivity.
        draw(tapAndOpen(openHub().findViewById(R.id.app_lock_text_view), SampleConfirmPatternActivity.class), pattern);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), started.getComponent().getClassName());
        // The controller is returned rather than the activity, so the caller can still drive later
        // lifecycle steps.
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class, started).setup();
        idle();
        return list;
    }

    /** Drags the seek bar's thumb to the given progress and lets go, as a finger does. */
    public static void drag(SeekBar bar, int progress) {
        // Maps progress linearly across the track between the paddings: a bar 300 wide with 10
        // padding on each side and max 10, at progress 2, gives 10 + 280 * 2 / 10 = 66.
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        // Only a down and an up are sent, both at the same x and the same time and at half the
        // bar's height, with no move events between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
    }

    /** Draws the pattern through the cells (0 to 8, row by row) on the pattern screen's grid. */
    public static void draw(Activity screen, int... cells) {
        View grid = screen.findViewById(R.id.pl_pattern);
        // Each of the 3 by 3 cells gets a third of the padded area, and every touch lands on a
        // cell's centre.
        float cellWidth = (grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight()) / 3f;
        float cellHeight = (grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell 5, for example, is column 5 % 3 = 2 and row 5 / 3 = 1, so x is the left padding
            // plus 2.5 cell widths and y is the top padding plus 1.5 cell heights.
            float x = grid.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cellWidth;
            float y = grid.getPaddingTop() + (cells[i] / 3 + 0.5f) * cellHeight;
            // The first cell starts the stroke with ACTION_DOWN, later cells extend it with
            // ACTION_MOVE, and an ACTION_UP at the last cell ends it; an empty cells array sends
            // no events at all.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** The saved form of the pattern through the cells. */
    public static String pattern(int... cells) {
        List<PatternView.Cell> pattern = new ArrayList<>();
        for (int cell : cells) {
            // Cell.of takes the row first and then the column, so cell 5 becomes row 1, column 2,
            // the same layout that draw uses.
            pattern.add(PatternView.Cell.of(cell / 3, cell % 3));
        }
        // The library's own helper does the hashing, so tests can compare the result with what the
        // app stored.
        return PatternUtils.patternToSha1String(pattern);
    }

    /** Picks the question from the drop-down, types the answer and saves; returns what saving started. */
    public static Intent answerSecretQuestion(Activity screen, int question, String answer) {
        // The spinner's choices show in a popup window whose content is a RecyclerView; the child
        // at the question index is clicked.
        screen.findViewById(R.id.app_lock_ques_spinner).performClick();
        idle();
        ((RecyclerView) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(question).performClick();
        ((EditText) screen.findViewById(R.id.app_lock_answer)).setText(answer);
        // tap returns the intent that saving started, which callers can hand to open.
        return tap(screen.findViewById(R.id.app_lock_save_button));
    }

    /** Lets this app read the usage stats or not, as the user does on the usage access screen. */
    public static void setUsageAccess(boolean allowed) {
        // Sets the usage stats app op for this app's uid and package, using MODE_IGNORED when
        // access is refused.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode("android:get_usage_stats",
                app().getApplicationInfo().uid, app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /**
     * Robolectric's WallpaperManager keeps the bitmap that setBitmap sets but leaves getDrawable
     * to the framework, which finds no wallpaper service: this hands the kept bitmap back.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperDrawableShadow extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Only the system wallpaper's bitmap is read; when none has been set, getDrawable
            // returns null.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(app().getResources(), bitmap);
        }
    }
}
