/*
 * Holds where a banner goes: a gravity that defaults to bottom, a creative size and a container
 * view. Equality compares only container and gravity, so two params that differ just in
 * creativeSize are equal.
 */
package com.fyber.fairbid;

import android.view.Gravity;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.CreativeSize;

public class BannerContainerParams {

    public int gravity = Gravity.BOTTOM;

    public CreativeSize creativeSize;

    public ViewGroup container;

    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a base one.
        if (obj == null || BannerContainerParams.class != obj.getClass()) {
            return false;
        }

        final BannerContainerParams thatParams = (BannerContainerParams) obj;
        if (this.container == null ? thatParams.container != null :
                !this.container.equals(thatParams.container)) {
            return false;
        }
        return this.gravity == thatParams.gravity;
    }

    @Override
    public String toString() {
        return "(position: " + gravity + ", container: " + container + ")";
    }

}
