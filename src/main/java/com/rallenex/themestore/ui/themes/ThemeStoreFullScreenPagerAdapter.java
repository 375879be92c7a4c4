/*
 * Pager adapter for a full-screen image viewer in which each page inflates an image layout. The
 * page is filled either from a list of local drawables or by loading a URL with Picasso, fitted to
 * the view. mIsLocal chooses the source for both the page count and the page contents, so the list
 * matching that flag must be supplied.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.steroid.launcher.R;

import java.util.List;

/**
 * Theme ImageViewer Adapter.
 */

public class ThemeStoreFullScreenPagerAdapter extends PagerAdapter {
    private static final String TAG = ThemeStoreFullScreenPagerAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> mImagesList;
    /**
     * List of drawables, where each entry is a drawable.
     */
    private List<Drawable> mDrawableList;
    private boolean mIsLocal;


    /**
     * Public Constructor.
     *
     * @param context      context.
     * @param imagesList   Image List.
     * @param drawableList Drawable List.
     * @param isLocal      Flag whether the drawables are shown instead of the image URLs.
     */
    public ThemeStoreFullScreenPagerAdapter(final Context context, final List<String> imagesList, final List<Drawable> drawableList, boolean isLocal) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImagesList = imagesList;
        mDrawableList = drawableList;
        mIsLocal = isLocal;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        // Local mode counts drawables when that list exists; otherwise the URL list size is used,
        // and 0 when that list is null.
        if (mIsLocal && mDrawableList != null) {
            return mDrawableList.size();
        }
        return (mImagesList != null) ? mImagesList.size() : 0;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the pager explicitly with addView
        // below.
        View itemView = mLayoutInflater.inflate(R.layout.fragment_theme_store_image, container,
                false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.theme_image_view);
        if (mIsLocal) {
            imageView.setImageDrawable(mDrawableList.get(position));
        } else {
            // fit() sizes the decoded image to the image view's measured bounds.
            Picasso.with(mContext).load(mImagesList.get(position))
                    .fit().into(imageView);
        }
        // The inflated page view is the object the pager later hands back to destroyItem and
        // isViewFromObject.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == (ImageView) object;
    }
}
