/*
 * A foreground service that measures device-wide network throughput and shows it in an ongoing
 * notification. onCreate creates the low-importance channel, takes the first byte-counter baseline
 * and enters the foreground with zero speeds. onStartCommand then starts a self-repeating
 * main-thread tick. Each tick reads TrafficStats' total receive and transmit counters and divides
 * the change by the elapsed time. It stores the new baseline and replaces the notification under
 * the same id. onDestroy stops the tick and clears the static running flag that NetworkSpeedModule
 * reads.
 */
package com.steroid.networkspeed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.rallenex.common.notification.NotificationConstants;
import com.steroid.launcher.R;

import java.util.Locale;

/**
 * Ongoing notification on the internet_speed channel that shows, once a second, how many bytes
 * went down and up over all networks in the last second.
 */
public class NetworkSpeedService extends Service {

    /**
     * startForeground and every notify use this id, so each update replaces the one notification
     * instead of adding another.
     */
    private static final int NETWORK_SPEED_NOTIFICATION_ID = 1001;
    private static final long UPDATE_INTERVAL_MILLIS = 1000;

    /**
     * Volatile because isRunning may be called from threads other than the one that sets it in
     * onCreate and onDestroy.
     */
    private static volatile boolean sIsRunning;

    /**
     * Bound to the main looper, so updateSpeed always runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counters and time of the previous sample; each tick measures against these and then
     * overwrites them.
     */
    private long mLastRxBytes;
    private long mLastTxBytes;
    private long mLastSampleTime;

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateSpeed();
            // Reschedules itself, so the loop runs until removeCallbacks stops it.
            mHandler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
        }
    };

    static boolean isRunning() {
        return sIsRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sIsRunning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Low importance: the speed changes every second and must not sound or peek.
            NotificationChannel channel = new NotificationChannel(
                    NotificationConstants.INTERNET_SPEED_NOTIFICATION_CHANNEL_ID,
                    NotificationConstants.INTERNET_SPEED_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        // The baseline is taken here, so the first tick measures traffic since creation.
        mLastRxBytes = TrafficStats.getTotalRxBytes();
        mLastTxBytes = TrafficStats.getTotalTxBytes();
        mLastSampleTime = System.currentTimeMillis();
        // Enters the foreground right away with zero speeds; a service started with
        // startForegroundService on Android O or later must do this soon after starting.
        startForeground(NETWORK_SPEED_NOTIFICATION_ID, buildNotification(0, 0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start requests from stacking several one-second loops.
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.postDelayed(mUpdateRunnable, UPDATE_INTERVAL_MILLIS);
        // START_STICKY has the system recreate the service after killing it; the intent is not
        // read, so a null one on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mUpdateRunnable);
        // true also removes the ongoing notification.
        stopForeground(true);
        sIsRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateSpeed() {
        long rxBytes = TrafficStats.getTotalRxBytes();
        long txBytes = TrafficStats.getTotalTxBytes();
        long now = System.currentTimeMillis();
        // At least 1 ms, so two samples in the same millisecond cannot divide by zero.
        long elapsed = Math.max(1, now - mLastSampleTime);
        // TrafficStats answers UNSUPPORTED (-1) on devices without counters; the speed then stays 0.
        long downPerSecond = 0;
        long upPerSecond = 0;
        // Example: received bytes go from 10000 to 61200 over 1000 ms, giving 51200 bytes per
        // second, shown as "50.0 KB/s". A counter that is negative or has dropped below the
        // baseline leaves that direction at 0 for this tick.
        if (rxBytes >= 0 && mLastRxBytes >= 0 && rxBytes >= mLastRxBytes) {
            downPerSecond = (rxBytes - mLastRxBytes) * 1000 / elapsed;
        }
        if (txBytes >= 0 && mLastTxBytes >= 0 && txBytes >= mLastTxBytes) {
            upPerSecond = (txBytes - mLastTxBytes) * 1000 / elapsed;
        }
        // Baselines are replaced even when a direction was skipped, so the next tick compares
        // against the latest readings.
        mLastRxBytes = rxBytes;
        mLastTxBytes = txBytes;
        mLastSampleTime = now;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NETWORK_SPEED_NOTIFICATION_ID, buildNotification(downPerSecond, upPerSecond));
    }

    private Notification buildNotification(long downPerSecond, long upPerSecond) {
        // The title shows down plus up together and the text shows each direction.
        // setOnlyAlertOnce keeps the per-second updates from alerting again.
        return new NotificationCompat.Builder(this, NotificationConstants.INTERNET_SPEED_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notificationicon)
                .setContentTitle(NotificationConstants.INTERNET_SPEED_TITLE + formatSpeed(downPerSecond + upPerSecond))
                .setContentText("Down " + formatSpeed(downPerSecond) + "   Up " + formatSpeed(upPerSecond))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .build();
    }

    static String formatSpeed(long bytesPerSecond) {
        // Units are powers of 1024 with one decimal in MB and KB. For example, 1572864 gives "1.5
        // MB/s", 2048 gives "2.0 KB/s" and 1023 gives "1023 B/s". Locale.US keeps the decimal
        // point a dot on every device.
        if (bytesPerSecond >= 1024L * 1024L) {
            return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024f * 1024f));
        } else if (bytesPerSecond >= 1024L) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024f);
        }
        return bytesPerSecond + " B/s";
    }
}
