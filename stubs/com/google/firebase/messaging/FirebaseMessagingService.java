// Stand-in for the Firebase messaging service base
// (com.google.firebase.messaging.FirebaseMessagingService): the real SDK is not served. A start
// intent with the action com.google.firebase.MESSAGING_EVENT is a push message: its extras become
// the RemoteMessage handed to onMessageReceived on a worker thread, as the real base does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "FirebaseMessagingService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
