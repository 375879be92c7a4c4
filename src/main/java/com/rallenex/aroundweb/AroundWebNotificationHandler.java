/*
 * Claims notifications meant for the around web screen and, on click, opens AroundWebActivity on
 * top of its declared parent activities. isAcceptable decides whether this handler takes the
 * intent; onNotificationClicked copies chosen extras onto the activity intent.
 */
package com.rallenex.aroundweb;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

import com.rallenex.common.notification.NotificationHandler;

public class AroundWebNotificationHandler extends NotificationHandler {

    @Override
    protected boolean isAcceptable(Context context, Intent intent) {
        // All three checks must pass; a missing extra fails the middle one, because
        // "4".equals(null) is false.
        return (minDataAvailable(intent) &&
                // check is it around web notification
                "4".equals(intent.getStringExtra("32")) &&
                // check if around web is exists
                activityExists(context, context.getPackageName(),
                        "com.rallenex.aroundweb.AroundWebActivity"));
    }

    @Override
    public void onNotificationClicked(Context context, Intent intent) {
        String notificationId = intent.getStringExtra("45");
        String title = intent.getStringExtra("26");
        Intent activityIntent = new Intent(context, AroundWebActivity.class);
        // The intent returned by putIntentExtras replaces activityIntent, so the extras built from
        // the "47" value are on the intent that is started.
        activityIntent = putIntentExtras(activityIntent,
                intent.getStringExtra("47"));
        // Both the action and the "src" extra below mark the launch as coming from a notification.
        activityIntent.setAction("notification");
        activityIntent.putExtra("notificationHandled", false);
        activityIntent.putExtra("45", notificationId);
        activityIntent.putExtra("26", title);
        activityIntent.putExtra("44", intent.getStringExtra("44"));
        activityIntent.putExtra("53", intent.getStringExtra("53"));
        activityIntent.putExtra("src", "notification");

        // build the around web parent stack so that back navigates within around web
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack reads the parent chain from the manifest and must come before
        // addNextIntent so the target sits on top; startActivities then launches the whole stack
        // at once.
        stackBuilder.addParentStack(AroundWebActivity.class);
        stackBuilder.addNextIntent(activityIntent);
        stackBuilder.startActivities();
    }
}
