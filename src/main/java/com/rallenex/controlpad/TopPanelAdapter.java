/*
 * Adapter for the quick drawer's top row of settings tiles, each a TextView bubble whose tag names
 * the setting it controls. onBindViewHolder sizes each bubble so that a configured count fits
 * across the list width, then shows its title, icon and selected state. Taps toggle the setting
 * through QuickSettingsUtilities, and long-presses open the related settings screen or handler.
 * updateAppInfo lets outside code, such as the settings observer, merge new state into the list of
 * tiles, which the adapter keeps by reference from its caller.
 */
package com.rallenex.controlpad;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallenex.steroid.SteroidAppState;
import com.steroid.launcher.R;

import java.util.Iterator;
import java.util.List;

public class TopPanelAdapter extends RecyclerView.Adapter<TopPanelAdapter.PanelViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = TopPanelAdapter.class.getName();
    private Context mContext;
    /**
     * How many bubbles fit across the row at once, read from a resource; it divides the list width
     * in onBindViewHolder.
     */
    private int mNoOfItem;
    private List<QuickSettingsInfo> mAppInfo;
    /**
     * A value of 0 means the width is not known yet; widthForRecyclerView sets it, or the first
     * bind reads it from SteroidAppState.
     */
    private int mRecyclerViewWidth;


    public TopPanelAdapter(Context context, List<QuickSettingsInfo> appInfos) {
        mContext = context;
        mNoOfItem = mContext.getResources().getInteger(R.integer.no_item_visible_on_app_tray);
        mAppInfo = appInfos;
    }

    @Override
    public int getItemCount() {
        return mAppInfo.size();
    }

    @Override
    public void onBindViewHolder(PanelViewHolder viewHolder, int i) {
        QuickSettingsInfo appInfo = mAppInfo.get(i);
        if (mRecyclerViewWidth == 0) {
            mRecyclerViewWidth = SteroidAppState.getInstance().getQuickDrawerRecyclerViewWidth();
        }
        // For example, a width of 1080 px with 5 visible items gives each bubble 216 px, and
        // integer division drops any remainder. While the width is still 0, each bubble gets width
        // 0.
        viewHolder.bubble.getLayoutParams().width = mRecyclerViewWidth / mNoOfItem;
        viewHolder.bubble.setLayoutParams(viewHolder.bubble.getLayoutParams());
        viewHolder.bubble.setText(appInfo.getTitle());
        viewHolder.bubble.setCompoundDrawablesWithIntrinsicBounds(0, appInfo.getIcon(), 0, 0);
        // The tag is the key that onClick and onLongClick switch on and that updateAppInfo
        // matches.
        viewHolder.bubble.setTag(appInfo.getTag());
        viewHolder.bubble.setSelected(appInfo.getState());
        viewHolder.bubble.setOnClickListener(this);
        viewHolder.bubble.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Unknown tags fall through and do nothing; flight mode, mobile data and location set
        // QuickSettingsUtilities.RETAIN_CP to true before acting.
        String tag = view.getTag().toString();
        switch (tag) {
            case "flight_mode":
                QuickSettingsUtilities.RETAIN_CP = true;
                // The current airplane state (1 means on) is passed so the utility can flip it.
                boolean isAirPlaneModeOn = Settings.Global.getInt(mContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
                QuickSettingsUtilities.setOnOrOffFlightMode(mContext, isAirPlaneModeOn);
                break;
            case "wifi":
                QuickSettingsUtilities.setOnOrOffWIFI(mContext);
                break;

            case "bluetooth":
                QuickSettingsUtilities.setOnOrOfBluetooth();
                break;

            case "mobile_data":
                QuickSettingsUtilities.RETAIN_CP = true;
                QuickSettingsUtilities.setTurnOnOrOffData(mContext);
                break;

            case "hot_spot":
                QuickSettingsUtilities.setTurnOnOrOffWIFIHotspot(mContext);
                break;

            case "location":
                QuickSettingsUtilities.RETAIN_CP = true;
                QuickSettingsUtilities.setEnableDisableLocation(mContext);
                break;

            case "auto_rotate":
                QuickSettingsUtilities.setAutoOrientationEnabledOrDisabled(mContext);
                break;

            case "dnd":
                QuickSettingsUtilities.setTurnOnOrOffDND(mContext);
                break;
        }




    }

    @Override
    public PanelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.top_panel_app_item, viewGroup, false);
        return new PanelViewHolder(view);
    }

    @Override
    public boolean onLongClick(View view) {
        // RETAIN_CP is set for every long-press, unknown tags included. Returning true consumes
        // the event, so no click follows the long-press.
        QuickSettingsUtilities.RETAIN_CP = true;
        String tag = view.getTag().toString();
        switch (tag) {
            case "flight_mode":
                QuickSettingsUtilities.longClickFlightIcon(mContext);
                break;
            case "wifi":
                mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case "bluetooth":
                mContext.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case "mobile_data":
                QuickSettingsUtilities.longClickDataIcon(mContext);
                break;
            case "hot_spot":
                QuickSettingsUtilities.longClickHotSpotIcon(mContext);
                break;
            case "location":
                QuickSettingsUtilities.longClickLocation(mContext);
                break;
            case "auto_rotate":
                QuickSettingsUtilities.longClickAutoRotate(mContext);
                break;

            case "dnd":
                // A long-press on "dnd" does the same toggle as a tap.
                QuickSettingsUtilities.setTurnOnOrOffDND(mContext);
                break;
        }

        return true;
    }


    /**
     * Finds the first tile with the same tag and copies the title only when it is non-empty and
     * the icon only when it is non-zero, so partial updates keep the existing values; state is
     * always copied. Returns true on a match, and false for a null argument or no matching tag.
     * With notify set, every visible tile is rebound.
     */
    public boolean updateAppInfo(QuickSettingsInfo appInfo, boolean notify) {
        if (appInfo != null) {
            boolean result = false;
            for (QuickSettingsInfo startupAppInfo : mAppInfo) {
                if (startupAppInfo.getTag().equals(appInfo.getTag())) {
                    if (!TextUtils.isEmpty(appInfo.getTitle())) {
                        startupAppInfo.setTitle(appInfo.getTitle());
                    }

                    if (appInfo.getIcon() != 0) {
                        startupAppInfo.setIcon(appInfo.getIcon());
                    }
                    startupAppInfo.setState(appInfo.getState());
                    if (notify) {
                        notifyDataSetChanged();
                    }

                    return true;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Non-zero widths are also stored in SteroidAppState, so a later adapter can pick them up on
     * its first bind; passing 0 clears only the local value, which sends the next bind back to
     * that lookup.
     */
    public void widthForRecyclerView(int widthPx) {
        mRecyclerViewWidth = widthPx;
        if (mRecyclerViewWidth != 0) {
            SteroidAppState.getInstance().setQuickDrawerRecyclerViewWidth(mRecyclerViewWidth);
        }

    }


    /**
     * Keeps the bubble TextView looked up once per inflated item.
     */
    public class PanelViewHolder extends RecyclerView.ViewHolder {
        private TextView bubble;

        public PanelViewHolder(View v) {
            super(v);
            bubble = (TextView) v.findViewById(R.id.bubble);
        }
    }
}
