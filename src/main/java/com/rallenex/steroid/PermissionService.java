/*
 * Service with no work of its own that refuses binding by returning a null binder.
 */
package com.rallenex.steroid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PermissionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
