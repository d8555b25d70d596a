/*
 * Zero-argument function that builds the ForegroundTaskFactory held by
 * ServiceProvider.lazyForegroundTaskFactory.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ServiceBundleProvider extends Lambda<ForegroundTask.ForegroundTaskFactory> implements Function0<ForegroundTask.ForegroundTaskFactory> {

    public static final ServiceBundleProvider INSTANCE = new ServiceBundleProvider();

    public ServiceBundleProvider() {
        super(0);
    }

    @Override
    public ForegroundTask.ForegroundTaskFactory invoke() {
        ServiceProvider serviceProvider = ServiceProvider.INSTANCE;
        // Reading both Lazy values creates the shared ContextReference and executor if they do not
        // exist yet, so the factory uses the same instances as the rest of ServiceProvider.
        ContextReference contextReference = (ContextReference) ServiceProvider.lazyContextReference.getValue();
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) ServiceProvider.lazyExecutor.getValue();
        return new ForegroundTask.ForegroundTaskFactory(contextReference, executor);
    }
}
