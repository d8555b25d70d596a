/*
 * Checked exception pairing an InitErrorType reason with a message, both required to be non-null;
 * getMessage returns the stored message field.
 */
package com.fyber.fairbid;

import kotlin.jvm.internal.Intrinsics;

public final class AdapterException extends Exception {
    public final InitErrorType reason;

    public final String message;

    public AdapterException(InitErrorType reason, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(message, "message");
        this.reason = reason;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
