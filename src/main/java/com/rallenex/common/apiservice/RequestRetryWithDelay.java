package com.rallenex.common.apiservice;

import a.b.d.e;
import a.b.g_2;

import com.rallenex.common.CustomLog;

import d.h;

import java.util.concurrent.TimeUnit;

/**
 * Holds a retry counter, so one instance must serve a single request chain; sharing it would share
 * the retry budget.
 */
public class RequestRetryWithDelay implements e<g_2<? extends Throwable>, g_2<?>> {

    /**
     * The number of milliseconds to delay before retrying.
     */
    private final int mRetryDelayMillis;
    private final static String TAG = "RequestRetryWithDelay";

    /**
     * The number of retries attempted.
     */
    private int mRetryCount;

    public RequestRetryWithDelay(final int retryDelayMillis) {
        mRetryDelayMillis = retryDelayMillis;
        mRetryCount = 0;
    }

    @Override
    public g_2<?> apply(g_2<? extends Throwable> observable) {
        return observable.a(new e<Throwable, g_2<?>>() {
            @Override
            public g_2<?> apply(Throwable throwable) {
                // Retry on http status codes of 600 and above, at most 3 times;
                // 604 and 605 allow no further retries
                if (throwable instanceof h &&
                        (((h) throwable).a() >= 600) && (mRetryCount < 3)) {
                    if (((h) throwable).a() == 604 ||
                            ((h) throwable).a() == 605) {
                        // Setting the count to the limit makes this the last retry, because the
                        // next failure fails the check above.
                        mRetryCount = 3;
                    } else {
                        mRetryCount++;
                    }
                    CustomLog.interceptor(TAG, "Retry " + mRetryCount + "\nUrl: "
                            + ((h) throwable).c().a().a().a()
                            + "\nFor exception: " + ((h) throwable).b());
                    // Emitting after the delay resubscribes to the source; passing the error on
                    // ends the retries.
                    return g_2.a(mRetryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return g_2.a(throwable);
            }
        });
    }
}
