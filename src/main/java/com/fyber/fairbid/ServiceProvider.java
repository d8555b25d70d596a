package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;

import u15fd.u41b.u1891;

import u3e41.u3a51;

/**
 * Holds the process-wide providers. ServiceBundleProvider reads lazyContextReference and
 * lazyExecutor, so those two are declared before lazyForegroundTaskFactory.
 */
public final class ServiceProvider {
    public static final ServiceProvider INSTANCE = new ServiceProvider();

    public static final u3a51 lazyContextReference = u1891.ᔙ(ContextReferenceProvider.INSTANCE);

    public static final u3a51 lazyExecutor = u1891.ᔙ(ExecutorProvider.INSTANCE);

    public static final u3a51 lazyForegroundTaskFactory = u1891.ᔙ(ServiceBundleProvider.INSTANCE);

    /**
     * Returns a new Utils on every call; nothing is cached here.
     */
    public final Utils createUtils() {
        return new Utils();
    }

    /**
     * Builds a new StatusCode from the minimum supported SDK version on every call.
     */
    public final StatusCode createMinSdkGate() {
        return new StatusCode(Constants.MINIMUM_SUPPORTED_SDK_VERSION);
    }

    public final ContextReference getContextReference() {
        return (ContextReference) lazyContextReference.getValue();
    }
}
