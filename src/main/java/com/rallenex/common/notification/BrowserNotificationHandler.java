/*
 * Accepts browser-type notifications for two source ids and, on click, opens the URL from extra
 * "45" through NotificationUtil.
 */
package com.rallenex.common.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BrowserNotificationHandler extends NotificationHandler {

    @Override
    protected boolean isAcceptable(Context context, Intent intent) {
        boolean isValid = false;

        if (minDataAvailable(intent)) {
            String url = intent.getStringExtra("45");
            String srcId = intent.getStringExtra("32");
            // Passes only with a non-empty URL and source id "3" or "4"; for "4" it is rejected
            // when the AroundWeb activity resolves in this app's package, so "4" passes only when
            // that activity is absent.
            if (!(TextUtils.isEmpty(url) ||
                    !("3".equals(srcId) || "4".equals(srcId)) ||
                    ("4".equals(srcId) && activityExists(context, context.getPackageName(), NotificationConstants.AROUND_WEB_PACKAGE)))) {

                isValid = true;
            }
        }

        return isValid;
    }

    @Override
    public void onNotificationClicked(Context context, Intent intent) {
        String uri = intent.getStringExtra("45");

        NotificationUtil.redirectToBrowser(uri, context);

    }
}
