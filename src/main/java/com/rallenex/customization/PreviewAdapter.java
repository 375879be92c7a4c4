/*
 * Binds an array of ad entries to preview rows of PreviewItemTextView, for the hotseat or another
 * preview grid. getItemCount caps the rows with an optional maximum. In hotseat mode with the
 * all-apps flag set, position 2 shows the all-apps button instead of its entry. The setters change
 * what later binds use but do not refresh the list themselves, so callers must notify the adapter.
 */
package com.rallenex.customization;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.ad;
import com.android.launcher3.v;
import com.rallenex.customization.customviews.PreviewItemTextView;
import com.steroid.launcher.R;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {

    private ad[] mItems;
    private v mIconCache;
    private Context mContext;
    private boolean mIsHotSeat = false;
    private int mMaxItems = 0;
    private boolean mIsAllAppsEnable;
    private int mHotseatIconSizePx;

    public PreviewAdapter(ad[] items, v iconCache, Context context, int hotseatIconSizePx, boolean isHotSeat) {
        this.mItems = items;
        this.mIconCache = iconCache;
        this.mContext = context;
        this.mHotseatIconSizePx = hotseatIconSizePx;
        this.mIsHotSeat = isHotSeat;
    }

    public int getItemCount() {
        // 0 means no cap, and a cap at or above the array length is ignored. With 5 items, a cap
        // of 3 gives 3 rows and a cap of 8 gives 5.
        return this.mMaxItems == 0 || this.mMaxItems >= this.mItems.length ? this.mItems.length : this.mMaxItems;
    }

    public void onBindViewHolder(PreviewHolder holder, int position) {
        // In hotseat mode with all apps on, position 2 gets the all-apps drawable at
        // mHotseatIconSizePx square, and mItems[2] is not shown. Null entries are bound as blank
        // cells.
        if (position == 2 && this.mIsHotSeat && this.mIsAllAppsEnable) {
            Drawable allAppDrawable = this.mContext.getResources().getDrawable(R.drawable.all_apps_button_icon);
            allAppDrawable.setBounds(0, 0, this.mHotseatIconSizePx, this.mHotseatIconSizePx);
            holder.textView.setCompoundDrawables(null, allAppDrawable, null, null);
            return;
        }
        ad info = this.mItems[position];
        if (info != null) {
            holder.textView.setHotseatIconSize(this.mHotseatIconSizePx);
            holder.textView.applyInfo(info);
            return;
        }
        holder.textView.applyBlankInfo();
    }

    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_screen_item, parent, false));
    }

    public void setAllAppsEnable(boolean isEnable) {
        this.mIsAllAppsEnable = isEnable;
    }

    public void setHotseatIconSizePx(int hotseatIconSizePx) {
        this.mHotseatIconSizePx = hotseatIconSizePx;
    }

    public void setItems(ad[] items) {
        this.mItems = items;
    }

    public void setMaxItems(int maxItems) {
        this.mMaxItems = maxItems;
    }

    public class PreviewHolder extends RecyclerView.ViewHolder {

        PreviewItemTextView textView;

        public PreviewHolder(View itemView) {
            super(itemView);
            this.textView = (PreviewItemTextView) itemView.findViewById(R.id.txtPreview);
        }
    }
}
