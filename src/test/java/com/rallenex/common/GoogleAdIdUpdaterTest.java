/*
 * Checks that the ad id updater asks for the id exactly once when the app starts. It also checks
 * that an answer with no id leaves the app module's stored ad id null. The only visible trace of
 * that answer is a logged NullPointerException, so the test counts those log entries rather than
 * calls.
 */
package com.rallenex.common;

import static com.android.launcher3.LauncherTestSupport.idle;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        // Keeps only entries whose throwable's top frame belongs to GoogleAdIdUpdater or a nested
        // class, since the match is a name prefix. That way, null pointer logs from other code
        // under the same tag are not counted.
        return ShadowLog.getLogsForTag("SteroidException: java.lang.NullPointerException").stream()
                .filter(log -> log.throwable.getStackTrace()[0].getClassName().startsWith(GoogleAdIdUpdater.class.getName()))
                .collect(Collectors.toList());
    }

    @Test
    public void theAdIdIsAskedForOnceAtStartAndNoIdLeavesItUnset() throws InterruptedException {
        waitFor(() -> !noIdAnswers().isEmpty());
        // a second ask at start would be on its way by now
        Thread.sleep(100);
        idle();
        // The earlier waitFor only proved that at least one entry exists, so this check is what
        // rules out a second ask.
        assertEquals(1, noIdAnswers().size());
        assertNull(AppModule.getInstance().getGoogleAdId());
    }
}
