/*
 * Binds downloaded wallpapers into grid cards and tracks a multi-select mode that a long press
 * turns on. The list is the caller's own object, read by position on each bind and click, so the
 * caller refills it in place and notifies. In multi-select, a tap toggles the item's selected flag
 * and its membership in mSelectedWallpaperList; otherwise the tap forwards the item to the nav
 * listener and logs analytics and a real-time event. Taps in multi-select and long presses call
 * the multi-select listener so the host can update its count, and removeMultiSelectMode unwinds
 * all selection state.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.ui.wallpaper.listener.MultiSelectListener;
import com.rallenex.themestore.ui.wallpaper.listener.WallpaperBottomNavItemClickListener;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * MyWallpapersAdapter is used to display the list of downloaded wallpapers on the RecyclerView
 */
public class MyWallpapersAdapter extends RecyclerView.Adapter<ThemeStoreBaseViewHolder>
        implements ThemeStoreBaseViewHolder.WallpaperViewHolderCardListener {
    private final String TAG = MyWallpapersAdapter.class.getSimpleName();
    private Context mContext;
    private List<WallpaperContent> mMyWallpapersList = new ArrayList<>();
    /**
     * Set by a long press and cleared only by removeMultiSelectMode.
     */
    private boolean mMultiSelectMode = false;
    /**
     * Holds the items whose selected flag is set; each add or remove happens together with a flag
     * change, so the list and the flags stay in step.
     */
    private ArrayList<WallpaperContent> mSelectedWallpaperList = new ArrayList<>();
    /**
     * Read once from preferences at construction, so a later change to the preference shows only
     * in a new adapter.
     */
    private boolean mHideDownloadCount;
    private WallpaperBottomNavItemClickListener mNavItemClickListener;
    private MultiSelectListener mMultipleSelectListener;
    private ThemeStorePreferences mThemeStorePreferences;

    //Initialise the adapter variables
    public MyWallpapersAdapter(Context context, List<WallpaperContent> myWallpapersList,
                               WallpaperBottomNavItemClickListener navItemClickListener,
                               MultiSelectListener multipleSelectListener) {
        mContext = context;
        mThemeStorePreferences = ThemeStorePreferences.getInstance(context);
        // Keeps the caller's list reference, not a copy, so in-place refills show after a notify.
        mMyWallpapersList = myWallpapersList;
        mHideDownloadCount = mThemeStorePreferences.isHideDownloadCount();
        mNavItemClickListener = navItemClickListener;
        mMultipleSelectListener = multipleSelectListener;
    }

    @Override
    public ThemeStoreBaseViewHolder<WallpaperContent> onCreateViewHolder(ViewGroup viewGroup, int position) {
        View myWallpapersView;

        //inflate the CardView for the photo
        myWallpapersView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.
                item_mywallpaper, null);

        return new MyWallpapersViewHolder(myWallpapersView, this);
    }

    @Override
    public int getItemCount() {
        return mMyWallpapersList.size();
    }

    @Override
    public void onBindViewHolder(ThemeStoreBaseViewHolder holder, int position) {
        // Holders of other types and an empty list bind nothing; a null entry gets the holder's
        // default view instead of data.
        if (holder instanceof MyWallpapersViewHolder && mMyWallpapersList != null
                && mMyWallpapersList.size() != 0) {
            WallpaperContent wallpaperContent = mMyWallpapersList.get(position);
            if (wallpaperContent == null) {
                CustomLog.v(TAG, "WallpaperContent is null");
                ((MyWallpapersViewHolder) holder).showDefaultView(mContext);
            } else {
                // Each bind reapplies the multi-select state, so a full notify redraws it on
                // recycled holders.
                holder.bindView(wallpaperContent, mHideDownloadCount);
                ((MyWallpapersViewHolder) holder).toggleMultiSelectMode(wallpaperContent, mMultiSelectMode);
            }
        }
    }

    @Override
    public void onCardClicked(int position) {

    }

    @Override
    public void onCardClicked(int position, ThemeStoreBaseViewHolder holder) {
        //Card Click Listener

        WallpaperContent wpc = mMyWallpapersList.get(position);
        if (wpc != null) {
            //Single and multiple select comparison
            if (mMultiSelectMode) {
                // In multi-select a tap flips the item: a selected item is unselected and removed,
                // and any other item is selected and added.
                if (wpc.isSelected()) {
                    wpc.setSelected(false);
                    mSelectedWallpaperList.remove(wpc);
                    ((MyWallpapersViewHolder) holder).mMultiSelectCheckBox.setVisibility(View.INVISIBLE);
                } else {
                    wpc.setSelected(true);
                    mSelectedWallpaperList.add(wpc);
                    ((MyWallpapersViewHolder) holder).mMultiSelectCheckBox.setVisibility(View.VISIBLE);
                }
                // A full refresh follows the direct checkbox change so every bound holder matches
                // the flags.
                notifyDataSetChanged();
                mMultipleSelectListener.onWallpaperSelect();
            } else {
                //Simple Click
                mNavItemClickListener.onMyWallpapersItemClicked(wpc, position);

                AppModule.getInstance().getAnalyticsMonitor().trackEvent("Wallpapers",
                        "Wallpapers", "Viewed",
                        String.valueOf(wpc.getId()), 0L);

                FcmNotificationUtil.sendRealTimeEvent(mContext, wpc.getId() + "",
                        "V", "STR");
            }
        }
    }

    @Override
    public void onCardLongPressed(int position, ThemeStoreBaseViewHolder holder) {
        //activate multiSelectMode when longPressed
        mMultiSelectMode = true;
        // A long press always selects the item; an item that is already selected stays selected
        // rather than toggling, and the listener is still called.
        WallpaperContent wpc = mMyWallpapersList.get(position);
        if (wpc != null) {
            if (!wpc.isSelected()) {
                wpc.setSelected(true);
                mSelectedWallpaperList.add(wpc);
                ((MyWallpapersViewHolder) holder).mMultiSelectCheckBox.setVisibility(View.VISIBLE);
            }
            mMultipleSelectListener.onWallpaperSelect();
            notifyDataSetChanged();
        }
    }

    /**
     * It's used to notify the callers that the image has been
     * loaded successfully.
     * @param position The position of the element in the holder
     */
    @Override
    public void onImageLoaded(int position) {

    }

    /**
     * It's used to notify the callers that the image load
     * fails.
     * @param position The position of the element in the holder
     */
    @Override
    public void onImageLoadingFailed(int position) {

    }

    public ArrayList<WallpaperContent> getSelectedWallpaperList() {
        return mSelectedWallpaperList;

    }

    public boolean isMultiSelectMode() {
        return mMultiSelectMode;
    }

    /**
     * Clears the list and each listed item's selected flag.
     */
    public void removeMultiSelectMode() {
        // Only items in the selection list have their flag cleared, which relies on the list and
        // the flags staying in step.
        mMultiSelectMode = false;
        for (WallpaperContent wpc : mSelectedWallpaperList) {
            wpc.setSelected(false);
        }
        mSelectedWallpaperList.clear();
        notifyDataSetChanged();
    }
}
