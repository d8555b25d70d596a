/*
 * Holds process-wide services: the context reference, the executor pool and the foreground task
 * factory are each created once, on first read, through Kotlin Lazy values. createUtils and
 * createMinSdkGate return a new object on every call.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ServiceProvider {
    public static final ServiceProvider INSTANCE = new ServiceProvider();

    public static final Lazy lazyContextReference = LazyKt.lazy(ContextReferenceProvider.INSTANCE);

    public static final Lazy lazyExecutor = LazyKt.lazy(ExecutorProvider.INSTANCE);

    /**
     * Forcing this value also forces the two Lazy values above, which its provider reads.
     */
    public static final Lazy lazyForegroundTaskFactory = LazyKt.lazy(ServiceBundleProvider.INSTANCE);

    public final Utils createUtils() {
        return new Utils();
    }

    public final StatusCode createMinSdkGate() {
        return new StatusCode(Constants.MINIMUM_SUPPORTED_SDK_VERSION);
    }

    public final ContextReference getContextReference() {
        return (ContextReference) lazyContextReference.getValue();
    }
}
