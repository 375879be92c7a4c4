/*
 * Shows one wallpaper as a card in a RecyclerView. The constructor finds the card's views and
 * wires click and long-press handlers. bindView fills the cover image and an optional download
 * count from a WallpaperContent, and toggleMultiSelectMode shows or hides a selection checkbox.
 * Clicks and long presses are passed, with the adapter position and this holder, to the listener
 * kept by the base class after it is cast to WallpaperViewHolderCardListener. The constructor must
 * find every view before it calls onViewHolderCreated, because that method uses mCardMainLayout.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rallenex.common.CustomLog;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

public class MyWallpapersViewHolder extends ThemeStoreBaseViewHolder<WallpaperContent> {

    protected RelativeLayout mWallpaperTopLayout;
    protected ImageView mWallpaperImageView;
    protected LinearLayout mWallpaperDownloadLayout;
    protected TextView mWallpaperDownloadView;
    /**
     * Check mark image, visible only while multi-select mode is on and the bound item is selected.
     */
    protected ImageView mMultiSelectCheckBox;
    /**
     * Container of the check mark; it is GONE outside multi-select mode, so it takes no space in
     * the card.
     */
    protected RelativeLayout mCheckBoxLayout;

    // Constructor of view holder
    public MyWallpapersViewHolder(View v, ViewHolderCardListener viewHolderCardListener) {
        super(v, viewHolderCardListener);

        mCardMainLayout = (RelativeLayout) v.findViewById(R.id.mywallpaper_wallpaper_layout);
        mWallpaperTopLayout = (RelativeLayout) v.findViewById(R.id.mywallpaper_wallpaper_top_layout);
        mWallpaperImageView = (ImageView) v.findViewById(R.id.mywallpaper_wallpaper_image);
        mWallpaperDownloadLayout = (LinearLayout) v.findViewById(R.id.mywallpaper_wallpaper_download_layout);
        mWallpaperDownloadView = (TextView) v.findViewById(R.id.mywallpaper_wallpaper_download_tv);
        mMultiSelectCheckBox = (ImageView) v.findViewById(R.id.mywallpaper_checkbox);
        mCheckBoxLayout = (RelativeLayout) v.findViewById(R.id.mywallpaper_checkbox_layout);

        // Runs last so that mCardMainLayout is already assigned when layout params and listeners
        // are attached to it.
        onViewHolderCreated();
    }

    @Override
    public void bindView(WallpaperContent wallpaperContent, boolean hideDownloadCount) {
        Context context = itemView.getContext();

        /**
         * - If the download count is to be hidden, hide its layout
         * - Other wise set the value in thousands scale
         */
        if (hideDownloadCount || wallpaperContent.getDownloads() == 0) {
            mWallpaperDownloadLayout.setVisibility(View.GONE);
        } else if (wallpaperContent.getDownloads() != 0) {
            mWallpaperDownloadLayout.setVisibility(View.VISIBLE);
            mWallpaperDownloadView.setText((wallpaperContent.getDownloads()/1000) + context.getResources().getString(R.string.ts_download_k));
        }

        String coverImg = wallpaperContent.getCoverImage();
        if (!TextUtils.isEmpty(coverImg)) {
            String coverImageUrl = coverImg;
            // A wallpaper marked downloaded loads its stored cover value unchanged; any other
            // wallpaper's cover goes through appendHttpToUrl before loading.
            if (!wallpaperContent.isDownloaded()) {
                coverImageUrl = CommonUtils.appendHttpToUrl(coverImg);
            }

            // Picasso shows the placeholder until the load ends, and fit() scales the bitmap to
            // the image view's measured size. An empty cover string makes no request at all.
            Picasso.with(context)
                    .load(coverImageUrl)
                    .placeholder(context.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null))
                    .fit()
                    .into(mWallpaperImageView);
        }
    }

    // Method called when view holder created - to initialise and bind stuff
    @Override
    protected void onViewHolderCreated() {
        mCardMainLayout.setLayoutParams(getLayoutParams());

        mCardMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the holder
                    // is not bound to an item, so clicks in that state are dropped.
                    if (mViewHolderCardListener.get() != null && getAdapterPosition() >= 0) {
                        // The cast throws ClassCastException if the adapter's listener is not a
                        // WallpaperViewHolderCardListener; the catch below logs that instead of
                        // letting the click crash.
                        WallpaperViewHolderCardListener cardListener = (WallpaperViewHolderCardListener)mViewHolderCardListener.get();
                        cardListener.onCardClicked(getAdapterPosition(), MyWallpapersViewHolder.this);
                    }

                } catch(Exception e) {
                    CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                }
            }
        });

        mCardMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mViewHolderCardListener.get() != null && getAdapterPosition() >= 0) {
                        WallpaperViewHolderCardListener cardListener = (WallpaperViewHolderCardListener)mViewHolderCardListener.get();
                        cardListener.onCardLongPressed(getAdapterPosition(), MyWallpapersViewHolder.this);
                    }

                } catch(Exception e) {
                    CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                }

                // Returning true consumes the long press, so the plain click handler does not also
                // fire for the same touch.
                return true;
            }
        });
    }

    /**
     * Puts the placeholder thumbnail in place of the cover, for cards whose content could not be
     * found.
     */
    public void showDefaultView(Context context) {
        mWallpaperImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null));
    }

    // Method to manage checkbox visibility and visibility of checked icon
    public void toggleMultiSelectMode(WallpaperContent wallpaperContent, boolean isMutliSelectModeOn) {
        // In multi-select mode the checkbox area is visible and the check mark follows
        // isSelected(). INVISIBLE keeps the mark's space, so the card does not shift when the mark
        // toggles.
        if (isMutliSelectModeOn) {
            mCheckBoxLayout.setVisibility(View.VISIBLE);
            if (wallpaperContent.isSelected()) {
                mMultiSelectCheckBox.setVisibility(View.VISIBLE);
            } else {
                mMultiSelectCheckBox.setVisibility(View.INVISIBLE);
            }

        } else {
            mCheckBoxLayout.setVisibility(View.GONE);
            mMultiSelectCheckBox.setVisibility(View.INVISIBLE);
        }
    }
}
