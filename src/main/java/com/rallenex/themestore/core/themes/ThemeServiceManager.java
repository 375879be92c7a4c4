package com.rallenex.themestore.core.themes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.IDownloadingStatus;
import com.rallenex.themestore.IInstallationStatus;
import com.rallenex.themestore.IThemeStoreInstall;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.interfaces.ThemeDownloadApplyCallback;
import com.rallenex.themestore.model.DownloadModel;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.service.model.ThemeDetailContent;
import com.rallenex.themestore.utilities.Constants;

/*** To handle theme downloading, installation and applying the same. Connects the themestore with DownloadAndInstallService in TA.
 **/
public class ThemeServiceManager implements ThemeEngine.ThemeCallback {

    private static final String TAG = "ThemeServiceManager";

    private OnThemeServiceContextCallback mOnThemeServiceConnectionCallback;

    private boolean mIsServiceBound;
    private ThemeDetailContent mThemeDetailContent;
    private Constants.THEME_ACTION mCurrentThemeAction;
    private ThemeDownloadApplyCallback mThemeDownloadApplyCallback;

    private ThemeServiceConnection mThemeDownloadAndInstallConnection;
    private IThemeStoreInstall sIThemeStoreInstall;
    private ThemeStorePreferences mThemeStorePreferences;

    /**
     * The constructor only loads preferences; setOnThemeServiceConnectionCallback must be called
     * before any bind, since processThemeAction and unbinding read that callback and fail without
     * it.
     */
    public ThemeServiceManager(Context context) {
        mThemeStorePreferences = ThemeStorePreferences.getInstance(context);

    }

    //Determine trending app package name in any builds
    private String getTAPackageInstalled(Context context) {
        // The first package name found wins; returns null when neither is installed, which callers
        // treat as "no TA present".
        PackageManager pm = context.getPackageManager();
        String ta = null;
        try {
            pm.getPackageInfo("com.micromax.trendingapps", PackageManager.GET_ACTIVITIES);
            ta = "com.micromax.trendingapps";
        } catch (PackageManager.NameNotFoundException e) {
            try {
                pm.getPackageInfo("com.cube26.trendingnow", PackageManager.GET_ACTIVITIES);
                ta = "com.cube26.trendingnow";
            } catch (Exception ignored) {
            }
        }
        return ta;
    }

