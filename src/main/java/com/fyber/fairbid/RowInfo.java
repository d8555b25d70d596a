/*
 * Immutable result record bundling a numeric code, an attempt count, an ok, warning or failure
 * status, a retry flag and a message, all fixed at construction.
 */
package com.fyber.fairbid;

public class RowInfo {

    public enum Status {
        ok,
        warning,
        failure
    }

    public final String message;
    public final boolean retryable;
    public final int code;
    public final int attempts;
    public final Status status;

    public RowInfo(int code, int attempts, Status status, boolean retryable, String message) {
        this.message = message;
        this.retryable = retryable;
        this.code = code;
        this.attempts = attempts;
        this.status = status;
    }
}
