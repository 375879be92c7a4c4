/*
 * register binds the observer to one or more secure-setting URIs and writes the combined status at
 * once. After that, onChange rewrites the status on every change and calls the listener for
 * whichever setting the URI names. mContext is set only in register, so the status update and
 * onChange depend on register having run first.
 */
package com.rallenex.customization.notificationdots;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.rallenex.steroid.SteroidSettingPreferences;

/**
 * Watches the secure settings behind notification dots (the dots switch and the notification
 * listeners with access). Each change is saved to the Steroid preferences, where dots count as
 * enabled only with notification access, and reported to the listener.
 */
public class IconBadgingObserver extends ContentObserver {

    private NotificationDotsSettingListener mListener;
    private ContentResolver mContentResolver;
    private Context mContext;

    public IconBadgingObserver(NotificationDotsSettingListener listener, ContentResolver contentResolver) {
        // new Handler() binds to the looper of the constructing thread, so change callbacks arrive
        // on that thread, and that thread must have a looper.
        super(new Handler());
        this.mListener = listener;
        this.mContentResolver = contentResolver;
    }

    /**
     * Starts watching the given secure settings. The saved status is brought up to date at once;
     * the listener hears only of later changes.
     */
    public void register(Context context, String... settings) {
        // The application context is kept so that the observer does not hold an activity alive.
        mContext = context.getApplicationContext();
        for (String setting : settings) {
            // notifyForDescendants is false, so only the exact setting URI triggers onChange.
            mContentResolver.registerContentObserver(Settings.Secure.getUriFor(setting), false, this);
        }
        updateNotificationDotsStatus();
    }

    public void unregister() {
        // Removes every registration made by register in one call, since they all use this
        // observer.
        mContentResolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Older platforms call this overload. Passing a null URI makes the other overload notify
        // the listener of both settings.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The saved status is rewritten before the listener runs, so a listener that reads the
        // preferences sees the new value.
        updateNotificationDotsStatus();
        if (uri == null || uri.equals(Settings.Secure.getUriFor(NotificationDotsUtil.NOTIFICATION_BADGING))) {
            mListener.onNotificationDotsChanged(NotificationDotsUtil.isNotificationDotsEnabled(mContext));
        }
        if (uri == null || uri.equals(Settings.Secure.getUriFor(NotificationDotsUtil.ENABLED_NOTIFICATION_LISTENERS))) {
            mListener.onNotificationAccessChanged(
                    NotificationDotsUtil.isNotificationAccessEnabled(mContext, mContentResolver));
        }
    }

    private void updateNotificationDotsStatus() {
        // Both conditions are required. For example, dots switched on without notification access
        // saves false.
        boolean isEnabled = NotificationDotsUtil.isNotificationDotsEnabled(mContext)
                && NotificationDotsUtil.isNotificationAccessEnabled(mContext, mContentResolver);
        SteroidSettingPreferences preferences = SteroidSettingPreferences.getInstance(mContext);
        preferences.saveNotificationDotsStatus(isEnabled);
        preferences.commitChanges();
    }

    /**
     * Told when notification dots or notification access change.
     */
    public interface NotificationDotsSettingListener {
        void onNotificationAccessChanged(boolean isEnabled);

        void onNotificationDotsChanged(boolean isEnabled);
    }
}
