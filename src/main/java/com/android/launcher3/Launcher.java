/*
 * Builds the home screen and keeps it in step with the model's change callbacks. onCreate
 * registers the receivers and settings observers and fetches the device profile. It lists the
 * launchable apps into the shared SteroidAppState map, then creates one workspace page for each
 * page those apps fill, and puts the control pad and the doodle layer on top. loadAllApps must run
 * before bindWorkspace, because the page count is read back from the positions loadAllApps writes.
 * Most reload callbacks repeat that same pair of calls, and onDestroy undoes each registration
 * made in onCreate.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.launcher3.d.b_2;
import com.rallenex.common.CustomLog;
import com.rallenex.common.WallpaperChangedReceiver;
import com.rallenex.controlpad.QuickDrawer;
import com.rallenex.controlpad.QuickSettingsObserver;
import com.rallenex.controlpad.QuickSettingsUtilities;
import com.rallenex.customization.CustomizationConstants;
import com.rallenex.customization.LauncherSettingActivity;
import com.rallenex.customization.QSBSettingPreferences;
import com.rallenex.doodle.DoodleController;
import com.rallenex.steroid.DeviceProfileExt;
import com.rallenex.steroid.LauncherApplicationExt;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.SteroidLauncherModel;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.rallenex.steroid.WorkspaceExt;
import com.rallenex.steroid.launcherClings.WalkthroughActivity;
import com.rallenex.steroid.pushservice.DefaultHome;
import com.rallenex.steroid.pushservice.PushUtil;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The HOME activity: the home screen that this layer's parts join. It lays out the workspace
 * pages with the search bar, the control pad and the doodle layer, keeps the launchable apps in
 * SteroidAppState, and reloads its parts when the model's broadcasts say so.
 */
public class Launcher extends Activity implements SteroidLauncherModel.Callbacks {

    /** Set in the launcher's preferences once the first-run walkthrough has been shown. */
    static final String FIRST_RUN_ACTIVITY_DISPLAYED = "launcher.first_run_activity_displayed";

    /**
     * Replaced rather than edited: only reloadWorkSpace and reloadHotSeat fetch a new one, and
     * loadAllApps reads the grid size from whichever one is stored at that moment.
     */
    private DeviceProfileExt mDeviceProfile;
    private WorkspaceExt mWorkspace;
    private QuickDrawer mQuickDrawer;
    private QuickSettingsObserver mQuickSettingsObserver;
    private DoodleController mDoodleController;
    /**
     * One receiver is registered twice, with the context and with LocalBroadcastManager, so
     * onDestroy has to unregister it from both.
     */
    private final WallpaperChangedReceiver mWallpaperChangedReceiver = new WallpaperChangedReceiver();

