/*
 * Callback that returns a fixed, non-null map of custom string parameters, kept by reference so
 * later changes to the map show through getParams.
 */
package com.fyber.fairbid;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class CustomParams implements Callback {

    public final Map<String, String> customParams;

    public CustomParams(Map<String, String> customParams) {
        Intrinsics.checkNotNullParameter(customParams, "customParams");
        this.customParams = customParams;
    }

    @Override
    public Map<String, String> getParams() {
        return this.customParams;
    }
}
