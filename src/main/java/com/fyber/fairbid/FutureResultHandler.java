/*
 * Adapts an audit callback to a future: the listener goes to Auditor.AuditCallback, and onComplete
 * settles the future with a result or an error.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;

public final class FutureResultHandler extends Auditor.AuditCallback {

    public final SettableFuture future;

    public FutureResultHandler(RequestListener listener, SettableFuture future) {
        super(listener);
        this.future = future;
    }

    @Override
    public void onComplete(Object o, Exception exception) {
        // A non-null exception fails the future and the result object is ignored; otherwise the
        // result, possibly null, is set.
        if (exception == null) {
            future.set(o);
        } else {
            future.setException(exception);
        }
    }
}
