/*
 * Wraps a single immutable integer status code.
 */
package com.fyber.fairbid;

public final class StatusCode {
    public final int code;

    public StatusCode(int code) {
        this.code = code;
    }
}
