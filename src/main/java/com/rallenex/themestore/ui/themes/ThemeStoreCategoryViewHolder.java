/*
 * Binds one theme category to a card by showing its name in camel case and loading its cover image
 * over the network, with a placeholder drawable shown while the image loads. The constructor looks
 * up the card layout and its child views, then calls onViewHolderCreated. That method sets the
 * card margins from dimension resources and sends card clicks, by adapter position, to the shared
 * card listener. showDefaultView lets callers put the placeholder back when no image can be shown.
 */
package com.rallenex.themestore.ui.themes;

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
import com.rallenex.themestore.model.theme.ThemeCategoryContent;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.utilities.CommonUtils;
import com.steroid.launcher.R;

/**
 * Theme Category view holder.
 */

public class ThemeStoreCategoryViewHolder extends ThemeStoreBaseViewHolder<ThemeCategoryContent> {
    public ImageView mCategoryView;
    public TextView mCategoryName;


    /**
     * ThemeStore Category View Holder.
     *
     * @param view             item view.
     * @param themeViewHolder viewholdercardlistener.
     */

    public ThemeStoreCategoryViewHolder(View view, ViewHolderCardListener themeViewHolder) {
        super(view, themeViewHolder);
        // mCardMainLayout must be assigned before onViewHolderCreated runs, because that method
        // sets its layout params and click listener and would otherwise use an unassigned field.
        mCardMainLayout = (RelativeLayout) view.findViewById(R.id.category_theme_layout);
        mCategoryView = (ImageView) view.findViewById(R.id.category_image);
        mCategoryName = (TextView) view.findViewById(R.id.category_name);
        onViewHolderCreated();
    }

    @Override
    public void bindView(ThemeCategoryContent category) {
        Context context = itemView.getContext();
        mCategoryName.setText(CommonUtils.convertToCamelCase(category.getCategoryName()));
        String url = category.getCoverImage();
        // A null or empty cover URL skips loading entirely, so the image view keeps whatever
        // drawable it already held.
        if (!TextUtils.isEmpty(url)) {
            url = CommonUtils.appendHttpToUrl(url);
            // The image is loaded into mCategoryView, and mCallback, inherited from the base
            // holder, receives the load's success or failure.
            Picasso.with(context).load(url).
                    placeholder(context.getResources().getDrawable(
                            R.drawable.thumbnail_theme_landing, null)).
                    into(mCategoryView, mCallback);
        }
    }

    @Override
    protected LinearLayout.LayoutParams getLayoutParams() {
        Resources resources = itemView.getResources();
        int marginLeft = resources.getDimensionPixelOffset(
                R.dimen.ts_category_card_layout_margin_left);
        int marginRight = resources.getDimensionPixelOffset(
                R.dimen.ts_category_card_layout_margin_right);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes left, top, right and bottom in that order, so the top and bottom
        // offsets are read inline between the two stored values.
        layoutParams.setMargins(marginLeft, resources.getDimensionPixelOffset(
                R.dimen.ts_category_card_layout_margin_top), marginRight, resources
                .getDimensionPixelOffset(R.dimen.ts_category_card_layout_margin_bottom));
        return layoutParams;
    }

    @Override
    protected void onViewHolderCreated() {
        mCardMainLayout.setLayoutParams(getLayoutParams());

        mCardMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener reference can yield null, in which case the click is ignored.
                if (mViewHolderCardListener.get() != null) {
                    // getAdapterPosition is negative while the holder has no bound adapter
                    // position, for example during removal, and such clicks are dropped.
                    if (getAdapterPosition() >= 0) {
                        mViewHolderCardListener.get().onCardClicked(getAdapterPosition());
                    }
                }
            }
        });
    }

    /**
     * Show default view for theme when theme image is not available .
     *
     * @param context context
     */
    public void showDefaultView(Context context) {
        mCategoryView.setImageDrawable(context.getResources().getDrawable(R.drawable
                .thumbnail_theme_landing, null));
    }
}
