/*
 * Base view holder for theme store cards. It keeps a weak reference to a card listener and an
 * image-load callback that reports the holder's current adapter position to that listener on
 * success or failure. Subclasses implement onViewHolderCreated and may override bindView.
 * getLayoutParams builds new margined params on each call.
 */
package com.rallenex.themestore.ui.base;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.rallenex.common.ui.BaseViewHolder;
import com.steroid.launcher.R;

import java.lang.ref.WeakReference;

public abstract class ThemeStoreBaseViewHolder<Content> extends BaseViewHolder<Content> {
    /**
     * A weak reference, so the holder does not keep its listener alive. It is set only by the
     * two-argument constructor, so mCallback expects a holder built that way.
     */
    protected WeakReference<ViewHolderCardListener> mViewHolderCardListener;
    protected Callback mCallback = new Callback() {
        @Override
        public void onSuccess() {

            // getAdapterPosition is negative (NO_POSITION) once the holder is detached from its
            // data, so late image results for such holders are dropped.
            if (mViewHolderCardListener.get() != null && getAdapterPosition() >= 0) {
                mViewHolderCardListener.get().onImageLoaded(getAdapterPosition());
            }
        }

        @Override
        public void onError() {
            if (mViewHolderCardListener.get() != null && getAdapterPosition() >= 0) {
                mViewHolderCardListener.get().onImageLoadingFailed(getAdapterPosition());
            }
        }
    };
    public RelativeLayout mCardMainLayout;

    public ThemeStoreBaseViewHolder(View itemView) {
        super(itemView);

    }

    public ThemeStoreBaseViewHolder(View itemView, ViewHolderCardListener viewHolderCardListener) {
        super(itemView);
        mViewHolderCardListener = new WeakReference<>(viewHolderCardListener);
    }

    /**
     * Does nothing by default; subclasses override it to fill the card, and signatureSupported is
     * not used here.
     */
    public void bindView(Content itemData, boolean signatureSupported) {
    }

    protected LinearLayout.LayoutParams getLayoutParams() {
        Resources resources = itemView.getResources();
        int marginLeft = resources.getDimensionPixelOffset(R.dimen.ts_card_layout_margin_left);
        int marginRight = resources.getDimensionPixelOffset(R.dimen.ts_card_layout_margin_right);

        // A new params object is returned each time, so callers can change it without affecting
        // other cards.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(marginLeft, resources.getDimensionPixelOffset(R.dimen.ts_card_layout_margin_top), marginRight, resources.getDimensionPixelOffset(R.dimen.ts_card_layout_margin_bottom));
        return linearLayoutParams;
    }

    protected abstract void onViewHolderCreated();

    /**
     * Every callback receives the holder's adapter position.
     */
    public interface ViewHolderCardListener {
        void onCardClicked(int position);
        void onImageLoaded(int position);
        void onImageLoadingFailed(int position);
    }

    /**
     * The wallpaper variant also passes the holder itself on click and adds a long-press callback.
     */
    public interface WallpaperViewHolderCardListener extends ViewHolderCardListener {
        void onCardClicked(int position, ThemeStoreBaseViewHolder viewHolder);
        void onCardLongPressed(int position, ThemeStoreBaseViewHolder viewHolder);
    }

}
