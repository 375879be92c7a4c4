/*
 * Holds and fills the views of one grid cell in the offline themes list for a ThemeInfo. The
 * constructor looks up the child views and then calls onViewHolderCreated, which sizes the card
 * with the base class's layout params and sends clicks to the card listener with the adapter
 * position. bindView fills the name, category, download count and thumbnail from the info's detail
 * content and from the theme engine.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.service.model.ThemeDetailContent;
import com.rallenex.themestore.service.model.ThemeInfo;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

public class ThemeStoreMyThemesViewHolder extends ThemeStoreBaseViewHolder<ThemeInfo> {

    public RelativeLayout mThemeTopLayout;
    public ImageView mThemeImageView;
    public TextView mThemeName;
    public TextView mThemeCategory;
    public LinearLayout mThemeDownloadLayout;
    public TextView mThemeDownloadView;
    public RelativeLayout mThemeTickMarkLayout;

    public ThemeStoreMyThemesViewHolder(final View view, final ViewHolderCardListener cardListener) {
        super(view, cardListener);
        mCardMainLayout = (RelativeLayout) view.findViewById(R.id.mytheme_theme_layout);
        mThemeTopLayout = (RelativeLayout) view.findViewById(R.id.mytheme_theme_top_layout);
        mThemeImageView = (ImageView) view.findViewById(R.id.mytheme_theme_image);
        mThemeTickMarkLayout = (RelativeLayout) view.findViewById(R.id.themestore_mythemes_circular_layout);
        mThemeName = (TextView) view.findViewById(R.id.mytheme_theme_name);
        mThemeCategory = (TextView) view.findViewById(R.id.mytheme_theme_category);
        mThemeDownloadLayout = (LinearLayout) view.findViewById(R.id.mytheme_theme_download_layout);
        mThemeDownloadView = (TextView) view.findViewById(R.id.mytheme_theme_download_tv);
        // onViewHolderCreated uses mCardMainLayout, so it is called only after the lookups.
        onViewHolderCreated();
    }

    @Override
    public void bindView(final ThemeInfo content, boolean hideDownloadCount) {
        // Requires a non-null detail content, which both branches below read.
        ThemeDetailContent themeDetailContent = content.getThemeDetailContent();
        final Context context = itemView.getContext();

        // An entry whose package equals this app's package name, compared ignoring case, is
        // labelled with the ts_systemtheme string. The name is set only when a title exists, and
        // the category and download layouts are made invisible, although the download layout can
        // still be changed below.
        if (content.getPackage() != null && context.getPackageName().equalsIgnoreCase(content.getPackage())) {
            if (themeDetailContent.getTitle() != null) {
                mThemeName.setText(context.getResources().getString(R.string.ts_systemtheme));
            }
            mThemeCategory.setVisibility(View.INVISIBLE);
            mThemeDownloadLayout.setVisibility(View.INVISIBLE);
        } else {
            // A null title or category becomes an empty string, so text left over from a recycled
            // holder is always overwritten.
            String title = themeDetailContent.getTitle();
            if (title == null) {
                title = "";
            }
            mThemeName.setText(title);
            String catName = themeDetailContent.getCategoryName();
            if (catName == null) {
                catName = "";
            }
            mThemeCategory.setText(CommonUtils.convertToCamelCase(catName));
        }
        // The layout is only made visible for a non-zero count and is hidden for a zero count.
        if (hideDownloadCount) {
            mThemeDownloadLayout.setVisibility(View.GONE);
        } else {
            if (themeDetailContent.getDownloads() != 0) {
                mThemeDownloadLayout.setVisibility(View.VISIBLE);
                // Shows whole thousands by integer division, followed by the ts_download_k string.
                // For example, 2500 downloads gives "2" and 999 gives "0".
                mThemeDownloadView.setText((themeDetailContent.getDownloads() / 1000) + context.getResources().getString(R.string.ts_download_k));
            } else {
                mThemeDownloadLayout.setVisibility(View.GONE);
            }
        }

        // The thumbnail comes from the theme engine by package name rather than from a URL.
        mThemeImageView.setImageDrawable(ThemeStoreModule.getInstance().getThemeEngine().getThumbnail(content.getPackage()));
    }

    @Override
    protected void onViewHolderCreated() {
        mCardMainLayout.setLayoutParams(getLayoutParams());
        mCardMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when the listener is gone or when the holder has no adapter
                // position, which shows as a negative value.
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
