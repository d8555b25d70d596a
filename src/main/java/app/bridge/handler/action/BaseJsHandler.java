package app.bridge.handler.action;

import com.web.base.ui.WebActivity;

import org.json.JSONObject;

import app.bridge.StringUtil;

public class BaseJsHandler {

    public WebActivity activity;

    static {
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
    }

    public JSONObject buildResponse(boolean success, String message, JSONObject data) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(StringUtil.decode(""), success);
            jo.put(StringUtil.decode(""), message);
            jo.put(StringUtil.decode(""), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    public JSONObject buildErrorResponse(boolean success, String error, String message) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(StringUtil.decode(""), success);
            jo.put(StringUtil.decode(""), error);
            jo.put(StringUtil.decode(""), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }
}
