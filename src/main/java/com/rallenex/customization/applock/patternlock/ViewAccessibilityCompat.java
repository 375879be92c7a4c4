/*
 * Makes a view announce text to accessibility services. On API 16 and above it uses the platform
 * call. On older versions it builds and sends a notification event by hand.
 */
package com.rallenex.customization.applock.patternlock;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * This is a replacement for View.announceForAccessibility,
 * which is first introduced in API 16.
 */
class ViewAccessibilityCompat {

    /**
     * Private constructor; the class is used only through its static method.
     */
    private ViewAccessibilityCompat() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void announceForAccessibility(View v, CharSequence text) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.announceForAccessibility(text);
        } else {
            final Context context = v.getContext();
            final AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // When no accessibility service is enabled, nothing is sent.
            if (accessibilityManager.isEnabled()) {
                final AccessibilityEvent event = AccessibilityEvent.obtain(
                        AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                // Source, class, package and enabled state let services attribute the announcement
                // to this view.
                event.setSource(v);
                event.setClassName(v.getClass().getName());
                event.setPackageName(context.getPackageName());
                event.setEnabled(v.isEnabled());
                event.getText().add(text);
                accessibilityManager.sendAccessibilityEvent(event);
            }
        }
    }
}
