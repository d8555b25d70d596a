/*
 * A single-method callback that receives one result of type T, usable as a lambda.
 */
package com.fyber.fairbid;

@FunctionalInterface
public interface ResultCallback<T> {
    void accept(T t);
}
