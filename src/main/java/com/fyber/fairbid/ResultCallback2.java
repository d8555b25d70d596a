package com.fyber.fairbid;

/**
 * Receives an int status and the impressions store, and returns a boolean.
 */
public interface ResultCallback2 {
    boolean onResult(int status, ImpressionsStore impressionsStore);
}
