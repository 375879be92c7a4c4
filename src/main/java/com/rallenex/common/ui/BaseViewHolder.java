/*
 * Generic RecyclerView holder with a typed bindView hook that subclasses override to fill the item
 * view from one item of type T.
 */
package com.rallenex.common.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder of every store list; bindView does nothing unless a holder overrides it.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindView(T item) {
    }
}
