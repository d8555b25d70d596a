/*
 * Zero-argument Kotlin function, declared with arity 0, that builds a new ContextReference on each
 * invoke; ServiceProvider wraps it in a Lazy so that one instance is shared.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContextReferenceProvider extends Lambda<ContextReference> implements Function0<ContextReference> {

    public static final ContextReferenceProvider INSTANCE = new ContextReferenceProvider();

    public ContextReferenceProvider() {
        super(0);
    }

    @Override
    public ContextReference invoke() {
        return new ContextReference();
    }
}
