/*
 * Shows theme preview images in a swipeable pager, with one indicator dot per page. onCreate reads
 * the local flag, start position and string list from the arguments before onCreateView runs.
 * initViews then builds the adapter from the drawable list injected through setDrawableList for
 * local themes, or from the string list otherwise. The pager is sized from screen height, and
 * onPageSelected keeps a single dot marked selected.
 */
package com.rallenex.themestore.ui.themes;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeFullScreenImageFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private LinearLayout mPagerIndicator;
    private int mDotsCount;
    /**
     * Holds one ImageView per adapter page, created in setUiPageViewController; onPageSelected
     * indexes it by page position.
     */
    private ImageView mDots[];
    private ThemeStoreFullScreenPagerAdapter mAdapter;
    private boolean mIsLocalTheme;
    private int mPosition;
    private ArrayList<String> mImagesList;
    private ImageView mBackImageView;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Cast from getActivity(), so a host other than ThemeFullScreenImageActivity throws
     * ClassCastException in onCreate.
     */
    private ThemeFullScreenImageActivity mParentActivity;
    private List<Drawable> mDrawableList;

    private static final String IS_LOCAL_THEME = "isLocal";
    private static final String POSITION_ = "position";
    private static final String LIST_OF_IMAGES = "theme_images_list";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_store_fullscreen_image, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParentActivity = (ThemeFullScreenImageActivity) getActivity();
        // Get arguments
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(IS_LOCAL_THEME)) {
                mIsLocalTheme = args.getBoolean(IS_LOCAL_THEME);
            }
            if (args.containsKey(POSITION_)) {
                mPosition = args.getInt(POSITION_);
            }
            // The string list is read only for non-local themes, so a local theme leaves
            // mImagesList null.
            if(!mIsLocalTheme && args.containsKey(LIST_OF_IMAGES)) {
                mImagesList = args.getStringArrayList(LIST_OF_IMAGES);
            }
        }
    }

    private void initViews(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.full_screen_view_pager);
        mPagerIndicator = (LinearLayout) rootView.findViewById(R.id.viewPagerCountDots);
        mBackImageView = (ImageView) rootView.findViewById(R.id.themestore_fullscreen_back_iv);

        // Local themes are backed by mDrawableList, which must be set through setDrawableList
        // before onCreateView calls this.
        if(mIsLocalTheme) {
            mAdapter = new ThemeStoreFullScreenPagerAdapter(getActivity(), null, mDrawableList, true);
        } else {
            mAdapter = new ThemeStoreFullScreenPagerAdapter(getActivity(), mImagesList, null, false);
        }

        mDisplayMetrics = getResources().getDisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Height is screen height minus half the nav bar when one is reported, otherwise minus the
        // status bar. For example, 1920 px with a 126 px nav bar gives 1920 - 63 = 1857.
        int viewPagerHeight = 0;
        int navBarHeight = CommonUtils.getNavBarHeight(mParentActivity);
        if (navBarHeight != 0) {
            viewPagerHeight = mDisplayMetrics.heightPixels - (navBarHeight / 2);
        } else {
            viewPagerHeight = mDisplayMetrics.heightPixels - CommonUtils.getStatusBarHeight(mParentActivity);
        }

        mViewPager.getLayoutParams().height = viewPagerHeight;
        // Width follows height at a fixed 1.73 ratio, truncated to int: a pager 1730 px tall is
        // 1000 px wide.
        mViewPager.getLayoutParams().width = (int) (viewPagerHeight / 1.73);

        mViewPager.setAdapter(mAdapter);
        // The start page comes from the position argument, which stays 0 when absent.
        mViewPager.setCurrentItem(mPosition);
        mViewPager.addOnPageChangeListener(this);

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Dots are built after the adapter is set, so their count matches mAdapter.getCount().
        setUiPageViewController();

        // A single remote image needs no indicator, so the dot row is hidden; local themes keep it
        // whatever their count.
        if(!mIsLocalTheme && mImagesList != null && mImagesList.size() == 1) {
            mPagerIndicator.setVisibility(View.GONE);
        }
    }

    private void setUiPageViewController() {

        mDotsCount = mAdapter.getCount();
        mDots = new ImageView[mDotsCount];

        for (int i = 0; i < mDotsCount; i++) {
            mDots[i] = new ImageView(getActivity());
            mDots[i].setImageDrawable(getResources().getDrawable(R.drawable.unselected_item_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);

            mPagerIndicator.addView(mDots[i], params);
        }

        // With zero pages mDots is empty and this index throws; the exception is caught and
        // logged, and no dot is selected.
        try {
            mDots[0].setImageDrawable(getResources().getDrawable(R.drawable.selected_item_dot));
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // empty
    }

    /**
     * Resets every dot to unselected, then marks the new page's dot; this relies on position
     * staying below mDotsCount, which holds while the adapter's count is unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mDotsCount; i++) {
            mDots[i].setImageDrawable(getResources().getDrawable(R.drawable.unselected_item_dot));
        }

        mDots[position].setImageDrawable(getResources().getDrawable(R.drawable.selected_item_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // empty
    }

    /**
     * The list reference is stored as is and read later by initViews.
     */
    public void setDrawableList(List<Drawable> drawableList) {
        mDrawableList = drawableList;
    }
}
