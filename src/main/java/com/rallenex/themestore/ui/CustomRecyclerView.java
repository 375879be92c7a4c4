/*
 * A RecyclerView subclass that only passes on the (Context, AttributeSet) constructor, the one
 * layout inflation needs, and adds no behaviour.
 */
package com.rallenex.themestore.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of the store grids; declared in the fragment layouts and used through
 * RecyclerView's own methods.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
