/*
 * Walks the user toward picking this app as the default home screen. handleLauncherAppSetting
 * checks which package resolves the home intent, and if it isn't this one,
 * resetPreferredLauncherAndOpenChooser takes over. That method briefly enables a placeholder
 * activity and, through reflection on the hidden package manager interface, tries to record a
 * preferred home choice. It then restores the placeholder and opens the system home settings on
 * API 23 and below, or else the home chooser plus an overlay panel. One lazily created instance is
 * shared, and it holds no state.
 */
package com.rallenex.steroid.pushservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.rallenex.common.CustomLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DefaultHome {
    private static final String TAG = "DefaultHome";
    private static DefaultHome sInstance = null;

    private DefaultHome() {
    }

    /**
     * Calls IPackageManager.setLastChosenActivity by reflection with a HOME/DEFAULT intent and a
     * matching filter, naming com.android.launcher3.Launcher in this package as the chosen
     * component. Any reflection or invocation failure is logged and swallowed, including a refusal
     * wrapped in InvocationTargetException, so the caller's flow carries on.
     */
    private void clearHome(Context context) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        try {
            String str1 = context.getPackageName();
            String str2 = "com.android.launcher3.Launcher";
            ComponentName comp = new ComponentName(str1, str2);
            Class<?> classIPackageManager = Class.forName("android.content.pm.IPackageManager");

            String str = intent.resolveTypeIfNeeded(context.getContentResolver());
            Method method = classIPackageManager.getMethod("setLastChosenActivity", Intent.class, String.class, int.class, IntentFilter.class, int.class, ComponentName.class);
            Object objectIPackageManager = getIPackageManager();
            // Arguments follow the reflected signature: intent, resolved type, MATCH_DEFAULT_ONLY
            // flags, filter, match value 0, then the chosen component.
            method.invoke(objectIPackageManager, intent, str, PackageManager.MATCH_DEFAULT_ONLY, filter, 0, comp);
        } catch (ClassNotFoundException |NoSuchMethodException|InvocationTargetException |IllegalAccessException e) {
            CustomLog.stdefault(TAG, "clearHome: Exception: " + e);
        } catch (Exception h) {
            CustomLog.stdefault(TAG, "clearHome: General Exception: " + h);
        }
    }

    /**
     * ServiceManager.getService("package") returns the raw IBinder, and
     * IPackageManager.Stub.asInterface wraps it into a proxy that reflected methods can be invoked
     * on. Both are static, so null is passed as the receiver. Failures propagate to clearHome,
     * which catches them.
     */
    private Object getIPackageManager() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String serviceManagerStr = "android.os.ServiceManager";
        String serviceIPackageManagerStr = "android.content.pm.IPackageManager$Stub";
        String service_str = "package";

        Class<?> classServiceManager = Class.forName(serviceManagerStr);
        Class<?> classIPackageManagerStub = Class.forName(serviceIPackageManagerStr);
        Method methodGetService = classServiceManager.getMethod("getService", String.class);
        Method methodAsInterface = classIPackageManagerStub.getMethod("asInterface", IBinder.class);
        Object objectPackageManagerImpl = methodAsInterface.invoke(null, methodGetService.invoke(null, service_str));
        return objectPackageManagerImpl;
    }



    @SuppressWarnings("JavaDoc")
    public static DefaultHome getInstance() {
        // Created on the first call; every later caller gets the same instance, which has no
        // fields.
        if (sInstance == null) {
            sInstance = new DefaultHome();
        }
        return sInstance;
    }


    /**
     * Returns true only after starting the first activity that resolves ACTION_HOME_SETTINGS. It
     * returns false on newer APIs, when nothing matches, or on any exception, and that false is
     * the caller's cue to fall back to the chooser.
     */
    private boolean launchHomeSettings(Context context) {
        // The home settings screen is only opened up to API 23
        if(Build.VERSION.SDK_INT > 23) return false;

        final PackageManager pm = context.getPackageManager();
        try {
            final Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> results = pm.queryIntentActivities(intent, 0);
            if (results != null && results.size() > 0) {

                CustomLog.stdefault(TAG, "match found" + results.get(0).activityInfo);
                ActivityInfo activityInfo = results.get(0).activityInfo;
                // Builds an explicit component from the first match. NEW_TASK is needed because
                // the context may not be an Activity.
                ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                Intent intentSelectLauncher = new Intent(Intent.ACTION_MAIN);
                intentSelectLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intentSelectLauncher.setComponent(component);
                context.startActivity(intentSelectLauncher);
                return true;
            } else {
                CustomLog.stdefault(TAG, "failed to find a match");
            }
        } catch (Exception e) {
            // Ignore
        }

        return false;
    }

    public void handleLauncherAppSetting(Context context) {
        // display actual launcher setting only when Steroid launcher is not current default launcher
        if (!isSteroidDefaultHomeApp(context)) {
            CustomLog.stdefault(TAG, "Steroid is NOT Default");
            resetPreferredLauncherAndOpenChooser(context);
        }
    }

    /**
     * Resolves the plain MAIN/HOME intent. Only a result whose package equals this app's package
     * counts as default; a null result or a null activityInfo returns false.
     */
    public boolean isSteroidDefaultHomeApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        CustomLog.stdefault(TAG, "isSteroidDefaultHomeApp res=" + res);
        if (res == null || res.activityInfo == null) {
            return false;
        }
        return context.getPackageName().equals(res.activityInfo.packageName);
    }

    /**
     * Below API 23 the overlay check is skipped and canDraw stays true. Otherwise OverlayPanel is
     * started with its action only when overlay drawing is allowed, and refusal is just logged.
     */
    public void launchPanelOverlay(Context context) {
        boolean canDraw = true;
        if (Build.VERSION.SDK_INT >= 23)
            canDraw =  Settings.canDrawOverlays(context);
        if (canDraw) {
            Intent intent = new Intent(context, OverlayPanel.class);
            intent.setAction(OverlayPanel.ACTION_OVERLAY_PANEL);
            context.startService(intent);
            CustomLog.stdefault(TAG, "startService ");
        } else {
            CustomLog.stdefault(TAG, "Cant startService ");
        }
    }

    /**
     * Order matters here: the placeholder is enabled while clearHome runs and is set back to its
     * manifest-declared state afterwards. DONT_KILL_APP keeps this process alive across both
     * changes.
     */
    public void resetPreferredLauncherAndOpenChooser(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, DefaultHomeFakeLauncher.class);
        packageManager.setComponentEnabledSetting(componentName
                , PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                , PackageManager.DONT_KILL_APP);
        this.clearHome(context);
        packageManager.setComponentEnabledSetting(componentName
                , PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                , PackageManager.DONT_KILL_APP);
        if (!launchHomeSettings(context)) {
            Intent selector = new Intent(Intent.ACTION_MAIN);
            selector.addCategory(Intent.CATEGORY_HOME);
            selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The fallback opens the home chooser in a new task, then starts the overlay panel on
            // top of it.
            context.startActivity(selector);
            launchPanelOverlay(context);
        }
    }
}