    /*
    * 1. Defines deferred action to be performed on service connected to manager
    * 2. Implements feature check, download and installation, and status actions
    * */
    private void processThemeAction() {
        CustomLog.v(TAG, "process action ");
        // The context comes from the client callback, not from the bind call, so a client that
        // returns null here gets an IllegalStateException on the binder thread.
        Context context = mOnThemeServiceConnectionCallback.getThemeContext();
        if (context == null) {
            throw new IllegalStateException("return context in getThemeContext() callback");
        }
        // Reached with no action only if a connection completes after the action was cleared, for
        // example by a second feature check.
        if (mCurrentThemeAction == null) {
            CustomLog.e(TAG, "Shouldn't have come here - mCurrentThemeAction is null");
        } else {
            switch (mCurrentThemeAction) {
                case THEME_FEATURE_CHECK:
                    // just disconnect service. just remove service and underlying logic does it
                    // automatically remove the service once the service is connected and current action is THEME_FEAUTURE_CHECK
                    unbindThemeServiceConnection(null);
                    mCurrentThemeAction = null;
                    break;

                case DOWNLOAD_AND_INSTALL:
                    final ThemeDetailContent downloadThemeDetailContent = mThemeDetailContent;
                    DownloadModel downloadModel = new DownloadModel();
                    downloadModel.setUrl(mThemeDetailContent.getThemeDownloadUrl());
                    downloadModel.setPackageName(mThemeDetailContent.getThemePackageName());
                    try {
                        // Registering first lets onThemeApplied or onThemeApplyFailure unregister
                        // this manager once the installed theme is handled.
                        ThemeStoreModule.getInstance().getThemeEngine().registerCallback(this);
                        // The theme is listed as downloading before the request goes out; each
                        // download or install failure callback below removes it again by package
                        // name.
                        mThemeStorePreferences.addThemeToCurrentDownloadList(mThemeDetailContent);
                        sIThemeStoreInstall.startDownload(downloadModel, new IDownloadingStatus.Stub() {

                            @Override
                            public void downloadInitiated(String url) {
                                CustomLog.v(TAG, "onDownloadInitiated " + url);

                            }
                            /*
                            * 1. Callback for download completion
                            * 2. Notify download completion to the activity
                            * 3. Remove from current download list and add to themes being installed list
                            * */
                            @Override
                            public void onDownloadCompleted(String packagename) {
                                CustomLog.v(TAG, "onDownloadCompleted " + packagename);
                                mThemeDownloadApplyCallback.onDownloadCompleted(packagename);
                                mThemeStorePreferences.removeThemeFromCurrentDownloadList(packagename);
                                // The theme captured when the download started is the one marked
                                // as being installed, even if another action replaced
                                // mThemeDetailContent meanwhile.
                                mThemeStorePreferences.setThemeBeingInstalled(downloadThemeDetailContent);
                            }

                            /*
                            * 1. Callback for download error
                            * 2. Notify download error to the activity
                            * 3. Remove from current download list
                            * */

                            @Override
                            public void onDownloadError(final String packagename, final String errorMsg) {
                                CustomLog.v(TAG, "onDownloadError " + packagename + " ::" + errorMsg);
                                mThemeDownloadApplyCallback.onDownloadError(packagename, errorMsg);
                                mThemeStorePreferences.removeThemeFromCurrentDownloadList(packagename);
                            }
                            /*
                            * 1. Callback for download failure
                            * 2. Notify download failure to the activity
                            * 3. Remove from current download list
                            * */

                            @Override
                            public void onDownloadFailed(String packageName, String reason, int errorCode) {
                                CustomLog.v(TAG, "onDownloadFailed " + packageName + " ::" + reason);
                                mThemeDownloadApplyCallback.onDownloadFailed(packageName, reason, errorCode);
                                mThemeStorePreferences.removeThemeFromCurrentDownloadList(packageName);
                            }

                            /*
                            * 1. Callback for download percentage
                            * 2. Notify download percent to the activity
                            * */
                            @Override
                            public void publishDownloadStatus(String packagename, int downloadPercentage) {
                                CustomLog.v(TAG, "publishDownloadStatus " + packagename);
                                mThemeDownloadApplyCallback.publishDownloadStatus(packagename, downloadPercentage);

                            }
                        }, new IInstallationStatus.Stub() {

                            /*
                            * 1. Completion of installation
                            * 2. Notify completion to theme engine
                            * 3. Notify completion to activity
                            * */
                            @Override
                            public void onInstallationCompleted(String packagename) {
                                CustomLog.v(TAG, "onInstallationCompleted " + packagename);
                                // The theme engine handles the installed package before the client
                                // is told, so the client sees an already handled theme.
                                ThemeStoreModule.getInstance().getThemeEngine().handleInstallation(context, packagename);
                                mThemeDownloadApplyCallback.onInstallationCompleted(packagename);
                            }

                            /*
                            * 1. Notify installation failure
                            * 2. Notify theme installation failure to activity
                            * 3. Remove from list of current downloading and installation themes
                            * */
                            @Override
                            public void onInstallationFailed(String packagename, String errorMsg) {

                                CustomLog.v(TAG, "onInstallationFailed " + packagename + " ::" + errorMsg);
                                mThemeDownloadApplyCallback.onInstallationFailed(packagename, errorMsg);
                                mThemeStorePreferences.removeThemeFromCurrentDownloadList(packagename);
                                mThemeStorePreferences.removeThemeBeingInstalled(packagename);


                            }
                        });
                    } catch (Exception e) {
                        // Any failure, including a null service interface, is logged, the theme
                        // leaves the download list and the client is told via onDownloadError.
                        CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                        unregisterThemeEngine();
                        mThemeStorePreferences.removeThemeFromCurrentDownloadList(downloadThemeDetailContent.getThemePackageName());
                        mThemeDownloadApplyCallback.onDownloadError(downloadThemeDetailContent.getThemePackageName(), e.getMessage());
                    }
                    break;
                case STATUS:
                    try {
                        String status = sIThemeStoreInstall.getPackageStatus(mThemeDetailContent.getThemePackageName());
                        mThemeDownloadApplyCallback.onStatusChanged(mThemeDetailContent.getThemePackageName(), status);
                    } catch (Exception e) {
                        CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                        // A null status tells the client the query failed, so it always hears back
                        // for a STATUS action.
                        mThemeDownloadApplyCallback.onStatusChanged(mThemeDetailContent.getThemePackageName(), null);
                    }
                    break;
            }
        }
    }

    //Reset the connection state for the TA service
    private void resetConnection() {
        // Clearing all three fields together lets the next initThemeServiceAction bind again
        // instead of calling a stale interface.
        mIsServiceBound = false;
        mThemeDownloadAndInstallConnection = null;
        sIThemeStoreInstall = null;
    }

    private void unregisterThemeEngine() {
        ThemeStoreModule.getInstance().getThemeEngine().unregisterCallback(this);
    }

