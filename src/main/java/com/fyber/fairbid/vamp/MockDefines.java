/*
 * Defines dotted, property-style string keys that name test-environment exchange settings.
 */
package com.fyber.fairbid.vamp;

public class MockDefines {
    public final static String TEST_ENVIRONMENT_EXCHANGE_ENDPOINT = "fairbid.exchange.endpoint";
    /**
     * These three keys share the testEnvironmentConfiguration prefix, while the endpoint key above
     * sits one level higher under fairbid.exchange.
     */
    public final static String TEST_ENVIRONMENT_PMN_TEST_MODE = "fairbid.exchange.testEnvironmentConfiguration.pmnTestMode";
    public final static String TEST_ENVIRONMENT_PORTAL = "fairbid.exchange.testEnvironmentConfiguration.portal";
    public final static String TEST_ENVIRONMENT_RESPONSE = "fairbid.exchange.testEnvironmentConfiguration.response";

}
