package com.ironsource.mediationsdk.integration;

import android.app.Activity;

/** Stand-in for IronSource's IntegrationHelper (see IronSource): there is nothing to check. */
public final class IntegrationHelper {
    private IntegrationHelper() {}

    public static void validateIntegration(Activity activity) {}
}
