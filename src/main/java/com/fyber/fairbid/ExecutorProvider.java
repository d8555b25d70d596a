package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.ExecutorPool;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import u3e41.u212c.u3a51.u1913_2;
import u3e41.u212c.u41ef.u7e9;

/**
 * Supplies the executor held by ServiceProvider.lazyExecutor.
 */
public final class ExecutorProvider extends u1913_2 implements u7e9<ScheduledThreadPoolExecutor> {

    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    public ExecutorProvider() {
        super(0);
    }

    @Override
    public ScheduledThreadPoolExecutor invoke() {
        // Hands out the ExecutorPool instance rather than building a new executor.
        return ExecutorPool.getInstance();
    }
}
