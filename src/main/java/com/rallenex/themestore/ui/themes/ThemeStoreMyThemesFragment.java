/*
 * Shows the themes available offline as a three-column grid, with a progress layout shown while
 * they load. onCreateView inflates the layout once and reuses it on later calls. onStart resets
 * the shared mThemeList, switches to the progress view and posts message 1 to the inner
 * MyThemesHandler. That handler fills the list from the theme engine's offline themes, hides the
 * progress view, and creates or refreshes the adapter. The handler, not the fragment, is given to
 * the adapter as its click listener, so item clicks reach the handler's onMyThemeItemClicked,
 * which opens the detail fragment inside the parent ThemeStoreFragment.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.service.model.ThemeDetailContent;
import com.rallenex.themestore.service.model.ThemeInfo;
import com.rallenex.themestore.ui.CustomRecyclerView;
import com.rallenex.themestore.ui.themes.listener.ThemesBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryTags;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeStoreMyThemesFragment extends Fragment implements ThemesBottomNavItemClickListener {

    private String TAG = ThemeStoreMyThemesFragment.class.getSimpleName();
    private View mView;
    private RelativeLayout mProgressBarLayout;
    private MyThemesHandler mHandler;
    /**
     * Backing list for the adapter. It is cleared and refilled in place on each start, and set to
     * null in onDestroyView, which is why onStart recreates it when it is null.
     */
    private List<ThemeInfo> mThemeList = new ArrayList<>();
    private GridLayoutManager mLayoutManager;
    private CustomRecyclerView mRecyclerView;
    private ThemeStoreMyThemesAdapter mThemeStoreMyThemesAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // setRetainInstance keeps this fragment object, and with it mView and the other fields,
        // across configuration changes, so onCreateView may find a view that is already inflated.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A retained view may still be attached to an earlier container. A view can have only one
        // parent, and adding it again would throw, so it is removed from that parent first.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_mythemes, container, false);
        }

        // A new handler is made on each view creation, and the child views are looked up again
        // even when mView is reused.
        mHandler = new MyThemesHandler();
        mProgressBarLayout = (RelativeLayout) mView.findViewById(R.id.themestore_mythemes_circular_progress_layout);
        mRecyclerView = (CustomRecyclerView) mView.findViewById(R.id.themestore_mythemes_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        // The grid has three columns, and getSpanSize returns 1 for every position, so each item
        // takes exactly one cell.
        mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the list, the adapter and the recycler references. Removing a pending message 1
        // keeps the handler from touching these after the view is gone.
        if (mThemeList != null) {
            mThemeList.clear();
            mThemeList = null;
        }
        mThemeStoreMyThemesAdapter = null;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.invalidate();
            mRecyclerView = null;
        }

        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The body runs only while the fragment has an activity, which is cast to
        // ThemeStoreActivity.
        ThemeStoreActivity themeStoreActivity = (ThemeStoreActivity) getActivity();
        if (themeStoreActivity != null) {
            // Sets up the toolbar with the store title and no home button, free text or applied
            // date.
            themeStoreActivity.showHomeButton(false, false);
            themeStoreActivity.setToolBarTitle(getResources().getString(R.string.toolbar_title_themestore));
            themeStoreActivity.setToolbarFreeText(null);
            themeStoreActivity.setThemeAppliedDate(null);
            CommonUtils.updateToolbarLayoutInfo(ThemeStoreModule.getInstance().getThemeToolbarLayout(),
                    getString(R.string.toolbar_title_themestore), "", false, "", false, false);
            // The list is null after onDestroyView and kept otherwise. Clearing it here avoids
            // duplicates, because the handler appends to it with addAll.
            if (mThemeList == null) {
                mThemeList = new ArrayList<>();
            } else {
                mThemeList.clear();
            }
            showDefaultView(true);

            if (mHandler == null) {
                mHandler = new MyThemesHandler();
            }
            // Load the offline themes shortly after the progress view is shown
            mHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * The fragment's own listener methods do nothing; clicks from the adapter reach
     * MyThemesHandler instead.
     */
    @Override
    public void onMyThemeItemClicked(String pkgName, ThemeDetailContent themeDetailContent, int position) {

    }

    @Override
    public void onPopularItemClicked(String pkgName, ThemeContent themeContent) {

    }

    @Override
    public void onPopularDetailItemClicked(Bundle bundle, List<Drawable> allDrawables) {

    }

    /**
     * true shows the progress layout and hides the grid; false does the reverse. Both views must
     * have been looked up in onCreateView first.
     */
    private void showDefaultView(boolean isVisible) {
        if (isVisible) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        showProgressBar(isVisible);
    }

    private void showProgressBar(boolean isVisible) {
        if (isVisible) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Created with no Looper argument inside lifecycle callbacks, so its messages run on the main
     * thread, where the list and views can be touched.
     */
    class MyThemesHandler extends Handler implements ThemesBottomNavItemClickListener {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Appends to the list that onStart cleared. The adapter is created only on the
                    // first non-empty load and is given mThemeList; later loads reuse it and call
                    // notifyDataSetChanged.
                    mThemeList.addAll(ThemeStoreModule.getInstance().getThemeEngine().getOfflineThemes());
                    showDefaultView(false);
                    // With an empty result the grid is shown but no adapter is set or refreshed.
                    if (!mThemeList.isEmpty()) {
                        if (mThemeStoreMyThemesAdapter == null) {
                            mThemeStoreMyThemesAdapter = new ThemeStoreMyThemesAdapter(getContext(), mThemeList, this);
                            mRecyclerView.setAdapter(mThemeStoreMyThemesAdapter);
                        }

                        // Any exception from the refresh is logged and swallowed, so message
                        // handling still completes.
                        try {
                            mThemeStoreMyThemesAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            String errorMsg = "Error while calling mThemeStoreMyThemesAdapter.notifyDataSetChanged()";
                            CustomLog.e(TAG, errorMsg);
                            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onMyThemeItemClicked(String pkgName, ThemeDetailContent themeDetailContent, int position) {
            // Acts only when this fragment is nested in a ThemeStoreFragment. The activity's
            // detail fragment is given the content and position, initialised with the package
            // name, and then shown in the parent's frame under the THEME_DETAIL tag.
            Fragment fragment = getParentFragment();
            if (fragment != null && fragment instanceof ThemeStoreFragment) {
                final ThemeStoreDetailFragment themeDetailFragment = ((ThemeStoreActivity) getActivity()).getThemeDetailFragment();
                themeDetailFragment.setMyThemeDetailContent(themeDetailContent, position);
                themeDetailFragment.init(pkgName);
                ThemeStoreFragment themeStoreFragment = (ThemeStoreFragment) fragment;
                if (themeStoreFragment != null) {
                    themeStoreFragment.inflateFragment(themeStoreFragment.getFrameLayoutId(),
                            themeDetailFragment,
                            CategoryTags.THEME_DETAIL.toString());
                }
            }
        }

        @Override
        public void onPopularItemClicked(String pkgName, ThemeContent themeContent) {

        }

        @Override
        public void onPopularDetailItemClicked(Bundle bundle, List<Drawable> allDrawables) {

        }
    }
}
