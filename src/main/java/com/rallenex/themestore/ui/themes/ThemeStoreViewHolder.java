/*
 * Holds and fills the views of one popular theme card for a ThemeContent. The constructor looks up
 * the child views and then calls onViewHolderCreated, which sizes the card and sends clicks to the
 * card listener by adapter position. bindView sets the title, category and download count, and
 * loads the cover image with Picasso into the image view, reporting back through the base class's
 * mCallback.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

public class ThemeStoreViewHolder extends ThemeStoreBaseViewHolder<ThemeContent> {

    public RelativeLayout mThemeTopLayout;
    public ImageView mThemeImageView;
    public TextView mThemeInstallView;
    public TextView mThemeName;
    public TextView mThemeCategory;
    public LinearLayout mThemeDownloadLayout;
    public TextView mThemeDownloadView;
    public ThemeStoreViewHolder(final View view, final ViewHolderCardListener cardListener) {
        super(view, cardListener);
        mCardMainLayout = (RelativeLayout) view.findViewById(R.id.popular_theme_layout);
        mThemeTopLayout = (RelativeLayout) view.findViewById(R.id.popular_theme_top_layout);
        mThemeImageView = (ImageView) view.findViewById(R.id.popular_theme_image);
        mThemeInstallView = (TextView) view.findViewById(R.id.popular_theme_install_status);
        mThemeName = (TextView) view.findViewById(R.id.popular_theme_name);
        mThemeCategory = (TextView) view.findViewById(R.id.popular_theme_category);
        mThemeDownloadLayout = (LinearLayout) view.findViewById(R.id.popular_theme_download_layout);
        mThemeDownloadView = (TextView) view.findViewById(R.id.popular_theme_download_tv);
        onViewHolderCreated();
    }

    @Override
    public void bindView(final ThemeContent themeContent, boolean hideDownloadCount) {
        final Context context = itemView.getContext();
        // A null title or category leaves the text that was already in the view.
        if (themeContent.getTitle() != null) {
            mThemeName.setText(themeContent.getTitle());
        }

        if (themeContent.getCategoryName() != null) {
            mThemeCategory.setText(CommonUtils.convertToCamelCase(themeContent.getCategoryName()));
        }
        // The install status view is always hidden here.
        mThemeInstallView.setVisibility(View.GONE);
        if (hideDownloadCount) {
            mThemeDownloadLayout.setVisibility(View.GONE);
        } else {
            if (themeContent.getDownloads() != 0) {
                mThemeDownloadLayout.setVisibility(View.VISIBLE);
                // Integer thousands: 12345 downloads gives "12" followed by the ts_download_k
                // string.
                mThemeDownloadView.setText((themeContent.getDownloads() / 1000) + context.getResources().getString(R.string.ts_download_k));
            } else {
                mThemeDownloadLayout.setVisibility(View.GONE);
            }
        }


        //load theme image
        String themeImageUrl = themeContent.getCoverImage();
        // A null or empty cover URL skips loading and leaves the image view as it was. Otherwise
        // the URL goes through appendHttpToUrl, Picasso shows the placeholder while loading, and
        // fit() scales the image to the view's size.
        if (!TextUtils.isEmpty(themeImageUrl)) {
            themeImageUrl = CommonUtils.appendHttpToUrl(themeImageUrl);
            Picasso picasso = Picasso.with(context);
            picasso.load(themeImageUrl)
                    .placeholder(context.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null))
                    .fit()
                    .into(mThemeImageView, mCallback);
        }
    }

    @Override
    protected void onViewHolderCreated() {
        mCardMainLayout.setLayoutParams(getLayoutParams());

        mCardMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when the listener is gone or when the adapter position is
                // negative.
                if (mViewHolderCardListener.get() != null) {
                    if (getAdapterPosition() >= 0) {
                        mViewHolderCardListener.get().onCardClicked(getAdapterPosition());
                    }
                }
            }
        });
    }

    /**
     * Puts the landing placeholder drawable into the image view.
     */
    public void showDefaultView(Context context){
        mThemeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null));
    }

}
