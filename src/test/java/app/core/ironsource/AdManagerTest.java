/*
 * Sets directly on a loaded web screen what the page's "u" call would store, then calls
 * initFairBid. It checks that one offerwall is built per config entry, in config order. It also
 * checks that the "uv" and "s" bridge calls answer, and that closing a wall is reported to the
 * page as an event.
 */
package app.core.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.web.base.ui.WebActivity;
import com.web.base.ui.WebActivityTest;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.handler.JsBridgeHandlerTest;
import app.core.AppInfoManager;
import app.offerwall.Offerwall;
import app.offerwall.TapjoyOfferwall;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void theUserIdAndPageConfigStartTheAdsAndOfferwallsAndTheirClosingReachesThePage() throws Exception {
        WebActivity activity = WebActivityTest.openLoadedPage();

        // what the page's "u" call stores: the user id and the page data with its offerwall config
        AppInfoManager.Holder.instance.adId = "user-1";
        activity.pageData = new JSONObject("{\"config\":[{\"name\":\"tapjoy\",\"config\":{\"client_key\":\"tj\"}},"
                + "{\"name\":\"ironsource\",\"config\":{\"client_key\":\"is\"}},"
                + "{\"name\":\"fyber\",\"config\":{\"client_key\":\"fy\",\"app_id\":\"fy-app\"}}]}");
        // Marked ready by hand so initFairBid runs without waiting for the page.
        activity.isReady = true;
        activity.initFairBid();

        List<String> walls = new ArrayList<>();
        // The offerwall order follows the config array: tapjoy, then ironsource, then fyber.
        for (Offerwall wall : activity.fairBidManager.networks.offers) walls.add(wall.getNetworkName());
        assertEquals(Arrays.asList("tapjoy", "ironsource", "fyber"), walls);
        // Index 0 is cast to TapjoyOfferwall; its placement must already be created by
        // initFairBid.
        assertNotNull(((TapjoyOfferwall) activity.fairBidManager.networks.offers.get(0)).placement);

        assertTrue(JsBridgeHandlerTest.call(activity, "uv").contains("[]"));
        assertTrue(JsBridgeHandlerTest.call(activity, "s").contains("\\\"success\\\":false"));

        // Request code 1234 with result 0 and no data is how the test closes the Fyber wall. The
        // screen must then send an event to the page.
        activity.onActivityResult(1234, 0, null); // the Fyber wall closes
        String closed = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(closed, closed.startsWith(JsBridgeHandlerTest.EVENT));
    }
}
