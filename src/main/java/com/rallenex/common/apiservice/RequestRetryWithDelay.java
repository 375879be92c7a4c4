/*
 * RxJava retryWhen handler that resubscribes after a fixed delay for HttpException codes of 600
 * and above, up to three times per instance, and passes every other error on.
 */
package com.rallenex.common.apiservice;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.rallenex.common.CustomLog;

import retrofit2.HttpException;

import java.util.concurrent.TimeUnit;

public class RequestRetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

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
    public Observable<?> apply(Observable<? extends Throwable> observable) {
        return observable.flatMap(new Function<Throwable, Observable<?>>() {
            @Override
            public Observable<?> apply(Throwable throwable) {
                // Retry on http status codes of 600 and above, at most 3 times;
                // 604 and 605 allow no further retries
                if (throwable instanceof HttpException &&
                        (((HttpException) throwable).code() >= 600) && (mRetryCount < 3)) {
                    if (((HttpException) throwable).code() == 604 ||
                            ((HttpException) throwable).code() == 605) {
                        mRetryCount = 3;
                    } else {
                        mRetryCount++;
                    }
                    CustomLog.interceptor(TAG, "Retry " + mRetryCount + "\nUrl: "
                            + ((HttpException) throwable).response().raw().request().url()
                            + "\nFor exception: " + ((HttpException) throwable).message());
                    // The timer's single emission tells retryWhen to resubscribe upstream. Three
                    // 601 errors give three retries one delay apart, and a fourth error passes on.
                    // A 604 first sets the count to 3, so it is retried once and the next error
                    // passes on.
                    return Observable.timer(mRetryDelayMillis, TimeUnit.MILLISECONDS);
                }
                // Non-HTTP errors, codes below 600 and any error after the limit end the stream
                // with the original throwable.
                return Observable.error(throwable);
            }
        });
    }
}
