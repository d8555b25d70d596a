/*
 * Holds a fixed, read-only list of three mediation networks as a shared constant for test-suite
 * code.
 */
package com.fyber.fairbid.sdk.testsuite.data;

import com.fyber.fairbid.mediation.Network;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TSNetworkConfig {

    /**
     * Callers cannot modify the list, since add or set calls throw UnsupportedOperationException;
     * its order is as listed here.
     */
    public static final List<Network> PMN_TESTING_READY_NETWORKS =
            Collections.unmodifiableList(
                    Arrays.asList(
                            Network.FACEBOOK,
                            Network.TAPJOY,
                            Network.ADCOLONY
                    )
            );

}
