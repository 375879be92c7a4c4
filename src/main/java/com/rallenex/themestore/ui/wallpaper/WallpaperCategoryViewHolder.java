/*
 * Shows one wallpaper category as a card with a name and a cover image. The constructor finds the
 * views and then calls onViewHolderCreated. That method applies the margins from getLayoutParams
 * and passes clicks, with the adapter position, to the card listener kept by the base class.
 * bindView fills the name and starts a Picasso load that reports through the base class's
 * mCallback. showDefaultView puts in the placeholder when no content is available.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryContent;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

public class WallpaperCategoryViewHolder extends ThemeStoreBaseViewHolder<WallpaperCategoryContent> {

    public ImageView mWallpaperCategoryView;
    public TextView mWallpaperCategoryName;

    // Constructor of view holder
    public WallpaperCategoryViewHolder(View v, ViewHolderCardListener viewHolderCardListener) {
        super(v,viewHolderCardListener);

        mCardMainLayout = (RelativeLayout) v.findViewById(R.id.category_wallpaper_layout);
        mWallpaperCategoryView = (ImageView) v.findViewById(R.id.wallpaper_category_image);
        mWallpaperCategoryName = (TextView) v.findViewById(R.id.wallpaper_category_name);

        // Must follow the view lookups, because it sets layout params and the click listener on
        // mCardMainLayout.
        onViewHolderCreated();
    }

    @Override
    public void bindView(WallpaperCategoryContent wallpaperCategoryContent) {
        Context context = itemView.getContext();

        // The category name is passed through convertToCamelCase before it is displayed.
        mWallpaperCategoryName.setText(CommonUtils.convertToCamelCase(wallpaperCategoryContent.getCategoryName()));

        String coverImg = wallpaperCategoryContent.getCoverImage();
        if (!TextUtils.isEmpty(coverImg)) {
            // The cover always goes through appendHttpToUrl, and an empty cover makes no request.
            // Unlike MyWallpapersViewHolder there is no fit(), and mCallback lets Picasso report
            // success or error back to the base class.
            String coverImageUrl = CommonUtils.appendHttpToUrl(coverImg);
            Picasso.with(context)
                    .load(coverImageUrl)
                    .placeholder(context.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null))
                    .into(mWallpaperCategoryView, mCallback);
        }
    }

    /**
     * Method to set layout params for view holder image layout
     * @return LinearLayout Params
     */
    @Override
    protected LinearLayout.LayoutParams getLayoutParams() {
        // The margins come from dimension resources, and getDimensionPixelOffset truncates each to
        // whole pixels. The card fills the parent's width and wraps its content's height.
        Resources resources = itemView.getResources();

        // Get margin values
        int leftMargin = resources.getDimensionPixelOffset(R.dimen.ts_category_card_layout_margin_left);
        int rightMargin = resources.getDimensionPixelOffset(R.dimen.ts_category_card_layout_margin_right);
        int topMargin = resources.getDimensionPixelOffset(R.dimen.ts_category_card_layout_margin_top);
        int bottomMargin = resources.getDimensionPixelOffset(R.dimen.ts_category_card_layout_margin_bottom);

        // Create layout params for the cards with all the margins defined
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        return layoutParams;
    }

    // Method called when view holder created - to initialise and bind stuff
    @Override
    protected void onViewHolderCreated() {
        mCardMainLayout.setLayoutParams(getLayoutParams());

        mCardMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative adapter position (NO_POSITION) means the holder is not bound, so the
                // click is dropped. The listener already has the base interface type, so no cast
                // is needed here.
                if (mViewHolderCardListener.get() != null && getAdapterPosition() >= 0) {
                    ViewHolderCardListener cardListener = mViewHolderCardListener.get();
                    cardListener.onCardClicked(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Method to set default image in image view.
     * @param context: Application context.
     */
    public void showDefaultView(Context context) {
        // Used by the adapter when no category content exists at the card's relative index.
        mWallpaperCategoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null));
    }
}
