package com.rallenex.themestore;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.idleFor;
import static com.android.launcher3.LauncherTestSupport.tap;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static com.rallenex.customization.CustomizationTestSupport.openHub;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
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
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.contentserver.ContentServer;
import com.rallenex.steroid.LauncherApplicationExt;
import com.rallenex.steroid.SteroidLauncherProvider;
import com.rallenex.themeinstaller.DownloadAndInstallService;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.ui.themes.ThemeStoreFragment;
import com.rallenex.themestore.ui.wallpaper.WallpaperFragment;
import com.rallenex.themestore.utilities.Constants;
import com.steroid.launcher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the theme and wallpaper store tests share: the user's way in, what the store shows, the
 * services it starts, the device's state, an installed theme.
 */
public final class ThemeStoreTestSupport {

    /** The theme package of src/test/resources/themepkg (the store's theme 101). */
    public static final String OCEAN = "com.steroid.theme.ocean";

    private static File sOceanApk;

    private ThemeStoreTestSupport() {
    }

    /** Opens the settings hub, taps the row and opens the store with the intent the row starts. */
    public static ActivityController<ThemeStoreActivity> openStoreFromHub(int rowId) {
        ActivityController<ThemeStoreActivity> store = Robolectric.buildActivity(ThemeStoreActivity.class,
                tap(openHub().findViewById(rowId))).setup();
        idle();
        return store;
    }

    public static void goOffline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkStateManager.getInstance().forceGetNetworkConnectionState(app, true);
    }

    /** The screen that the current tab (Wallpapers or Themes) shows now. */
    public static Fragment screen(ThemeStoreActivity store) {
        Class<?> tab = store.getCurrentTab() == store.WALLPAPER_TAB ? WallpaperFragment.class : ThemeStoreFragment.class;
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getChildFragmentManager().findFragmentById(R.id.fragment_theme_framelayout);
            }
        }
        return null;
    }

    /** The view with this id on the screen the current tab shows, or null. */
    public static View view(ThemeStoreActivity store, int id) {
        Fragment screen = screen(store);
        return screen == null || screen.getView() == null ? null : screen.getView().findViewById(id);
    }

    public static RecyclerView list(ThemeStoreActivity store, int listId) {
        return (RecyclerView) view(store, listId);
    }

    /** The grid's laid-out child views that carry cardId (those a tap reaches), in order. */
    public static List<View> cards(RecyclerView grid, int cardId) {
        List<View> cards = new ArrayList<>();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i).findViewById(cardId);
            if (card != null && grid.getChildAdapterPosition(grid.getChildAt(i)) != RecyclerView.NO_POSITION) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Waits, running the main looper and its frames, until the grid with this id on the screen the
     * current tab shows has count cards whose TextView textId has text (their content is bound);
     * returns them.
     */
    public static List<View> awaitCards(ThemeStoreActivity store, int gridId, int cardId, int textId, int count) {
        List<View> shown = new ArrayList<>();
        waitFor(() -> {
            idleFor(10);
            shown.clear();
            for (View card : cards(list(store, gridId), cardId)) {
                if (((TextView) card.findViewById(textId)).length() > 0) {
                    shown.add(card);
                }
            }
            return shown.size() >= count;
        });
        return shown;
    }

    /** Runs the main looper's posted work one task at a time until done holds (10 s at most). */
    public static void stepUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                i++;
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Puts copies of a served image into the app's wallpaper folder under these names. */
    public static File[] putWallpapers(String... names) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), ".MMX Wallpapers");
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            files[i].getParentFile().mkdirs();
            Files.copy(new File(System.getProperty("basedir", "."),
                    "stubs/contentserver/data/img/w5001_full.png").toPath(), files[i].toPath());
        }
        return files;
    }

    /** How many pages of themes the store asked the server for. */
    public static long themesRequests(ContentServer server) {
        return requests(server, "/api/themes?");
    }

    /** How many GETs under the path prefix the server has had, after half a second for more to come. */
    public static long requestsAfterAWhile(ContentServer server, String prefix) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        return requests(server, prefix);
    }

    /** How many GETs under the path prefix the server has had. */
    public static long requests(ContentServer server, String prefix) {
        return server.requests().stream().filter(request -> request.startsWith("GET " + prefix)).count();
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

    /** Runs the service of this type that the app started, as the system would. */
    public static <T extends Service> void runStartedService(Class<T> type) {
        Intent intent = startedService(type);
        if (intent == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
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
