// Stand-in for the CoreUpdater system app's service
// (com.rallenex.coreupdater/com.rallenex.coreupdater.service.CoreUpdaterService), another app
// that is not part of this project. It answers through the project's own UpdaterService binder
// with what its binding intent gives it: the string array extra "items" (the IMEIs) and the
// string extra "version" ("<mcc><mnc>:...").
package com.rallenex.coreupdater.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallenex.installstatus.UpdaterService;

public class CoreUpdaterService extends Service {

    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_VERSION = "version";

    @Override
    public IBinder onBind(Intent intent) {
        final String[] items = intent != null ? intent.getStringArrayExtra(EXTRA_ITEMS) : null;
        final String version = intent != null ? intent.getStringExtra(EXTRA_VERSION) : null;
        return new UpdaterService.UpdaterStub() {
            @Override
            public String[] listItems() {
                return items;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }
}
