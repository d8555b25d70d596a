/*
 * A Kotlin zero-argument function that, each time it is invoked, tells its QueuingEventSender to
 * send the next event and returns Unit.
 */
package com.fyber.fairbid;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HandlerInvoker extends Lambda implements Function0<Unit> {
    public final QueuingEventSender target;

    @Override
    public Unit invoke() {
        this.target.sendNext();
        return Unit.INSTANCE;
    }

    public HandlerInvoker(QueuingEventSender target) {
        // 0 is the arity passed to Lambda, matching Function0.
        super(0);
        this.target = target;
    }
}