    /** An uninstalled theme: the theme engine goes back to the default where it was applied. */
    private final BroadcastReceiver mPackageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_REPLACING is true while a package is being updated rather than removed, so an
            // update of a theme package never reaches the theme engine.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // For a package: URI, getSchemeSpecificPart is the package name itself.
                ThemeStoreModule.getInstance().getThemeEngine()
                        .handleUninstallation(getApplicationContext(), intent.getData().getSchemeSpecificPart());
            }
        }
    };

    private final View.OnTouchListener mHapticFeedbackTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            // Returning false leaves the touch unconsumed, so the view's own click and long-press
            // handling still receive the event.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SteroidAppState appState = SteroidAppState.getInstance();
        // The state object gets this activity before its receivers are registered; onDestroy hands
        // it back through onTerminate.
        appState.setLauncher(this);
        appState.registerReceivers(this);
        // The system's wallpaper change, and the one that the wallpaper store announces in-process.
        registerReceiver(mWallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mWallpaperChangedReceiver,
                new IntentFilter(CustomizationConstants.WALLPAPER_CHANGED));
        IntentFilter packageRemoved = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // ACTION_PACKAGE_REMOVED is only delivered to filters that name the package data scheme,
        // so without this line the receiver would never fire.
        packageRemoved.addDataScheme("package");
        registerReceiver(mPackageRemovedReceiver, packageRemoved);
        // The device identifiers come from the CoreUpdater app, where it is installed.
        ((LauncherApplicationExt) getApplication()).bindCoreApp();

        // Must be set before loadAllApps, which takes its column and row counts from this
        // profile's inv.
        mDeviceProfile = (DeviceProfileExt) ag.a(this).f().b(this);
        setContentView(R.layout.launcher);
        mWorkspace = (WorkspaceExt) findViewById(R.id.workspace);
        // A long press on the home screen opens the settings hub, as it did in the launcher base.
        mWorkspace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(Launcher.this, LauncherSettingActivity.class));
                return true;
            }
        });
        // This order is required: bindWorkspace counts pages from the positions loadAllApps has
        // just written.
        loadAllApps();
        bindWorkspace();

        // The observer is set before initializeViews, so the first expand can register it.
        mQuickDrawer = new QuickDrawer(this);
        // The Handler is created on the main thread in onCreate, so the observer's change
        // callbacks are posted to that thread.
        mQuickSettingsObserver = new QuickSettingsObserver(new Handler(), this, mQuickDrawer);
        mQuickDrawer.setQuickSettingsObserver(mQuickSettingsObserver);
        mQuickDrawer.initializeViews(this);
        ContentResolver resolver = getContentResolver();
        // All six settings report to the one observer; false means changes under descendant URIs
        // are not reported, and onDestroy's single unregister call removes every registration.
        resolver.registerContentObserver(Settings.Global.getUriFor(QuickSettingsUtilities.MULTI_SIM_DATA_CALL_SUBSCRIPTION), false, mQuickSettingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor("location_providers_allowed"), false, mQuickSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, mQuickSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, mQuickSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("screen_auto_brightness_adj"), false, mQuickSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, mQuickSettingsObserver);
        final View topPanel = findViewById(R.id.quick_drawer_top_panel);
        topPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so item widths are set once, on
                // the first layout pass, when the top panel has a measured width.
                topPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mQuickDrawer.setWidthForRecyclerViewItem();
            }
        });

        // The doodle layer wraps the workspace, under the control pad.
        SharedPreferences prefs = LauncherUtils.getPrefs(this);
        mDoodleController = new DoodleController(this, prefs);
        mDoodleController.initialize();
        // initialize runs before attachToView, which is given the workspace together with its
        // parent view.
        mDoodleController.attachToView(this, mWorkspace, (ViewGroup) mWorkspace.getParent());

        if (!prefs.getBoolean(FIRST_RUN_ACTIVITY_DISPLAYED, false)) {
            // The flag is written before the walkthrough starts, so the walkthrough appears only
            // once even if the user leaves it early; the default-home prompt is skipped on that
            // run and can come on a later onCreate.
            prefs.edit().putBoolean(FIRST_RUN_ACTIVITY_DISPLAYED, true).apply();
            startActivity(new Intent(this, WalkthroughActivity.class));
        } else if (!DefaultHome.getInstance().isSteroidDefaultHomeApp(this)) {
            // Opened while another home app is the default: prompt to make this one the default.
            PushUtil.startActivityForPackageName(this, getPackageName(), PushUtil.DEFAULT_HOME_SETTING_ACTIVITY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every return to the launcher, so the control pad's brightness control is
        // updated each time.
        mQuickDrawer.updateBrightnessTrack(this);
        mDoodleController.showHangingIfPending();
    }

    /** A home press while the launcher is open closes the control pad and the open dialogs. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Collapses only an expanded pane; a collapsed one is left alone.
        if (mQuickDrawer.getQuickDrawerPanel().isExpanded()) {
            mQuickDrawer.getQuickDrawerPanel().collapsePane();
        }
        mQuickDrawer.dismissDialogWhenHomeClick(getContentResolver());
        mDoodleController.dismissSettingsDialog();
    }

    @Override
    protected void onDestroy() {
        // Each call below is paired with a registration in onCreate; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        super.onDestroy();
        SteroidAppState.getInstance().onTerminate(this);
        unregisterReceiver(mWallpaperChangedReceiver);
        unregisterReceiver(mPackageRemovedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWallpaperChangedReceiver);
        getContentResolver().unregisterContentObserver(mQuickSettingsObserver);
        mDoodleController.destroy();
    }

    /**
     * Puts every launchable app that is not hidden into SteroidAppState's map, on the desktop, one
     * cell after another across the grid and its pages. The first row of the first page is the
     * search bar's while it is shown.
     */
    private void loadAllApps() {
        // The shared map is cleared and refilled in place, so every holder of this map sees the
        // new list.
        HashMap<Long, ad> allApps = SteroidAppState.getInstance().getAllAppMap();
        allApps.clear();
        ArrayList<ComponentName> hiddenApps = SteroidSettingPreferences.getInstance(this).getHiddenAppList();
        int columns = mDeviceProfile.inv.e;
        int cellsPerPage = mDeviceProfile.inv.d * columns;
        // While b_2.f is set, counting starts one full row in, so row 0 of page 0 stays free; with
        // 4 columns the first app lands on cell 4.
        int cell = b_2.f ? columns : 0;
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Every activity that answers MAIN with LAUNCHER comes back, so an app with two such
        // activities gets two items.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(launchable, 0)) {
            ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            // A hidden component uses up neither a cell nor a key, so the next app moves into its
            // place.
            if (hiddenApps.contains(component)) {
                continue;
            }
            ad item = new ad();
            // The key is the map's size before the put: 0, 1, 2 and so on, with no gaps because
            // the map was cleared.
            item.f = allApps.size();
            item.h = -100;
            // With 4 columns and 5 rows (20 cells a page), cell 25 gives 25 / 20 = 1, 25 % 4 = 1
            // and (25 % 20) / 4 = 1.
            item.i = cell / cellsPerPage;
            item.j = cell % columns;
            item.k = (cell % cellsPerPage) / columns;
            item.q = info.loadLabel(getPackageManager());
            // A copy of the MAIN/LAUNCHER intent with the exact component set, so a launch targets
            // this activity alone.
            item.intent = new Intent(launchable).setComponent(component);
            allApps.put(item.f, item);
            cell++;
        }
    }

    /** One page for each page the apps take (at least one), then the search bar. */
    private void bindWorkspace() {
        // Clearing first keeps repeated reloads from piling up extra pages.
        mWorkspace.removeAllWorkspaceScreens();
        long pages = 1;
        for (ad item : SteroidAppState.getInstance().getAllAppMap().values()) {
            // The highest page index plus one, and never below 1, so an empty app list still
            // yields page 0 for the search bar; page indices 0 and 1 give 2 pages.
            pages = Math.max(pages, item.i + 1);
        }
        for (long screenId = 0; screenId < pages; screenId++) {
            mWorkspace.insertNewWorkspaceScreen(screenId);
        }
        // Its page was just removed, so the old reference is dropped and bindQsb does not try to
        // take a view off a page that is gone.
        mWorkspace.mQsb = null;
        bindQsb();
    }

    /** The search bar is the first item of the first page while it is switched on. */
    private void bindQsb() {
        // Any earlier bar is taken out first, so calling this again never leaves two bars.
        mWorkspace.removeWorkspaceItem(mWorkspace.mQsb);
        mWorkspace.mQsb = null;
        if (b_2.f) {
            // Page 0 always exists here, because bindWorkspace creates at least one page before
            // calling this.
            ViewGroup firstPage = mWorkspace.getScreenWithId(0).getShortcutsAndWidgets();
            // Inflating against the page without attaching gives the bar that page's layout
            // params; addView then puts it at index 0.
            mWorkspace.mQsb = getLayoutInflater().inflate(R.layout.launcher_qsb, firstPage, false);
            firstPage.addView(mWorkspace.mQsb, 0);
            mWorkspace.updateQSB();
            if (mWorkspace.mQsbSettingPreferences.getQSBPosition() == QSBSettingPreferences.STATIC_QSB) {
                // The base's static bar, shown until a bar is chosen: a tap anywhere on it searches.
                mWorkspace.mQsb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent("android.search.action.GLOBAL_SEARCH"));
                        } catch (ActivityNotFoundException e) {
                            // Thrown when no activity handles global search; the error is logged
                            // and nothing opens.
                            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                        }
                    }
                });
            }
        }
    }

    public DeviceProfileExt getDeviceProfile() {
        return mDeviceProfile;
    }

    public WorkspaceExt getWorkspace() {
        return mWorkspace;
    }

    public QuickDrawer getQuickDrawer() {
        return mQuickDrawer;
    }

    /**
     * Touch listener that gives haptic feedback when a view is pressed; it does not consume the
     * touch.
     */
    public View.OnTouchListener getHapticFeedbackTouchListener() {
        return mHapticFeedbackTouchListener;
    }

    @Override
    public void onIconShapeChanged() {
        reloadWorkSpace();
    }

    @Override
    public void onBlurStyleChanged() {
        reloadAllAppsContainer();
    }

    @Override
    public void onSkinChanged() {
        // The applied theme is committed first and the pages are rebuilt after it.
        ThemeStoreModule.getInstance().getThemeEngine().commitAppliedTheme();
        reloadWorkSpace();
    }

    /** The grid, icon sizes and apps may have changed: a new device profile, then the pages. */
    @Override
    public void reloadWorkSpace() {
        // The profile is invalidated and fetched again before loadAllApps, because the cell
        // positions come from its grid.
        ag.a(this).invalidateInvariantDeviceProfile();
        mDeviceProfile = (DeviceProfileExt) ag.a(this).f().b(this);
        loadAllApps();
        bindWorkspace();
    }

    @Override
    public void reloadAllAppsContainer() {
        // Only the app map is refilled; pages are not rebuilt, so a change in the page count shows
        // only after a workspace reload.
        loadAllApps();
    }

    /** The hotseat's count and icon size live in the device profile. */
    @Override
    public void reloadHotSeat() {
        // The pages and the app map are left as they are; only the stored profile changes.
        ag.a(this).invalidateInvariantDeviceProfile();
        mDeviceProfile = (DeviceProfileExt) ag.a(this).f().b(this);
    }

    @Override
    public void reloadQSB() {
        // The profile is kept, but the whole list is laid out again, because the search bar's row
        // decides where counting starts.
        loadAllApps();
        bindWorkspace();
    }
}
