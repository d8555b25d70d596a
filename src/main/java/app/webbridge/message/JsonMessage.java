/*
 * Wraps one JSON reply string, keeping both the raw text and the parsed object, and reads a nested
 * data object for a success flag and a URL; isValidRedirect combines both with a top-level field
 * check.
 */
package app.webbridge.message;

import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

import app.bridge.StringUtil;

public class JsonMessage {

    public JSONObject json;
    public String rawJson;

    public JsonMessage(String message) {
        rawJson = message;
        try {
            // Invalid JSON is logged and leaves json null, which makes getData return null and
            // isSuccess false.
            json = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 데이터 JSONObject 얻기
     */
    public final JSONObject getData() {
        if (json == null) return null;
        return JsonUtils.getObject(json, StringUtil.decode(""));
    }

    /**
     * 성공 여부
     */
    public boolean isSuccess() {
        JSONObject data = getData();
        if (data == null) return false;
        String key = StringUtil.decode("");
        boolean success;
        // A missing key or a non-boolean value counts as failure.
        if (JsonUtils.hasKey(data, key)) {
            try {
                success = data.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    public boolean isValidRedirect() {
        // The top-level field is compared case-insensitively with a decoded value, and a null json
        // compares as "".
        if (!(isSuccess() && StringUtil.decode("").equalsIgnoreCase(
                json == null ? "" : JsonUtils.getString(json, StringUtil.decode(""))))) return false;
        return URLUtil.isValidUrl(getUrl());
    }

    public String getUrl() {
        JSONObject data = getData();
        if (data == null) return "";
        return JsonUtils.getString(data, StringUtil.decode(""));
    }

}
