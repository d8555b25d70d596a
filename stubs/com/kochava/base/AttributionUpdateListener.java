package com.kochava.base;

/** Stand-in for the Kochava tracker's attribution listener (the tracker is not served): called members only. */
public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
