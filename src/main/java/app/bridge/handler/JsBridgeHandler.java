package app.bridge.handler;

import android.text.TextUtils;

import com.web.base.ui.WebActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import common.util.JsonUtils;

import app.bridge.StringUtil;
import app.webbridge.message.BridgeMessage;
import app.bridge.handler.action.BaseJsHandler;
import app.bridge.handler.action.JsBridgeApi;
import app.bridge.handler.action.JsMethod;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class JsBridgeHandler implements WVJBWebView.WVJBHandler<Object, String> {

    public final List<BaseJsHandler> handlers = new ArrayList<>();
    
    public JsBridgeHandler(WebActivity activity) {
        JsBridgeApi api = new JsBridgeApi(activity);
        handlers.add(api);
    }

    @Override
    public void handle(Object data, final WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        String originData = data == null ? "" : data.toString();
        if (TextUtils.isEmpty(originData)) {
            StringUtil.decode("");
            String message = JsonUtils.formatResponse("", StringUtil.decode(""), StringUtil.decode(""));
            responseCallback.onResult(message);
            return;
        }

        StringUtil.decode("");
        StringUtil.decode("");
        BridgeMessage bridgeMessage = parseDataFromJs(originData);
        if (bridgeMessage == null) {
            String message = JsonUtils.formatResponse("", StringUtil.decode(""), StringUtil.decode(""));
            responseCallback.onResult(message);
            return;
        }

        // Dispatch message using annotation reflection
        boolean isMyMethodCalled = false;
        for (BaseJsHandler handler : handlers) {
            Method[] methods = handler.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(JsMethod.class)) {
                    if (!method.isAccessible()) method.setAccessible(true);
                    String name = method.getAnnotation(JsMethod.class).name();
                    if (name.equalsIgnoreCase(bridgeMessage.callbackId)) {
                        try {
                            method.invoke(handler, bridgeMessage, responseCallback);
                            isMyMethodCalled = true;
                            break;
                        } catch (IllegalAccessException | InvocationTargetException exception) {
                            exception.printStackTrace();
                            responseCallback.onResult(JsonUtils.formatResponse(bridgeMessage.handlerName, StringUtil.decode(""), String.valueOf(exception.getCause())));
                            isMyMethodCalled = true;
                            break; // No need to continue if failed
                        }
                    }
                }
            }
            if (isMyMethodCalled) break;
        }

        if (!isMyMethodCalled) {
            StringUtil.decode("");
            String message = JsonUtils.formatResponse(bridgeMessage.handlerName, StringUtil.decode(""), StringUtil.decode(""));
            responseCallback.onResult(message);
        }
    }

    private BridgeMessage parseDataFromJs(String data) {
        BridgeMessage result = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            result = new BridgeMessage();
            result.data = jsonObject;
            result.callbackId = JsonUtils.getString(jsonObject, StringUtil.decode(""));
            result.handlerName = JsonUtils.getString(jsonObject, StringUtil.decode(""));
            result.extras = JsonUtils.getObject(jsonObject, StringUtil.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
