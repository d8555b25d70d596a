/*
 * Default PlacementFactory: it builds TJPlacement objects from the context, name and listener it
 * is given, and returns the TJPrivacyPolicy singleton.
 */
package com.tapjoy.internal;

import android.content.Context;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;

public final class DefaultPlacementFactory extends PlacementFactory {
    @Override
    public final Object createPlacement(Context context, String placementName,
            TJPlacementListener listener) {
        return new TJPlacement(context, placementName, listener);
    }

    @Override
    public final Object getPrivacyPolicy() {
        return TJPrivacyPolicy.getInstance();
    }
}
