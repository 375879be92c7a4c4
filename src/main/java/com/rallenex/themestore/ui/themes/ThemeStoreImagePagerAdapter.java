/*
 * Pager adapter for a theme's preview images, filled like the full-screen adapter but with a click
 * handler on every page. A click passes a Bundle with the page position and the local flag to the
 * ThemesBottomNavItemClickListener. For local themes the drawable list goes alongside the Bundle,
 * while for remote ones the URL list travels inside it under "theme_images_list". Remote clicks
 * need a network connection at click time; otherwise a short toast is shown and the listener is
 * not called.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.themestore.ui.themes.listener.ThemesBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popular Pager Adapter.
 */

public class ThemeStoreImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> mImagesList;
    /**
     * List of drawables, where each entry is a drawable.
     */
    private List<Drawable> mDrawableList;
    private ThemesBottomNavItemClickListener mThemesBottomNavItemClickListener;
    private boolean mIsLocal;

    /**
     * Public Constructor.
     *
     * @param context context.
     * @param imagesList Image URL List.
     * @param drawableList Drawable List.
     * @param isLocal Flag whether theme is already downloaded.
     * @param onItemClickListener Click listener used to implement action when an image is clicked.
     */
    public ThemeStoreImagePagerAdapter(final Context context, final List<String> imagesList, final List<Drawable>
            drawableList, boolean isLocal, ThemesBottomNavItemClickListener onItemClickListener) {
        mContext = context;
        mImagesList = imagesList;
        mDrawableList = drawableList;
        mIsLocal = isLocal;
        mThemesBottomNavItemClickListener = onItemClickListener;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        // The source is chosen by mIsLocal, and a null list for the chosen source gives 0 pages.
        if (!mIsLocal && mImagesList != null) {
            return mImagesList.size();
        } else if (mIsLocal && mDrawableList != null) {
            return mDrawableList.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.fragment_theme_store_image, container,
                false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.theme_image_view);
        if (mIsLocal) {
            imageView.setImageDrawable(mDrawableList.get(position));
        } else {
            // fit() scales the downloaded image to the image view's measured size.
            Picasso.with(mContext).load(mImagesList.get(position))
                    .fit().into(imageView);
        }
        container.addView(itemView);
        // position is captured by the listener, so each page reports its own index.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsLocal) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putBoolean("isLocal", true);
                    // Drawables cannot be put in a Bundle, so the list is passed as a separate
                    // argument.
                    mThemesBottomNavItemClickListener.onPopularDetailItemClicked(bundle, mDrawableList);
                } else {
                    // Connectivity is checked when the page is clicked, not when it was created.
                    if (NetworkStateManager.getInstance().isNetworkConnected()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putBoolean("isLocal", false);
                        // The cast requires mImagesList to be an ArrayList; any other List
                        // implementation throws ClassCastException here.
                        bundle.putStringArrayList("theme_images_list", (ArrayList<String>) mImagesList);
                        mThemesBottomNavItemClickListener.onPopularDetailItemClicked(bundle, null);
                    } else {
                        CommonUtils.showShortToast(mContext, mContext.getString(R.string.ts_error_msg_no_connection_retry));
                    }
                }

            }
        });
        return itemView;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == (ImageView) object;
    }
}
