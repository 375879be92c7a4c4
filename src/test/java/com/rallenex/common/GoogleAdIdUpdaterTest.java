package com.rallenex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdIdUpdaterTest {

    /** What the updater logged when the client answered no id. */
    private static List<ShadowLog.LogItem> noIdAnswers() {
        return ShadowLog.getLogsForTag("SteroidException: java.lang.NullPointerException").stream()
                .filter(log -> log.throwable.getStackTrace()[0].getClassName().startsWith(GoogleAdIdUpdater.class.getName()))
                .collect(Collectors.toList());
    }

    @Test
    public void theAdIdIsAskedForOnceAtStartAndNoIdLeavesItUnset() throws InterruptedException {
        for (int i = 0; i < 500 && noIdAnswers().isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, noIdAnswers().size());
        assertNull(AppModule.getInstance().getGoogleAdId());
    }
}
