/*
 * Value key made of an ad type and a placement id, for use in hash-based lookups where both fields
 * must match.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

public class FetchCacheKey {

    public final Constants.AdType adType;
    public final String tpnPlacementId;

    public FetchCacheKey(Constants.AdType adType, String tpnPlacementId) {
        this.adType = adType;
        this.tpnPlacementId = tpnPlacementId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FetchCacheKey)) return false;

        FetchCacheKey that = (FetchCacheKey) o;

        if (adType != that.adType) return false;
        // tpnPlacementId must be non-null; otherwise equals and hashCode throw a
        // NullPointerException.
        return tpnPlacementId.equals(that.tpnPlacementId);
    }

    @Override
    public int hashCode() {
        int result = adType.hashCode();
        // The usual 31-based combination, so keys equal under equals always share a hash code.
        result = 31 * result + tpnPlacementId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("FetchCacheKey{adType=")
                .append(adType)
                .append(", tpnPlacementId='")
                .append(tpnPlacementId)
                .append('\'')
                .append('}')
                .toString();
    }
}
