/*
 * Runnable that completes the given future exceptionally with a TimeoutException when it runs.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.concurrent.TimeoutException;

public final class TimeoutTask implements Runnable {

    public final SettableFuture future;

    public TimeoutTask(SettableFuture future) {
        this.future = future;
    }

    @Override
    public void run() {
        future.setException(new TimeoutException("Timeout exception"));
    }
}
