package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;

import u3e41.u212c.u3a51.u1913_2;
import u3e41.u212c.u41ef.u7e9;

/**
 * Supplies the ContextReference held by ServiceProvider.lazyContextReference.
 */
public final class ContextReferenceProvider extends u1913_2 implements u7e9<ContextReference> {

    public static final ContextReferenceProvider INSTANCE = new ContextReferenceProvider();

    public ContextReferenceProvider() {
        super(0);
    }

    @Override
    public ContextReference invoke() {
        // Builds a new ContextReference on every call.
        return new ContextReference();
    }
}
