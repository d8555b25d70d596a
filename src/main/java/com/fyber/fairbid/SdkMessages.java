/*
 * Builds, once at class load, an English message stating that the device's Android API level is
 * unsupported.
 */
package com.fyber.fairbid;

import android.os.Build;

import java.util.Locale;

public final class SdkMessages {
    public static final String unsupportedSdkMessage;

    static {
        final String template = String.format(Locale.ENGLISH,
                "SDK version %d is not supported, disabling FairBid Ads.",
                Build.VERSION.SDK_INT);
        unsupportedSdkMessage = template;
    }
}
