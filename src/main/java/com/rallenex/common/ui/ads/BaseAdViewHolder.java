/*
 * Fixes the item type to View and makes bindView abstract, so every ad holder must define how an
 * ad view enters its slot.
 */
package com.rallenex.common.ui.ads;

import android.view.View;

import com.rallenex.common.ui.BaseViewHolder;

/**
 * Holder of an ad slot; bindView places the given ad view in the slot.
 */
public abstract class BaseAdViewHolder extends BaseViewHolder<View> {

    public BaseAdViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public abstract void bindView(View adView);
}
