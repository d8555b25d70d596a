/*
 * Forwards each location update from LocationProvider to the InMobi SDK; the shared instance field
 * provides the single listener to register.
 */
package com.fyber.fairbid;

import android.location.Location;

import com.fyber.fairbid.mediation.LocationProvider;
import com.inmobi.sdk.InMobiSdk;

public final class InMobiLocationListener implements LocationProvider.Listener {

    public static final InMobiLocationListener instance = new InMobiLocationListener();

    @Override
    public final void onLocationChanged(Location location) {
        InMobiSdk.setLocation(location);
    }

}
