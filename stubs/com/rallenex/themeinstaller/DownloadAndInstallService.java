// Stand-in for the theme installer app's download-and-install service, another app that is not
// part of this project (its package and class are the ones themestore.utilities.Constants names:
// TA_APP_PACKAGE_NAME_1 / TA_CLASS_INSTALL_1). A test or run that installs that package binds it.
// It answers through the project's own IThemeStoreInstall binder with what its binding intent
// gives it: the int array extra "progress" (percentages published in turn) and the string extra
// "result" ("installed" completes the download and the install, "failed" fails the install;
// without either the download never ends). Asked for a package's status, it answers from what it
// is doing for that package: "1" downloading, "4" installed, "5" install failed, null unknown.
package com.rallenex.themeinstaller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.rallenex.themestore.IDownloadingStatus;
import com.rallenex.themestore.IInstallationStatus;
import com.rallenex.themestore.IThemeStoreInstall;
import com.rallenex.themestore.model.DownloadModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadAndInstallService extends Service {

    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_RESULT = "result";

    private final Map<String, String> mStatus = new ConcurrentHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        final int[] progress = intent.getIntArrayExtra(EXTRA_PROGRESS);
        final String result = intent.getStringExtra(EXTRA_RESULT);
        return new IThemeStoreInstall.Stub() {
            @Override
            public void startDownload(DownloadModel model, IDownloadingStatus downloading,
                                      IInstallationStatus installation) throws RemoteException {
                String packageName = model.getPackageName();
                mStatus.put(packageName, "1");
                downloading.downloadInitiated(model.getUrl());
                for (int percent : progress == null ? new int[0] : progress) {
                    downloading.publishDownloadStatus(packageName, percent);
                }
                if ("installed".equals(result)) {
                    downloading.onDownloadCompleted(packageName);
                    mStatus.put(packageName, "4");
                    installation.onInstallationCompleted(packageName);
                } else if ("failed".equals(result)) {
                    mStatus.put(packageName, "5");
                    installation.onInstallationFailed(packageName, result);
                }
            }

            @Override
            public String getPackageStatus(String packageName) {
                return mStatus.get(packageName);
            }
        };
    }
}
