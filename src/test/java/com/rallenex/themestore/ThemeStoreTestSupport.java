package com.rallenex.themestore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.customization.LauncherSettingActivity;
import com.rallenex.steroid.LauncherApplicationExt;
import com.rallenex.steroid.SteroidLauncherProvider;
import com.rallenex.themeinstaller.DownloadAndInstallService;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.ui.themes.ThemeStoreFragment;
import com.rallenex.themestore.utilities.Constants;
import com.steroid.launcher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the theme store tests share: the user's way in, the device's state, an installed theme. */
public final class ThemeStoreTestSupport {

    /** The theme package of src/test/resources/themepkg (the store's theme 101). */
    public static final String OCEAN = "com.steroid.theme.ocean";

    private static File sOceanApk;

    private ThemeStoreTestSupport() {
    }

    /** Opens the settings hub, taps the row and opens the store with the intent the row starts. */
    public static ActivityController<ThemeStoreActivity> openStoreFromHub(int rowId) {
        LauncherSettingActivity hub = Robolectric.buildActivity(LauncherSettingActivity.class).setup().get();
        hub.findViewById(rowId).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        ActivityController<ThemeStoreActivity> store = Robolectric.buildActivity(ThemeStoreActivity.class, intent).setup();
        idle(0);
        return store;
    }

    /** Runs the main looper's work due within the next millis (the store's delayed posts too). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void goOffline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkStateManager.getInstance().forceGetNetworkConnectionState(app, true);
    }

    /** The screen the Themes tab shows now. */
    public static Fragment themesScreen(ThemeStoreActivity store) {
        for (Fragment tab : store.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ThemeStoreFragment) {
                return tab.getChildFragmentManager().findFragmentById(R.id.fragment_theme_framelayout);
            }
        }
        return null;
    }

    /** The list with this id on the screen the Themes tab shows. */
    public static RecyclerView themesList(ThemeStoreActivity store, int listId) {
        return (RecyclerView) themesScreen(store).getView().findViewById(listId);
    }

    /** The non-empty texts of the views with this id among the list's shown rows, top to bottom. */
    public static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE && text.length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The shown row whose view textId reads text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The last intent that started the service, among those started since the last call. */
    public static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * Installs the theme package as the system would: its activity answers the theme action, its
     * application says it supports themes, and its resources and assets are aapt's build of
     * src/test/resources/themepkg.
     */
    public static void installOcean() throws Exception {
        if (sOceanApk == null) {
            File dir = new File(System.getProperty("basedir", "."), "src/test/resources/themepkg");
            File apk = File.createTempFile("ocean", ".apk");
            apk.deleteOnExit();
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", new File(dir, "AndroidManifest.xml").getPath(),
                    "-S", new File(dir, "res").getPath(), "-A", new File(dir, "assets").getPath(),
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                    .inheritIO().start();
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed on " + dir);
            }
            sOceanApk = apk;
        }
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = OCEAN;
        appInfo.metaData = new Bundle();
        appInfo.metaData.putBoolean("STEROID_THEME_SUPPORT", true);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = OCEAN;
        packageInfo.versionCode = 3;
        packageInfo.applicationInfo = appInfo;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = OCEAN;
        resolveInfo.activityInfo.name = OCEAN + ".ThemeActivity";
        resolveInfo.activityInfo.applicationInfo = appInfo;
        pm.addResolveInfoForIntent(new Intent("com.steroid.launcher.THEME"), resolveInfo);
        AssetManager assets = AssetManager.class.newInstance();
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, sOceanApk.getPath()));
        Resources base = app.getResources();
        ShadowPackageManager.resources.put(OCEAN, new Resources(assets, base.getDisplayMetrics(), base.getConfiguration()));
    }

    /** The system removes the theme package again. */
    public static void uninstallOcean() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.removeResolveInfosForIntent(new Intent("com.steroid.launcher.THEME"), OCEAN);
        pm.removePackage(OCEAN);
    }

    /**
     * Installs the theme installer app with its stand-in service, which answers as the intent's
     * extras say (see DownloadAndInstallService).
     */
    public static void installThemeInstaller(Intent answers) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installer = new PackageInfo();
        installer.packageName = Constants.TA_APP_PACKAGE_NAME_1;
        shadowOf(app.getPackageManager()).installPackage(installer);
        IBinder binder = Robolectric.setupService(DownloadAndInstallService.class).onBind(answers);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(Constants.TA_APP_PACKAGE_NAME_1, Constants.TA_CLASS_INSTALL_1), binder);
    }

    /**
     * The theme module as a new process starts it: the launcher's provider comes up first and
     * hands it the theme tables, then the Application's onCreate runs its init.
     */
    public static void startThemeModule() {
        LauncherApplicationExt app = (LauncherApplicationExt) RuntimeEnvironment.getApplication();
        ThemeStoreModule.getInstance().destroy(app);
        Robolectric.setupContentProvider(SteroidLauncherProvider.class, "com.steroid.launcher.settings");
        ThemeStoreModule.getInstance().init(app, app);
    }
}
