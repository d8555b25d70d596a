/*
 * Zero-argument function that returns the shared scheduled thread pool from
 * ExecutorPool.getInstance; ServiceProvider.lazyExecutor calls it once and hands the pool on to
 * ServiceBundleProvider.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.ExecutorPool;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExecutorProvider extends Lambda<ScheduledThreadPoolExecutor> implements Function0<ScheduledThreadPoolExecutor> {

    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    public ExecutorProvider() {
        super(0);
    }

    @Override
    public ScheduledThreadPoolExecutor invoke() {
        return ExecutorPool.getInstance();
    }
}
