/*
 * Sends messages to the page through a WVJBWebView bridge. callWebHandler packs the identifier
 * and, when given, the data into a JSON object. It then calls the handler named by HANDLER_NAME,
 * which is decoded once when the class loads.
 */
package app.webutil;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

import static app.bridge.StringUtil.decode;

public class JsBridgeHelper {
    public static final String HANDLER_NAME;
    public static final String EXTRA_KEY;

    static {
        decode("");
        HANDLER_NAME = decode("");
        decode("");
        decode("");
        decode("");
        decode("");
        EXTRA_KEY = decode("");
        decode("");
    }

    public static void callWebHandler(final WVJBWebView web, String identifier, String data) {
        final JSONObject message = new JSONObject();
        try {
            message.put(decode(""), identifier);
            // Null or empty data is left out of the message rather than sent as an empty field.
            if (!TextUtils.isEmpty(data)) {
                message.put(decode(""), data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is built even when the web view is null, but nothing is sent then.
        if (web != null) {
            web.callHandler(HANDLER_NAME, message.toString(), new WVJBWebView.WVJBResponseCallback() {

                @Override
                public void onResult(Object data) {
                    // the response is evaluated but not used
                    decode("");
                    decode("");
                    String.valueOf(data);
                }
            });
        }
    }
}
