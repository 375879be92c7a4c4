/*
 * Stand-in for the launcher base's Workspace (com.android.launcher3.Workspace): the pager of
 * home screen pages (CellLayouts), laid out side by side, one viewport wide each. Only the
 * members this project calls are here.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.rallenex.customization.QSBSettingPreferences;

import java.util.HashMap;

public class Workspace extends ViewGroup {

    protected Launcher mLauncher;

    /** The search bar view, once the launcher has bound it. */
    protected View mQsb;

    protected QSBSettingPreferences mQsbSettingPreferences;

    private final HashMap<Long, CellLayout> mWorkspaceScreens = new HashMap<Long, CellLayout>();

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
        mQsbSettingPreferences = new QSBSettingPreferences(context);
    }

    /** Adds an empty page at the end, under the given screen id. */
    public CellLayout insertNewWorkspaceScreen(long screenId) {
        CellLayout page = new CellLayout(getContext());
        mWorkspaceScreens.put(screenId, page);
        addView(page);
        return page;
    }

    /** Drops every page. */
    public void removeAllWorkspaceScreens() {
        removeAllViews();
        mWorkspaceScreens.clear();
    }

    public CellLayout getScreenWithId(long screenId) {
        return mWorkspaceScreens.get(screenId);
    }

    /** Takes the item's view off its page. */
    public void removeWorkspaceItem(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public int getViewportWidth() {
        return getMeasuredWidth();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    /**
     * How far the page is from the viewport's centre, in page widths: 0 when centred, -1 or 1
     * when a whole page away (clamped to that range).
     */
    public float getScrollProgress(int screenCenter, View v, int page) {
        int halfViewport = getViewportWidth() / 2;
        int pageWidth = v.getMeasuredWidth();
        if (pageWidth == 0) {
            return 0f;
        }
        float progress = (screenCenter - (v.getLeft() + halfViewport)) / (float) pageWidth;
        return Math.max(-1f, Math.min(1f, progress));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Pages sit edge to edge here, each exactly one parent width, with none of the padding
            // or page spacing that Launcher3's PagedView adds between pages.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
        }
    }
}
