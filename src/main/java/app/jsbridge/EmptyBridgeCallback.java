package app.jsbridge;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class EmptyBridgeCallback implements WVJBWebView.u1b20_2 {

    @Override
    public void ߩ(Object data) {

    }
    
}
