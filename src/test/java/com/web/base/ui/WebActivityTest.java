/*
 * Tests that WebActivity loads the page named by the saved config, hides its loading view when the
 * page finishes, and shows a retry view on a load error that reloads on tap. It also checks that
 * the first back press goes into the JavaScript bridge with a toast, the second finishes the
 * screen, and a start entry is logged to a local HTTP server. PaymentTest reuses the open helpers.
 */
package com.web.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import common.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;
import standin.WebEndpoints;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** The saved config that sends the app to the web screen (its keys are the app's hidden strings). */
    static final String PAGE = "http://127.0.0.1:8765/web/app";

    /**
     * Must run before the activity is created, since the screen reads this saved config to find
     * its page.
     */
    static void saveConfig() {
        JsonUtils.setParam(RuntimeEnvironment.getApplication(), "sp_saved_config", "{\"\":{\"\":\"" + PAGE + "\"}}");
    }

    /** Opens the web screen (not drawn: its looping loading animation would keep the looper busy). */
    static WebActivity open() {
        saveConfig();
        return Robolectric.buildActivity(WebActivity.class).create().start().resume().get();
    }

    /** Opens the web screen on the saved config and lets its page finish loading. */
    public static WebActivity openLoadedPage() {
        WebActivity activity = open();
        // Calling the installed client's onPageFinished directly marks the load as finished
        // without any network.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, PAGE);
        return activity;
    }

    @Test
    public void loadsTheConfigPageRetriesOnErrorSendsBackAndLogsTheStart() throws Exception {
        // The server starts before the screen opens so that the start log has somewhere to land.
        // The finally block stops it even when an assertion fails.
        HttpServer server = StandInServer.start();
        try {
            // logEntries is static, so it is cleared to drop entries left by earlier runs.
            WebEndpoints.logEntries.clear();
            WebActivity activity = open();
            ShadowWebView web = shadowOf(activity.webView);
            assertEquals(PAGE, web.getLastLoadedUrl());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
            assertEquals(View.VISIBLE, activity.loadingView.getVisibility());

            web.getWebViewClient().onPageFinished(activity.webView, PAGE);
            assertEquals(View.GONE, activity.loadingView.getVisibility());

            web.getWebViewClient().onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
            assertEquals(View.VISIBLE, activity.retryView.getVisibility());
            activity.webView.loadUrl("about:blank"); // marks the load the retry must repeat
            activity.retryView.performClick();
            assertEquals(View.GONE, activity.retryView.getVisibility());
            // Tapping retry hides the retry view and loads PAGE again.
            assertEquals(PAGE, web.getLastLoadedUrl());

            activity.onBackPressed();
            // The first back press passes the event to the page through the bridge and shows a
            // toast instead of finishing.
            assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("WebViewJavascriptBridge._handleMessageFromJava("));
            assertTrue(ShadowToast.showedToast(""));
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());

            // The log entry arrives asynchronously, so this polls for up to 100 × 50 ms = 5
            // seconds before reading it.
            for (int i = 0; i < 100 && WebEndpoints.logEntries.isEmpty(); i++) Thread.sleep(50);
            assertTrue(WebEndpoints.logEntries.get(0).contains("\"platform\":\"android\""));
        } finally {
            server.stop(0);
        }
    }
}