    /*
    * 1. To Do required action for downloading, installation or status provided in input
    * 2. If the service is already bound, process the action right away
    * 3. Otherwise bind connection to service; the action runs once connected
    * */
    public boolean initThemeServiceAction(ThemeDetailContent themeDetailContent,
                                          Constants.THEME_ACTION currentThemeAction, ThemeDownloadApplyCallback themeDownloadApplyCallback, Context context) {
        this.mCurrentThemeAction = currentThemeAction;
        this.mThemeDetailContent = themeDetailContent;
        this.mThemeDownloadApplyCallback = themeDownloadApplyCallback;
        boolean isServiceBound = false;

        if (!mIsServiceBound) {

            String trendingAppPackageName = getTAPackageInstalled(context);
            if (TextUtils.isEmpty(trendingAppPackageName)) {
                CustomLog.d(TAG, "TA package is null or empty");
                isServiceBound = false;

            } else {
                String servicePackageName;
                // The service class name depends on which TA package was found.
                if (trendingAppPackageName.contains("trendingapps")) {
                    servicePackageName = "com.micromax.trendingapps.themestore.DownloadAndInstallService";
                } else {
                    servicePackageName = "com.trendingapps.themestore.DownloadAndInstallService";
                }
                mThemeDownloadAndInstallConnection = new ThemeServiceConnection();
                Intent serviceIntent = new Intent();
                serviceIntent.setComponent(new ComponentName(trendingAppPackageName, servicePackageName));
                // The application context is used so the binding does not depend on the caller's
                // lifetime; unbinding also goes through the application context.
                isServiceBound = context.getApplicationContext().bindService(serviceIntent,
                        mThemeDownloadAndInstallConnection, Context.BIND_AUTO_CREATE);
                CustomLog.d(TAG, "theme feature exists = " + isServiceBound);
            }

        } else {
            // Already bound, so the stored action runs at once on the caller's thread.
            processThemeAction();
            isServiceBound = true;
        }

        return isServiceBound;
    }

    private class ThemeServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CustomLog.v(TAG, "theme download service connected");
            // obtaining the service Interface
            sIThemeStoreInstall = IThemeStoreInstall.Stub.asInterface(service);
            // mIsServiceBound is set before the action, so an unbind attempted inside
            // processThemeAction sees it as true and takes effect.
            mIsServiceBound = true;
            processThemeAction();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // if mThemeServiceConnectionCallback is not called, force unbind // ideal case is
            // that user of this class should unbind service
            if (mThemeDownloadAndInstallConnection != null && mIsServiceBound) {
                Context context = mOnThemeServiceConnectionCallback.getThemeContext();
                if (context == null) {
                    throw new IllegalStateException("return context in getThemeContext() callback");
                }
                unbindThemeServiceConnection(context.getApplicationContext());
                mThemeDownloadAndInstallConnection = null;
            }
            mIsServiceBound = false;
        }
    }

    //Checks whether the TA provides the theme store feature, binding its service for a feature check if not yet known
    public boolean isThemeStoreFeatureAvailable(Context context) {
        // A stored positive result skips binding; otherwise a bind with THEME_FEATURE_CHECK is
        // started and the result of bindService is returned.
        String trendingAppPackageName = getTAPackageInstalled(context);
        boolean isServiceBound = false;

        if (TextUtils.isEmpty(trendingAppPackageName)) {
            CustomLog.d(TAG, "TA package is null or empty");
            isServiceBound = false;

        } else if (mThemeStorePreferences.isThemeFeatureExists() || TextUtils.isEmpty(trendingAppPackageName)) {
            isServiceBound = true;
        } else {
            // Overwrites any pending action, so a feature check started during another request
            // replaces it.
            mCurrentThemeAction = Constants.THEME_ACTION.THEME_FEATURE_CHECK;
            mThemeDownloadAndInstallConnection = new ThemeServiceConnection();
            String servicePackageName;
            if (trendingAppPackageName.contains("trendingapps"))
                servicePackageName = "com.micromax.trendingapps.themestore.DownloadAndInstallService";
            else
                servicePackageName = "com.trendingapps.themestore.DownloadAndInstallService";
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName(trendingAppPackageName, servicePackageName));

            isServiceBound = context.getApplicationContext().bindService(serviceIntent,
                    mThemeDownloadAndInstallConnection, Context.BIND_AUTO_CREATE);
            CustomLog.d(TAG, "theme download available = " + isServiceBound);
        }
        return isServiceBound;
    }

    @Override
    public void onThemeApplied(String packageName) {
        unregisterThemeEngine();
    }

    @Override
    public void onThemeApplyFailure(String message) {
        unregisterThemeEngine();
    }

    @Override
    public void onThemeUninstalled(String packagename) {
        // do nothing
    }

    public void setOnThemeServiceConnectionCallback(OnThemeServiceContextCallback onThemeServiceConnectionCallback) {
        this.mOnThemeServiceConnectionCallback = onThemeServiceConnectionCallback;
    }

    public void unbindThemeServiceConnection(Context context) {
        // Does nothing unless a connection exists and has been reported connected; with a null
        // context the client callback supplies one.
        if (mThemeDownloadAndInstallConnection != null && mIsServiceBound) {
            if (context == null) {
                context = mOnThemeServiceConnectionCallback.getThemeContext();
                if (context == null) {
                    throw new IllegalStateException("return context in getThemeContext() callback");
                }
            }
            context.getApplicationContext().unbindService(mThemeDownloadAndInstallConnection);
            resetConnection();
            CustomLog.v(TAG, "unbindThemeService called");
            // Also drops the theme engine callback, so no apply results reach this manager after
            // unbinding.
            unregisterThemeEngine();
        }
    }

    /**
     * Interface definition for a callback that supplies a context to the manager.
     * The Callback needs to be implemented in order to work with ThemeServiceManager
     */
    public interface OnThemeServiceContextCallback {
        /**
         * Callback used whenever the manager needs a context to work with the service
         * @return context from client
         */
        Context getThemeContext();
    }
}
