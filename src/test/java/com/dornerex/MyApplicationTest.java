/*
 * Checks the state MyApplication's startup leaves behind: the TLS flag, device info, the bridge
 * cookie jar, the auth client and the shared ApiClient.
 */
package com.dornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.network.ApiClient;
import app.auth.network.AttributionClient;
import app.auth.network.AuthManager;
import app.auth.network.DecompressInterceptor;
import app.auth.network.HeaderInterceptor;
import app.auth.network.RetryInterceptor;
import app.auth.network.TokenSaver;
import app.bridge.net.HttpClientProvider;
import app.core.AppInfoManager;
import network.ssl.SslSetup;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startingTheAppSetsUpContextAuthClientAndApiClient() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertTrue(SslSetup.initialized);
        assertEquals(app.getPackageName(), AppInfoManager.Holder.instance.getDeviceInfo().locale);
        assertNotNull(HttpClientProvider.Holder.instance.cookieJar);

        AttributionClient client = AuthManager.Holder.INSTANCE.client;
        assertEquals(app.getString(2131886241), client.appGuid);
        assertFalse(client.appGuid.isEmpty());
        // The user endpoint is built on the local server at port 8765.
        assertEquals("http://127.0.0.1:8765/user", client.userEndpoint);

        ApiClient api = ApiClient.InstanceHolder.instance;
        List<Class<?>> interceptors = new ArrayList<>();
        for (Interceptor interceptor : api.httpClient.interceptors()) interceptors.add(interceptor.getClass());
        // Interceptor classes are compared as an exact ordered list, so adding, removing or
        // reordering one fails the test.
        assertEquals(List.of(HeaderInterceptor.class, RetryInterceptor.class, DecompressInterceptor.class), interceptors);
        // Token changes from the shared ApiClient must go to a TokenSaver.
        assertTrue(api.tokenListener instanceof TokenSaver);
    }
}
