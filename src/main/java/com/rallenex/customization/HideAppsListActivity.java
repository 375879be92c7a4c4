/*
 * Screen that lets the user hide launchable apps. onCreate reads the saved hidden list into
 * mHiddenAppList, queries every MAIN/LAUNCHER activity sorted by label, and hands them to
 * HideAppsAdapter with icon sizes from the device profile. Each row's check box calls
 * setAppHidden, which updates mHiddenAppList, saves and commits the whole list, and broadcasts so
 * the launcher reloads. The adapter reads mHiddenAppList at every bind, so that list is the one
 * state shared by the activity and its rows.
 */
package com.rallenex.customization;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.ag;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.steroid.DeviceProfileExt;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.SteroidLauncherProvider;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the launchable apps with a check to hide each one. A hidden app is left out of the app
 * drawer and taken off the home screen.
 */
public class HideAppsListActivity extends Activity {

    private SteroidSettingPreferences mSteroidSettingPreferences;
    /**
     * In-memory copy of the saved hidden list. It is changed in place and saved whole after every
     * toggle, and rows read it to set their check state.
     */
    private ArrayList<ComponentName> mHiddenAppList;
    private RecyclerView mRecyclerView;
    private ImageView mImgBackArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideCrashUtils.setClassAndConfig(this.getClass().getName());
        setContentView(R.layout.activity_hide_apps_list);
        mSteroidSettingPreferences = SteroidSettingPreferences.getInstance(this);
        mHiddenAppList = mSteroidSettingPreferences.getHiddenAppList();
        // The cast requires the profile to be a DeviceProfileExt, which supplies the icon and
        // label sizes for the rows.
        DeviceProfileExt deviceProfile = (DeviceProfileExt) ag.a(this).f().b(this);

        mImgBackArrow = (ImageView) findViewById(R.id.img_back_arrow);
        mImgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.hide_apps_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The app list is loaded once here, so apps installed while the screen is open appear only
        // when it is created again.
        mRecyclerView.setAdapter(new HideAppsAdapter(this, getLaunchableApps(),
                deviceProfile.mHideAppsIconSizePx, deviceProfile.mHideAppsIconTextSizePx));
    }

    @Override
    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(this.getClass().getName());
    }

    /**
     * One entry per activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, so a package with
     * two launcher activities gives two rows.
     */
    private List<ResolveInfo> getLaunchableApps() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        // Sorted by lower-cased label, so case does not decide the order: "apple", "Bank",
        // "camera" rather than "Bank" first. Each comparison loads both labels again.
        Collections.sort(apps, new Comparator<ResolveInfo>() {
            public int compare(ResolveInfo v1, ResolveInfo v2) {
                return v1.loadLabel(packageManager).toString().toLowerCase()
                        .compareTo(v2.loadLabel(packageManager).toString().toLowerCase());
            }
        });
        return apps;
    }

    /**
     * Saves the hidden list. A newly hidden app is also deleted from the home screen through the
     * launcher provider; the drawer reloads either way.
     */
    private void setAppHidden(ComponentName componentName, boolean isHidden) {
        // The contains check keeps a single entry when the same app is hidden twice; removing a
        // name that is not in the list does nothing.
        if (isHidden) {
            if (!mHiddenAppList.contains(componentName)) {
                mHiddenAppList.add(componentName);
            }
        } else {
            mHiddenAppList.remove(componentName);
        }
        // The whole list is saved each time, not just the changed entry.
        mSteroidSettingPreferences.saveHiddenAppList(mHiddenAppList);
        mSteroidSettingPreferences.commitChanges();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Only hiding touches the home screen. Unhiding does not put the app back there; it only
        // comes back to the drawer through UPDATE_ALLAPPS.
        if (isHidden) {
            SteroidLauncherProvider provider = SteroidAppState.getInstance().getSteroidlauncherProvider();
            if (provider != null) {
                ArrayList<ComponentName> hiddenApp = new ArrayList<ComponentName>();
                hiddenApp.add(componentName);
                // The provider takes a list, so the single app is wrapped in one.
                provider.deleteItemFromHideApps(hiddenApp);
            }
            localBroadcastManager.sendBroadcast(new Intent(CustomizationConstants.UPDATE_WORKSPACE));
        }
        localBroadcastManager.sendBroadcast(new Intent(CustomizationConstants.UPDATE_ALLAPPS));
    }

    /**
     * Adapter over the sorted app list. The checked state is not stored per row but read from
     * mHiddenAppList at each bind, so a recycled row shows the saved state of its new app.
     */
    class HideAppsAdapter extends RecyclerView.Adapter<HideAppsAdapter.ViewHolder> {

        private Context mContext;
        private List<ResolveInfo> mApps;
        private int mIconSizePx;
        private int mIconTextSizePx;

        HideAppsAdapter(Context context, List<ResolveInfo> apps, int iconSizePx, int iconTextSizePx) {
            mContext = context;
            mApps = apps;
            mIconSizePx = iconSizePx;
            mIconTextSizePx = iconTextSizePx;
        }

        @Override
        public int getItemCount() {
            return mApps.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            ResolveInfo app = mApps.get(position);
            PackageManager packageManager = mContext.getPackageManager();
            // The key is package plus activity class, the same form kept in the hidden list, so
            // two launcher activities of one package are hidden separately.
            final ComponentName componentName = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
            holder.mAppName.setText(app.loadLabel(packageManager));
            holder.mAppIcon.setImageDrawable(app.loadIcon(packageManager));
            // Set before the new click listener is attached. setChecked does not fire click
            // listeners, so binding never saves anything.
            holder.mHideCheckBox.setChecked(mHiddenAppList.contains(componentName));
            // A click listener rather than a checked-change listener, so only a user tap saves. By
            // the time onClick runs the box has already toggled, so isChecked gives the new state.
            holder.mHideCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAppHidden(componentName, holder.mHideCheckBox.isChecked());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row toggles the box through the same click path.
                    holder.mHideCheckBox.performClick();
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hide_apps_list_row, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // The drawer's icon and label sizes, when the device profile has them.
            if (mIconSizePx > 0) {
                holder.mAppIcon.getLayoutParams().width = mIconSizePx;
                holder.mAppIcon.getLayoutParams().height = mIconSizePx;
            }
            if (mIconTextSizePx > 0) {
                // The profile value is in pixels; COMPLEX_UNIT_PX keeps it from being scaled again
                // as sp.
                holder.mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconTextSizePx);
            }
            return holder;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mAppIcon;
            private TextView mAppName;
            private CheckBox mHideCheckBox;

            ViewHolder(View view) {
                super(view);
                mAppIcon = (ImageView) view.findViewById(R.id.hide_app_icon);
                mAppName = (TextView) view.findViewById(R.id.hide_app_name);
                mHideCheckBox = (CheckBox) view.findViewById(R.id.hide_app_checkbox);
            }
        }
    }
}
