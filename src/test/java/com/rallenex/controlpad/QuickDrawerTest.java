/*
 * Drives the launcher's quick drawer on a launcher started by startLauncher. The drawer has a
 * slide-up panel over a tint, a tray of tiles identified by view tags, a brightness bar, a flash
 * button and utility buttons. openHome drains the activities started on launch, so nextStarted
 * sees only the starts a test causes. dragPanelUp sends a synthetic swipe. tile scrolls the
 * recycling tray until the tagged tile is bound. setting reads a System setting and returns -1
 * when it has never been written. Granted or denied permissions and app ops decide which branch a
 * tap takes, so each test sets them before it acts.
 */
package com.rallenex.controlpad;

import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.installActivity;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.launcher3.Launcher;
import com.steroid.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuickDrawerTest {

    private Application app;
    private ContentResolver resolver;
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // The tiles keep the WifiManager of the process; a new test is a new process.
        ReflectionHelpers.setStaticField(QuickSettingsUtilities.class, "mWifiManager", null);
    }

    private void openHome() {
        controller = startLauncher();
        launcher = controller.get();
        // Empties the started-activity queue so that later nextStarted calls return only what the
        // test's own clicks started.
        while (nextStarted() != null) {
            // drop what the home screen started on its first run
        }
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The user's swipe up from the bottom edge of the home screen. */
    private void dragPanelUp() {
        View window = launcher.getWindow().getDecorView();
        // All events share the down time t. Each move's event time advances by 10 ms, matching the
        // idleFor(10) before it.
        long t = SystemClock.uptimeMillis();
        // The swipe starts at y 468 near the bottom edge. It moves in 40 px steps through 460,
        // 420, … 140, which is nine moves, and lifts at 100.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 468, 0));
        for (int y = 460; y > 100; y -= 40) {
            idleFor(10);
            window.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 160, 100, 0));
        // Gives the panel's settle animation time to finish before anything is asserted.
        idleFor(1000);
    }

    private RecyclerView tray() {
        return (RecyclerView) launcher.findViewById(R.id.recycler_view);
    }

    /** The tile with the tag, scrolled into the tray. */
    private View tile(String tag) {
        // The tray recycles its views, so a tag exists only once its position is bound. Each
        // position is scrolled into view in turn, and AssertionError is thrown when no item
        // carries the tag.
        for (int i = 0; i < tray().getAdapter().getItemCount(); i++) {
            tray().scrollToPosition(i);
            idleFor(100);
            View tile = tray().findViewWithTag(tag);
            if (tile != null) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + tag);
    }

    private int setting(String name) {
        // -1 means never written; a later check relies on this to prove a refused tap wrote
        // nothing.
        return Settings.System.getInt(resolver, name, -1);
    }

    @Test
    public void thePanelSlidesUpOverTheTintAndATapOnTheTintClosesIt() {
        openHome();
        View arrow = launcher.findViewById(R.id.scroll_right);
        // The arrow scrolls the tray to its end, which leaves "dnd" as the last child, and turns
        // the arrow around by 180°.
        arrow.performClick();
        idleFor(2000);
        assertEquals("dnd", tray().getChildAt(tray().getChildCount() - 1).getTag());
        assertEquals(180f, arrow.getRotation(), 0f);

        dragPanelUp();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) launcher.findViewById(R.id.quick_drawer);
        View tint = launcher.findViewById(R.id.quick_drawer_tint);
        assertTrue(panel.isExpanded());
        assertEquals(View.VISIBLE, tint.getVisibility());
        // Once the panel is fully expanded, the tint is shown at full opacity.
        assertEquals(1f, tint.getAlpha(), 0f);

        tint.performClick();
        idleFor(2000);
        assertFalse(panel.isExpanded());
        assertEquals(View.INVISIBLE, tint.getVisibility());
        // Closing the panel also returns the tray to its first tile and the arrow to 0°.
        assertEquals("flight_mode", tray().getChildAt(0).getTag());
        assertEquals(0f, arrow.getRotation(), 0f);
    }

    @Test
    public void aTapTogglesATileOrOpensTheScreenItNeeds() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off before the launcher opens, so the tap must turn it on.
        wifi.setWifiEnabled(false);
        openHome();
        tile("wifi").performClick();
        assertTrue(wifi.isWifiEnabled());

        boolean bluetoothOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        tile("bluetooth").performClick();
        // Whatever state Bluetooth starts in, the tap must flip it.
        assertNotEquals(bluetoothOn, BluetoothAdapter.getDefaultAdapter().isEnabled());

        tile("auto_rotate").performClick();
        // Write-settings access has not been denied here, so the tap writes ACCELEROMETER_ROTATION
        // directly.
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));

        tile("flight_mode").performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        tile("location").performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        tile("mobile_data").performClick();
        // READ_PHONE_STATE is not granted in this test, so the mobile data tile asks for it rather
        // than acting.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);

        tile("dnd").performClick();
        // Without notification policy access, the tile shows a hint toast and opens the
        // notification listener settings. Once access is granted, the same tap sets the
        // alarms-only filter.
        assertEquals(app.getString(R.string.hint_network_access), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        tile("dnd").performClick();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void aLongPressOpensTheMatchingSystemSettings() {
        openHome();
        String[][] screens = {
                {"flight_mode", Settings.ACTION_AIRPLANE_MODE_SETTINGS},
                {"wifi", Settings.ACTION_WIFI_SETTINGS},
                {"bluetooth", Settings.ACTION_BLUETOOTH_SETTINGS},
                {"location", Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {"auto_rotate", Settings.ACTION_ACCESSIBILITY_SETTINGS}};
        for (String[] screen : screens) {
            tile(screen[0]).performLongClick();
            // The tile tag serves as the failure message, so a mismatch names the tile.
            assertEquals(screen[0], screen[1], nextStarted().getAction());
        }
        tile("mobile_data").performLongClick();
        // Mobile data has no settings action in the table above; its long press opens the data
        // usage component by class name.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void aChangedSettingRefreshesItsTileOrTheBrightnessBar() {
        // Granted so that the mobile data tile can read the data state without asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        openHome();
        dragPanelUp();
        // Opening the panel registers an observer on the Global "mobile_data" setting, so the
        // write below reaches the tile.
        assertFalse(shadowOf(resolver).getContentObservers(Settings.Global.getUriFor("mobile_data")).isEmpty());
        assertFalse(tile("mobile_data").isSelected());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        Settings.Global.putInt(resolver, "mobile_data", 1);
        idleFor(100);
        assertTrue(tile("mobile_data").isSelected());

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        idleFor(100);
        assertTrue(tile("auto_rotate").isSelected());

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The location tile listens on this Secure URI, so the change is announced there after the
        // GPS provider is enabled.
        resolver.notifyChange(Settings.Secure.getUriFor("location_providers_allowed"), null);
        idleFor(100);
        assertTrue(tile("location").isSelected());

        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 110);
        idleFor(100);
        // A written brightness of 110 in manual mode shows on the bar as progress 100.
        assertEquals(100, ((SeekBar) launcher.findViewById(R.id.seek_brightness)).getProgress());
    }

    @Test
    public void draggingTheBrightnessBarWritesTheSettingOrAsksForAccessFirst() {
        // Automatic mode with brightness 60 before opening, so the drag below has to switch the
        // mode as well as the value.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 60);
        openHome();
        SeekBar bar = (SeekBar) launcher.findViewById(R.id.seek_brightness);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(90);
        drag.onStopTrackingTouch(bar);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Releasing the bar at 90 switches brightness to manual and writes 100.
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Denies write-settings access through the app op, so the next drag cannot write.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        drag.onStartTrackingTouch(bar);
        bar.setProgress(20);
        drag.onStopTrackingTouch(bar);
        // The drag to 20 left the setting at 100 and opened a dialog instead.
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // Accepting the dialog puts the bar back at 90, where it stood before the refused drag,
        // and opens the write-settings screen.
        assertEquals(90, bar.getProgress());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());

        bar.setProgress(5);
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        // Bringing the home screen to the front again resets the bar to 90, although it had been
        // moved to 5 without a drag.
        assertEquals(90, bar.getProgress());

        tile("auto_rotate").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        Intent ask = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        // With write access still denied, the auto-rotate tap asks for access for this package and
        // leaves the rotation setting unwritten at -1.
        assertEquals(-1, setting(Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void theFlashButtonSwitchesTheTorchAndFollowsItsCallbacks() throws Exception {
        // A back-facing camera with a flash unit, added before the launcher opens, so that the
        // flash button is shown.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", back);
        openHome();

        assertEquals(View.VISIBLE, launcher.findViewById(R.id.flash_button_container_base).getVisibility());
        View flash = launcher.findViewById(R.id.flash_button_container);
        flash.performClick();
        idleFor(100);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(flash.isSelected());

        cameras.setTorchMode("0", false);
        idleFor(100);
        // The torch is switched off outside the button, and the button deselects itself by
        // following the torch callback.
        assertFalse(flash.isSelected());
        flash.performClick();
        idleFor(100);
        // The button acts on the state the callback reported, so the next tap turns the torch on
        // again.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void utilityButtonsOpenTheFirstInstalledAppOfEachKind() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName calendar = new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity");
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        // Each utility app gets an activity with a MAIN filter. The camera is also registered
        // below for the still-image camera action.
        for (ComponentName utility : new ComponentName[]{calendar, clock, camera}) {
            packages.addActivityIfNotPresent(utility);
            packages.addIntentFilterForActivity(utility, new IntentFilter(Intent.ACTION_MAIN));
        }
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        installActivity(new Intent("android.media.action.STILL_IMAGE_CAMERA"), camera.getPackageName(), camera.getClassName());
        openHome();

        // The test expects the recording button to stay hidden in this setup.
        assertEquals(View.GONE, launcher.findViewById(R.id.recording_button_container_base).getVisibility());
        int[] buttons = {R.id.calendar_button_container, R.id.alarm_button_container, R.id.camera_button_container};
        ComponentName[] apps = {calendar, clock, camera};
        for (int i = 0; i < buttons.length; i++) {
            launcher.findViewById(buttons[i]).performClick();
            // The calendar, alarm and camera buttons each start their matching installed
            // component, in that order.
            assertEquals(apps[i], nextStarted().getComponent());
        }
        LinearLayout music = (LinearLayout) launcher.findViewById(R.id.music_control_panel);
        assertEquals(View.VISIBLE, music.getVisibility());
        // The music panel is shown with a MusicControlView as its first child.
        assertTrue(music.getChildAt(0) instanceof MusicControlView);
    }
}
