/*
 * A function from T to R, applied to one value at a time.
 */
package com.fyber.fairbid;

public interface Transformer<T, R> {
    R apply(T value);
}
