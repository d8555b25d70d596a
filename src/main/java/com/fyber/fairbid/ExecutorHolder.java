package com.fyber.fairbid;

import java.util.concurrent.ExecutorService;

/**
 * Object for storing a single instance of {@link ExecutorService}.
 */
public class ExecutorHolder {
    public ExecutorHolder(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Final and set once in the constructor; the holder never swaps it.
     */
    public final ExecutorService executor;
}
