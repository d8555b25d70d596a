/*
 * Tracks one network's setup and placement progress: the flags set at construction, mutable
 * initialized, loaded, completed and paused flags, and three lists of placement ids.
 * isReadyToFetch combines these into one check. The lists start empty and are replaced whole by
 * whoever updates them.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Represents the state of a network, including which placements it has ready, pending and failed.
 */
public final class NetworkPlacementState {

    public boolean initialized = false;
    /**
     * Starts false, so a state cannot be ready to fetch until something sets it.
     */
    public boolean loaded;

    /**
     * Each list starts as an immutable empty list, so callers must assign a new list instead of
     * adding to it.
     */
    public List<String> readyPlacementIds = Collections.emptyList();
    public List<String> pendingPlacementIds = Collections.emptyList();
    public List<String> failedPlacementIds = Collections.emptyList();

    public boolean completed = false;
    public boolean paused = false;

    public final boolean enabled;
    public final InitError settings;
    public final Network network;
    public final String networkName;
    public final int priority;
    public final String adUnitId;
    public final int timeout;

    public NetworkPlacementState(boolean enabled, InitError settings, Network network,
            String networkName, Class<? extends NetworkAdapter> adapterClass, int priority,
            String adUnitId, int timeout) {
        this.enabled = enabled;
        this.settings = settings;
        this.networkName = networkName;
        this.priority = priority;
        this.adUnitId = adUnitId;
        this.network = network;
        this.timeout = timeout;
    }

    public boolean hasPendingPlacements() {
        return !pendingPlacementIds.isEmpty();
    }

    public boolean hasReadyPlacements() {
        return !readyPlacementIds.isEmpty();
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * All four conditions must hold. For example, an initialized, enabled and loaded network that
     * still has one pending placement id returns false.
     */
    public boolean isReadyToFetch() {
        return initialized && enabled && !hasPendingPlacements() && loaded;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

}
