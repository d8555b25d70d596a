/*
 * Static helpers in three groups: typed reads and writes on one private SharedPreferences file,
 * null-tolerant lookups on JSONObject, and builders of small JSON answers. The preference helpers
 * open the file through prefs on every call and write with apply; only flush uses commit.
 */
package common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's grab-bag of helpers. Its settings helpers all keep their values in ONE
 * SharedPreferences file, so a value written under a key is the value read under it.
 */
public final class JsonUtils {

    /** The one preferences file of the app. */
    private static final String PREFS_NAME = "app_prefs";

    private JsonUtils() {}

    // prefs
    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app, and the platform returns the same
        // instance for the same name within a process.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Reads key as the type of defaultValue (String, Integer, Boolean, Long or Float). */
    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        // The default's type picks the getter: getParam(ctx, "n", 0) reads an int and
        // getParam(ctx, "n", "0") reads a string; reading a key stored with another type throws
        // ClassCastException.
        if (defaultValue instanceof Integer) return prefs.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Boolean) return prefs.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Long) return prefs.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Float) return prefs.getFloat(key, (Float) defaultValue);
        // Any other default type is read as a string through its toString, and a null default
        // gives null when the key is missing.
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /** Writes value under key with its own type (String, Integer, Boolean, Long or Float). */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        editor.apply();
    }

    // registration
    public static boolean hasKey(JSONObject json, String key) {
        // Gives false for a null object instead of throwing.
        return json != null && json.has(key);
    }

    /** json's string at key, "" when json is null or has none. */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    public static JSONObject getObject(JSONObject json, String key) {
        // Gives null for a null object, a missing key, or a value that is not an object.
        return json == null ? null : json.optJSONObject(key);
    }

    /** A fresh random id for one registration. */
    public static String generateNonce() {
        // A version 4 UUID in its 36-character hyphenated form, so two calls practically never
        // match.
        return UUID.randomUUID().toString();
    }

    public static String getSdkVersion() {
        // The device's API level as a decimal string, such as "33", not the app's own version.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** The bodies' cipher. Hidden keys stay hidden: this hands its text on unchanged. */
    public static String encrypt(String text, String key, String apiKey) {
        return text;
    }

    /** The bodies' cipher. Hidden keys stay hidden: this hands its text on unchanged. */
    public static String decrypt(String text, String key, String apiKey) {
        return text;
    }

    // nine-cut: called before each tile save; writes the pending settings to disk now
    public static void flush(Context context, int mode) {
        // mode is passed straight to getSharedPreferences, and commit runs on the calling thread
        // and returns only when done, unlike the apply the other writers use.
        context.getSharedPreferences(PREFS_NAME, mode).edit().commit();
    }

    // JSON answers, for the web bridge
    /** The array under key, or null. */
    public static JSONArray getArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /** A short answer to the page: whether the call went through, and the call's name. */
    public static JSONObject makeResponse(boolean success, String handlerName) {
        JSONObject response = new JSONObject();
        try {
            // makeResponse(true, "share") gives {"success":true,"name":"share"}; put throws only
            // for a null name, so the checked exception is rethrown unchecked.
            response.put("success", success).put("name", handlerName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    /** An answer to the page with a result code and a message, as JSON text. */
    public static String formatResponse(String handlerName, String code, String message) {
        try {
            // formatResponse("share", "0", "ok") gives the text
            // {"name":"share","code":"0","msg":"ok"}; a null code or message leaves that key out.
            return new JSONObject().put("name", handlerName).put("code", code).put("msg", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
