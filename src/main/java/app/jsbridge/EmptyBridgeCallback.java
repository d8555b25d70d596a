/*
 * Response callback for bridge calls whose result is not needed; onResult discards the data.
 */
package app.jsbridge;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class EmptyBridgeCallback implements WVJBWebView.WVJBResponseCallback {

    @Override
    public void onResult(Object data) {

    }
    
}
