/*
 * Calls from Java to the page are queued as scripts until the first page finishes. That page then
 * gets the shim followed by the queue, and startupMessages becomes null, so later calls run at
 * once. Page messages arrive through _WVJBNative.send and are dispatched on the main thread. A
 * responseId completes and removes its Java callback; otherwise the named handler gets a
 * ResponseCallback, or an EmptyBridgeCallback when there is no callbackId. Messages for unknown
 * handlers are dropped, and malformed JSON is printed and dropped. The wrapped client forwards
 * only four callbacks to the given one.
 */
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge.EmptyBridgeCallback;
import app.jsbridge.ResponseCallback;

/**
 * Stand-in for the WebViewJavascriptBridge library's WVJBWebView (not served): a WebView that
 * passes messages between the page and named Java handlers. The page-side shim ({@link #SHIM}) is
 * put into each page when it finishes loading; the page calls native handlers through
 * window.WebViewJavascriptBridge.callHandler and registers its own with registerHandler. Messages
 * from Java wait until the shim is in the page.
 */
public class WVJBWebView extends WebView {

    /** Answers one message. */
    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    /** A named handler for messages from the page. */
    public interface WVJBHandler<T, R> {
        void handle(T data, WVJBResponseCallback<R> callback);
    }

    static final String SHIM = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;"
            + "function send(m){_WVJBNative.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(name,f){h[name]=f;},"
            + "callHandler:function(name,data,cb){if(typeof data=='function'){cb=data;data=null;}"
            + "var m={handlerName:name,data:data};if(cb){m.callbackId='js_cb_'+(++n);c[m.callbackId]=cb;}send(m);},"
            + "_handleMessageFromJava:function(m){if(m.responseId){var f=c[m.responseId];delete c[m.responseId];"
            + "if(f)f(m.responseData);return;}var r=function(d){if(m.callbackId)send({responseId:m.callbackId,responseData:d});};"
            + "if(h[m.handlerName])h[m.handlerName](m.data,r);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler<Object, String>> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private List<String> startupMessages = new ArrayList<>();
    private long uniqueId;

    public WVJBWebView(Context context) {
        this(context, null);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_WVJBNative");
        setWebViewClient(new WebViewClient());
    }

    public void registerHandler(String handlerName, WVJBHandler<Object, String> handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler handlerName with data; callback gets the page's answer. */
    public void callHandler(String handlerName, Object data, WVJBResponseCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.putOpt("data", data);
            if (callback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        String script = "WebViewJavascriptBridge._handleMessageFromJava(" + message + ")";
        if (startupMessages != null) {
            startupMessages.add(script);
        } else {
            evaluateJavascript(script);
        }
    }

    /** Runs script in the page, on the main thread. */
    public void evaluateJavascript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /** The page's shim sends each message here as JSON; it is handled on the main thread. */
    @JavascriptInterface
    public void send(final String json) {
        mainHandler.post(() -> dispatch(json));
    }

    private void dispatch(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if (message.has("responseId")) {
                WVJBResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
                if (callback != null) callback.onResult(message.opt("responseData"));
                return;
            }
            WVJBHandler<Object, String> handler = handlers.get(message.optString("handlerName"));
            if (handler == null) return;
            WVJBResponseCallback callback = message.has("callbackId")
                    ? new ResponseCallback(this, message.getString("callbackId")) : new EmptyBridgeCallback();
            handler.handle(message.opt("data"), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Keeps the given client and puts the shim into each page it finishes. */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascript(SHIM);
                List<String> queued = startupMessages;
                startupMessages = null;
                if (queued != null) for (String script : queued) evaluateJavascript(script);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }
        });
    }
}
