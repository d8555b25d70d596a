/*
 * Supplies the process-wide placement factory, which is always a DefaultPlacementFactory. Callers
 * get placements and the privacy policy through getFactory() as plain Objects.
 */
package com.tapjoy.internal;

import android.content.Context;

import com.tapjoy.TJPlacementListener;

public abstract class PlacementFactory {
    private static final PlacementFactory DEFAULT = new DefaultPlacementFactory();
    private static PlacementFactory factory = DEFAULT;

    public static PlacementFactory getFactory() {
        return factory;
    }

    public abstract Object createPlacement(Context context, String placementName,
            TJPlacementListener listener);

    public abstract Object getPrivacyPolicy();
}
