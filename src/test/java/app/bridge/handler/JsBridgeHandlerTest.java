/*
 * Tests the web screen's JavaScript bridge under Robolectric. call() pushes a bridge message into
 * the WebView as the page would, runs the main looper, and returns the last JavaScript the app
 * evaluated. That script is either a reply tagged with the message's callbackId or an event sent
 * to the page through EVENT. Each test opens a loaded page and checks how the app answers
 * app-info, intent, purchase, login, ad and malformed calls. It also checks that the HTTP proxy
 * path keeps cookies through the shared bridge client.
 */
package app.bridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.web.base.ui.WebActivity;
import com.web.base.ui.WebActivityTest;


import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.analytics.event.EventTracker;
import app.bridge.handler.action.JsBridgeApi;
import app.bridge.net.HttpClientProvider;
import app.bridge.net.NetConstants;
import app.webbridge.message.BridgeMessage;
import app.webbridge.request.WebCallbackHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeHandlerTest {

    WebActivity activity;

    @Before
    public void openTheWebScreen() {
        activity = WebActivityTest.openLoadedPage();
    }

    /**
     * The page calls the app's bridge handler with api, as the page-side shim sends it (the app's
     * hidden keys and handler name are empty strings), and gets back what the app runs in the page next.
     */
    public static String call(WebActivity activity, String api) {
        // The callbackId is "cb_" + api, so the reply to api "mno" must contain
        // "responseId":"cb_mno".
        activity.webView.send("{\"handlerName\":\"\",\"callbackId\":\"cb_" + api + "\",\"data\":{\"\":\"" + api + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last evaluated script is returned, so when a call evaluates several scripts,
        // the earlier ones are not seen.
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /** How an event from the app reaches the page: through the page's handler (its name is hidden). */
    public static final String EVENT = "WebViewJavascriptBridge._handleMessageFromJava({\"handlerName\":\"\"";

    @Test
    public void appInfoCallsAnswerAndIntentCallsOpenTheStoreAndShare() {
        for (String api : new String[] {"a", "def", "mno", "yz", "jkl", "qr", "kl", "z"}) {
            // Each api is called twice, once for the failure message and once for the check; the
            // message shows the first call's output.
            assertTrue(api + call(activity, api), call(activity, api).contains("\"responseId\":\"cb_" + api + "\""));
        }
        assertTrue(call(activity, "mno").contains("2.0.6"));
        assertTrue(call(activity, "yz").contains("ghi"));
        String sdks = call(activity, "jkl");
        assertTrue(sdks, sdks.contains("ironsource") && sdks.contains("fyber"));

        // "ij" must start an activity whose data is the package name. "cd" must start a chooser
        // wrapping an intent that mentions the package.
        call(activity, "ij");
        assertEquals(activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        call(activity, "cd");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).toUri(0).contains(activity.getPackageName()));
    }

    @Test
    public void theHttpProxyAnswersWithTheReplyHeadersAndKeepsCookies() throws Exception {
        HttpServer server = StandInServer.start();
        try {
            // The cast assumes the first registered result handler is the JsBridgeApi; a change in
            // handler order breaks it.
            JsBridgeApi api = (JsBridgeApi) activity.resultHandler.handlers.get(0);
            BridgeMessage message = new BridgeMessage();
            message.handlerName = "c";
            List<Object> answers = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                // Posts the same JSON twice through the shared bridge client. The server's cookie
                // from the first reply must be sent with the second, so visits goes from 1 to 2.
                Request request = new Request.Builder().url("http://127.0.0.1:8765/web/echo")
                        .post(RequestBody.create(NetConstants.MEDIA_TYPE, "{\"n\":1}")).build();
                HttpClientProvider.Holder.instance.getClient().newCall(request)
                        .enqueue(new WebCallbackHandler(api, answers::add, message) {});
                // Waits up to 100 rounds of 50 ms for answer i, pumping the main looper each
                // round. It does not fail on timeout, so a missing answer shows up as an
                // IndexOutOfBoundsException in answers.get.
                for (int wait = 0; wait < 100 && answers.size() <= i; wait++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            String first = answers.get(0).toString();
            assertTrue(first, first.contains("\"X-method\":\"POST\"") && first.contains("visits=1"));
            assertTrue(answers.get(1).toString().contains("visits=2"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPurchaseOpensTheBillingFlowUnpaidAndKochavaEventsAreAnswered() throws Exception {
        String flowOpened = call(activity, "f");
        // A purchase call keeps the sku details for "f" and answers with an event to the page
        // instead of a reply.
        assertEquals("f", activity.skuDetails.getSku());
        assertTrue(flowOpened, flowOpened.startsWith(EVENT));
        assertTrue(call(activity, "b").startsWith(EVENT));
        activity.billingClient = null; // as the screen leaves it once destroyed
        // With billingClient null, the same purchase call answers with success false.
        assertTrue(call(activity, "f").contains("\\\"success\\\":false"));

        List<Object> answers = new ArrayList<>();
        // The tracker's answer carries success true and the event name "v"; the level_up payload
        // is not echoed.
        EventTracker.trackEvent("v", new JSONObject().put("name", "level_up"), answers::add);
        assertEquals("{\"success\":true,\"name\":\"v\"}", answers.get(0));
    }

    @Test
    public void loginAndAdCallsAnswerBeforeTheAdsStart() {
        assertTrue(call(activity, "ghi").contains("Sign-in with ghi is not available"));
        assertTrue(call(activity, "u").contains("\\\"success\\\":false"));
        assertTrue(call(activity, "uv").contains("\"responseId\":\"cb_uv\""));
        // None of these calls starts the ads; fairBidManager is still null afterwards.
        assertNull(activity.fairBidManager);
    }

    @Test
    public void aCallWithoutDataOrWithAnUnknownNameGetsAnErrorAnswer() {
        // A message with no data field still gets an answer under its callbackId, and so does an
        // unknown api name.
        activity.webView.send("{\"handlerName\":\"\",\"callbackId\":\"cb_empty\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("\"responseId\":\"cb_empty\""));
        assertTrue(call(activity, "nope").contains("\"responseId\":\"cb_nope\""));
    }
}
