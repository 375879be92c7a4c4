/*
 * Builds the rows of the app-lock list and saves each checkbox toggle to AppLockPreferences. The
 * constructor places apps already stored as locked first, marked selected, followed by the rest in
 * input order. A row click is forwarded to its checkbox; the toggle is applied only when
 * usage-stats access is granted, otherwise the hint service is started and the usage access
 * settings screen is opened. After every saved toggle, setAppLockState starts or stops
 * AppLockService and updates the enabled flag according to whether any app remains locked.
 */
package com.rallenex.customization.applock;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallenex.common.CustomLog;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class AppLockDataAdapter extends RecyclerView.Adapter<AppLockDataAdapter.ViewHolder>  {

    private List<AppLockModel> allAppList = new ArrayList<>();
    private Context mContext;
    private AppLockPreferences mAppLockPreferences;
    private int mSelectedItemColor;
    private int mUnselectedItemColor;

    /**
     * For each stored locked model, every input model with the same package (ignoring case) is
     * marked selected and appended, so all launcher activities of that package match. Example:
     * stored [B], input [A, B, C] gives [B, A, C]. The passed-in models themselves are modified.
     */
    AppLockDataAdapter(Context context, List<AppLockModel> appList) {
        mContext = context;
        mAppLockPreferences = new AppLockPreferences(mContext);
        for (AppLockModel applist : mAppLockPreferences.getLockedAppList()){
            for (AppLockModel appLockModel : appList) {
                if(applist.getAppPackageName().equalsIgnoreCase(appLockModel.getAppPackageName())){
                    appLockModel.setSelected(true);
                    if (!allAppList.contains(appLockModel)) {
                        allAppList.add(appLockModel);
                    }
                }
            }
        }


        // Remaining models are appended in input order; contains relies on AppLockModel.equals, so
        // entries already added above are not repeated.
        for (AppLockModel applock : appList) {
            if (!allAppList.contains(applock)) {
                allAppList.add(applock);
            }
        }
        // Both background colours are resolved once here instead of on each bind.
        Resources resources = mContext.getResources();
        mSelectedItemColor = resources.getColor(R.color.app_lock_selected_item_bg_color);
        mUnselectedItemColor = resources.getColor(R.color.app_lock_unselected_item_bg_color);
    }
    @Override
    public int getItemCount() {
        return allAppList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int pos) {

        viewHolder.appName.setText(allAppList.get(pos).getAppName());
        try {
            // Throws when the package is no longer installed; the exception is logged and the row
            // keeps whatever icon the recycled view held.
            Drawable icon = mContext.getPackageManager().getApplicationIcon(allAppList.get(pos).getAppPackageName());
            viewHolder.appIconImage.setImageDrawable(icon);
        }catch (Exception e){
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }

        viewHolder.chkSelected.setChecked(allAppList.get(pos).isSelected());
        resetLayoutBgColor(allAppList.get(pos).isSelected(), viewHolder);
        // The model is stored as the checkbox tag so the click handler can read it back.
        viewHolder.chkSelected.setTag(allAppList.get(pos));
        viewHolder.chkSelected.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without usage-stats access nothing is saved and the model is left as it was; the
                // user is sent to the system usage access screen instead.
                if(!isAccessGranted()){
                    checkPermissionAndStartHintService();
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    mContext.startActivity(intent);
                }else {
                    CheckBox linearLayoutCheckBox = (CheckBox) view;
                    AppLockModel apps = (AppLockModel) linearLayoutCheckBox.getTag();
                    // Both the tagged model and the entry at pos are updated; they are normally
                    // the same object set by this bind.
                    apps.setSelected(linearLayoutCheckBox.isChecked());
                    allAppList.get(pos).setSelected(linearLayoutCheckBox.isChecked());

                    if(linearLayoutCheckBox.isChecked()) {
                        // Each toggle is saved immediately, so the locked list is current before
                        // setAppLockState reads it.
                        mAppLockPreferences.addAppLockModelToList(allAppList.get(pos));
                    } else {
                        mAppLockPreferences.removeAppLockModelFromList(allAppList.get(pos));

                    }
                    resetLayoutBgColor(linearLayoutCheckBox.isChecked(), viewHolder);
                    setAppLockState();
                }
            }
        });
        viewHolder.appListRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick toggles the checkbox and runs its click listener, so row and
                // checkbox clicks share one path.
                viewHolder.chkSelected.performClick();
            }
        });



    }
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {

        // Inflating against the parent without attaching means the row's layout_* attributes
        // from the XML are applied.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.app_lock_list_row, viewGroup, false);
        return new ViewHolder(itemView);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView appName;
        private ImageView appIconImage;
        private CheckBox chkSelected;
        private RelativeLayout appListRowLayout;

        public ViewHolder(View view) {

            super(view);
            appName = (TextView) view.findViewById(R.id.tvName);
            appIconImage = (ImageView) view.findViewById(R.id.app_icon_image);
            chkSelected = (CheckBox) view.findViewById(R.id.chkSelected);
            appListRowLayout = (RelativeLayout)view.findViewById(R.id.app_list_row_layout);
        }

    }
    /**
     * From API 23 the hint service starts only if overlay permission is granted; otherwise the
     * toast is shown twice (count 0 and 1). Below API 23 it starts unconditionally, 500 ms later.
     */
    private void checkPermissionAndStartHintService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(Settings.canDrawOverlays(mContext)) {
                startServiceAfterDelay(mContext, 500);
            }else {
                int count = 0;
                while(count <2){
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.applock_enable_usage_access),Toast.LENGTH_SHORT).show();
                    count++;
                }
            }
        } else {
            startServiceAfterDelay(mContext, 500);
        }

    }
    /**
     * Reads the usage-stats app-op for this app's own uid: MODE_ALLOWED gives true, MODE_DEFAULT
     * falls back to the PACKAGE_USAGE_STATS permission check, and any other mode gives false. At
     * KitKat or lower mode stays 0, which equals MODE_ALLOWED, so access counts as granted. A
     * missing package also gives false.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService("appops");
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                //noinspection ResourceType
                mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED) ? true : (mode == AppOpsManager.MODE_DEFAULT) ?
                    (mContext.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS")
                            == PackageManager.PERMISSION_GRANTED) : false;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }
    private void resetLayoutBgColor(boolean isSelected, ViewHolder viewHolder) {
        if (isSelected) {
            viewHolder.appListRowLayout.setBackgroundColor(mSelectedItemColor);
        }  else {
            viewHolder.appListRowLayout.setBackgroundColor(mUnselectedItemColor);
        }
    }
    /**
     * An empty locked list saves the disabled state and stops AppLockService. A non-empty list
     * starts the service, saves the enabled state and posts the done event only when the lock was
     * not enabled yet, so further toggles while it is enabled change nothing here.
     */
    private void setAppLockState() {
        if (mAppLockPreferences.getLockedAppList().size() == 0) {
            mAppLockPreferences.saveAppLockState(false);
            Intent service = new Intent(mContext, AppLockService.class);
            mContext.stopService(service);
        } else if (mAppLockPreferences.getLockedAppList().size() > 0 && !mAppLockPreferences.isAppLockEnabled()) {
            AppLockState eventDone = new AppLockState(null, true);
            eventDone.setCategoryName(AppListActivity.APP_LOCK_DONE_CLICKED);
            mAppLockPreferences.saveAppLockState(true);
            EventBus.getDefault().post(eventDone);
            Intent service = new Intent(mContext, AppLockService.class);
            mContext.startService(service);
        }
    }
    /**
     * Each call creates its own Timer whose single task starts HintDisplayService once, after the
     * delay, from the timer's background thread.
     */
    private void startServiceAfterDelay(final Context context, long delayMilliSeconds) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                context.startService(new Intent(context, HintDisplayService.class));
            }
        }, delayMilliSeconds);
    }
}
