package com.fyber.fairbid;

import com.fyber.fairbid.mediation.abstr.CachedAd;

/**
 * Declares no members; subclasses supply the whole CachedAd contract.
 */
public abstract class BaseCachedAd2 implements CachedAd {
}
