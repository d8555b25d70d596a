/*
 * Holds a single timestamp that starts at -1 until one is assigned.
 */
package com.fyber.fairbid;

public final class TimeMarker {

    public long timestamp;

    public TimeMarker() {
        this.timestamp = -1;
    }

}
