/*
 * Shows the wallpapers already downloaded to the device in a three-column grid and lets the user
 * select several of them for deletion. Loading goes through the inner handler's message 1, which
 * refills mWallpaperList from the wallpaper engine and then creates or notifies the adapter.
 * onStart and setFragmentVisibility reach it through checkStoragePermission, which posts only
 * while mIsVisibleToUser is true and the permission check passes; a granted permission result
 * posts it directly. Without permission, an explanatory dialog leads to the runtime request or,
 * once a request has been made and no rationale is offered, to the app settings screen. The
 * handler also receives the adapter's click and selection callbacks, opening the detail fragment
 * or reporting the selected count to ThemeStoreActivity.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.model.analytics.AnalyticsEvent;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.wallpaper.WallPaperInfo;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailsContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.CustomRecyclerView;
import com.rallenex.themestore.ui.base.ThemeStoreBaseFragment;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.ui.wallpaper.listener.MultiSelectListener;
import com.rallenex.themestore.ui.wallpaper.listener.WallpaperBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.WallpaperCategoryTags;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class MyWallpaperFragment extends ThemeStoreBaseFragment {

    private final String TAG = MyWallpaperFragment.class.getSimpleName();

    /**
     * Root view kept across onCreateView calls; because the instance is retained, a later call
     * reuses it instead of inflating again.
     */
    private View mView;
    private CustomRecyclerView mRecyclerView;
    /**
     * The same list object the adapter reads from; it is refilled in place so the adapter sees new
     * data, set to null in onDestroyView and recreated in onStart.
     */
    private List<WallpaperContent> mWallpaperList = new ArrayList<>();
    private GridLayoutManager mLayoutManager;
    private RelativeLayout mProgressBarLayout;
    private MyWallpapersAdapter mMyWallpapersAdapter;
    /**
     * Loads the list on message 1 and is also given to the adapter as both its click listener and
     * its multi-select listener.
     */
    private MyWallpapersHandler mHandler;
    /**
     * Gates checkStoragePermission; it is set only through setIsVisibleToUser, so it stays false
     * until a caller marks the fragment visible.
     */
    private boolean mIsVisibleToUser;
    /**
     * Resource label formatted into the permission dialog messages and the denial toast.
     */
    private String mAction;
    private TextView mTvNoDownloadedWallPaper;

    @Override
    protected void setDataListener() {
        // Empty
    }

    @Override
    protected void removeDataListener() {
        // Empty
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps this instance, including mView and the list, across activity recreation, which is
        // why onCreateView may find mView already set.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getString(R.string.action_view_wallpapers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (mView != null) {
            // A reused view may still be attached to the previous container; a View can have only
            // one parent, so returning it for re-adding without detaching it first would throw.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_my_wallpaper, container, false);
        }

        // A fresh handler each time the view is created; onDestroyView removes pending loads and
        // nulls it.
        mHandler = new MyWallpapersHandler();
        mProgressBarLayout = (RelativeLayout) mView
                .findViewById(R.id.themestore_mywallpapers_circular_progress_layout);
        mRecyclerView = (CustomRecyclerView) mView.findViewById(R.id.themestore_mywallpapers_recyclerview);
        mTvNoDownloadedWallPaper = (TextView) mView.findViewById(R.id.tv_no_downloaded_wallpaper);


        mRecyclerView.setHasFixedSize(true);

        // Three vertical columns; with every span size 1 each item fills one cell, so seven
        // wallpapers lay out as rows of 3, 3 and 1.
        mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        ((ThemeStoreActivity) getActivity()).showHomeButton(false, false);

        ((ThemeStoreActivity) getActivity()).setToolBarTitle(getResources().
                getString(R.string.toolbar_title_themestore));
        ((ThemeStoreActivity) getActivity()).setToolbarFreeText(null);
        ((ThemeStoreActivity) getActivity()).setThemeAppliedDate(null);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the shared wallpaper toolbar to the store title with empty texts and false flags
        // before any load.
        CommonUtils.updateToolbarLayoutInfo(ThemeStoreModule.getInstance().getWallpaperToolbarLayout(),
                getString(R.string.toolbar_title_themestore), "", false,
                "", false, false);
        // The list is null after onDestroyView, so it is rebuilt here before a load can touch it.
        if (mWallpaperList == null) {
            mWallpaperList = new ArrayList<>();
        } else {
            mWallpaperList.clear();
        }

        if (mHandler == null) {
            mHandler = new MyWallpapersHandler();
        }
        // Posts the load only if the fragment is marked visible; otherwise nothing happens until
        // setFragmentVisibility is called.
        checkStoragePermission();
    }

    @Override
    public void onResultEnd(int sktError) {
    }

    /**
     * Show the progress bar and not show the RecyclerView
     * if hideRecyclerView is true
     * else
     * not show the progress bar but show the RecyclerView
     *
     * @param hideRecyclerView : true or false
     */
    private void showDefaultView(boolean hideRecyclerView) {
        if (hideRecyclerView) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);

        }
        showProgressBar(hideRecyclerView);
    }

    /**
     * Enable/Disable the mRecyclerView Progress Bar
     */
    private void showProgressBar(boolean isShow) {
        if (isShow) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3, the code requestPermission uses, is handled; an empty result array
        // is ignored.
        if (grantResults != null && grantResults.length > 0
                && requestCode == 3) {
            try {
                // Index 0 suffices because a single permission is requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mHandler == null) {
                        mHandler = new MyWallpapersHandler();
                    }
                    // A grant loads directly after 100 ms without rechecking mIsVisibleToUser.
                    mHandler.sendEmptyMessageDelayed(1, 100);
                } else {
                    CommonUtils.showShortToast(getContext(),
                            getContext().getString(R.string.deny_message, mAction));
                    // On denial no load is posted, so the spinner is hidden here.
                    showProgressBar(false);
                }
            } catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
    }

    private void requestPermission() {
        // Below Android M permissions are granted at install time, so nothing is requested; if the
        // permission is already granted, nothing happens either.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.app.ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The system offers a rationale after a plain denial; the preference is set so
                // later calls know a request has already been made.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ThemeStorePreferences.getInstance(getContext())
                            .commitBoolean("wallpaper_permission_denied", true);
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            3);
                } else {
                    // No rationale means either a first request or a denial the system will no
                    // longer prompt for; the stored flag tells the two apart and sends the second
                    // case to the settings dialog.
                    if (ThemeStorePreferences.getInstance(getContext()).
                            getBoolean("wallpaper_permission_denied")) {
                        showPermissionDialog();
                    } else {
                        ThemeStorePreferences.getInstance(getContext())
                                .commitBoolean("wallpaper_permission_denied", true);
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);
                    }
                }
            }
        }
    }

    /**
     * Created in lifecycle callbacks, so its messages run on the main thread alongside the view
     * updates they make.
     */
    class MyWallpapersHandler extends Handler implements MultiSelectListener,
            WallpaperBottomNavItemClickListener {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    // The list is refilled rather than replaced, because the adapter holds this
                    // same list object.
                    if (!mWallpaperList.isEmpty()) {
                        mWallpaperList.clear();
                    }
                    mWallpaperList.addAll(ThemeStoreModule.getInstance()
                            .getWallPaperEngine().getDownloadedWallPapers());
                    // Shows the grid and hides the spinner whether or not any wallpapers were
                    // found.
                    showDefaultView(false);

                    if (!mWallpaperList.isEmpty()) {
                        mTvNoDownloadedWallPaper.setVisibility(View.GONE);
                        // The adapter is created once and then only notified; an empty list shows
                        // the empty-state text and notifies any existing adapter.
                        if (mMyWallpapersAdapter == null) {
                            mMyWallpapersAdapter = new MyWallpapersAdapter(getContext(),
                                    mWallpaperList, this, this);
                            mRecyclerView.setAdapter(mMyWallpapersAdapter);
                        }
                        try {
                            mMyWallpapersAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            CustomLog.e(TAG, "Error while calling mMyWallpapersAdapter.notifyDataSetChanged()");
                            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                        }
                    } else {
                        mTvNoDownloadedWallPaper.setVisibility(View.VISIBLE);
                        if (mMyWallpapersAdapter != null) {
                            mMyWallpapersAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMyWallpapersItemClicked(WallpaperContent wallpaperContent, int position) {
            // Acts only when nested in a WallpaperFragment, whose frame hosts the detail view;
            // otherwise the click does nothing.
            Fragment wallpaperFragment = getParentFragment();
            if (wallpaperFragment != null && wallpaperFragment instanceof WallpaperFragment) {
                WallpaperDetailFragment wallpaperDetailFragment = ((ThemeStoreActivity) getActivity()).
                        getWallpaperDetailFragment();
                // The content is marked downloaded, then handed to the activity's detail fragment
                // together with its grid position.
                wallpaperContent.setDownloaded(true);
                wallpaperDetailFragment.setWallpaperContent(wallpaperContent, position);
                ((WallpaperFragment) wallpaperFragment).inflateFragment(
                        ((WallpaperFragment) wallpaperFragment).getFrameLayoutId(),
                        wallpaperDetailFragment, WallpaperCategoryTags.WALLPAPER_DETAIL.toString());
            }
        }

        @Override
        public void onPopularItemClicked(WallpaperContent wallpaperContent, int position) {

        }

        @Override
        public void onPopularDetailItemClicked(List<Drawable> itemList) {
            // Empty
        }

        @Override
        public void onWallpaperSelect() {
            // Pushes the current selection size to the activity after each change; for example,
            // three checked cards give a count of 3.
            if (mMyWallpapersAdapter != null) {
                ArrayList<WallpaperContent> selectedWallpaperList = mMyWallpapersAdapter.getSelectedWallpaperList();
                if (selectedWallpaperList != null) {
                    ((ThemeStoreActivity) getContext()).setMultipleDeleteCount(selectedWallpaperList.size());
                }
            }
        }
    }

    /**
     * Returns false before the first load, when no adapter exists yet.
     */
    public boolean isMultipleSelectedModeEnable() {
        if (mMyWallpapersAdapter != null) {
            return mMyWallpapersAdapter.isMultiSelectMode();
        } else {
            return false;
        }
    }

    /**
     * Release the mMyWallpapersAdapter selected wallpaper list
     * and application bar mode
     */
    public void releaseMultipleSelectMode() {
        // Without an adapter there is no selection to undo, and the activity's mode is left alone.
        if (mMyWallpapersAdapter != null) {
            mMyWallpapersAdapter.removeMultiSelectMode();
            ((ThemeStoreActivity) getContext()).releaseMultipleMode();
        }
    }

    /**
     * To Delete multiple selected wallpapers from the device
     * Release the multiple select mode and update the
     * data source if new wallpaper are available after deleting
     * selected wallpapers else show no downloaded wallpaper available.
     */
    public void deleteWallpapers() {
        // Each selected entry becomes a WallPaperInfo carrying its id and its details content with
        // the downloaded flag set, and the ids are also collected for the analytics label.
        List<WallPaperInfo> mDeleteWallpaperList = new ArrayList<>();
        if (mMyWallpapersAdapter != null) {
            ArrayList<WallpaperContent> selectedWallpaperList = mMyWallpapersAdapter.getSelectedWallpaperList();

            List<Long> ids = new ArrayList<>();

            if (selectedWallpaperList != null && selectedWallpaperList.size() > 0) {

                WallPaperInfo wallPaperInfo;
                WallpaperContent wallpaperContent;
                //Creating WallPaperInfo using selectedWallpaperList Objects
                for (int i = 0; i < selectedWallpaperList.size(); i++) {

                    wallpaperContent = selectedWallpaperList.get(i);
                    // Only entries whose selected flag is still set are turned into delete
                    // requests.
                    if (wallpaperContent.isSelected()) {
                        wallPaperInfo = new WallPaperInfo();
                        wallPaperInfo.setId(wallpaperContent.getId());

                        WallpaperDetailsContent mContent = wallpaperContent.getWallpaperDetailsContent();
                        mContent.setDownloaded(true);
                        wallPaperInfo.setWallpaperDetailsContent(mContent);
                        mDeleteWallpaperList.add(wallPaperInfo);

                        ids.add(wallPaperInfo.getId());
                    }
                }
            }

            //call SDK method to delete
            if (mDeleteWallpaperList != null && mDeleteWallpaperList.size() > 0) {
                ThemeStoreModule.getInstance().getWallPaperEngine().
                        deleteWallPapers(mDeleteWallpaperList);
                // Ids are joined with pipes, so ids 12 and 40 give the label 12|40.
                AnalyticsEvent event = (new AnalyticsEvent.Builder()).withEventName("Wallpapers_Deleted")
                        .withLabel(TextUtils.join("|", ids)).build();
                AppModule.getInstance().getAnalyticsMonitor().trackEvent(event);
            }

            // Selection is cleared before the reload, so the refreshed grid shows no checked cards
            // and the activity leaves multi-select mode.
            releaseMultipleSelectMode();

            //if after the deletion not wallpaper available then show no wallpaper
            mWallpaperList.clear();
            // The list is reloaded from the engine rather than edited locally, so the grid and the
            // empty-state text follow what the engine still reports.
            mWallpaperList.addAll(ThemeStoreModule.getInstance()
                    .getWallPaperEngine().getDownloadedWallPapers());
            mMyWallpapersAdapter.notifyDataSetChanged();
            if (mWallpaperList != null && mWallpaperList.size() > 0) {
                mTvNoDownloadedWallPaper.setVisibility(View.GONE);
            } else {
                mTvNoDownloadedWallPaper.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops any selection, so the activity does not stay in multi-select
        // mode.
        releaseMultipleSelectMode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The list, adapter, RecyclerView reference and handler are dropped here; onStart and
        // onCreateView rebuild them.
        if (mWallpaperList != null) {
            mWallpaperList.clear();
            mWallpaperList = null;
        }

        mMyWallpapersAdapter = null;

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.invalidate();
            mRecyclerView = null;
        }

        if (mHandler != null) {
            // Removing pending message 1 stops a delayed load from running after the views it
            // would update have been released.
            mHandler.removeMessages(1);
            mHandler = null;
        }
    }

    /**
     * set the visibility of our fragment means our fragment
     * can display to the user or not
     * @param isVisibleToUser : true our fragment can displayed to the user
     *                        false our fragment cannot displayed to the user
     */
    public void setIsVisibleToUser(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
    }

    /**
     * Sets the visibility of the fragment and checks the storage permission.
     * @param isVisibleToUser : true our fragment can displayed to the user
     *                        false our fragment cannot displayed to the user
     */
    public void setFragmentVisibility(boolean isVisibleToUser) {
        // Each call rechecks permission, so marking the fragment visible can start a load or open
        // a dialog.
        setIsVisibleToUser(isVisibleToUser);
        checkStoragePermission();
    }

    /**
     * check whether storage permission is enable or not
     * if enable then only load wallpapers
     * else load permission dialog.
     */
    private void checkStoragePermission() {
        // While hidden, nothing happens. When visible, the load is posted if
        // isStoragePermissionEnabled() returns true and a handler exists; otherwise the
        // explanatory dialog is shown.
        if (mIsVisibleToUser) {
            if (isStoragePermissionEnabled() && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(1, 100);
            } else {
                // The dialog needs the fragment attached to an activity for its context.
                if (isAdded()) {
                    showPermissionInfoDialog();
                }
            }
        }
    }

    /**
     * Reached from requestPermission when a request was already made and no rationale is offered;
     * the positive button opens this app's system details screen.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.permission_title).
                setMessage(getString(R.string.permission_message, mAction));
        builder.setPositiveButton(R.string.grant_access, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The URI combines a resource-held scheme with the running package name to target
                // this app's details page.
                Uri uri = Uri.fromParts(getResources().getString(R.string.wallpaper_package),
                        getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }).setNegativeButton(R.string.deny_access, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                CommonUtils.showShortToast(getContext(),
                        getContext().getString(R.string.deny_message, mAction));
                // Refusal ends the wait by hiding the spinner.
                showProgressBar(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * this method will load an alert box with a positive
     * button; on clicking it our code will request the
     * external storage permission and then implements
     * the results based on user selection either grant or denied.
     */
    private void showPermissionInfoDialog() {
        // No negative button is set; OK runs requestPermission, which may request the permission
        // or open the settings dialog instead.
        String message = getString(R.string.permission_format_message, mAction);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.permission_title).
                setMessage(message);
        builder.setPositiveButton(R.string.wallpaper_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                requestPermission();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
