/*
 * Builds three static int tables, each indexed by an enum ordinal and holding the case number a
 * switch uses for that constant; slots never written stay 0. All three are filled once, in the
 * static initializer, when the class is first used.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.user.Gender;
import com.inmobi.ads.InMobiAdRequestStatus;

/**
 * Lookup tables mapping enum ordinals to switch case indices.
 */
public final class EnumSwitchMaps {
    public static final int[] $SwitchMap$com$fyber$fairbid$user$Gender;
    public static final int[] $SwitchMap$com$fyber$fairbid$internal$Constants$AdType;
    public static final int[] $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode;

    static {
        Gender.values();
        // Fixed size and fixed slots, so this table matches Gender only while its constants keep
        // their current positions.
        $SwitchMap$com$fyber$fairbid$user$Gender = new int[4];
        $SwitchMap$com$fyber$fairbid$user$Gender[1] = 1;
        $SwitchMap$com$fyber$fairbid$user$Gender[2] = 2;
        Constants.AdType.values();
        // Slots are written with literal indices, so the ad type locals play no part in which slot
        // gets which case number.
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType = new int[4];
        Constants.AdType banner = Constants.AdType.BANNER;
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType[3] = 1;
        Constants.AdType rewarded = Constants.AdType.REWARDED;
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType[2] = 2;
        Constants.AdType interstitial = Constants.AdType.INTERSTITIAL;
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType[1] = 3;
        // This table is sized from the InMobi enum and indexed through ordinal(), so it follows
        // that library's ordering; status codes not listed below map to 0.
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode = new int[InMobiAdRequestStatus.StatusCode.values().length];
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.NO_FILL.ordinal()] = 1;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.REQUEST_PENDING.ordinal()] = 2;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.REQUEST_INVALID.ordinal()] = 3;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE.ordinal()] = 4;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT.ordinal()] = 5;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST.ordinal()] = 6;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.SERVER_ERROR.ordinal()] = 7;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR.ordinal()] = 8;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE.ordinal()] = 9;
        $SwitchMap$com$inmobi$ads$InMobiAdRequestStatus$StatusCode[InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES.ordinal()] = 10;
    }
}
