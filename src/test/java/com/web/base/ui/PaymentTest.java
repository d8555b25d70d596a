/*
 * Drives the bridge call "e" on a loaded web screen. WebActivity starts PayActivity, and
 * PayActivity's result is then fed back to WebActivity. The JavaScript answer to callback cb_e
 * must carry the header value on result code 100, or -1 when the payment is cancelled.
 */
package com.web.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.StringUtil;
import app.bridge.handler.JsBridgeHandlerTest;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void thePayScreenOpensAndItsResultAnswersThePageWithTheCoins() {
        WebActivity activity = WebActivityTest.openLoadedPage();

        String beforePaying = JsBridgeHandlerTest.call(activity, "e");
        assertFalse(beforePaying.contains("cb_e")); // the page is answered once, when the payment ends
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());

        // Builds PayActivity from the very intent WebActivity started. Its progress bar stays
        // visible until the page-finished callback hides it.
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals(View.VISIBLE, payScreen.progressBar.getVisibility());
        shadowOf(payScreen.webView).getWebViewClient().onPageFinished(payScreen.webView, payScreen.url);
        assertEquals(View.GONE, payScreen.progressBar.getVisibility());

        // what PayActivity hands back from the redirect: the reply's headers (names are hidden strings)
        HashMap<String, List<String>> headers = new HashMap<>();
        // The header value "500" is what the page's answer must repeat.
        headers.put(StringUtil.decode(""), Collections.singletonList("500"));
        // Result code 100 with the headers map as an extra is the success path that the answer is
        // built from.
        shadowOf(activity).receiveResult(pay, 100, new Intent().putExtra(StringUtil.decode(""), headers));
        String answer = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"responseId\":\"cb_e\"") && answer.contains("500"));
    }

    @Test
    public void aCancelledPaymentAnswersThePageWithNoCoins() {
        WebActivity activity = WebActivityTest.openLoadedPage();
        JsBridgeHandlerTest.call(activity, "e");
        // A cancel with no data must still answer cb_e, with -1 in place of coins.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        String answer = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"responseId\":\"cb_e\"") && answer.contains("-1"));
    }
}
