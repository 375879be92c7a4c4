/*
 * Settings hub for the launcher: initViews wires each row to this activity's onClick, which opens
 * the matching settings screen, the theme store, or the pattern screens for app lock. The app lock
 * check box starts or stops AppLockService through onCheckedChanged. Its state is refreshed from
 * AppLockPreferences on each resume, and from AppLockState events received over EventBus between
 * onCreate and onDestroy. The notification dots row and its settings observer exist only when bn.g
 * is set, and this activity is the observer's listener. The internet speed row appears only when
 * AppModule reports the feature.
 */
package com.rallenex.customization;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.bn;
import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.customization.applock.AppLockPreferences;
import com.rallenex.customization.applock.AppLockService;
import com.rallenex.customization.applock.AppLockState;
import com.rallenex.customization.applock.SampleConfirmPatternActivity;
import com.rallenex.customization.applock.SampleSetPatternActivity;
import com.rallenex.customization.notificationdots.IconBadgingObserver;
import com.rallenex.customization.notificationdots.NotificationDotsUtil;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.utilities.Constants;
import com.steroid.launcher.R;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LauncherSettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IconBadgingObserver.NotificationDotsSettingListener {

    /**
     * Created in onCreate after initViews, so the click and event handlers that read it depend on
     * onCreate having finished.
     */
    private AppLockPreferences mAppLockUtil;
    private CheckBox mAppLockSwitch;
    /**
     * Null unless bn.g is set; onDestroy unregisters it only when present.
     */
    private IconBadgingObserver mIconBadgingObserver;

    /**
     * Looks up each settings row and routes its clicks to onClick, which tells them apart by view
     * id.
     */
    private void initViews() {
        TextView notificationDotsTextView = (TextView) findViewById(R.id.notification_dots_textview);
        // Without bn.g, the dots row and its divider are hidden, and no observer is created or
        // registered.
        if (!bn.g) {
            notificationDotsTextView.setVisibility(View.GONE);
            findViewById(R.id.notification_dots_divider).setVisibility(View.GONE);
        } else {
            notificationDotsTextView.setVisibility(View.VISIBLE);
            findViewById(R.id.notification_dots_divider).setVisibility(View.VISIBLE);
            notificationDotsTextView.setOnClickListener(this);
            ContentResolver contentResolver = getContentResolver();
            mIconBadgingObserver = new IconBadgingObserver(this, contentResolver);
            // Registered with this activity as listener, for the two setting names passed here;
            // onDestroy unregisters it.
            mIconBadgingObserver.register(this, "notification_badging", "enabled_notification_listeners");
        }
        TextView theStoreTextView = (TextView) findViewById(R.id.themestore_textview);
        theStoreTextView.setOnClickListener(this);

        TextView wallPaperTextView = (TextView) findViewById(R.id.wallpaper_textview);
        wallPaperTextView.setOnClickListener(this);

        TextView hideAppTextView = (TextView) findViewById(R.id.hide_apps_text_view);
        hideAppTextView.setOnClickListener(this);

        TextView homeScreenTextView = (TextView) findViewById(R.id.homescreen_text_view);
        homeScreenTextView.setOnClickListener(this);

        TextView appDrawerTextView = (TextView) findViewById(R.id.app_drawer_text_view);
        appDrawerTextView.setOnClickListener(this);

        TextView dockTextView = (TextView) findViewById(R.id.dock_text_view);
        dockTextView.setOnClickListener(this);

        TextView google_search_text_view = (TextView) findViewById(R.id.google_search_text_view);
        google_search_text_view.setOnClickListener(this);
        TextView app_drawer_icon_pack_text_view = (TextView) findViewById(R.id.app_drawer_icon_pack_text_view);
        app_drawer_icon_pack_text_view.setOnClickListener(this);
        mAppLockSwitch = (CheckBox) findViewById(R.id.app_lock_switch);
        // Attached before onResume sets the box from preferences, so that setChecked also starts
        // or stops AppLockService whenever it changes the state.
        mAppLockSwitch.setOnCheckedChangeListener(this);

        TextView appLockTextView = (TextView) findViewById(R.id.app_lock_text_view);
        appLockTextView.setOnClickListener(this);
        TextView appLockSwitchTextView = (TextView) findViewById(R.id.app_lock_switch_text_view);
        appLockSwitchTextView.setOnClickListener(this);
        RelativeLayout internetSpeedView = (RelativeLayout) findViewById(R.id.internet_speed_view);
        View divider = findViewById(R.id.internet_speed_view_divider);
        // The speed toggle starts from the saved setting and writes each change back through
        // AppModule.
        if (AppModule.getInstance().isNetworkSpeedFeatureExists(this)) {
            internetSpeedView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            CheckBox internetSpeedCheckBox = (CheckBox) findViewById(R.id.internet_speed_switch);
            internetSpeedCheckBox.setChecked(AppModule.getInstance().isDataSpeedEnabled(this));
            internetSpeedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppModule.getInstance().setDataSpeedEnabled(LauncherSettingActivity.this, isChecked);
                }
            });
        }else {
            internetSpeedView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        ImageView back_arrow_img = (ImageView) findViewById(R.id.img_back_arrow);
        back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Ties the app lock check box to the service: checked starts AppLockService, unchecked stops
     * it. It fires on user taps, on setChecked in onResume and on AppLockState events, whenever
     * the state actually changes.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intent intent = new Intent(this, AppLockService.class);
        if (isChecked) {
            startService(intent);
        } else {
            stopService(intent);
        }
    }

    /**
     * Routes clicks by view id. The icon pack, theme store and wallpaper rows finish this activity
     * after starting the next screen; IconPackListActivity restarts this one from its back
     * handling.
     */
    public void onClick(View view) {
        boolean isChecked = true;
        Intent intent;
        switch (view.getId()) {
            case R.id.app_drawer_icon_pack_text_view:
                startActivity(new Intent(LauncherSettingActivity.this, IconPackListActivity.class));
                finish();
                break;
            case R.id.app_drawer_text_view:
                startActivity(new Intent(LauncherSettingActivity.this, AppDrawerSettingActivity.class));
                break;
            // With no saved pattern, the set-pattern screen opens with the current switch state.
            // Otherwise the confirm screen gets a source tag and the state the switch should move
            // to: an unchecked switch sends true, a checked one sends false.
            case R.id.app_lock_switch_text_view:
                if (mAppLockUtil.getPatternLock() == null) {
                    intent = new Intent(this, SampleSetPatternActivity.class);
                    intent.addFlags(67108864);
                    intent.putExtra("SwitchState", mAppLockSwitch.isChecked());
                    startActivity(intent);
                    break;
                } else {
                    intent = new Intent(this, SampleConfirmPatternActivity.class);
                    intent.addFlags(8388608);
                    if (mAppLockSwitch.isChecked()) {
                        intent.putExtra("LauncherSettingActivity", "appLockSwitch");
                    } else {
                        intent.putExtra("LauncherSettingActivity", "appLockTextView");
                    }
                    if (mAppLockSwitch.isChecked()) {
                        isChecked = false;
                    }
                    intent.putExtra("SwitchState", isChecked);
                    startActivity(intent);
                    break;
                }
            // Same choice as the switch row, but the confirm screen always gets the
            // appLockTextView tag and the current switch state rather than its inverse.
            case R.id.app_lock_text_view:
                if (mAppLockUtil.getPatternLock() == null) {
                    intent = new Intent(this, SampleSetPatternActivity.class);
                    intent.addFlags(268435456);
                    startActivity(intent);
                    break;
                } else {
                    intent = new Intent(this, SampleConfirmPatternActivity.class);
                    intent.addFlags(8388608);
                    intent.putExtra("LauncherSettingActivity", "appLockTextView");
                    intent.putExtra("SwitchState", mAppLockSwitch.isChecked());
                    startActivity(intent);
                    break;
                }
            case R.id.dock_text_view:
                startActivity(new Intent(LauncherSettingActivity.this, DockSettingActivity.class));
                break;
            case R.id.google_search_text_view:
                startActivity(new Intent(LauncherSettingActivity.this, QSBSettingActivity.class));
                break;
            case R.id.hide_apps_text_view:
                startActivity(new Intent(LauncherSettingActivity.this, HideAppsListActivity.class));
                break;
            case R.id.homescreen_text_view:
                startActivity(new Intent(LauncherSettingActivity.this, HomeScreenSettingActivity.class));
                break;
            // The dots screen opens when listener access is already granted or dots are off. Only
            // the case of dots on without access shows the access dialog instead.
            case R.id.notification_dots_textview:
                if (NotificationDotsUtil.isNotificationAccessEnabled(this, getContentResolver()) || !NotificationDotsUtil.isNotificationDotsEnabled(this)) {
                    NotificationDotsUtil.launchNotificationDotsScreen(this, mIconBadgingObserver);
                    break;
                } else {
                    NotificationDotsUtil.showNotificationAccessDialog(this, mIconBadgingObserver);
                    break;
                }
            // The entry point is stored in the static field and also passed as an extra, and
            // IS_RESUMED is cleared before ThemeStoreActivity starts.
            case R.id.themestore_textview:
                Constants.sThemeStoreEntryPoint = "Landed_Themes_From_Cust";
                com.rallenex.common.utilities.Constants.IS_RESUMED = false;
                startActivity(new Intent(LauncherSettingActivity.this, ThemeStoreActivity.class).putExtra("themestore_entry_point", "Landed_Themes_From_Cust"));
                finish();
                break;
            case R.id.wallpaper_textview:
                Constants.sThemeStoreEntryPoint = "Landed_Wallpaper_From_Cust";
                com.rallenex.common.utilities.Constants.IS_RESUMED = false;
                startActivity(new Intent(LauncherSettingActivity.this, ThemeStoreActivity.class)
                        .putExtra("themestore_entry_point", "Landed_Wallpaper_From_Cust"));
                finish();
                break;
        }
    }

    /**
     * Sets the layout before initViews looks up views. When started with customization_event true,
     * a feedback record is stored through FcmNotificationUtil. Registers with EventBus so
     * onMessageEvent receives AppLockState events until onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideCrashUtils.setClassAndConfig(getClass().getName());
        setContentView(R.layout.activity_launcher_setting);
        initViews();
        CustomLog.fcmLog("LauncherSettingActivity", "LauncherSettingActivity onCreate");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("customization_event", false)) {
            CustomLog.fcmLog("LauncherSettingActivity", "LauncherSettingActivity onCreate from customization");
            FcmNotificationUtil.storeFcmFeedBack(this, "18", "0", "", "EVT", "Steroid");
        }
        mAppLockUtil = new AppLockPreferences(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes the observer registration from initViews and the EventBus registration from onCreate
     * before the superclass tears down.
     */
    protected void onDestroy() {
        if (mIconBadgingObserver != null) {
            mIconBadgingObserver.unregister();
            mIconBadgingObserver = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Only events without a package name describe the app lock switch
     * itself: they set the box, which can start or stop the service, and they save the state.
     * Events that name a package are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppLockState appLockState) {
        if (appLockState.getPackageName() == null) {
            boolean isChecked = appLockState.isChecked();
            mAppLockSwitch.setChecked(isChecked);
            mAppLockUtil.saveAppLockState(isChecked);
        }
    }

    public void onNotificationAccessChanged(boolean isEnabled) {
    }

    /**
     * Turning dots on while notification listener access is missing sends the user to the access
     * screen; turning them off does nothing here.
     */
    public void onNotificationDotsChanged(boolean isEnabled) {
        if (isEnabled && !NotificationDotsUtil.isNotificationAccessEnabled(this, getContentResolver())) {
            NotificationDotsUtil.launchNotificationAccessScreen(getApplicationContext(), mIconBadgingObserver);
        }
    }

    /**
     * Re-reads the saved app lock state each time the screen returns, for example after the
     * pattern screens started from onClick.
     */
    protected void onResume() {
        super.onResume();
        this.mAppLockSwitch.setChecked(this.mAppLockUtil.isAppLockEnabled());
    }

    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(getClass().getName());
    }
}
