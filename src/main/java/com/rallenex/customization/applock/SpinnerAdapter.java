/*
 * Binds a fixed array of strings to rows inflated from app_lock_spinner_row, one row per entry,
 * and hands the tapped row's string to the SpinnerCallback given at construction. The array is
 * never changed here, so its length is the item count for the adapter's whole life.
 */
package com.rallenex.customization.applock;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.steroid.launcher.R;

/**
 * Rows of the security question drop-down; a tap hands the row's text to the callback.
 */
public class SpinnerAdapter extends RecyclerView.Adapter<SpinnerAdapter.ViewHolder> {

    private Context mContext;
    private String[] mItems;
    private SpinnerCallback mSpinnerCallback;

    public SpinnerAdapter(Context context, String[] items, SpinnerCallback spinnerCallback) {
        this.mContext = context;
        this.mItems = items;
        this.mSpinnerCallback = spinnerCallback;
    }

    @Override
    public int getItemCount() {
        return mItems.length;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click listener captures this bind's position and reads the array again on tap. The
        // array never changes, so that index stays valid for the row.
        holder.mItemText.setText(mItems[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinnerCallback.onItemSelected(mItems[position]);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_lock_spinner_row, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mItemText;

        public ViewHolder(View view) {
            super(view);
            // The row layout must contain a TextView with id spinner_item_text, or setText in
            // onBindViewHolder has nothing to act on.
            mItemText = (TextView) view.findViewById(R.id.spinner_item_text);
        }
    }
}
