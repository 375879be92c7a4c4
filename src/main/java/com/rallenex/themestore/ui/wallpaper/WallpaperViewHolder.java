/*
 * Holds the views of one wallpaper card in the popular list. The constructor finds the child views
 * and then calls onViewHolderCreated, which sizes the card and routes taps back to the card
 * listener with the holder's adapter position. bindView shows the download count in thousands and
 * loads the cover image with Picasso, passing the base class callback so load results reach the
 * listener. showDefaultView puts the placeholder in place when the adapter has no content for the
 * card.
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
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

/**
 * It is used for creating custom design as per requirement
 * for wallpaper in Wallpaper section screen.
 */
public class WallpaperViewHolder extends ThemeStoreBaseViewHolder<WallpaperContent> {
    public ImageView mWallpaperImageView;
    public LinearLayout mWallpaperDownloadLayout;
    public TextView mWallpaperDownloadView;
    public RelativeLayout mWallpaperTopLayout;

    public WallpaperViewHolder(View itemView,
                                 ViewHolderCardListener cardListener) {
        super(itemView, cardListener);

        // The main layout has to be found before onViewHolderCreated runs, since that method sets
        // its layout params and click listener.
        mCardMainLayout = (RelativeLayout) itemView.findViewById(R.id.popular_wallpaper_layout);
        mWallpaperTopLayout = (RelativeLayout) itemView.findViewById(R.id.popular_wallpaper_top_layout);
        mWallpaperImageView = (ImageView) itemView.findViewById(R.id.popular_wallpaper_image);
        mWallpaperDownloadLayout = (LinearLayout) itemView.findViewById(R.id.popular_wallpaper_download_layout);
        mWallpaperDownloadView = (TextView) itemView.findViewById(R.id.popular_wallpaper_download_tv);

        onViewHolderCreated();
    }

    @Override
    public void bindView(WallpaperContent wallpaper, boolean hideDownloadCount) {
        final Context context = itemView.getContext();
        /*
          Show download count in thousands
          if(download counts = 12,000)
          output = 12 (in K)
        */
        if(hideDownloadCount || wallpaper.getDownloads() == 0) {
            mWallpaperDownloadLayout.setVisibility(View.GONE);
        } else if (wallpaper.getDownloads() != 0) {
            mWallpaperDownloadLayout.setVisibility(View.VISIBLE);
            // Integer division truncates, so 12,500 downloads show as 12 and 1,999 as 1, followed
            // by the thousands suffix string.
            mWallpaperDownloadView.setText(wallpaper.getDownloads()/1000 + context.getResources().getString(R.string.ts_download_k));
        }

        final String coverImage = wallpaper.getCoverImage();
        // With an empty cover image the image view is left as it is and no load is started.
        if (!TextUtils.isEmpty(coverImage)){
            final String imageUrl = CommonUtils.appendHttpToUrl(coverImage);
            // The placeholder shows while Picasso loads, and fit() scales the image to the image
            // view's measured size.
            Picasso.with(context).load(imageUrl).placeholder(
                    context.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null)).fit().into(mWallpaperImageView, mCallback);
        }
    }

    @Override
    protected void onViewHolderCreated() {
        mCardMainLayout.setLayoutParams(getLayoutParams());
        mCardMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 when the holder is not bound to a position, so
                // such taps and taps after the listener reference is cleared are dropped.
                if (mViewHolderCardListener.get() != null
                        && getAdapterPosition() >= 0) {
                    mViewHolderCardListener.get().onCardClicked(getAdapterPosition());
                }
            }
        });
    }

    /** Apply default view and background images on ImageView */
    public void showDefaultView(Context context) {
        mWallpaperImageView.setImageDrawable(
                context.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null));
    }
}
