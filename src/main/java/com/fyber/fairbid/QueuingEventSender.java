/*
 * Sends queued analytics events one at a time. sendNext takes the head of a bounded queue and
 * wraps its send in a retrying task; that task waits on the foreground signal and runs on the IO
 * executor. The sending flag is shared state, set when the queue is found empty.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QueuingEventSender {

    public final EventSender sender;
    public final ScheduledExecutorService ioExecutor;
    public final ForegroundTask.ForegroundTaskFactory foregroundRunnableFactory;

    public final ArrayBlockingQueue<AnalyticsEvent> eventQueue;
    public final AtomicBoolean sending;

    public QueuingEventSender(
            EventSender sender,
            ScheduledExecutorService ioExecutor,
            ForegroundTask.ForegroundTaskFactory foregroundRunnableFactory
    ) {
        this.sender = sender;
        this.ioExecutor = ioExecutor;
        this.foregroundRunnableFactory = foregroundRunnableFactory;
        sending = new AtomicBoolean(false);
        eventQueue = new ArrayBlockingQueue<>(10000);
    }

    public final void sendNext() {
        final AnalyticsEvent event = eventQueue.poll();
        if (event == null) {
            // An empty queue only flips the flag from false to true; if the flag is already true
            // nothing changes, and no task is started.
            sending.compareAndSet(false, true);
        } else {
            Logger.debug("[QueuingEventSender] The event " + event.data.id + " will now be sent");
            final AdCallback callback = new AdCallback(event.data.id);

            final DeferredAction deferredAction = new DeferredAction(this, event, callback);
            // the send waits while the background signal is paused and then runs on the IO executor
            final ForegroundTask foregroundTask = new ForegroundTask(
                    new InvokeRunnable(deferredAction),
                    foregroundRunnableFactory.contextReference.backgroundSignal,
                    ioExecutor
            );
            final RetryTask retryTask = new RetryTask(
                    foregroundTask,
                    ioExecutor,
                    new HandlerInvoker(this)
            );

            // The callback gets the retry task before start is called, so it can already reach
            // that task when the first attempt reports back.
            callback.setRetryTask(retryTask);

            retryTask.start();
        }
    }
}
