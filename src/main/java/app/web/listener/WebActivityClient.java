/*
 * Web view client for the main WebActivity. The first finished page marks the activity active and
 * calls initFairBid once. Every finished page hides the loading view, and main-page load errors
 * show the retry view that ErrorViewHideListener later hides.
 */
package app.web.listener;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.web.base.ui.WebActivity;

public class WebActivityClient extends WebViewClient {
    public final WebActivity activity;

    public WebActivityClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView web, String url) {
        super.onPageFinished(web, url);
        if (!activity.isActive) {
            activity.isActive = true;
            activity.initFairBid();
        }
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView web, String url, Bitmap icon) {
        super.onPageStarted(web, url, icon);
    }

    @Override
    public void onReceivedError(WebView web, int errorCode, String description, String failingUrl) {
        super.onReceivedError(web, errorCode, description, failingUrl);
        // Three kinds of error are ignored: a failing URL that differs from both the current and
        // original URL, a null URL with any code but ERROR_BAD_URL, and ERROR_UNKNOWN.
        if ((failingUrl != null && !failingUrl.equals(web.getUrl()) && !failingUrl.equals(web.getOriginalUrl()))
                || (failingUrl == null && errorCode != WebViewClient.ERROR_BAD_URL) || errorCode == WebViewClient.ERROR_UNKNOWN) {
            return;
        }
        if (!TextUtils.isEmpty(failingUrl)) {
            activity.retryView.setVisibility(View.VISIBLE);
        }
    }
}
