/*
 * Holds the fields shared by cached ads: the ad unit id, the display handle and whether the ad may
 * be reused.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.abstr.CachedAd;

public abstract class CachedAdBase implements CachedAd {

    public final String adUnitId;
    public final AdDisplay adDisplay;
    public final boolean allowReuse;

    public CachedAdBase(String adUnitId,
                        ContextReference contextReference,
                        AdDisplay adDisplay,
                        boolean allowReuse) {
        this.adUnitId = adUnitId;
        this.adDisplay = adDisplay;
        this.allowReuse = allowReuse;
    }

    // Bit 8 of defaultsMask selects the default value (false) for allowReuse
    public CachedAdBase(String adUnitId,
                        ContextReference contextReference,
                        AdDisplay adDisplay,
                        boolean allowReuse,
                        int defaultsMask) {
        // Any mask with that bit set forces false; otherwise the given flag is kept. Example: mask
        // 8 or 9 gives false, while mask 0 keeps a passed true.
        this(adUnitId, contextReference, adDisplay, (defaultsMask & 8) != 0 ? false : allowReuse);
    }
}
