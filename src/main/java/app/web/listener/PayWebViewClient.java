/*
 * Drives the payment web view of a PayActivity. A finished page hides the progress bar and loading
 * text. A load error replaces the page and shows a dialog to retry (PayRetryListener) or close
 * (FinishClickListener). Every request also passes through shouldInterceptRequest: when its path
 * equals the activity's extraData, the URL is fetched again directly, its response headers go back
 * to the caller as the activity result with code 100, and the activity finishes.
 */
package app.web.listener;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.web.base.ui.PayActivity;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import static app.bridge.StringUtil.decode;

public class PayWebViewClient extends WebViewClient {

    public final PayActivity activity;

    public PayWebViewClient(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Either view may be absent in the activity, so each is null-checked before hiding.
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        if (activity.loadingText != null) {
            activity.loadingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        decode("");
        decode("");
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        decode("");
        decode("");
        decode("");
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The web view loads a fixed URL in place of the failed page before the dialog is shown.
        activity.webView.loadUrl(decode(""));
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.stat_notify_error)
                .setTitle(decode(""))
                .setMessage(decode(""))
                .setPositiveButton(decode(""), new PayRetryListener(activity))
                .setNegativeButton(decode(""), new FinishClickListener(activity))
                .show();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        decode("");
        decode("");
        try {
            String path = new URL(url).getPath();
            Log.d(decode(""), decode("") + path + "\n" + activity.extraData);
            // A null path or any other path falls through to default handling, so only the
            // matching path ends the flow.
            if (path != null && path.equals(activity.extraData)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(decode(""));
                Map<String, List<String>> headers = connection.getHeaderFields();
                // The headers are copied into a HashMap so putExtra takes the Serializable
                // overload, which a plain Map cannot use.
                HashMap<String, List<String>> headerMap = new HashMap<>(headers);
                Intent intent = new Intent();
                intent.putExtra(decode(""), headerMap);
                activity.setResult(100, intent);
                decode("");
                decode("");
                activity.finish();
                // A response with no body is returned, so the web view never loads the matched URL
                // itself.
                return new WebResourceResponse(decode(""), decode(""), new ByteArrayInputStream("".getBytes()));
            }
            return super.shouldInterceptRequest(view, url);
        } catch (Exception e) {
            Log.e(decode(""), e.getMessage());
            return super.shouldInterceptRequest(view, url);
        }
    }
}
