/*
 * Adds no behaviour: binding comes from AdContainerViewHolder, with the item view as the
 * container.
 */
package com.rallenex.common.ui.ads;

import android.view.View;

/**
 * Holder of a native ad card: the item view is the container the native ad view is placed in.
 */
public class NativeAdViewHolder extends AdContainerViewHolder {

    public NativeAdViewHolder(View itemView) {
        super(itemView);
    }
}
