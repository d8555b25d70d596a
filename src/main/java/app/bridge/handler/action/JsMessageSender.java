package app.bridge.handler.action;

import android.os.Looper;

import com.web.base.ui.WebActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

import app.bridge.StringUtil;

public final class JsMessageSender {

    public final WVJBWebView.WVJBResponseCallback<String> callback = new WVJBWebView.WVJBResponseCallback<String>() {
        @Override
        public void onResult(String data) {
            StringUtil.decode("");
        }
    };
    
    public WebActivity activity;

    public JsMessageSender(WebActivity activity) {
        this.activity = activity;
    }

    public void sendReady() {
        String action = StringUtil.decode("");
        sendWithoutData(action);
    }

    public final void send(final String action, final JSONObject data, final WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        try {
            JSONObject params = new JSONObject();
            params.put(StringUtil.decode(""), action);
            params.put(StringUtil.decode(""), String.valueOf(System.currentTimeMillis()));
            params.put(StringUtil.decode(""), true);
            params.put(StringUtil.decode(""), data);

            if (activity == null) return;
            WVJBWebView webView = activity.webView;
            if (webView == null) return;

            StringUtil.decode("");

            if (Looper.myLooper() == Looper.getMainLooper()) {
                String handlerName = StringUtil.decode("");
                String message = params.toString();
                if (responseCallback == null) {
                    webView.callHandler(handlerName, message, callback);
                } else {
                    webView.callHandler(handlerName, message, responseCallback);
                }
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String handlerName = StringUtil.decode("");
                        String message = params.toString();
                        if (responseCallback == null) {
                            webView.callHandler(handlerName, message, callback);
                        } else {
                            webView.callHandler(handlerName, message, responseCallback);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendDefault() {
        Map<String, Object> map = new HashMap<>();
        map.put(StringUtil.decode(""), StringUtil.decode(""));
        map.put(StringUtil.decode(""), true);
        map.put(StringUtil.decode(""), true);

        String method = StringUtil.decode("");
        sendMap(method, map);
    }

    public final void sendMap(String action, Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        send(action, jsonObject, null);
    }

    public void sendFlag(boolean flag) {
        Map<String, Object> map = new HashMap<>();
        map.put(StringUtil.decode(""), StringUtil.decode(flag ? "" : ""));

        String method = StringUtil.decode("");
        sendMap(method, map);
    }

    public final void sendWithoutData(String action) {
        send(action, new JSONObject(), null);
    }
}
