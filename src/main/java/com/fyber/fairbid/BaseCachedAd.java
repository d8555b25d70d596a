/*
 * Empty abstract base for CachedAd implementations; it adds no fields or methods.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.mediation.abstr.CachedAd;

public abstract class BaseCachedAd implements CachedAd {
}
