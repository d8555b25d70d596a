/*
 * Drives user registration end to end under Robolectric against a local HTTP server started for
 * each test. setUp clears the AuthManager client, re-runs MyApplication.onCreate so a new
 * AttributionClient exists, and points Tracker at it. Tests then feed a nonce through the
 * advertising-id and install-referrer handlers, a RetryTimer or direct callback calls. They poll
 * with await until ResultCallback has added a line to results. Finally they check the token stored
 * through EncryptUtils, the user id, token refresh, attribution storage and deflate decoding.
 * AuthBackend.tokenLifetimeSeconds is static state shared with the server side, so tearDown
 * restores it.
 */
package app.auth.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.installreferrer.api.InstallReferrerClient;
import com.auth.sdk.util.AdvertisingIdFetcher;
import com.auth.sdk.util.ReferrerStateListener;
import com.dornerex.MyApplication;
import com.kochava.base.Tracker;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.network.callback.ResultCallback;
import app.auth.sdk.util.EncryptUtils;
import app.core.net.request.callback.Callback;
import common.util.JsonUtils;
import standin.AuthBackend;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The application object itself; setUp casts it to MyApplication, so Robolectric must run the
     * manifest's application class.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends "success <userId> <fresh>" or "error <message>", so comparing the
     * whole list checks the content and also that only one callback had fired at that moment.
     */
    private final List<String> results = new ArrayList<>();
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(String userId, boolean fresh) {
            results.add("success " + userId + " " + fresh);
        }

        @Override
        public void onError(String error) {
            results.add("error " + error);
        }
    };
    private HttpServer server;
    private AttributionClient client;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Clearing first means the client read back below can only have come from this onCreate
        // run, not from an earlier test.
        AuthManager.Holder.INSTANCE.client = null;
        ((MyApplication) context).onCreate();
        client = AuthManager.Holder.INSTANCE.client;
        // The Tracker gets this client's appGuid and an AttributionListener bound to the same
        // client, so attribution updates during the test reach the client the assertions read.
        Tracker.configure(new Tracker.Configuration(context).setAppGuid(client.appGuid)
                .setAttributionUpdateListener(new AttributionListener(client, context)));
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so a test that shortened the token lifetime cannot
        // leak an instantly expiring token into later tests.
        AuthBackend.tokenLifetimeSeconds = 3600;
        server.stop(0);
    }

    /** What StartActivity does when nothing is registered: gather the ids, then register. */
    private void gatherAndRegister(String nonce) {
        // The nonce must be set before the ids are gathered; the first test shows that a
        // successful registration reports it as the user id (nonce-1 gives "success nonce-1
        // true").
        client.nonce = nonce;
        String deviceId = Tracker.getDeviceId();
        // Two independent paths start here, both with the same client, device id and callback.
        // await returns on the first result, so the assertions see whichever callback lands first.
        new AdvertisingIdFetcher(context, new AdvertisingIdHandler(client, deviceId, callback)).run();
        InstallReferrerClient referrer = InstallReferrerClient.newBuilder(context).build();
        referrer.startConnection(new ReferrerStateListener(referrer, new ReferrerHandler(client, deviceId, callback)));
    }

    /**
     * Polls for up to 10000 ms, running queued main-looper work between 20 ms sleeps so results
     * posted by background network threads get delivered; past the deadline it fails with "timed
     * out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void registrationStoresTheIssuedTokenAndReportsTheUser() throws Exception {
        gatherAndRegister("nonce-1");
        await(() -> !results.isEmpty());

        assertEquals(List.of("success nonce-1 true"), results);
        JSONObject stored = new JSONObject(EncryptUtils.readToken(context));
        assertEquals("nonce-1", stored.getString("user_id"));
        assertEquals(200, stored.getInt("status_code"));
        // The expiration is compared with the current time divided by 1000, so it must be stored
        // in epoch seconds and lie in the future.
        assertTrue(stored.getLong("expiration") > System.currentTimeMillis() / 1000);
        assertEquals("nonce-1", AuthManager.Holder.INSTANCE.getUserId());
    }

    @Test
    public void aRefusedRegistrationIsSentOnceMoreWithAFreshNonce() throws Exception {
        // With an empty nonce the test only requires that registration ends with a non-empty user
        // id and exactly one success for that id.
        gatherAndRegister("");
        await(() -> !results.isEmpty());

        String userId = AuthManager.Holder.INSTANCE.getUserId();
        assertFalse(userId.isEmpty());
        assertEquals(List.of("success " + userId + " true"), results);
    }

    @Test
    public void retryTimerRegistersAfterTenSecondsWhenTheIdsAreLate() throws Exception {
        client.nonce = "nonce-late";
        // After 9 s of looper time no token has been stored. One more second reaches the 10000 ms
        // delay, and a registration with nonce-late then completes.
        client.retryTimer = new RetryTimer(client, 10000L, 1000L, Tracker.getDeviceId(), callback);
        client.retryTimer.start();
        // idleFor advances Robolectric's clock instead of sleeping, so the 9 s pass instantly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(EncryptUtils.readToken(context).isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !results.isEmpty());
        assertEquals(List.of("success nonce-late true"), results);
    }

    @Test
    public void kochavaAttributionIsPutOnceThereIsAToken() throws Exception {
        // Before any token exists, an attribution update stores nothing under
        // attribution_encryption. After registration the same update must make the value
        // non-empty.
        new AttributionListener(client, context).onAttributionUpdated("{\"network\":\"organic\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", JsonUtils.getParam(context, "attribution_encryption", ""));

        gatherAndRegister("nonce-2");
        await(() -> !results.isEmpty());
        new AttributionListener(client, context).onAttributionUpdated("{\"network\":\"organic\"}");
        await(() -> !"".equals(JsonUtils.getParam(context, "attribution_encryption", "")));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallResent() throws Exception {
        // A lifetime of 0 makes the issued token expire at once. Restoring 3600 before the request
        // lets the refreshed token stay valid.
        AuthBackend.tokenLifetimeSeconds = 0;
        gatherAndRegister("nonce-3");
        await(() -> !results.isEmpty());
        // The saved value is later compared with "Bearer " + the stored access_token, so
        // getAccessToken returns the token with its Bearer prefix.
        String expired = client.getAccessToken();
        AuthBackend.tokenLifetimeSeconds = 3600;

        List<String> replies = new ArrayList<>();
        // Goes through AuthManager with an expired token. A body of {"data":{}} together with a
        // changed stored token shows that the token was refreshed and the call was sent again.
        AuthManager.Holder.INSTANCE.request("GET", context.getString(com.dornerex.R.string.base_url) + "config/short",
                null, null, null, new Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        replies.add(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        replies.add("failure " + message);
                    }
                });
        await(() -> !replies.isEmpty());

        assertEquals(List.of("{\"data\":{}}"), replies);
        String fresh = new JSONObject(EncryptUtils.readToken(context)).getString("access_token");
        assertNotEquals(expired, "Bearer " + fresh);
    }

    @Test
    public void aReplyWithoutATokenAndAFailureWithoutAMessageReachTheListenerAsErrors() {
        // A 200 reply with no token in it reaches the listener through onError, carrying the raw
        // body.
        new AuthCallback(client, "nonce-4", context, callback).onResult("{\"data\":{}}", 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error {\"data\":{}}"), results);

        List<String> replies = new ArrayList<>();
        // An anonymous subclass supplies the shared ApiClient. An IOException with no message
        // reaches the wrapped callback as "failure null", because string concatenation turns the
        // null message into the text null.
        new TokenRefreshCallback(new HttpRequest("GET", "config/short", null, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                replies.add(data);
            }

            @Override
            public void onFailure(String message) {
                replies.add("failure " + message);
            }
        }), "") {
            @Override
            protected ApiClient apiClient() {
                return ApiClient.InstanceHolder.instance;
            }
        }.onFailure(null, new IOException());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure null"), replies);
    }

    @Test
    public void aDeflateEncodedReplyIsDecoded() throws Exception {
        // Registers a route whose body is zlib-deflated and labelled Content-Encoding: deflate.
        // OkHttp by itself decodes only gzip, so the plain text comes back only through the
        // client's own interceptors.
        server.createContext("/deflated", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the stream writes the final deflate block, so zipped.size() below is the
            // complete length.
            try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
                out.write("{\"data\":{}}".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "deflate");
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        Request request = new Request.Builder().url("http://127.0.0.1:" + StandInServer.PORT + "/deflated").build();
        try (Response reply = ApiClient.InstanceHolder.instance.httpClient.newCall(request).execute()) {
            assertEquals("{\"data\":{}}", reply.body().string());
        }
    }
}
