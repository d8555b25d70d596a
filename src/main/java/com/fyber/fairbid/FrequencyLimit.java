/*
 * Implementations decide, from the given impressions store, whether an id is capped.
 */
package com.fyber.fairbid;

/**
 * Tells whether the ad unit or network with the given id is capped by the impressions stored.
 */
public interface FrequencyLimit {
    boolean isCapped(int id, ImpressionsStore impressionsStore);
}
