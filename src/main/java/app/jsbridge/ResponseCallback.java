/*
 * Sends the result of a native handler back to the page. onResult wraps the response id and data
 * in a JSON message and passes it to WebViewJavascriptBridge._handleMessageFromJava through
 * evaluateJavascript.
 */
package app.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class ResponseCallback implements WVJBWebView.WVJBResponseCallback {

    public final WVJBWebView webView;
    
	public final String responseId;

    public ResponseCallback(WVJBWebView webView, String responseId) {
    
        this.webView = webView;
        this.responseId = responseId;
        
    }

    @Override
    public void onResult(Object responseData) {
        // The JSONObject's text is inserted directly as the JavaScript call's object-literal
        // argument.
        webView.evaluateJavascript(String.format("WebViewJavascriptBridge._handleMessageFromJava(%s)", makeMsg(responseId, responseData)));
    }

	/**
	 * Builds the response message JSON object.
	 */
    private static JSONObject makeMsg(String callbackId, Object responseData) {
	
        JSONObject message = new JSONObject();
        
        try {
        
            // A null id or null data leaves that key out, so the message can be an empty object.
            if(callbackId != null) {
	            message.put("responseId", callbackId);
            }
            
            if(responseData != null) {
                message.put("responseData", responseData);
            }
            
        }
        catch(JSONException e) {
            // A failed put is only logged, and the message is still sent with whatever keys were
            // added.
            e.printStackTrace();
        }
        
        return message;
        
    }
	
}
