/*
 * Helpers that let the push tests drive FcmMessagingService the way a delivered message would. A
 * flat key/value list becomes a Bundle, which is wrapped in a RemoteMessage and handed to a
 * service created through Robolectric. Activity starts are captured by a ContextWrapper that
 * overrides every start method a handler might call. Feedback codes are read back as the "event"
 * field of each record in the JSON array stored under "pending_records".
 */
package com.rallenex.common.notification;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import com.google.firebase.messaging.RemoteMessage;
import com.rallenex.common.fcm.FcmMessagingService;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Shared by the push and doodle tests: pushes a data map through the messaging service, keeps
 * what a tap starts and reads the stored feedback codes.
 */
public final class PushTestSupport {

    /** A small PNG of the project's own art. */
    public static final File PNG = new File("src/main/res/drawable/notificationicon.png");

    private PushTestSupport() {
    }

    /** Hands the key/value pairs to the messaging service as one push message. */
    public static void push(String... keyValues) {
        Bundle data = new Bundle();
        // Even indices are keys and odd ones are values, so an odd count reads past the end of the
        // array on its last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // Each push gets a newly set-up service instance, so no service state carries over from
        // one push to the next.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Runs the tap on a context that keeps what it starts (Robolectric records no task stack);
     * returns the last activity started, the top of a stack.
     */
    public static Intent lastStarted(Consumer<Context> tap) {
        // A one-element array gives the anonymous class a slot it can write to. It stays null when
        // nothing is started.
        final Intent[] started = new Intent[1];
        tap.accept(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }

            @Override
            public void startActivities(Intent[] intents, Bundle options) {
                // For several intents, only the last one is kept, since it is the activity that
                // ends up on top.
                started[0] = intents[intents.length - 1];
            }

            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                started[0] = intents[intents.length - 1];
                // The return value is only what the override has to give back; the test never
                // reads it.
                return 0;
            }
        });
        return started[0];
    }

    /** The event codes of the feedback records kept so far, oldest first. */
    public static List<String> feedbackCodes(Context context) throws Exception {
        // Defaults to "[]" when no record is stored yet, so the list comes back empty rather than
        // failing.
        String pending = context.getSharedPreferences("FcmFeedback", Context.MODE_PRIVATE)
                .getString("pending_records", "[]");
        JSONArray records = new JSONArray(pending);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            codes.add(records.getJSONObject(i).getString("event"));
        }
        return codes;
    }
}
