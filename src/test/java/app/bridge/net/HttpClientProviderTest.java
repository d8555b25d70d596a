/*
 * Checks that the shared bridge OkHttp client from HttpClientProvider keeps cookies. A temporary
 * /cookie-test route echoes the request's Cookie header and always sets visit=1. So the first
 * reply has no cookie and the second sends it back. The provider's cookieJar must then hold the
 * cookie for that URL.
 */
package app.bridge.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientProviderTest {

    @Test
    public void theBridgeClientKeepsCookiesAcrossRequests() throws Exception {
        HttpServer server = StandInServer.start();
        try {
            server.createContext("/cookie-test", exchange -> {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                exchange.getResponseHeaders().add("Set-Cookie", "visit=1; Max-Age=3600; Path=/");
                // String.valueOf turns a missing Cookie header into the text "null", which is what
                // the first request expects.
                byte[] body = String.valueOf(cookie).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            HttpUrl url = HttpUrl.get("http://127.0.0.1:" + StandInServer.PORT + "/cookie-test");
            OkHttpClient client = HttpClientProvider.Holder.instance.getClient();
            try (Response first = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals("null", first.body().string());
            }
            try (Response second = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals("visit=1", second.body().string());
            }
            // The cookie is read straight from the provider's jar, showing that the jar the client
            // uses is the one the provider exposes.
            assertEquals("visit", HttpClientProvider.Holder.instance.cookieJar.loadForRequest(url).get(0).name());
        } finally {
            server.stop(0);
        }
    }
}
