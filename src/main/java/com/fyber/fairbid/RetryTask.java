/*
 * Retry controller that reschedules its task on the given executor, with delays taken from
 * BACKOFF_SECONDS, when the response handler calls retry(). When the handler reports success, the
 * success callback runs instead.
 */
package com.fyber.fairbid;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RetryTask extends RetryController implements AbstractResponseHandler.RetryListener {

    /**
     * Retry delays in seconds, capped at 5 minutes.
     */
    public static final long[] BACKOFF_SECONDS = new long[]{10, 20, 40, 80, 160, 300};

    public final Function0<Unit> successCallback;

    public RetryTask(Runnable task, ScheduledExecutorService executorService, Function0<Unit> success) {
        super(task,
          new RetryController.RetrySchedule(BACKOFF_SECONDS, TimeUnit.SECONDS),
          executorService);
        this.successCallback = success;
    }

    @Override
    public void retry() {
        scheduleRetry();
    }

    @Override
    public void onSuccess() {
        // The callback is invoked as given, so a null one would throw here.
        successCallback.invoke();
    }
}
