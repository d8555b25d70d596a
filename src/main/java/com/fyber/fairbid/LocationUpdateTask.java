/*
 * Captures a listener and a Location so the location can be handed to the listener's callback
 * later, on whichever thread runs this task.
 */
package com.fyber.fairbid;

import android.location.Location;

import com.fyber.fairbid.mediation.LocationProvider;

public class LocationUpdateTask implements Runnable {
    public final LocationProvider.LocationListener listener;
    public final Location location;

    public LocationUpdateTask(LocationProvider.LocationListener listener, Location location) {
        this.listener = listener;
        this.location = location;
    }

    @Override
    public void run() {
        this.listener.callback.onLocation(this.location);
    }
}
